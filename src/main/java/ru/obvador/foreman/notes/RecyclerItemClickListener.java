/*
 * Turns taps on RecyclerView rows into callbacks that carry the touched child view and its adapter
 * position. The constructor builds a GestureDetector around a GestureListener that is given this
 * object and the RecyclerView. onInterceptTouchEvent passes each touch to that detector and
 * reports a click only when the detector returns true. It never takes the gesture away from the
 * RecyclerView.
 */
package ru.obvador.foreman.notes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.GestureListener;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public OnItemClickListener itemClickListener;
    public GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        gestureDetector = new GestureDetector(context, new GestureListener(this, recyclerView));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a child not yet
            // bound to the adapter, and that value is passed on unchanged.
            itemClickListener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Returning false leaves scrolling and child touch handling with the RecyclerView, so the
        // onTouchEvent below is never sent events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * This class never calls this method itself.
         */
        void onItemLongClick(View view, int position);
    }

}
