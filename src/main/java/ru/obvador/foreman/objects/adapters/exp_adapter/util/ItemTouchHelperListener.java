/*
 * Positions are adapter positions read from the holders while the gesture is under way.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.util;

/**
 * Adapter side of a drag (onItemMove, true when the move is accepted) and a swipe (onRemove).
 */
public interface ItemTouchHelperListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onRemove(int position);
}
