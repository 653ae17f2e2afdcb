/*
 * Recomputes the triangle every time either leg field changes, since this activity is the
 * TextWatcher of both. The results go as four lines into one TextView, with the area line rendered
 * from HTML for the squared-metre unit.
 */
package ru.obvador.foreman.calc.angle;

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

import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

/**
 * Right triangle from its two legs a and b: hypotenuse, the two acute angles in degrees and the
 * area; e.g. legs 3 and 4 give 5, 36.87° and 53.13°, area 6.
 */
public class TriangleVar extends BaseActivity implements TextWatcher {
    /**
     * Last computed values; each edit overwrites them, and only afterTextChanged reads them.
     */
    double a, b, c, alpha, beta, s;
    EditText A, B;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.triangle_var);
        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        S = findViewById(R.id.S);

        // Clicking a field opens CalcPaste with unit "m"; typing in it triggers afterTextChanged.
        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens CalcVar; returning false lets normal menu handling go on as well.
        new CalcVar(this);
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When Ftr.et holds for either field, the result is blanked and nothing is computed.
        if (Ftr.et(A) || Ftr.et(B)) {
            S.setText("");
            return;
        }
        a = Ftr.getD(A);
        b = Ftr.getD(B);
        // Math.hypot avoids the intermediate overflow that squaring very large legs would cause.
        c = Math.hypot(a, b);
        // alpha lies opposite leg a, beta opposite leg b.
        alpha = Math.toDegrees(Math.atan2(a, b));
        // The two acute angles of a right triangle add up to 90°, so beta needs no second atan2;
        // with leg b = 0, alpha is 90 and beta is 0.
        beta = 90 - alpha;
        s = a * b / 2;
        S.setText(String.format("%s: %s %s", getString(R.string.hypotenuse), NF.num(c),
                getString(R.string.unit_m_)));
        S.append(String.format("\n%s: %s°", getString(R.string.angle_alpha), NF.num(alpha)));
        S.append(String.format("\n%s: %s°", getString(R.string.angle_beta), NF.num(beta)));
        S.append("\n");
        S.append(fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(s),
                getString(R.string.unit_html_m2))));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int st, int c, int af) {
    }

    @Override
    public void onTextChanged(CharSequence s, int st, int b, int c) {
    }
}
