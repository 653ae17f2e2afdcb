/*
 * Computes the area and perimeter of a trapezoid from parallel sides a and b and height c. Both
 * values are recomputed whenever any of the three fields changes.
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

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

public class Bevel extends BaseActivity implements TextWatcher {
    float a, b, c, s, per;
    EditText A, B, C;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_bevel);
        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        C = findViewById(R.id.c);
        S = findViewById(R.id.text);

        // Each field gets a CalcPaste click listener tagged "m" and this activity as its text
        // watcher, so editing one field recomputes from all three.
        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
        C.setOnClickListener(new CalcPaste(C, "m"));
        C.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, whatever its id, constructs a CalcVar for this activity; false leaves the
        // event unconsumed.
        new CalcVar(this);
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When Ftr.et is true for any field, the result is cleared and nothing is read.
        if (Ftr.et(A) || Ftr.et(B) || Ftr.et(C)) {
            S.setText("");
            return;
        }
        a = Ftr.getF(A);
        b = Ftr.getF(B);
        c = Ftr.getF(C);
        // Average of the parallel sides times the height: a=4, b=1, c=4 gives 10.
        s = (a + b) / 2 * c;
        // The slanted side is the hypotenuse of the offset |a−b| and the height; in the example
        // sqrt(9+16)=5, so the perimeter is 4+1+4+5=14.
        per = (float) (a + b + c + sqrt(pow(abs(a - b), 2) + pow(c, 2)));
        // The area line goes through fromHtml for the squared-unit markup and replaces the old
        // text; the perimeter line is appended after it.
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
