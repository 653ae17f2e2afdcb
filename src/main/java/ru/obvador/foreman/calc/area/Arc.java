/*
 * Computes the area, arc length, radius and perimeter of a figure made of a w-by-h rectangle
 * topped by a circular segment with chord w and rise ha. All three fields have this activity as
 * their text watcher, so any edit reruns afterTextChanged, which recomputes everything from the
 * current text and rewrites S.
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

public class Arc extends BaseActivity implements TextWatcher {
    /**
     * These fields hold inputs and results, but all of them are rewritten on every edit and only
     * afterTextChanged reads them.
     */
    float w, h, p, s, r, la, ha;
    EditText W, H, Ha;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_arc);
        W = findViewById(R.id.w);
        H = findViewById(R.id.h);
        Ha = findViewById(R.id.ha);
        S = findViewById(R.id.S);

        W.setOnClickListener(new CalcPaste(W, "m"));
        W.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "m"));
        H.addTextChangedListener(this);
        Ha.setOnClickListener(new CalcPaste(Ha, "m"));
        Ha.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, whatever its id, constructs a CalcVar for this activity; returning false
        // leaves the event unconsumed here.
        new CalcVar(this);
        return false;
    }


    @Override
    public void afterTextChanged(Editable editable) {
        // When Ftr.et is true for any field, the old result is blanked and nothing is parsed.
        if (Ftr.et(W) || Ftr.et(H) || Ftr.et(Ha)) {
            S.setText("");
            return;
        }
        w = Float.parseFloat(W.getText().toString());
        h = Float.parseFloat(H.getText().toString());
        ha = Float.parseFloat(Ha.getText().toString());
        // A rise greater than the chord width is rejected with an error text instead of results.
        if (ha > w) {
            S.setText(R.string.error_horde);
            return;
        }
        float h1 = w * h;
        // Radius from chord and rise, w²/(8·ha) + ha/2: w=2, ha=1 gives r=1, a half circle. For
        // positive ha, r is never below w/2, so the asin argument stays at or under 1.
        r = (float) ((Math.pow(w, 2) / (8 * ha)) + ha / 2);
        float a = (float) (2 * asin(w / 2 / r));
        float b;
        // A rise above the radius (ha > w/2) means more than half a circle, so the reflex angle is
        // used: w=2, ha=1.5 gives r≈1.083, a≈2.352, b≈3.931.
        if (ha > r) b = (float) (2 * PI - a);
        else b = a;
        la = b * r;
        // The arc takes the place of the rectangle's top edge, so w is counted once plus both
        // sides h.
        p = la + w + h + h;
        s = (float) (h1 + (pow(r, 2) / 2) * (b - sin(b)));
        // setText replaces the previous result and parses the HTML unit; the following lines are
        // appended as plain text.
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
