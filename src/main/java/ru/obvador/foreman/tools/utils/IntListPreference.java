/*
 * A ListPreference whose selected entry value is stored in SharedPreferences as an int rather than
 * a String. The String API that ListPreference uses is translated at the storage boundary, so
 * every entry value must parse as an integer.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IntListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean persistString(String value) {
        // A non-numeric entry value throws NumberFormatException here.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        int value;
        if (defaultReturnValue != null) {
            value = getPersistedInt(Integer.parseInt(defaultReturnValue));
        } else {
            // With no default, the stored int is read twice with defaults 0 and 1. Different
            // results mean nothing is stored, since each read returned its own default, so it
            // throws. Equal results mean a stored value exists.
            if ((getPersistedInt(0) != getPersistedInt(1))) {

                throw new IllegalArgumentException("Cannot get an int without a default return value");
            }
            value = getPersistedInt(0);
        }
        return Integer.toString(value);
    }

}
