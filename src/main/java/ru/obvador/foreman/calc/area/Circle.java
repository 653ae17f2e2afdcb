/*
 * Computes a circle's area and circumference from the radius typed into its one field, redoing
 * both on every edit.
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
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;

import static java.lang.Math.PI;
import static java.lang.Math.pow;
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

public class Circle extends BaseActivity implements TextWatcher {
    float r;
    EditText A;
    TextView S;
    /**
     * Results are doubles because PI and pow yield doubles; only the radius is read as a float.
     */
    double s, l;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_circle);
        A = this.findViewById(R.id.r);
        S = findViewById(R.id.S);

        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, whatever its id, constructs a CalcVar for this activity; returning false
        // leaves the event unconsumed.
        new CalcVar(this);
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When Ftr.et is true for the field, the result is cleared and the radius is not read.
        if (Ftr.et(A)) {
            S.setText("");
            return;
        }
        r = Ftr.getF(A);
        // For r=1 the area is about 3.1416 and the circumference about 6.2832.
        s = PI * pow(r, 2);
        l = 2 * PI * r;
        // The area line replaces the old text via fromHtml; the circumference line is appended to
        // it.
        S.setText(fromHtml(String.format("%s: %s %s",
                getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
        S.append(String.format("\n%s: %s %s",
                getString(R.string.len_circle), NF.num(l), getString(R.string.unit_m_)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int st, int c, int af) {

    }

    @Override
    public void onTextChanged(CharSequence s, int st, int b, int c) {

    }
}
