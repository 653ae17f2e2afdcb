/*
 * A form for one length entry: a length l, a name picked from the room_list suggestions, and a
 * count that never drops below 1. It is started for a result; ok puts "name", "l" and "kol" on the
 * launching Intent and returns it with RESULT_OK. The caller's extras set the title and, for an
 * edit, prefill the fields.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomPer extends BaseActivity{

	TextView Kol;
	EditText l;
	private SpinnerET name;
	int kol_vo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				R.layout.room_per);
		// The title may contain HTML, so it goes through fromHtml.
		if (getIntent().hasExtra("title"))
			setTitle(ViewUtils.fromHtml(getIntent().getStringExtra("title")));
		l = (EditText) findViewById(R.id.l);
		name = findViewById(R.id.name);
		Kol = (TextView) findViewById(R.id.kol_vo);
		l.setOnClickListener(new CalcPaste(l, "m"));
		ArrayAdapter<String> gt = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.room_list));
		name.setAdapter(gt);
		if (getIntent().hasExtra("l"))
			l.setText(DF.num(getIntent().getFloatExtra("l", 0f)));
		Bundle extras = getIntent().getExtras();
		// Prefill runs only when more than one extra is present: a launch carrying only "title"
		// (size 1) keeps the count at 1 and leaves the name blank.
		if (extras != null && !(extras.size() <= 1)) {
			kol_vo = extras.getInt("kol", 1);
			Kol.setText(DF.num(kol_vo));
			name.setText(extras.getString("name"));
		}
	}

	public void ok(View v) {
		// While Ftr.et reports the length field unusable, an error is shown and the form stays
		// open.
		if (Ftr.et(l)) {
			Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
		} else {
			// The launching Intent is returned as the result, so its incoming extras go back too,
			// and keys written here overwrite them.
			Intent data = getIntent();
			data.putExtra("name", name.getText().toString());
			data.putExtra("l", Ftr.getF(l));
			data.putExtra("kol", kol_vo);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void plus(View v) {
		kol_vo++;
		Kol.setText(String.format("%s", kol_vo));
	}

	/**
	 * The count stops at 1; pressing minus at 1 does nothing.
	 */
	public void minus(View v) {
		if (kol_vo > 1) {
			kol_vo--;
			Kol.setText(String.format("%s", kol_vo));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.calc) {
			new CalcVar(this);
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both the shown count text and kol_vo are saved, because they are restored separately.
		outState.putString("l", l.getText().toString());
		outState.putString("Kol", Kol.getText().toString());
		outState.putString("name", name.getText().toString());
		outState.putInt("kol", kol_vo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		l.setText(savedInstanceState.getString("l"));
		Kol.setText(savedInstanceState.getString("Kol"));
		kol_vo = savedInstanceState.getInt("kol");
		name.setText(savedInstanceState.getString("name"));

	}
}
