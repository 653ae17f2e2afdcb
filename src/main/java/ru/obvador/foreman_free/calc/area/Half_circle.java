/*
 * Computes a circular segment from its chord and its height, and shows the area, arc length,
 * radius and perimeter (chord plus arc). afterTextChanged keeps all intermediate values in locals,
 * where h holds the chord and l holds the height. It rejects a height larger than the chord with
 * an error string and clears the output when Ftr.et returns true for either field. onCreate binds
 * the two fields and registers the activity as their watcher.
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
import static java.lang.Math.asin;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

public class Half_circle extends BaseActivityAd implements TextWatcher {
	public EditText chordInput;
	public EditText heightInput;
	public TextView resultView;

	@Override
	public void afterTextChanged(Editable e) {
		if (!Ftr.et(chordInput) && !Ftr.et(heightInput)) {
			float area, alpha, r, s, h, l;
			h = TextFieldUtils.getFloat(chordInput);
			l = TextFieldUtils.getFloat(heightInput);
			// The height is checked against the chord before any trigonometry runs.
			if (l > h) {
				resultView.setText(2131755221);
				return;
			}
			// Radius from chord h and height l is r = l/2 + h²/(8l). Chord 4 and height 1 give 0.5
			// + 16/8 = 2.5.
			r = (float) (l / 2 + Math.pow(h, 2) / (8 * l));
			// This is the central angle over the chord. With h=4 and r=2.5, asin(0.8) ≈ 0.927, so
			// alpha ≈ 1.855 rad.
			alpha = (float) (2 * asin(h / 2 / r));
			// asin only returns the smaller angle. When the height exceeds the radius the segment
			// is larger than half the circle, so the reflex angle 2π − alpha is used.
			if (l > r) alpha = (float) (2 * PI - alpha);
			s = r * alpha;
			// Segment area is (alpha − sin alpha) · r²/2. In the example that is (1.855 − 0.960) ×
			// 3.125 ≈ 2.80, with arc s = 2.5 × 1.855 ≈ 4.64 and perimeter ≈ 8.64.
			area = (float) ((alpha - sin(alpha)) * (pow(r, 2) / 2));
			float p = h + s;
			resultView.setText(ViewUtils.fromHtml(getString(2131755699, NF.num(Float.valueOf(area)))));
			// One format string receives the arc length, the radius and the perimeter, in that
			// order.
			resultView.append(getString(2131755682, NF.num(Float.valueOf(s)), NF.num(Float.valueOf(r)),
					NF.num(Float.valueOf(p))));
		} else {
			resultView.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492900);
		chordInput = findViewById(R.id.chord_input);
		heightInput = findViewById(R.id.height_input);
		resultView = findViewById(R.id.result_view);

		TextFieldUtils.setSuffix(chordInput, "m");
		chordInput.addTextChangedListener(this);
		TextFieldUtils.setSuffix(heightInput, "m");
		heightInput.addTextChangedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558400, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item builds a CalcVar with this activity; returning false does not mark the
		// selection as consumed.
		new CalcVar(this);
		return false;
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
