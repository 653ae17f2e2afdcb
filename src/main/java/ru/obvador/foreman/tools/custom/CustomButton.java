/*
 * Builds a horizontal row from two TextViews made in code. The first is a caption that fills the
 * free width and takes its text and start picture from the XML attributes. The second is a rounded
 * badge at the end, sized to its content. setInfo fills the badge. The custom setOnClickListener
 * wires both children to one ClickListener, so taps are handled by the children rather than by the
 * row itself.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu button of a calculator (MenuCalc, MenuFence): its caption (android:text, with the picture
 * of android:src before it) and, at its end, the number of saved calculations (setInfo). A tap on the caption reports num 0 (a new
 * calculation), a tap on the number reports num 1 (open the saved ones); a long press reports 1.
 */
public class CustomButton extends LinearLayout {

    public interface ClickListener {
        void onClick(View v, int num);

        void onLongClick(View v, int num);
    }

    /**
     * Created in the constructor and never replaced; setImage, setInfo and the listeners all act
     * on these two views.
     */
    final TextView text, info;

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Indexes follow this array's order, so src is read at 0 and text at 1; the array is
        // recycled only after both have been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        text = new TextView(context);
        text.setText(a.getText(1));
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(a.getDrawable(0), null, null, null);
        text.setCompoundDrawablePadding(16);
        a.recycle();
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding(24, 24, 24, 24);
        // Width 0 with weight 1 gives the caption all the width the badge leaves, which keeps the
        // badge at the end of the row.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        info.setGravity(Gravity.CENTER);
        info.setPadding(24, 12, 24, 12);
        GradientDrawable badge = new GradientDrawable();
        badge.setCornerRadius(40);
        badge.setColor(0x33808080);
        info.setBackground(badge);
        addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(int drawableRes) {
        // Replaces the start picture by a resource id; the zeros leave the other three sides
        // without a picture.
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setInfo(String s) {
        info.setText(s);
    }

    public void setOnClickListener(final ClickListener l) {
        // This overload takes a ClickListener rather than View.OnClickListener, so View's own
        // method stays untouched; the listener always receives the whole button as v.
        text.setOnClickListener(v -> l.onClick(this, 0));
        info.setOnClickListener(v -> l.onClick(this, 1));
        // Returning true consumes the long press, so no click is reported after it.
        text.setOnLongClickListener(v -> {
            l.onLongClick(this, 1);
            return true;
        });
    }
}
