/*
 * Bridges ItemTouchHelper gestures to an adapter: drags and swipes become listener calls with
 * adapter positions, and the start and end of a gesture become calls on the row holder.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a long-press drag to ItemTouchHelperListener.onItemMove and a sideways swipe to onRemove,
 * and tells rows that are ItemTouchHelperViewHolder when they are picked up and let go.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperListener listener;

    public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Every row may be dragged up or down and swiped to either side; nothing here excludes a
        // row type, so any limit must come from the listener.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // ItemTouchHelper treats the row as moved only when the listener returns true.
        return listener.onItemMove(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, so both sides lead to the same onRemove; a holder no
        // longer bound gives RecyclerView.NO_POSITION (-1), which is passed on as is.
        listener.onRemove(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe reaches the holder here; the return to idle reaches it
        // through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder)
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super runs first, so the default reset of the row view comes before the holder's
        // onItemClear.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder)
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
    }
}
