/*
 * Computes the volume of a rectangular tank, L·W·H, and splits it into fluid and free volume for
 * an optional fill height X. The calculation happens directly in afterTextChanged, which converts
 * millimetres to metres and writes an HTML template from Text into V.
 */
package ru.obvador.foreman.calc.volume;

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

//Прямоугольная емкость
public class VolP extends BaseActivity implements TextWatcher{
	/**
	 * X is the fill height, H the tank height, W the width and L the length.
	 */
	EditText X, H, W, L;
	TextView V;

    double s, v, x, l, w, h, v1, v2;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vol_p);
		X = findViewById(R.id.x);
		H = findViewById(R.id.h);
		W = findViewById(R.id.w);
		L = findViewById(R.id.l);
		V = findViewById(R.id.V);
		
		X.setFilters(Ft.mm(7));
		X.addTextChangedListener(this);
		W.setFilters(Ft.mm(7));
		W.addTextChangedListener(this);
		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);
		L.setFilters(Ft.mm(7));
		L.addTextChangedListener(this);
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
	public void afterTextChanged(Editable e) {
		// Length, height and width are required; only X may be empty.
		if (Ftr.et(L) || Ftr.et(H)
				|| Ftr.et(W)) V.setText(""); else {			
			// An empty X means no fill and selects the short output.
			if (Ftr.et(X)) x = 0;
			else x = Ftr.getF(X) / 1000;
			l = Ftr.getF(L) / 1000;
			w = Ftr.getF(W) / 1000;
			h = Ftr.getF(H) / 1000;

			// A fill above the tank height shows the error text.
			if (x > h) V.setText(R.string.error_volume); else {
				s = l * w;
				//Полный объем
				v = (h * s);
				//Объем жидкости
				v1 =  x * s;
				// For example, l=2, w=1, h=1.5 and x=0.5 give s=2, v=3, v1=1 and v2=2 m³, shown as
				// 3000, 1000 and 2000 litres.
				v2 = v - v1;
				// When x is zero, only the total volume and the floor area s fill the three txt1
				// slots.
				if (x == 0) V.setText(ViewUtils.fromHtml(String.format(
						Text.txt1, NFV.num(v), NF.num(v * 1000), NF.num(s))));
				else V.setText(ViewUtils.fromHtml(String.format(
						Text.txt2, NFV.num(v), NF.num(v * 1000), NFV.num(v1), NF.num(v1 * 1000), NFV.num(v2), NF.num(v2 * 1000), NF.num(s))));
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
