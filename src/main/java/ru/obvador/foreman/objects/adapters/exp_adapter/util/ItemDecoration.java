/*
 * Fixes DividerItemDecoration to the vertical orientation, so callers pass only a Context, as
 * ObjListEstExp.page does.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider line between the rows of a vertical list.
 */
public class ItemDecoration extends DividerItemDecoration {
    public ItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
