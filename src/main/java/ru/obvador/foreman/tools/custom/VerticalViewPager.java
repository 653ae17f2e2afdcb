/*
 * Makes a horizontal pager page vertically. Each touch event is remapped so a vertical drag looks
 * horizontal to the base pager, passed to the superclass, and then remapped back so later
 * receivers see the real coordinates. A page transformer cancels the base horizontal slide and
 * moves pages along Y instead, and overscroll drawing is turned off.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Asks the base pager's horizontal check, not this class's override that always returns
        // false, so vertical scroll queries reflect whether paging is possible.
        return super.canScrollHorizontally(direction);
    }

    private void init() {
        // The true argument makes the pager draw pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private static final class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Pages more than one page away on either side are made transparent; only pages within
            // one page of the current one stay visible.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                //set Y position to swipe in from top
                float yPosition = position * pageHeight;
                // For position -0.5 on an 800-pixel-tall page, translationY is -400, so the page
                // sits half above the view.
                view.setTranslationY(yPosition);

            } else {
                view.setAlpha(0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(flipXY(event));
        // return touch coordinates to original reference frame for any child views
        flipXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(flipXY(event));
        flipXY(event);
        return handled;
    }

    /**
     * Changes the event in place and returns the same object, so the caller's reference is what
     * the superclass receives.
     */
    private MotionEvent flipXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each axis is scaled into the other: on a 400 by 800 view, (100, 600) becomes (300, 200),
        // and a second call gives back (100, 600), which is why each touch handler calls it twice.
        float new_x = (ev.getY() / height) * width;
        float new_y = (ev.getX() / width) * height;

        ev.setLocation(new_x, new_y);

        return ev;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
