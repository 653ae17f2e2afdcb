package ru.obvador.foreman_free.other.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Обработчик ввода в EditText с ограничением кол-ва вводимых данных
 */
public class FilterV implements TextWatcher {
public EditText editText;



public FilterV(EditText v) {
	editText = v;
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {}

// наследуемый метод
@Override
public void afterTextChanged(Editable s) {
	/* при окончании ввода текста устанавливаем фильтр */
	final String str = editText.getText().toString();								// от юзера
	// Allows up to four digits after the point. A fifth is removed from the end, so "1.23456"
	// becomes "1.2345". Calling setText triggers this watcher again, and the recursion stops once
	// the length fits.
	if (str.indexOf('.') != -1) {													// проверка наличия точки
		if (str.length() == 1) editText.setText("0.");								// проверка на начальный диапазон ввода
		if (str.indexOf('.') <= str.length() - 6) editText.setText(str.substring(0, str.length() - 1));	// фильтр от количества знаков после точки
		// The cursor is moved to the end because setText resets it.
		editText.setSelection(editText.length());									// установить курсор в правое положение
	}
}

}
