/*
 * Animated indicator that inflates the shared indicator layout into the host view and swaps its
 * single image to show the expanded or collapsed state. When animation is requested it loads a
 * transition drawable and starts it; otherwise it shows a static end-state icon. onInit must run
 * before setExpandedState, because the image view field is assigned only there.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ru.obvador.foreman.R;

class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thisView) {
        // Passing true attaches the inflated layout to thisView, so the returned root is the host
        // view itself and the image lookup searches inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, thisView, true);
        mImageView = rootView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        if (animate) {
            int res;

            if (isExpanded) {
                res = R.drawable.ic_expand_more_to_expand_less;
            } else {
                res = R.drawable.ic_expand_less_to_expand_more;
            }
            // The drawable set here is cast to Animatable and started right after, so both
            // transition resources must produce an Animatable drawable for this cast to succeed.
            mImageView.setImageResource(res);
            ((Animatable) mImageView.getDrawable()).start();
        } else {
            // This branch uses the same static icons as the non-animated implementation, so a jump
            // without animation looks identical in both.
            int res;
            if (isExpanded) {
                res = R.drawable.ic_expand_less;
            } else {
                res = R.drawable.ic_expand_more;
            }
            mImageView.setImageResource(res);
        }
    }
}
