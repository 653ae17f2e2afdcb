/*
 * Computes a circle's area and circumference from its radius, recalculating whenever the radius
 * field changes. onCreate binds the radius field and the result view, adds an "m" suffix and
 * registers the activity as watcher. afterTextChanged does all the work. It clears the result when
 * Ftr.et returns true for the field.
 */
package ru.obvador.foreman_free.calc.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

import static java.lang.Math.PI;
import static java.lang.Math.pow;

public class Circle extends BaseActivityAd implements TextWatcher {
	public EditText radiusInput;
	public TextView resultView;
	public float radius;
	public double circumference;
	public double area;

	@Override
	public void afterTextChanged(Editable e) {
		if (!Ftr.et(radiusInput)) {
			radius = TextFieldUtils.getFloat(radiusInput);
			// Both results are doubles because PI is a double. Radius 2 gives an area of 4π ≈
			// 12.57 and a circumference of 4π ≈ 12.57.
			area = PI * pow(radius, 2);
			circumference = 2 * PI * radius;
		} else {
			resultView.setText("");
			// Returning skips the output lines, so cleared text is not overwritten by values left
			// from earlier edits.
			return;
		}
		resultView.setText(ViewUtils.fromHtml(getString(2131755699, NF.num(Double.valueOf(area)))));
		resultView.append(getString(2131755676, NF.num(Double.valueOf(circumference))));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492898);
		radiusInput = findViewById(R.id.r);
		resultView = findViewById(R.id.result_view);

		TextFieldUtils.setSuffix(radiusInput, "m");
		// Only one field is watched, so only edits to the radius trigger a recalculation.
		radiusInput.addTextChangedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558400, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item builds a CalcVar with this activity and returns false, so the selection is
		// not marked as consumed.
		new CalcVar(this);
		return false;
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}
}
