/*
 * Computes a triangle's area from its three sides by Heron's formula, along with its perimeter,
 * and refreshes the result whenever any side field changes. onCreate binds the views, creates a
 * NumberFormat limited to three fraction digits, and registers the activity as watcher of each
 * field. afterTextChanged stores the sides, then chooses one outcome: an error for a degenerate or
 * impossible triangle, an error for a perimeter under 0.3, or the area and perimeter text. That
 * text uses numberFormatter for areas below 0.01 and NF.num otherwise.
 */
package ru.obvador.foreman.calc.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

import unnamed.TextFieldUtils;

import static java.lang.Math.pow;

public class Triangle extends BaseActivity implements TextWatcher {
    public float sideC;
    public float semiperimeter;
    public float perimeter;
    public float area;
    public EditText sideAInput;
    public EditText sideBInput;
    public EditText sideCInput;
    public TextView resultView;
    public NumberFormat numberFormatter;
    public float sideA;
    public float sideB;

    @Override
    public void afterTextChanged(Editable e) {
        if (!Ftr.et(sideAInput) && !Ftr.et(sideBInput) && !Ftr.et(sideCInput)) {
            sideA = TextFieldUtils.getFloat(sideAInput);
            sideB = TextFieldUtils.getFloat(sideBInput);
            sideC = TextFieldUtils.getFloat(sideCInput);
            perimeter = sideA + sideB + sideC;
            semiperimeter = ((sideA + sideB + sideC) / 2);
            // Heron's formula: sides 3, 4 and 5 give a semiperimeter of 6 and an area of
            // sqrt(6*3*2*1) = 6. When one side exceeds the sum of the other two, one factor turns
            // negative and the square root yields NaN. For example, sides 1, 1 and 3 give 2.5 *
            // 1.5 * 1.5 * -0.5.
            area = (float) pow((semiperimeter * (semiperimeter - sideA) * (semiperimeter - sideB) * (semiperimeter - sideC)), 0.5);
            // NaN covers sides that cannot close into a triangle. Zero covers flat triangles such
            // as 1, 2, 3 (semiperimeter 3, last factor 0) and a zero side such as 0, 1, 1.
            if (Float.valueOf(area).isNaN() || area == 0) {
                resultView.setText(R.string.area_error_triangle);
                return;
            }
            // With all sides positive, a side total below 0.3 is rejected. For example, sides 0.1,
            // 0.1 and 0.05 form a valid triangle but sum to 0.25.
            if (perimeter < 0.3 && sideA > 0 && sideB > 0 && sideC > 0) {
                resultView.setText(getString(R.string.area_error_small));
                return;
            }
            // Tiny areas go through numberFormatter, which keeps at most three fraction digits, so
            // 0.0043 prints as 0.004. The perimeter still uses NF.num in both branches.
            if (area < 0.01 && sideA > 0 && sideB > 0 && sideC > 0) {
                resultView.setText(ViewUtils.fromHtml(getString(R.string.area_text_square, numberFormatter.format(area))));
                resultView.append(getString(R.string.area_text_perimeter, NF.num(Float.valueOf(perimeter))));
            } else {
                resultView.setText(ViewUtils.fromHtml(getString(R.string.area_text_square, NF.num(Float.valueOf(area)))));
                resultView.append(getString(R.string.area_text_perimeter, NF.num(Float.valueOf(perimeter))));
            }
        } else {
            // Reached when Ftr.et returns true for any of the three fields; the result text is
            // then emptied.
            resultView.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_triangle);
        sideAInput = findViewById(R.id.a);
        sideBInput = findViewById(R.id.b);
        sideCInput = findViewById(R.id.c);
        resultView = findViewById(R.id.tv_result);
        // NumberFormat.getInstance uses the default locale, so decimal separators in tiny-area
        // results follow the device settings.
        numberFormatter = NumberFormat.getInstance();
        numberFormatter.setMaximumFractionDigits(3);

        TextFieldUtils.setSuffix(sideAInput, "m");
        sideAInput.addTextChangedListener(this);
        TextFieldUtils.setSuffix(sideBInput, "m");
        sideBInput.addTextChangedListener(this);
        TextFieldUtils.setSuffix(sideCInput, "m");
        sideCInput.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.area_calc_menu, menu);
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
