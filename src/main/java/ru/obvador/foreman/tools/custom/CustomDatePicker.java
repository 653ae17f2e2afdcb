/*
 * Lets the picker keep its own gestures inside a scrolling parent by blocking interception
 * whenever a new touch starts on it.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

/**
 * A date picker that can sit in a scrolling dialog: while it is touched, the parents do not take
 * the gesture away from it.
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent p = getParent();
            // The request travels up the whole parent chain and is cleared when the gesture ends,
            // which is why it is made again on every ACTION_DOWN.
            if (p != null) p.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false never takes events away from the picker's own children.
        return false;
    }
}
