/*
 * A single-line text-entry dialog. The caller sets the title, initial text, result code, input
 * type and filters through the setters before the dialog is shown, because onCreate reads those
 * fields when it builds the views. The OK button and the keyboard's Done action both go through
 * submitInput, which hands the trimmed, non-blank text and the result code to the registered
 * listener and then closes the dialog. Cancel only closes it.
 */
package ru.obvador.foreman_free.other.dialog_util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.utils.ViewUtils;

public class DialogNameFrag2 extends Dialog implements View.OnClickListener, OnDialogClickListener {

	public OnDialogClickListener dialogListener;
	public EditText editText;
	public int resultCode;	// Код результата
	public String initialText;	// Начальное значение
	public String title = "";	// Заголовок
	/**
	 * The value -1 means "keep the input type from the layout"; onCreate skips setInputType when
	 * it still holds -1.
	 */
	public int inputType = -1;
	/**
	 * When this is left null, onCreate applies a default 150-character length limit instead.
	 */
	public InputFilter[] filters;
	public Context context;

	public DialogNameFrag2(Context context) {
		super(context);
		this.context = context;
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		//Инициализируем интерфейс
		dialogListener = listener;
	}

	public void setInputType(int t){
		inputType = t;
	}

	public void setFilter(InputFilter[] f){
		filters = f;
	}

	public void setArg(String title, String text, int result){
		this.title = title;
		initialText = text;
		resultCode = result;
	}

	/**
	 * Leaves the title unchanged, so an empty title still falls back to the default string from
	 * resources.
	 */
	public void setArg(String text, int result){
		initialText = text;
		resultCode = result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				submitInput();
				break;
			case R.id.cancel:
				dismiss();
				break;
		}

	}
	/**
	 * editText is assigned only in onCreate, so this can run only after the dialog has been
	 * created. An empty field shows an error toast, and whitespace-only input trims to empty and
	 * is dropped without a message. The dialog is dismissed in every case, including when no
	 * listener is set.
	 */
	public final void submitInput(){
		if (editText.getText().length() != 0) {
			if (dialogListener != null) {
				String input = editText.getText().toString().trim();
				if (!input.isEmpty()) {
					dialogListener.onDialogResult(input, resultCode);
				}
			}
		} else {
			ViewUtils.toastLong(context, R.string.tv_error_dialog);
		}
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature are applied before super.onCreate and setContentView,
		// because Android window features must be requested before any content is added.
		context.setTheme(R.style.Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_name2);

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		TextView dial_title = (TextView) findViewById(R.id.dialog_title);
		dial_title.setText(title.isEmpty() ? context.getString(R.string.tv_dialogname_title) : title);
		editText = (EditText) findViewById(R.id.editText);
		editText.setText(initialText);
		// Places the cursor after the initial text so the user can keep typing at its end.
		editText.setSelection(editText.length());
		// без заданных фильтров ограничиваем длину 150 символами
		editText.setFilters(this.filters == null ? Ft.string(150) : this.filters);

		if (inputType != -1)
			editText.setInputType(inputType);
		editText.requestFocus();

		editText.setOnEditorActionListener(editorListener);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Returning true for Done consumes the action, so the keyboard does not handle it a second
	 * time after submitInput.
	 */
	public TextView.OnEditorActionListener editorListener = (v, actionId, event) -> {
		if (actionId == EditorInfo.IME_ACTION_DONE) { submitInput(); return true; }
		return false;
	};

	/**
	 * The dialog implements the callback itself with an empty body, so results only reach a
	 * listener set separately.
	 */
	@Override
	public void onDialogResult(String result, int resultCode) {

	}

}
