/*
 * Lets the user edit one entry made of a length, a name and a count, and hands the values back to
 * the activity that started it for a result. onCreate prefills the fields from the launching
 * intent, plus and minus change the count, and ok writes the edits into that same intent before
 * finishing. The count is kept twice, as the int kol and as the text of Kol, and each change
 * updates both.
 */
package ru.obvador.foreman_free.calc.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcPaste;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class RoomPer extends BaseActivity {
	public TextView Kol;
	public EditText l;
	public EditText name;
	/**
	 * Starts at 1; minus never takes it below 1, while plus has no upper bound.
	 */
	public int kol = 1;

	public void minus(View view) {
		if (kol > 1) {
			// Pre-decrement changes kol before it is shown, so a count of 2 becomes 1 both on
			// screen and in the field.
			Kol.setText(String.format("%s", --kol));
		}
	}

	public void ok(View view) {
		if (Ftr.et(l))
			ViewUtils.toastLong(this, R.string.error);
		else {
			// The launching intent is reused as the result, so its incoming extras, such as title,
			// travel back with the edited values.
			Intent tent = getIntent();
			TextFieldUtils.putText(name, tent, "name");
			TextFieldUtils.putText(l, tent, "l");
			tent.putExtra("kol", Kol.getText().toString());
			setResult(Activity.RESULT_OK, tent);
			finish();
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.room_per);
		setTitle(getIntent().getStringExtra("title"));
		l = (EditText) findViewById(2131296561);
		name = (EditText) findViewById(2131296622);
		Kol = (TextView) findViewById(2131296560);
		l.setOnClickListener(new CalcPaste(l, "m"));
		// The caller must always pass a kol extra because it is dereferenced here. Only a
		// non-empty one triggers prefilling, and it must then parse as an integer.
		if (!getIntent().getStringExtra("kol").isEmpty()) {
			l.setText(getIntent().getStringExtra("l"));
			Kol.setText(getIntent().getStringExtra("kol"));
			kol = Integer.parseInt(getIntent().getStringExtra("kol"));
			name.setText(getIntent().getStringExtra("name"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558400, menu);
		return true;
	}

	// Any menu item opens the calculator variants screen
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		l.setText(savedInstanceState.getString("l"));
		Kol.setText(savedInstanceState.getString("Kol"));
		kol = savedInstanceState.getInt("kol");
		name.setText(savedInstanceState.getString("name"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		TextFieldUtils.putText(l, outState, "l");
		outState.putString("Kol", Kol.getText().toString());
		TextFieldUtils.putText(name, outState, "name");
		outState.putInt("kol", kol);
	}

	public void plus(View view) {
		Kol.setText(String.format("%s", ++kol));
	}
}
