/*
 * Computes the area and perimeter of an a-by-b rectangle with one corner cut off by a straight
 * edge, leaving sides c and d beside the cut. Any edit in the four fields reruns the whole
 * calculation and rewrites S.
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

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

public class Card extends BaseActivity implements TextWatcher {
    float a, b, c, d, s, s1, s2;
    /**
     * The perimeter is a double because it takes the sqrt result directly, while the area values
     * stay float.
     */
    double p;
    EditText A, B, C, D;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_card);
        A = this.findViewById(R.id.a);
        B = findViewById(R.id.b);
        C = findViewById(R.id.c);
        D = findViewById(R.id.d);
        S = findViewById(R.id.S);

        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
        C.setOnClickListener(new CalcPaste(C, "m"));
        C.addTextChangedListener(this);
        D.setOnClickListener(new CalcPaste(D, "m"));
        D.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, whatever its id, constructs a CalcVar for this activity and is left
        // unconsumed.
        new CalcVar(this);
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When Ftr.et is true for any field, the result is cleared and no value is read.
        if (Ftr.et(A) || Ftr.et(B) || Ftr.et(C) || Ftr.et(D)) {
            S.setText("");
            return;
        }
        a = Ftr.getF(A);
        b = Ftr.getF(B);
        c = Ftr.getF(C);
        d = Ftr.getF(D);
        s1 = (a * b);
        // The removed corner is a right triangle with legs a−c and b−d, subtracted from the full
        // rectangle: a=5, b=4, c=2, d=1 gives 20 − 3·3/2 = 15.5.
        s2 = ((a - c) * (b - d) / 2);
        s = s1 - s2;
        // The four straight sides plus the cut edge, the hypotenuse of those legs:
        // 5+4+2+1+sqrt(18) ≈ 16.24.
        p = a + b + c + d + sqrt(
                pow(a - c, 2) + pow(b - d, 2));

        // The area line replaces the old text through fromHtml; the perimeter line is appended.
        S.setText(fromHtml(String.format("%s: %s %s",
                getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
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
