/*
 * Lets the user edit a rectangular entry with two sides, a name and a count, and returns them with
 * the computed area to the activity that started it for a result. onCreate prefills from the
 * launching intent, plus and minus adjust the count, and ok computes the area and writes
 * everything into that intent before finishing. The count is held both as the int kol and as Kol's
 * text, and each change updates both.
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

public class RoomS extends BaseActivity {
	public TextView Kol;
	public EditText a;
	public EditText b;
	public EditText name;
	/**
	 * Filled only inside ok, just before the result is built; they are not saved with the instance
	 * state.
	 */
	public float la, lb, sq;
	public int kol = 1;

	public void minus(View view) {
		if (kol > 1) {
			Kol.setText(String.format("%s", --kol));
		}
	}

	public void ok(View view) {
		if (Ftr.et(a) || Ftr.et(b))
			ViewUtils.toastLong(this, R.string.error);
		else {
			la = TextFieldUtils.get(a);
			lb = TextFieldUtils.get(b);
			// The area is the product of the two sides, for example a = 3 and b = 4 give s = 12.0.
			// It is sent as a float extra, while the sides go back as text.
			sq = la * lb;
			// Reusing the launching intent sends its original extras back along with the results.
			Intent tent = getIntent();
			tent.putExtra("s", sq);
			TextFieldUtils.putText(a, tent, "a");
			TextFieldUtils.putText(b, tent, "b");
			tent.putExtra("kol", Kol.getText().toString());
			TextFieldUtils.putText(name, tent, "name");
			setResult(Activity.RESULT_OK, tent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.room_s);
		setTitle(getIntent().getStringExtra("title"));
		a = (EditText) findViewById(2131296561);
		b = (EditText) findViewById(2131296524);
		name = (EditText) findViewById(2131296622);
		Kol = (TextView) findViewById(2131296560);
		// The two side fields are set up differently: a gets the text filter helper and b gets the
		// paste-on-click helper, both with the unit "m".
		TextFieldUtils.emptyTextFilter(a, "m");
		b.setOnClickListener(new CalcPaste(b, "m"));
		// A kol extra must always be supplied since it is dereferenced. A non-empty value means an
		// existing entry is being edited, and it must parse as an integer.
		if (!getIntent().getStringExtra("kol").isEmpty()) {
			a.setText(getIntent().getStringExtra("a"));
			b.setText(getIntent().getStringExtra("b"));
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
		a.setText(savedInstanceState.getString("a"));
		b.setText(savedInstanceState.getString("b"));
		Kol.setText(savedInstanceState.getString("Kol"));
		// The int is restored from its own key so kol and the Kol label agree after recreation.
		kol = savedInstanceState.getInt("kol");
		name.setText(savedInstanceState.getString("name"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		TextFieldUtils.putText(a, outState, "a");
		TextFieldUtils.putText(b, outState, "b");
		outState.putString("Kol", Kol.getText().toString());
		TextFieldUtils.putText(name, outState, "name");
		outState.putInt("kol", kol);
	}

	public void plus(View view) {
		Kol.setText(String.format("%s", ++kol));
	}
}
