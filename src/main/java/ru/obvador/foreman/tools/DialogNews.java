/*
 * Builds a news dialog whose message is ForemanApp.note; pressing OK saves the value of
 * Info.ver_code under old_version in the default shared preferences, then closes it.
 */
package ru.obvador.foreman.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.utils.Info;

public class DialogNews extends DialogFragment {

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
AlertDialog.Builder builder=new android.app.AlertDialog.Builder(getActivity());
builder.setTitle(R.string.title_news);
builder.setMessage(ForemanApp.note);
builder.setPositiveButton(R.string.full_ok, (dialog, id) -> {
// Only the OK button writes old_version; closing the dialog any other way leaves it unchanged.
PreferenceManager.getDefaultSharedPreferences(getActivity())
        .edit().putInt("old_version", Info.ver_code(requireActivity())).apply();
dialog.cancel();
});
return builder.create();		
}
}
