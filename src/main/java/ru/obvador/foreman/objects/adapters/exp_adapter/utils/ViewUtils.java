/*
 * Tests whether the point (x, y) lies inside the view's layout bounds after they are shifted by
 * the view's translation, with all four edges counting as inside.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.utils;

import android.view.View;

public class ViewUtils {
    public static boolean hitTest(View v, int x, int y) {
        // Adding 0.5 before the int cast rounds a non-negative translation to the nearest pixel,
        // so 2.6 becomes 3; a negative value is truncated toward zero instead, so -2.6 becomes -2.
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
