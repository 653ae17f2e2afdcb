/*
 * Computes the area and perimeter of an A by B rectangle with one corner cut off by a straight
 * line, where C and D are the shortened lengths of the two cut sides. onCreate binds four fields
 * and the result view, adds an "m" suffix and registers the activity as watcher on each field. Any
 * edit runs afterTextChanged, which recomputes everything from the current field values and
 * rewrites resultView. It clears resultView when Ftr.et returns true for any field.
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
import static java.lang.Math.sqrt;

public class Card extends BaseActivityAd implements TextWatcher {
    public float sideC;
    public float sideD;
    public float rectangleArea;
    public float offset;
    public float area;
    public double perimeter;
    public EditText sideAInput;
    public EditText sideBInput;
    public EditText sideCInput;
    public EditText sideDInput;
    public TextView resultView;
    public float sideA;
    public float sideB;

    @Override
    public void afterTextChanged(Editable e) {
        if (!Ftr.et(sideAInput) && !Ftr.et(sideBInput) && !Ftr.et(sideCInput) && !Ftr.et(sideDInput)) {
            sideA = TextFieldUtils.getFloat(sideAInput);
            sideB = TextFieldUtils.getFloat(sideBInput);
            sideC = TextFieldUtils.getFloat(sideCInput);
            sideD = TextFieldUtils.getFloat(sideDInput);
            rectangleArea = (sideA * sideB);
            // The removed corner is a right triangle with legs A−C and B−D. For A=4, B=3, C=2 and
            // D=1 it is (2 * 2) / 2 = 2.
            offset = ((sideB - sideD) * (sideA - sideC)) / 2;
            // With the example values the area is 12 − 2 = 10.
            area = rectangleArea - offset;
            // The perimeter is the four given sides plus the cut edge, the hypotenuse of the
            // removed triangle. In the example this is 10 + sqrt(4 + 4) ≈ 12.83, computed in
            // double.
            perimeter = sideB + sideA + sideC + sideD + sqrt(pow(sideA - sideC, 2) + pow(sideB - sideD, 2));
        } else {
            resultView.setText("");
            // The early return keeps the display lines below from printing values left from an
            // earlier calculation.
            return;
        }
        resultView.setText(ViewUtils.fromHtml(getString(2131755699, NF.num(Float.valueOf(area)))));
        // perimeter is a double, so it is boxed with Double.valueOf, while the float area uses
        // Float.valueOf.
        resultView.append(getString(2131755687, NF.num(Double.valueOf(perimeter))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492897);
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
        // Any menu item builds a CalcVar with this activity and returns false, leaving the
        // selection unconsumed.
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
