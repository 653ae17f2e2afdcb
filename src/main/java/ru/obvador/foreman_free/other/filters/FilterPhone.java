/*
 * Builds a masked text watcher for the given EditText, using a PhoneMask as the mask. It returns
 * the watcher without attaching it.
 */
package ru.obvador.foreman_free.other.filters;

import android.widget.EditText;

import com.mihaelisaev.metw.MaskedEditTextWatcher;

import unnamed.PhoneMask;

public class FilterPhone {
    public static MaskedEditTextWatcher create(EditText edit) {
        PhoneMask edittextObject = new PhoneMask();
        return new MaskedEditTextWatcher(edit, edittextObject);
    }
}
