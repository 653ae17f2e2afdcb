/*
 * Sets up a numeric EditText and acts as the click handler of its paste control. The constructor
 * picks input filters and a FilterM text watcher by field type. onClick replaces the field's text
 * with the clipboard text only when the clip's label is "calc" and its text is non-empty. It then
 * clears the clipboard, so the pasted result is no longer held there.
 */
package ru.obvador.foreman.tools.calc_utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import java.util.Objects;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.FilterM;
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.filters.InputFilterM;

public class CalcPaste implements View.OnClickListener {

	ClipboardManager myClipboard = (ClipboardManager) ForemanApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	EditText editText;

	public CalcPaste(EditText editText, String type) {
		this.editText = editText;
		// setFilters replaces any filters already on the field.
		switch (type) {
			case "m":
				this.editText.addTextChangedListener(new FilterM(this.editText));
				// InputFilterM's two arguments are (7, 2) here, (7, 3) for "v" and (10, 2) for
				// "fin". The "mm" case uses FilterMM alone (no point), "cm" FilterMM with the FilterM
				// watcher. Unknown types get the "m" filter but no FilterM watcher.
				this.editText.setFilters(new InputFilter[]{new InputFilterM(7, 2)});
				break;
			case "v":
				this.editText.addTextChangedListener(new FilterM(this.editText));
				this.editText.setFilters(new InputFilter[]{new InputFilterM(7, 3)});
				break;
			case "fin":
				this.editText.addTextChangedListener(new FilterM(this.editText));
				this.editText.setFilters(new InputFilter[]{new InputFilterM(10, 2)});
				break;
			case "mm":
				this.editText.setFilters(new InputFilter[]{new FilterMM(7, 0)});
				break;
			case "cm":
				this.editText.addTextChangedListener(new FilterM(this.editText));
				this.editText.setFilters(new InputFilter[]{new FilterMM(7, 1)});
				break;
			default:
				this.editText.setFilters(new InputFilter[]{new InputFilterM(7, 2)});
		}
	}

	@Override
	public void onClick(View view) {
		try {
			ClipData abc = Objects.requireNonNull(myClipboard.getPrimaryClip());
			ClipData.Item item = abc.getItemAt(0);
			if (myClipboard.getPrimaryClipDescription().getLabel().equals("calc") && !item.getText().equals("")) {
				char[] res = item.getText().toString().toCharArray();
				editText.setText("");
				// Appending one character at a time sends each character through the field's input
				// filters and watchers as a separate edit, not as one block.
				for (char re : res) {
					editText.append("" + re);
				}
				editText.setSelection(editText.length());
				// Overwrites the clip so the pasted text no longer sits on the clipboard.
				myClipboard.setPrimaryClip(ClipData.newPlainText(null, null));
			}
		} catch (Exception e) {
			// An empty clipboard throws at requireNonNull before the field is touched, and is only
			// reported.
			new MyCrash().setCrash(e);
		}
	}
}
