/*
 * Pairs each pager page with its title string and layout resource; declaration order fixes page
 * positions, so reordering constants reorders the tabs, and the first three pages share one
 * layout.
 */
package ru.obvador.foreman.objects.frag;

import ru.obvador.foreman.R;

public enum ModelEnum {
    ONE(R.string.est_folder, R.layout.name_list),
    TWO(R.string.calculation, R.layout.name_list),
    TREE(R.string.finance, R.layout.name_list),
    FOUR(R.string.notes, R.layout.name_list_recycler_fab_right),
    FIVE(R.string.files, R.layout.fm_activity);

    private int mTitleResId;
    private int mLayoutResId;

    ModelEnum(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

}
