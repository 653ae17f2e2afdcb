/*
 * Non-animated indicator that inflates the shared indicator layout into the host view and shows a
 * static icon for the expanded or collapsed state. onInit must run before setExpandedState,
 * because the image view field is assigned only there.
 */
package ru.obvador.foreman.objects.adapters.exp_adapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ru.obvador.foreman.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thisView) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, thisView, true);
        mImageView = rootView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        // The animate flag is ignored, so callers asking for animation still get an instant icon
        // swap.
        int res;
        if (isExpanded) {
            res = R.drawable.ic_expand_less;
        } else {
            res = R.drawable.ic_expand_more;
        }
        mImageView.setImageResource(res);
    }
}
