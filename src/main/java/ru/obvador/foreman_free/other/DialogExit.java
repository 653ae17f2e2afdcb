/*
 * Builds a yes/no dialog titled from a string resource. "Yes" wipes the whole "cache" preferences
 * file and finishes the host activity; "no" only dismisses the dialog.
 */
package ru.obvador.foreman_free.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import ru.obvador.foreman_free.R;

public class DialogExit extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Формируем диалог, вытаскивая строки из файла strings
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_exit);
        // Добавлем кнопки
        builder.setPositiveButton(R.string.yes, (dialog, id) ->
        {
            // The cache is cleared before the activity finishes, so the next start reads every
            // Cache key at its default.
            Cache.clear();
            getActivity().finish();
        });
        builder.setNegativeButton(R.string.no_, (dialog, id) ->
        {
        });
        return builder.create();
    }
}
