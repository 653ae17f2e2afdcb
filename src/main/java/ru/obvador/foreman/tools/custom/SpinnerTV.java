/*
 * Makes the inherited field read-only and opens its list on any tap.
 */
package ru.obvador.foreman.tools.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A drop-down list that shows the chosen row as text: a SpinnerET that cannot be typed into,
 * opened by a tap anywhere on it.
 */
public class SpinnerTV extends SpinnerET {

    public SpinnerTV(Context context) {
        this(context, null);
    }

    public SpinnerTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null key listener stops typing, and with focus off the first tap fires the click. Taps
        // on the arrow still go through SpinnerET.onTouchEvent.
        setKeyListener(null);
        setFocusable(false);
        setCursorVisible(false);
        setOnClickListener(v -> showDropDown());
    }
}
