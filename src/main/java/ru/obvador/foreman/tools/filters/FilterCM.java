/*
 * Watches a field and, after each edit, clears a lone "0", turns a lone "." into "0.", and removes
 * the last character once three or more digits follow the point, keeping at most two decimals.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterCM implements TextWatcher {

    private EditText editText;

    public FilterCM(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = editText.getText().toString();
        if ((str.indexOf('0') != -1) && (str.length() == 1)) {
            editText.setText("");
        }
        if ((str.indexOf('.') != -1)) {
            if (str.length() == 1) {
                editText.setText("0.");
                editText.setSelection(editText.length());
            }
            // For "1.234" the point is at index 1 and the length is 5, so 1 <= 1 and the text
            // becomes "1.23"; the removed character is the last one, wherever the caret was.
            if (str.indexOf('.') <= str.length() - 4) {
                editText.setText( str.substring(0, str.length() - 1));
                editText.setSelection(editText.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
