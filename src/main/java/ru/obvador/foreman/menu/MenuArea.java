/*
 * Shows the area-calculator menu screen and opens the calculator for whichever shape the user
 * picks, while the toolbar menu leads to CalcVar and to the preferences screen. onCreate sets the
 * menu_area layout that holds the shape views whose clicks reach onClick.
 */
package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.area.Arc;
import ru.obvador.foreman.calc.area.Bevel;
import ru.obvador.foreman.calc.area.Card;
import ru.obvador.foreman.calc.area.Circle;
import ru.obvador.foreman.calc.area.G;
import ru.obvador.foreman.calc.area.Half_circle;
import ru.obvador.foreman.calc.area.House;
import ru.obvador.foreman.calc.area.Oriel;
import ru.obvador.foreman.calc.area.P;
import ru.obvador.foreman.calc.area.Parallelogram;
import ru.obvador.foreman.calc.area.T;
import ru.obvador.foreman.calc.area.Triangle;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class MenuArea extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_area);
	}

	/**
	 * Dispatches on the clicked view's id and starts one area activity per shape; ids not listed
	 * fall to default and do nothing, and this screen stays beneath the new one because it is
	 * never finished.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arс:
			startActivity(new Intent(this,Arc.class));
			break;
		case R.id.bevel:
			startActivity(new Intent(this,Bevel.class));
			break;
		case R.id.card:
			startActivity(new Intent(this,Card.class));
			break;
		case R.id.circle:
			startActivity(new Intent(this,Circle.class));
			break;
		case R.id.g:
			startActivity(new Intent(this,G.class));
			break;
		case R.id.half_circle:
			startActivity(new Intent(this,Half_circle.class));
			break;
		case R.id.house:
			startActivity(new Intent(this,House.class));
			break;
		case R.id.oriel:
			startActivity(new Intent(this,Oriel.class));
			break;
		case R.id.p:
			startActivity(new Intent(this,P.class));
			break;
		case R.id.parallelogram:
			startActivity(new Intent(this, Parallelogram.class));
			break;
		case R.id.t:
			startActivity(new Intent(this,T.class));
			break;
		case R.id.triangle:
			startActivity(new Intent(this,Triangle.class));
			break;			
		default:
			break;
		}

	}

	/**
	 * Returning true makes the inflated gen_menu items visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gen_menu, menu);
		return true;
	}


	/**
	 * Handles the calc and pref items from gen_menu; every path, including the handled ones,
	 * returns false rather than passing the item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {					
		case R.id.calc:				
			// Constructs the CalcVar object with this activity and does not keep the reference.
			new CalcVar(this);
			break;
		case R.id.pref:
			startActivity(new Intent(this,MyPreferenceActivity.class));
			break;
		default:
			break;
		}
		return false;
	}
}
