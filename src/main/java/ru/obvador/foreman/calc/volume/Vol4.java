/*
 * Computes the volume of a truncated cone from its two end diameters and its height, and, when a
 * fill height is entered, splits that volume into fluid and free parts. The activity is the
 * TextWatcher for all four inputs. Any edit runs afterTextChanged, which either clears V or calls
 * Res. Res converts the millimetre inputs to metres and writes one of the Text templates into V.
 * The options menu opens CalcVar.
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

//усеченный конус
public class Vol4 extends BaseActivity implements TextWatcher{
	/**
	 * D and D1 are the diameters of the two ends, L is the cone height, and H is the optional fill
	 * height, all entered in millimetres.
	 */
	EditText D, H, L, D1;
	TextView V;

	/**
	 * These hold values in metres: v is the total volume, v1 the fluid, v2 the free space, and s
	 * the area of the D1 end.
	 */
	double d, h, v, v1, s, v2, d1, l;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vol_4);
		D = findViewById(R.id.d);
		D1 = findViewById(R.id.d1);
		H = findViewById(R.id.h);
		L = findViewById(R.id.l);

		V = findViewById(R.id.V);

		// Every input gets the same filter and this activity as its watcher, so changing any field
		// recalculates the result.
		D.setFilters(Ft.mm(7));
		D.addTextChangedListener(this);

		D1.setFilters(Ft.mm(7));
		D1.addTextChangedListener(this);

		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);

		L.setFilters(Ft.mm(7));
		L.addTextChangedListener(this);

	}

	private void Res() {

		// An empty H means no fill, and h = 0 later selects the short txt1 output.
		if (Ftr.et(H)) h = 0;
		else h = Double.parseDouble(H.getText().toString()) / 1000;

		d = Double.parseDouble(D.getText().toString()) / 1000;
		d1 = Double.parseDouble(D1.getText().toString()) / 1000;
		l = Double.parseDouble(L.getText().toString()) / 1000;

		// A fill level above the cone height shows the error text instead of volumes.
		if (h > l) {
			V.setText((R.string.error_volume));
		} else {
			//Площадь крышки бочки
			s = Math.pow(d1 / 2, 2) * Math.PI;

			//Полный обьем
			v = (Math.pow(d / 2, 2) + Math.pow(d1 / 2, 2) + (d / 2 * (d1 / 2))) * l * Math.PI / 3;

			//Радиус на высоте h
			double hz = (d1 / 2 - d / 2) * h / l + (d / 2);
			// hz interpolates the radius linearly from d/2 at the D end to d1/2 at height l, so
			// the fluid is a smaller frustum of height h. For example, with d=1, d1=0.6, l=2 and
			// h=1, hz is (0.3−0.5)·1/2+0.5 = 0.4, and v1 is π/3·(0.25+0.16+0.2) ≈ 0.639 m³.
			v1 = (Math.pow(d / 2, 2) + Math.pow(hz, 2) + (d / 2 * hz)) * h * Math.PI / 3;
			v2 = v - v1;

			// With no fill height, only the total volume and the end area are shown, which fills
			// the three sequential slots of txt1.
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
		// Any menu item opens CalcVar for this activity; returning false leaves the event
		// unconsumed.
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
        // D, D1 and L are required for the calculation, and H alone may be left empty.
        if (Ftr.et(D) || Ftr.et(D1) || Ftr.et(L)) V.setText(""); else Res();
    }
}
