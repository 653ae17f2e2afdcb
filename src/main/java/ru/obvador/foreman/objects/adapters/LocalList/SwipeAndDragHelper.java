/*
 * Configures an ItemTouchHelper so rows can only be dragged up or down, never swiped. Each drag
 * step is forwarded to the ActionCompletionContract, which does the actual reordering.
 */
package ru.obvador.foreman.objects.adapters.LocalList;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeAndDragHelper extends ItemTouchHelper.Callback{

    private final ActionCompletionContract contract;

    public SwipeAndDragHelper(ActionCompletionContract contract) {

        this.contract = contract;

    }

    /**
     * Disabled so a drag begins only when the adapter calls startDrag, from a long press or the
     * move handle.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Absolute adapter positions are forwarded, and returning true tells ItemTouchHelper the
        // move was applied.
        contract.onViewMoved(source.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        contract.onViewSwiped(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            // Fades the row with swipe distance: dX of -270 on a 1080-wide list gives alpha 1 -
            // 0.25 = 0.75.
            float alpha = 1f - Math.abs(dX) / (float)recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface ActionCompletionContract{

        void onViewMoved(int OldPostion, int newPosition);
        void onViewSwiped(int position);
    }
}
