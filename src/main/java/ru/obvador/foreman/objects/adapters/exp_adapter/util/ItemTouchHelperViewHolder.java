/*
 * Rows opt in by implementing this; ItemTouchHelperCallback checks with instanceof.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.util;

/**
 * Row side of a drag or swipe: told when it is picked up and when it is let go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
