/*
 * Runnable, meant to be posted after a list is refreshed, that selects the list's last row.
 */
package unnamed;

import androidx.fragment.app.ListFragment;

/**
 * Scrolls a list fragment to its last row once the list has taken its new data.
 */
public class ScrollToLastItem implements Runnable {
    private final ListFragment fragment;

    public ScrollToLastItem(ListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing when no adapter is set or the fragment has no view. An empty adapter leads
        // to setSelection(-1).
        if (fragment.getListAdapter() != null && fragment.getView() != null)
            fragment.getListView().setSelection(fragment.getListAdapter().getCount() - 1);
    }
}
