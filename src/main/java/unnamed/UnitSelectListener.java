/*
 * Single-method callback through which ResultListAdapter passes a tapped row's answer.
 */
package unnamed;

/**
 * The host of the calculator's ResultListFragment: takes a value picked in the history.
 */
public interface UnitSelectListener {
    void onUnitSelected(String value);
}
