/*
 * Computes the volume of a cylinder with diameter D and length L, standing on one end. When a fill
 * height H is entered, it splits the volume into fluid and free parts. afterTextChanged either
 * clears V or runs Res, which converts millimetres to metres and formats one of the Text
 * templates.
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

//Цистерна / бочка
public class VolB extends BaseActivity implements TextWatcher{

	/**
	 * D is the diameter, L the length along the axis, and H the optional fill level, all in
	 * millimetres.
	 */
	EditText D, H, L;
	TextView V;

	double d, h, v, v1, s, l, v2;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vol_b);
		D = findViewById(R.id.d);
		H = findViewById(R.id.h);
		L = findViewById(R.id.l);
		V = findViewById(R.id.V);

		D.setFilters(Ft.mm(7));
		D.addTextChangedListener(this);
		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);
		L.setFilters(Ft.mm(7));
		L.addTextChangedListener(this);
	}

	private void Res() {
		// An empty H counts as zero fill, which chooses txt1.
		if (Ftr.et(H)) h = 0;
		else h = Double.parseDouble(H.getText().toString()) / 1000;
        d = Double.parseDouble(D.getText().toString()) / 1000;
		l = Double.parseDouble(L.getText().toString()) / 1000;
		// A fill level above the length is reported with the error text.
		if (h > l) {
			V.setText(R.string.error_volume);
		} else {
			//Полный обьем
			s = Math.PI * Math.pow(d / 2, 2);
			v = (Math.PI * Math.pow(d / 2, 2) * l);
			// The cross-section is constant, so fluid volume is linear in h. For example, d=1, l=2
			// and h=0.5 give v ≈ 1.571, v1 ≈ 0.393 and v2 ≈ 1.178 m³.
			v1 = Math.PI * Math.pow(d / 2, 2) * h;
			v2 = v - v1;

			// With zero fill, the text shows only the total volume and the base area.
			if (h == 0) {
				V.setText(ViewUtils.fromHtml(String.format(
						Text.txt1, NFV.num(v), NF.num(v * 1000), NF.num(s))));
			} else V.setText(ViewUtils.fromHtml(String.format(
					Text.txt2, NFV.num(v), NF.num(v * 1000), NFV.num(v1), NF.num(v1 * 1000), NFV.num(v2), NF.num(v2 * 1000), NF.num(s))));
		}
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
    public void afterTextChanged(Editable s) {
        // Diameter and length are required, while H is optional.
        if (Ftr.et(D) || Ftr.et(L)) V.setText(""); else Res();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
