/*
 * After each edit, turns a lone "." into "0." and moves the caret to the end; any other text is
 * left unchanged, with no limit on decimals.
 */
package ru.obvador.foreman.tools.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterM implements TextWatcher {
    //Фильтр для ввода производительности
    EditText editText;

    public FilterM(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = editText.getText().toString();
        // Only a field holding just "." is rewritten.
        if ((str.indexOf('.') != -1) && (str.length() == 1)) {
            editText.setText("0.");
            editText.setSelection(editText.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
