/*
 * Confirmation dialog fragment: the positive button calls clear() on a new MyCache and then
 * finishes the host activity, while the negative button only closes the dialog.
 */
package ru.obvador.foreman.tools.dialog_util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCache;

public class DialogExit extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.close_calculations);
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            new MyCache().clear();
            requireActivity().finish();
        });
        // The empty handler still adds the button; tapping it just dismisses the dialog.
        builder.setNegativeButton(R.string.no, (dialog, id) -> {
        });
        return builder.create();
    }
}
