/*
 * Computes the volume of a truncated pyramid with rectangular ends a×b and a1×b1 and height h. It
 * also finds the fluid volume for a fill height x measured from the a1×b1 end. Every field reports
 * edits to afterTextChanged, which does the whole calculation inline and writes a Text template
 * into V.
 */
package ru.obvador.foreman.calc.volume;

import static java.lang.Math.acos;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Vol5 extends BaseActivity implements TextWatcher{

    /**
     * A and B are the sides of one end, A1 and B1 the sides of the other end, H the height and X
     * the optional fill height.
     */
    EditText A, B, A1, B1, X, H;
    TextView V;
    double a, b, a1, b1, h, v, v1, x, s1, v2, s2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vol_5);
        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        A1 = findViewById(R.id.a1);
        B1 = findViewById(R.id.b1);
        X = findViewById(R.id.x);
        H = findViewById(R.id.h);
        V = findViewById(R.id.V);
		X.setFilters(Ft.mm(7));
		X.addTextChangedListener(this);

		B.setFilters(Ft.mm(7));
		B.addTextChangedListener(this);

		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);

		A.setFilters(Ft.mm(7));
		A.addTextChangedListener(this);

		A1.addTextChangedListener(this);
		B1.addTextChangedListener(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calc_menu, menu);
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
	public void afterTextChanged(Editable s) {
    	// The two ends and the height are required; only X may be empty, and an empty X means no
    	// fill.
    	if (Ftr.et(A) || Ftr.et(B) || Ftr.et(A1) || Ftr.et(B1) || Ftr.et(H)) V.setText("");
    	else
    	{
    		if (Ftr.et(X)) x = 0; else  x = Ftr.getF(X) / 1000;
            a = Ftr.getF(A) / 1000; b = Ftr.getF(B) / 1000;
            a1 = Ftr.getF(A1) / 1000; b1 = Ftr.getF(B1) / 1000;
            h = Ftr.getF(H) / 1000;

            // A fill height above the pyramid height is rejected with the error text.
            if (x > h) {
            	V.setText(R.string.error_volume);
            } else {
            	//Полный объем усеченной пирамиды формула1
            	s1 = a * b; s2 = a1 * b1;
            	// This is the frustum formula V = h/3·(S1+S2+√(S1·S2)), with s1 the a×b end area
            	// that is also shown as the area.
            	v = (h / 3) * (s1 + s2 + sqrt(s1 * s2));

            	//Св-е многогранника
            	double w1z = (a - a1) / 2;
            	// w1z is the horizontal offset of a side face and w1 the slant length. The (float)
            	// casts round these intermediates to single precision.
            	double w1 = (float) sqrt(pow(h, 2) +  pow(a / 2 - a1 / 2, 2));
            	double alfazz;
				// When the sides are vertical (w1z = 0), the angle is fixed at about π/2 so the
				// cosine-law division is never by zero, and the cotangent below becomes roughly 0.
				if (w1z == 0) alfazz = 1.570796327;
				else alfazz =  (float) acos((pow(w1, 2) + pow(w1z, 2) -  pow(h,2)) / (2 * w1 * w1z));
            	// The law of cosines reduces to cos α = w1z/w1, so cot α = w1z/h and aa = a1 +
            	// x·(a−a1)/h. For example, a=2, a1=1, h=2 and x=1 give aa = 1.5.
            	double aa = a1 + 2 * x * (1 / tan(alfazz));
            	double w2z = (b - b1) / 2;
            	double w2 = (float) sqrt(pow(h, 2) +  pow(b / 2 - b1 / 2, 2));
            	double alfa2z;
				if (w2z == 0) alfa2z = 1.570796327;
				else alfa2z =  (float) acos(((pow(w2, 2) + pow(w2z, 2) -  pow(h,2))) / (2 * w2 * w2z));
            	// The same construction on the b sides gives bb, the second side of the
            	// cross-section at height x.
            	double bb = b1 + 2 * x * (1 / tan(alfa2z));
            	double s2zz = aa * bb;
            	// The fluid is itself a frustum, between the a1×b1 end and the aa×bb section at
            	// height x.
            	v1 = x / 3 * (s2zz + s2 + sqrt(s2zz * s2));
            	v2 = v - v1;

            	// When x is 0, only the total volume and the a×b area are printed.
            	if (x == 0)  V.setText(ViewUtils.fromHtml(String.format(
						Text.txt1, NFV.num(v), NF.num(v * 1000), NF.num(s1))));
            	else V.setText(ViewUtils.fromHtml(String.format(
						Text.txt2, NFV.num(v), NF.num(v * 1000), NFV.num(v1), NF.num(v1 * 1000), NFV.num(v2), NF.num(v2 * 1000), NF.num(s1))));

    		}
    	}
    }

}
