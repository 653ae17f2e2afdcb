/*
 * Corrects a decimal field after each edit; the other two callbacks do nothing.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watcher of a coefficient field: a leading "." becomes "0.", a second point is dropped.
 */
public class FilterKoef implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Editing s inside afterTextChanged runs this watcher again. So ".5" becomes "0.5" and
        // then passes the point check, and "1.2." loses its last point to give "1.2".
        if (str.startsWith(".")) s.insert(0, "0");
        else if (str.indexOf('.') != str.lastIndexOf('.')) s.delete(str.lastIndexOf('.'), str.lastIndexOf('.') + 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
