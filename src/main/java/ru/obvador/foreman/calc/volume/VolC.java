/*
 * Computes the volume of a cylinder lying on its side, and the fluid and free volumes for a fill
 * depth H measured across the diameter. afterTextChanged clears V or calls Res. Res takes the
 * circular-segment area for whichever part is shallower and multiplies it by the length.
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

//Цилиндр лежачий
public class VolC extends BaseActivity implements TextWatcher{
	EditText D, H, L;
	TextView V;

    /**
     * These hold values in metres: h is the fill depth, d the diameter, l the length, v the total
     * volume, v1 the fluid and v2 the free space.
     */
    double h, d, l, v2, v, v1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vol_c);
		L = findViewById(R.id.l);
		L.setFilters(Ft.mm(7));
		L.addTextChangedListener(this);
		D = findViewById(R.id.d);
		D.setFilters(Ft.mm(7));
		D.addTextChangedListener(this);
		H = findViewById(R.id.h);
		H.setFilters(Ft.mm(7));
		H.addTextChangedListener(this);
		V = findViewById(R.id.V);
	}

	public void Res() {
		if (Ftr.et(H)) h = 0;
		else h = Double.parseDouble(H.getText().toString()) / 1000;
		d = Double.parseDouble(D.getText().toString()) / 1000;
		l = Double.parseDouble(L.getText().toString()) / 1000;
		// The depth is limited by the diameter, not by the length.
		if (h > d) V.setText(R.string.error_volume);
		else {
		//Объем полный
			if (h < d / 2) {
				//Центральный угол сегмента
				double a = Math.acos(1 - (h / (d / 2))) * 2;
				//Площадь сегмента
				double s = Math.pow((d / 2), 2) / 2 * (a - Math.sin(a));
				// The fluid is a circular segment with central angle a = 2·acos(1 − h/r) and area
				// r²/2·(a − sin a). For example, r=1 and h=0.5 give a ≈ 2.094 and s ≈ 0.614.
				v1 = s * l;
				v = Math.PI * Math.pow((d / 2), 2) * l;
			} else {
				// Above half depth, the segment is taken for the empty part instead. h is
				// overwritten with d − h, so a full tank leaves h = 0 and takes the txt3 branch.
				h = d - h;
				double a = Math.acos(1 - (h / (d / 2))) * 2;
				double s = Math.pow((d / 2), 2) / 2 * (a - Math.sin(a));
				v2 = s * l;
				v = Math.PI * Math.pow((d / 2), 2) * l;
				// The fluid is the total volume minus the empty segment volume.
				v1 = v - v2;
			}
		//Объем неполный
			v2 = v - v1;
			// txt3 and txt4 carry no area slot, so no cross-section area is printed here.
			if (h == 0) V.setText(ViewUtils.fromHtml(String.format(Text.txt3, NFV.num(v), NF.num(v * 1000))));
			else V.setText(ViewUtils.fromHtml(String.format(Text.txt4, NFV.num(v), NF.num(v * 1000), NFV.num(v1), NF.num(v1 * 1000), NFV.num(v2), NF.num(v2 * 1000))));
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
        // D and L are required, and H may stay empty for zero fill.
        if (Ftr.et(D) || Ftr.et(L)) V.setText("");
        else Res();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
