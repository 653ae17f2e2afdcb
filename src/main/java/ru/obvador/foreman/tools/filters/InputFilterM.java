package ru.obvador.foreman.tools.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Обработчик ввода в EditText
 * Необходим для отсутствия возможности ввода в EditText некорректных данных
 * 
 */
public class InputFilterM implements InputFilter {

	public Pattern mPattern;

	/** конструктор. количество цифр целочисленной части и после запятой */
	public InputFilterM(int digBeforeZero, int digAfterZero) {

		String s;
		// Builds a whole-string pattern. With (3, 2), "12.34" matches but "1234" and "1.234" do
		// not. A leading "." is accepted as the first character. With a value of zero or less,
		// only "0" or "." may lead.
		if (digBeforeZero > 1)
			s = "^([0-9]{1}\\d{0," + (digBeforeZero - 1) + "}(\\.\\d{0,"+ digAfterZero + "})?|\\.\\d{0,"+ digAfterZero + "})$";
		else if (digBeforeZero == 1)
			s = "^([0-9]{1}(\\.\\d{0,"+ digAfterZero + "})?|\\.\\d{0,"+ digAfterZero + "})$";
		else
			s = "^([0]{1}(\\.\\d{0,"+ digAfterZero + "})?|\\.\\d{0,"+ digAfterZero + "})$";			
		mPattern = Pattern.compile(s);
	}

	// CharSequence источник — это то, что вводится
	// Spanned приемник – текущее значение поля, в которое вводим
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		// Создаем строку результат
		String result = TextUtils.concat(
				dest.subSequence(0, dstart),
				source.subSequence(start, end),
				dest.subSequence(dend, dest.length())
				).toString();

		// The candidate result is the current text with the edited range replaced by the new
		// input. Returning null keeps the edit, and returning "" rejects it, which leaves the
		// field unchanged.
		Matcher matcher = mPattern.matcher(result);

		if (matcher.matches())
			return null;
		else
			return "";

	}

}
