/*
 * A text watcher that normalises a decimal field after each edit. It reads the text back from the
 * EditText it holds, clears a lone "0", turns a lone "." into "0.", and cuts the input down to at
 * most two digits after the dot.
 */
package ru.obvador.foreman_free.other.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FilterCM implements TextWatcher {
public EditText editText;

public FilterCM(EditText editText) {
	this.editText = editText;
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {

}

@Override
public void afterTextChanged(Editable s) {
	// / при окончании ввода текста устанавливаем фильтр
	String str = editText.getText().toString();	// от юзера
	if (str.indexOf('0') != -1 && str.length() == 1)
		editText.setText("");
	if (str.indexOf('.') != -1) {
		if (str.length() == 1) {
			editText.setText("0.");
			editText.setSelection(editText.getText().length());
		}
		// For "1.234" the dot is at index 1 and 1 < 5 - 3, so the last character is dropped,
		// leaving "1.23".
		if (str.indexOf('.') < str.length() - 3) {
			editText.setText(str.substring(0, str.length() - 1));
			editText.setSelection(editText.getText().length());
		}
	}
}
}
