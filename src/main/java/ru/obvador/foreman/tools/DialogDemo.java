/*
 * Shows a one-button notice that the chosen function is unavailable. The OK button has no
 * listener, so pressing it only dismisses the dialog. Being a DialogFragment, the dialog is built
 * again from onCreateDialog whenever the fragment recreates it.
 */
package ru.obvador.foreman.tools;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;

/**
 * Tells that the chosen function is not available in this version.
 */
public class DialogDemo extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.demo_title)
                .setMessage(R.string.demo_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
