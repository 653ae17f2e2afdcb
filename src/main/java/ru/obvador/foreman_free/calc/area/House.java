/*
 * Computes the area and perimeter of a house-shaped outline: an A by B rectangle with a roof
 * triangle of sides A, C and D on one A side. onCreate binds four fields and the result view, adds
 * an "m" suffix and registers the activity as watcher on each field. afterTextChanged reads the
 * sides, adds the Heron area of the roof to the rectangle, and shows area and perimeter. It clears
 * the view when Ftr.et returns true for any field.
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

import static java.lang.Math.pow;

public class House extends BaseActivityAd implements TextWatcher {
	public float sideC;
	public float sideD;
	public float triangleArea;
	public float rectangleArea;
	public float area;
	public EditText sideAInput;
	public EditText sideBInput;
	public EditText sideCInput;
	public EditText sideDInput;
	public TextView resultView;
	public float sideA;
	public float sideB;

	@Override
	public void afterTextChanged(Editable e) {
		// p holds the roof triangle's semiperimeter. Both p and perimeter are locals, unlike the
		// other results, which are kept in fields.
		float p, perimeter;
		if (!Ftr.et(sideAInput) && !Ftr.et(sideBInput) && !Ftr.et(sideCInput) && !Ftr.et(sideDInput)) {
			sideA = TextFieldUtils.getFloat(sideAInput);
			sideB = TextFieldUtils.getFloat(sideBInput);
			sideC = TextFieldUtils.getFloat(sideCInput);
			sideD = TextFieldUtils.getFloat(sideDInput);
			p = ((sideA + sideC + sideD) / 2);
			// Heron's formula on the roof: A=6, C=5 and D=5 give p=8 and sqrt(8*2*3*3) = 12. With
			// B=3 the total area is 12 + 18 = 30.
			triangleArea = (float) pow((p * (p - sideA) * (p - sideC) * (p - sideD)), 0.5);
			rectangleArea = sideA * sideB;
			area = triangleArea + rectangleArea;
			// The A side under the roof is inside the outline and is not counted. In the example
			// the perimeter is 6 + 3 + 3 + 5 + 5 = 22.
			perimeter = sideA + sideB + sideB + sideC + sideD;
		} else {
			resultView.setText("");
			// The early return also keeps the display code below from reading perimeter, which is
			// assigned only in the branch above.
			return;
		}
		resultView.setText(ViewUtils.fromHtml(getString(2131755699, NF.num(Float.valueOf(area)))));
		resultView.append(getString(2131755687, NF.num(Float.valueOf(perimeter))));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492901);
		sideAInput = findViewById(R.id.a);
		sideBInput = findViewById(R.id.b);
		sideCInput = findViewById(R.id.c);
		sideDInput = findViewById(R.id.d);
		resultView = findViewById(R.id.result_view);

		TextFieldUtils.setSuffix(sideAInput, "m");
		sideAInput.addTextChangedListener(this);
		TextFieldUtils.setSuffix(sideBInput, "m");
		sideBInput.addTextChangedListener(this);
		TextFieldUtils.setSuffix(sideCInput, "m");
		sideCInput.addTextChangedListener(this);
		TextFieldUtils.setSuffix(sideDInput, "m");
		sideDInput.addTextChangedListener(this);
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
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
