/*
 * Computes the area and perimeter of an A by B rectangle with a trapezoid on top, and recalculates
 * after every edit in any of the four fields. onCreate binds the four EditText fields and the
 * result TextView, gives each field an "m" suffix and registers the activity as their TextWatcher.
 * afterTextChanged reads all four sides into fields, derives the area and perimeter, and writes
 * both into resultView. It clears resultView instead when Ftr.et returns true for any field. The
 * other two watcher callbacks do nothing.
 */
package ru.obvador.foreman.calc.area;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

import unnamed.TextFieldUtils;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class Oriel extends BaseActivity implements TextWatcher {
    public float sideC;
    public float sideD;
    public float rectangleArea;
    public float trapezoidArea;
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
        // The outcome depends on all four fields together, so every field's edit re-runs the whole
        // calculation from scratch.
        if (!Ftr.et(sideAInput) && !Ftr.et(sideBInput) && !Ftr.et(sideCInput) && !Ftr.et(sideDInput)) {
            sideA = TextFieldUtils.getFloat(sideAInput);
            sideB = TextFieldUtils.getFloat(sideBInput);
            sideC = TextFieldUtils.getFloat(sideCInput);
            sideD = TextFieldUtils.getFloat(sideDInput);
            rectangleArea = (sideA * sideB);
            // The trapezoid has parallel sides A and C and height D minus B, so D is the full
            // height including the rectangle. With A=4, B=2, C=2 and D=3 this gives (4+2)/2*1 = 3.
            trapezoidArea = (sideA + sideC) / 2 * (sideD - sideB);
            // With the example values the total area is 8 + 3 = 11. The perimeter adds A, C, both
            // B walls and two slanted sides of sqrt(4/4 + 1) ≈ 1.414 each, about 12.83.
            area = rectangleArea + trapezoidArea;
            // slanted sides: half the base difference and the bay depth as legs
            perimeter = sideA + sideC + 2 * sqrt(pow(sideA - sideC, 2) / 4 + (sideD - sideB) * (sideD - sideB)) + sideB + sideB;
        } else {
            // Clearing and returning keeps stale numbers off screen and skips the output code
            // below, which would otherwise show old field values.
            resultView.setText("");
            return;
        }
        // Only the area string goes through fromHtml, so only it can carry markup. The perimeter
        // string is appended as plain text after it.
        resultView.setText(ViewUtils.fromHtml(getString(R.string.area_text_square, NF.num(Float.valueOf(area)))));
        resultView.append(getString(R.string.area_text_perimeter, NF.num(Double.valueOf(perimeter))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.area_oriel);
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
        getMenuInflater().inflate(R.menu.area_calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item builds a CalcVar with this activity. Returning false does not mark the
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
