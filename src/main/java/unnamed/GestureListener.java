/*
 * Supplies the GestureDetector callbacks that RecyclerItemClickListener relies on; it shares that
 * listener's itemClickListener and the RecyclerView it watches.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.obvador.foreman.notes.RecyclerItemClickListener;

/**
 * Gestures for RecyclerItemClickListener: a single tap counts as a click (the listener reports it),
 * a long press on a row is handed to its callback's onItemLongClick.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final RecyclerItemClickListener listener;
    private final RecyclerView recyclerView;

    public GestureListener(RecyclerItemClickListener listener, RecyclerView recyclerView) {
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning true makes GestureDetector.onTouchEvent report the tap as handled.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Null when the press falls on empty space between or after the rows.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A view that is being removed can give RecyclerView.NO_POSITION here, and that value is
        // passed on as it is.
        if (child != null && listener.itemClickListener != null)
            listener.itemClickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
    }
}
