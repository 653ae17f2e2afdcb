/*
 * Computes the area and perimeter of a trapezoid with one leg equal to its height, from the two
 * parallel sides and that height. onCreate inflates the layout, binds the three fields and the
 * result view, adds an "m" suffix to each field and registers the activity as their TextWatcher.
 * afterTextChanged reads the three values, computes both results and shows them. It empties the
 * result view when Ftr.et returns true for any field.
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

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class Bevel extends BaseActivityAd implements TextWatcher {
    public float perimeter;
    public float area;
    public EditText sideAInput;
    public EditText sideBInput;
    public EditText heightInput;
    public TextView resultView;
    public float sideA;
    public float sideB;
    public float height;

    @Override
    public void afterTextChanged(Editable editable) {
        if (!Ftr.et(sideAInput) && !Ftr.et(sideBInput) && !Ftr.et(heightInput)) {
            sideA = TextFieldUtils.getFloat(sideAInput);
            sideB = TextFieldUtils.getFloat(sideBInput);
            height = TextFieldUtils.getFloat(heightInput);
            // Area is the mean of the parallel sides times the height: A=5, B=3 and H=4 give 4 * 4
            // = 16.
            area = (((sideA + sideB) / 2.0f) * height);
            // The remaining leg is the hypotenuse over the side difference and the height. With
            // A=5, B=3 and H=4 it is sqrt(4 + 16) ≈ 4.47, so the perimeter is 5 + 3 + 4 + 4.47 ≈
            // 16.47. The sum is computed in double and narrowed to float.
            perimeter = (float) (sideA + sideB + height + sqrt(pow(abs(sideA - sideB), 2) + pow(height, 2)));
        } else {
            resultView.setText("");
            // Returning early skips the display lines, which would otherwise print area and
            // perimeter values left from an earlier calculation.
            return;
        }
        // The area line goes through fromHtml and the perimeter line is appended as plain text;
        // both come from numeric string resource ids.
        resultView.setText(ViewUtils.fromHtml(getString(2131755699, NF.num(Float.valueOf(area)))));
        resultView.append(getString(2131755687, NF.num(Float.valueOf(perimeter))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492896);
        sideAInput = findViewById(R.id.a);
        sideBInput = findViewById(R.id.b);
        // The field with id c holds the height on this screen, not a third side.
        heightInput = findViewById(R.id.c);
        resultView = findViewById(R.id.tv_result);

        TextFieldUtils.setSuffix(sideAInput, "m");
        sideAInput.addTextChangedListener(this);
        TextFieldUtils.setSuffix(sideBInput, "m");
        sideBInput.addTextChangedListener(this);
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
