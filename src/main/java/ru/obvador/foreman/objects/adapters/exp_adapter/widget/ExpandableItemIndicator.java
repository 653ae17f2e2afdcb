/*
 * Draws the expand arrow through a strategy chosen once per view: the constructor picks an Impl by
 * platform version and runs its onInit, and setExpandedState then only forwards to it. The view
 * keeps no state of its own.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The arrow of an expandable group row; the drawing is left to an Impl, the animated one where
 * the platform has animated drawables (API 21 and up), the static one below.
 */
public class ExpandableItemIndicator extends FrameLayout {

    /**
     * onInit runs once, from the constructor, before any setExpandedState call reaches the Impl.
     */
    static abstract class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thisView);

        public abstract void setExpandedState(boolean isExpanded, boolean animate);
    }

    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        // Both shorter constructors chain down to the three-argument one, so an Impl is always
        // chosen and set up.
        this(context, null);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The platform check runs per view at construction, and the chosen Impl is kept for the
        // view's lifetime.
        mImpl = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? new ExpandableItemIndicatorImplAnim() : new ExpandableItemIndicatorImplNoAnim();
        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    public void setExpandedState(boolean isExpanded, boolean animate) {
        mImpl.setExpandedState(isExpanded, animate);
    }
}
