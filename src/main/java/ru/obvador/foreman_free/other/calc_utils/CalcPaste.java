/*
 * Turns an EditText into a paste target for calculator results. The constructor installs input
 * filters chosen by a mode string; a click then replaces the field's text with the clipboard's
 * first item and empties the clipboard.
 */
package ru.obvador.foreman_free.other.calc_utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import java.util.Objects;

import ru.obvador.foreman_free.app.ForemanFreeApp;
import ru.obvador.foreman_free.other.filters.FilterM;
import ru.obvador.foreman_free.other.filters.FilterMM;
import ru.obvador.foreman_free.other.filters.InputFilterM;

public class CalcPaste implements View.OnClickListener {

    public ClipboardManager clipboard;
    public EditText editText;

    public CalcPaste(EditText etInput, String mode) {
        clipboard = (ClipboardManager) ForemanFreeApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        editText = etInput;


        // setFilters replaces the whole filter array, so each mode installs exactly one
        // InputFilter. Modes "m", "v" and "fin" also add a FilterM text watcher, and an unknown
        // mode gets the same filter as "m" but no watcher.
        switch (mode) {
            case "m":
                editText.addTextChangedListener(new FilterM(editText));
                editText.setFilters(new InputFilter[]{new InputFilterM(8, 2)});
                break;
            case "mm":
                editText.setFilters(new InputFilter[]{new FilterMM(7, 0)});
                break;
            case "cm":
                editText.setFilters(new InputFilter[]{new FilterMM(8, 1)});
                break;
            case "v":
                editText.addTextChangedListener(new FilterM(editText));
                editText.setFilters(new InputFilter[]{new InputFilterM(8,3)});
                break;
            case "fin":
                editText.addTextChangedListener(new FilterM(editText));
                editText.setFilters(new InputFilter[]{new InputFilterM(10,2)});
                break;
            default:
                editText.setFilters(new InputFilter[]{new InputFilterM(8,2)});
                break;
        }


    }

    @Override
    public void onClick(View view) {
        try {
            // An empty clipboard makes requireNonNull throw, which the catch below logs, so the
            // click does nothing.
            ClipData clipData = Objects.requireNonNull(clipboard.getPrimaryClip());
            ClipData.Item item = clipData.getItemAt(0);

            // The single "|" evaluates both sides. The text is pasted when it is non-empty or when
            // the clip's label is "calc".
            if (!item.getText().equals("") | clipboard.getPrimaryClipDescription().getLabel().equals("calc")) {
                char[] array = item.getText().toString().toCharArray();
                editText.setText("");
                // Characters are appended one at a time, so the installed filters judge each
                // insertion in turn rather than the whole string at once.
                for (char anArray : array) {
                    editText.append(anArray + "");
                }
                editText.setSelection(editText.length());
                // Replacing the clip with an empty plain-text clip keeps the same value from being
                // pasted again on the next click.
                ClipData clip = ClipData.newPlainText(null, null);
                clipboard.setPrimaryClip(clip);

            }


        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
