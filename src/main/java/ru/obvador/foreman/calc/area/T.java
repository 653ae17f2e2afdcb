/*
 * Area and perimeter of the T-shaped figure, recomputed whenever any of the four dimension fields
 * changes. If Ftr.et holds for any of those fields, the result is cleared instead. The figures are
 * floats and go into one TextView, the area first as HTML and then the perimeter.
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

import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;

/**
 * T-shaped figure: a bar a wide and d thick on a stem c wide, b being the whole height.
 */
public class T extends BaseActivity implements TextWatcher {
    /**
     * Latest inputs and results: a is the bar width, b the total height, c the stem width and d
     * the bar thickness.
     */
    float a, b, c, d, s, p;
    EditText A, B, C, D;
    TextView S;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.area_t);
        A = this.findViewById(R.id.a);
        B = this.findViewById(R.id.b);
        C = this.findViewById(R.id.c);
        D = this.findViewById(R.id.d);
        S = findViewById(R.id.S);

        // All four fields share the unit "m" paste handler and this watcher, so any edit
        // recomputes both results.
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
        // Every menu item opens CalcVar.
        new CalcVar(this);
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (Ftr.et(A) || Ftr.et(B) || Ftr.et(C) || Ftr.et(D)) {
            S.setText("");
            return;
        }
        a = Ftr.getF(A);
        b = Ftr.getF(B);
        c = Ftr.getF(C);
        d = Ftr.getF(D);
        // The bar a×d plus the stem c×(b−d); e.g. a=6, b=4, c=2, d=1 gives 6 + 6 = 12.
        s = a * d + c * (b - d);
        // As for G, the perimeter equals that of the bounding rectangle, 2·(a+b).
        p = (a + b) * 2;
        // With a=6, b=4, c=2 and d=1 the screen shows an area of 12 m² and a perimeter of 2·(6+4)
        // = 20 m; c and d never enter the perimeter.
        S.setText(fromHtml(String.format("%s: %s %s",
                getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
        // Appended, so the HTML area line above is kept.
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
