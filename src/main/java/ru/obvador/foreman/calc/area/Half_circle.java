/*
 * Computes the area, arc length, radius and perimeter of a circular segment from its chord l and
 * rise h. Any edit in either field recomputes everything and rewrites S.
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
import static java.lang.Math.asin;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

public class Half_circle extends BaseActivity implements TextWatcher {
    EditText H, L;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_half_circle);
        L = findViewById(R.id.l);
        H = findViewById(R.id.h);
        S = findViewById(R.id.S);

        L.setOnClickListener(new CalcPaste(L, "m"));
        L.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "m"));
        H.addTextChangedListener(this);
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
        float r;
        // When Ftr.et is true for either field, the result is cleared before anything is read.
        if (Ftr.et(L) || Ftr.et(H)) {
            S.setText("");
            return;
        }
        float l = Ftr.getF(L);
        float h = Ftr.getF(H);
        // A rise greater than the chord is rejected with an error text instead of results.
        if (h > l) {
            S.setText(R.string.error_horde);
            return;
        }
        // Radius from chord and rise, l²/(8·h) + h/2: l=4, h=1 gives 16/8 + 0.5 = 2.5.
        r = (float) ((Math.pow(l, 2) / (8 * h) + h / 2));
        float a = (float) (2 * asin(l / 2 / r));
        float b;
        // For h above r (h > l/2) the segment is more than half a circle and the reflex angle 2π−a
        // is taken; in the example h < r, so b = a ≈ 1.855.
        if (h > r) b = (float) (2 * PI - a);
        else b = a;
        float la = b * r;
        // The perimeter is the chord plus the arc: 4 + 2.5·1.855 ≈ 8.64.
        float p = l + la;
        // Segment area r²/2·(b − sin b): 3.125·(1.855 − 0.960) ≈ 2.80.
        float s = (float) ((pow(r, 2) / 2) * (b - sin(b)));
        // setText replaces the old result and parses the HTML unit; arc, radius and perimeter are
        // appended as plain lines.
        S.setText(fromHtml(String.format("%s: %s %s",
                getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
        S.append(String.format("\n%s: %s %s",
                getString(R.string.len_arc), NF.num(la), getString(R.string.unit_m_)));
        S.append(String.format("\n%s: %s %s",
                getString(R.string.radius), NF.num(r), getString(R.string.unit_m_)));
        S.append(String.format("\n%s: %s %s",
                getString(R.string.perimetr), NF.num(p), getString(R.string.unit_m_)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int st, int c, int af) {

    }

    @Override
    public void onTextChanged(CharSequence s, int st, int b, int c) {

    }
}
