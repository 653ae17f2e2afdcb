/*
 * After each edit of text containing a point, turns a lone "." into "0.", removes the last
 * character once four or more digits follow the point, so at most three decimals remain, and moves
 * the caret to the end.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterV implements TextWatcher {
    //Фильтр для ввода объема
    public EditText editText;

    public FilterV(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = editText.getText().toString();
        if ((str.indexOf('.') != -1)) {
            if (str.length() == 1) {
                editText.setText("0.");
            }
            // For "1.2345" the point is at index 1 and the length is 6, so the text becomes
            // "1.234".
            if (str.indexOf('.') <= str.length() - 5) {
                editText.setText(str.substring(0,str.length()-1));
            }
            // Runs on every edit of text with a point, even when nothing was changed, so the caret
            // jumps to the end.
            editText.setSelection(editText.length());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
