/*
 * Editor for a custom roll size: it shows the width and length passed in and returns them as text
 * extras to the caller. Values are checked against limits before being returned, and back returns
 * the original values unchanged.
 */
package ru.obvador.foreman.calc.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;

public class WallpaperCustom extends BaseActivity{
	float w, l;
	EditText W, L;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_custom);
		W = findViewById(R.id.w);
		L = findViewById(R.id.l);
		W.setOnClickListener(new CalcPaste(W, "m"));
		L.setOnClickListener(new CalcPaste(L, "m"));
		W.setText(getIntent().getStringExtra("w"));
		L.setText(getIntent().getStringExtra("l"));
	}
	
	public void ok(View v){
		Intent itn = new Intent();
		// Both fields must be filled; widths over 2 m and lengths over 50 m are refused with a
		// message.
		if (Ftr.et(W) | Ftr.et(L)){
			Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
			return;
		}
		w = Ftr.getF(W);
		l = Ftr.getF(L);
		if (w > 2) Toast.makeText(this, R.string.error_width, Toast.LENGTH_LONG).show();
		else if (l > 50) Toast.makeText(this, R.string.error_length, Toast.LENGTH_LONG).show();
		else {
			// The texts are returned as typed, and the caller parses them with Double.parseDouble.
			itn.putExtra("w", W.getText().toString());
			itn.putExtra("l", L.getText().toString());
			setResult(RESULT_OK, itn);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent itn = new Intent();
		// Back still reports RESULT_OK with the incoming size, so the caller keeps the old size
		// and relabels its button with it.
		itn.putExtra("w", getIntent().getStringExtra("w"));
		itn.putExtra("l", getIntent().getStringExtra("l"));
		setResult(RESULT_OK, itn);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the calculator helper.
		new CalcVar(this);
		return false;
	}
}
