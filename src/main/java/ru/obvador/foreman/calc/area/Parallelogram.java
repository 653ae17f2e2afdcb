/*
 * Computes a parallelogram's area live as the user edits three metre-suffixed fields. onCreate
 * binds the views and registers this activity as the text watcher on each field, so every edit to
 * any of them calls afterTextChanged, which reads all three values, recomputes and rewrites the
 * result view. Any options menu item constructs a CalcVar with this activity.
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

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * Calculator showing only area from two sides and a height.
 */
public class Parallelogram extends BaseActivity implements TextWatcher {
    /**
     * Holds the last computed area; clearing a field blanks the view but leaves this and the side
     * fields at their previous values.
     */
    public float area;
    public EditText sideAInput;
    public EditText sideBInput;
    public EditText heightInput;
    public TextView resultView;
    public float sideA;
    public float sideB;
    public float height;

    @Override
    public void afterTextChanged(Editable e) {
        // With any of the three fields empty the output is cleared instead.
        if (!Ftr.et(sideAInput) && !Ftr.et(sideBInput) && !Ftr.et(heightInput)) {
            sideA = TextFieldUtils.getFloat(sideAInput);
            sideB = TextFieldUtils.getFloat(sideBInput);
            // Side b and the height are both read, but only the height feeds the area.
            height = TextFieldUtils.getFloat(heightInput);
            // Area is side a times the height drawn to it, so a=5, b=3, h=2 gives 10.
            area = sideA * height;
            // The result of this expression is never stored, and only area is shown.
            sqrt(pow(abs(sideA - sideB), 2) + pow(height, 2));

        } else {
            resultView.setText("");
            // Returning here skips the final setText, so the view stays empty until all three
            // fields have text again.
            return;
        }
        // The area goes into the area_text_square resource and is parsed as HTML, so that string
        // can carry markup.
        resultView.setText(ViewUtils.fromHtml(getString(R.string.area_text_square, NF.num(Float.valueOf(area)))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_parallelogram);
        sideAInput = findViewById(R.id.a);
        sideBInput = findViewById(R.id.b);
        // The height field is the layout's view with id c.
        heightInput = findViewById(R.id.c);
        resultView = findViewById(R.id.result_view);

        TextFieldUtils.setSuffix(sideAInput, "m");
        sideAInput.addTextChangedListener(this);
        TextFieldUtils.setSuffix(sideBInput, "m");
        sideBInput.addTextChangedListener(this);
        TextFieldUtils.setSuffix(heightInput, "m");
        heightInput.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.area_calc_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        // Returning false reports the item as not handled, so the platform's default handling
        // still runs.
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
