/*
 * Computes the area and perimeter of a house outline: an a-by-b rectangle with a triangle standing
 * on its side a, the triangle's other sides being c and d. Any edit in the four fields recomputes
 * both values and rewrites S.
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
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

public class House extends BaseActivity implements TextWatcher {
    /**
     * All of these are rewritten on every edit; only afterTextChanged reads them.
     */
    float a, b, c, d, s, s1, s2;
    EditText A, B, C, D;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_house);
        A = findViewById(R.id.a);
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
        // When Ftr.et is true for any field, the result is cleared and nothing is read.
        if (Ftr.et(A) || Ftr.et(B) || Ftr.et(C) || Ftr.et(D)) {
            S.setText("");
            return;
        }
        a = Ftr.getF(A);
        b = Ftr.getF(B);
        c = Ftr.getF(C);
        d = Ftr.getF(D);
        //парус
        float p = (a + c + d) / 2;
        // Heron's formula with semi-perimeter p over sides a, c, d: a=6, c=5, d=5 gives p=8 and
        // sqrt(2·8·3·3)=12. If c and d cannot close a triangle over a, the product is negative and
        // pow yields NaN.
        s1 = (float) (pow((p - a) * p * (p - c) * (p - d), 0.5));
        //основание
        s2 = (a * b);
        //сумма
        s = s1 + s2;
        // The shared edge a is counted once as the base, plus both rectangle sides and both roof
        // sides: 6+3+3+5+5=22, with the area 12+18=30.
        float per = a + b + b + c + d;

        // The area line replaces the old text through fromHtml; the perimeter line is appended.
        S.setText(fromHtml(String.format("%s: %s %s",
                getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
        S.append(String.format("\n%s: %s %s",
                getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int st, int c, int af) {

    }

    @Override
    public void onTextChanged(CharSequence s, int st, int b, int c) {

    }
}
