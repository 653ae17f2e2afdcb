/*
 * Stand-in for the masked text watcher (com.mihaelisaev.metw, not served): formats a phone
 * number as it is typed. The leading digits (one to three) are the country code; the first mask
 * the delegate gives for them ('#' a digit, other characters kept) lays out all digits typed.
 * With no mask the text stays as typed.
 */
package com.mihaelisaev.metw;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskedEditTextWatcher implements TextWatcher {
    private final EditText editText;
    private final MaskedEditTextWatcherDelegate delegate;
    private boolean busy;

    public MaskedEditTextWatcher(EditText editText, MaskedEditTextWatcherDelegate delegate) {
        this.editText = editText;
        this.delegate = delegate;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (busy) return;
        String digits = s.toString().replaceAll("\\D", "");
        String mask = null;
        for (int i = 1; i <= Math.min(3, digits.length()) && mask == null; i++)
            mask = delegate.maskForCountryCode(digits.substring(0, i));
        if (mask == null) return;
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (char c : mask.toCharArray()) {
            if (d == digits.length()) break;
            out.append(c == '#' ? digits.charAt(d++) : c);
            if (c != '#' && Character.isDigit(c) && d < digits.length() && digits.charAt(d) == c) d++;
        }
        if (out.toString().equals(s.toString())) return;
        busy = true;
        s.replace(0, s.length(), out);
        busy = false;
        editText.setSelection(s.length());
    }
}
