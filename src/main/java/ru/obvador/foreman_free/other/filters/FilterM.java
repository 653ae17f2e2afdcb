/*
 * A text watcher that turns a lone "." in its EditText into "0." and moves the cursor to the end,
 * so that a typed decimal always has a leading zero. Any other text is left unchanged.
 */
package ru.obvador.foreman_free.other.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterM implements TextWatcher {
public EditText editText;

public FilterM(EditText editText) {
	this.editText = editText;
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {}

@Override
public void afterTextChanged(Editable s) {
	// / при окончании ввода текста устанавливаем фильтр
	String str = editText.getText().toString();	// от юзера
	if (str.indexOf('.') != -1 && str.length() == 1) {
		editText.setText("0.");
		editText.setSelection(editText.length());
	}
}
}
