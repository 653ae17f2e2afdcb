/*
 * Offers a menu of area shapes and opens the matching shape calculator when one is tapped. onClick
 * maps a view id to one of twelve activity classes and starts it with no extras. The action bar
 * leads to the CalcVar helper or to the preferences screen.
 */
package ru.obvador.foreman_free.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.calc.area.Arc;
import ru.obvador.foreman_free.calc.area.Bevel;
import ru.obvador.foreman_free.calc.area.Card;
import ru.obvador.foreman_free.calc.area.Circle;
import ru.obvador.foreman_free.calc.area.G;
import ru.obvador.foreman_free.calc.area.Half_circle;
import ru.obvador.foreman_free.calc.area.House;
import ru.obvador.foreman_free.calc.area.Oriel;
import ru.obvador.foreman_free.calc.area.P;
import ru.obvador.foreman_free.calc.area.Parallelogram;
import ru.obvador.foreman_free.calc.area.T;
import ru.obvador.foreman_free.calc.area.Triangle;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;

/**
 * Keeps no button fields or database handle; its views come only from the layout set in onCreate.
 */
public class MenuArea extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    switch (item.getItemId()) {
        case R.id.action_home:
            // The CalcVar object is built with this activity and not kept, so its effect comes
            // from construction alone.
            new CalcVar(this);
            break;
        case R.id.action_settings:
            startActivity(new Intent(this, MyPreferenceActivity.class));
            break;

    }
    // Returning false reports the item as not consumed even when one of the cases ran.
    return false;
}
    /**
     * No listener is registered in this class, so the caller must pass a view whose id matches a
     * case; any other id falls through and starts nothing.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.arc: startActivity(new Intent(this, Arc.class)); break;
            case R.id.bevel: startActivity(new Intent(this, Bevel.class)); break;
            case R.id.card: startActivity(new Intent(this, Card.class)); break;
            case R.id.circle: startActivity(new Intent(this, Circle.class)); break;
            case R.id.g: startActivity(new Intent(this, G.class)); break;
            case R.id.half_circle: startActivity(new Intent(this, Half_circle.class)); break;
            case R.id.house: startActivity(new Intent(this, House.class)); break;
            case R.id.oriel: startActivity(new Intent(this, Oriel.class)); break;
            case R.id.p: startActivity(new Intent(this, P.class)); break;
            case R.id.parallelogram: startActivity(new Intent(this, Parallelogram.class)); break;
            case R.id.t: startActivity(new Intent(this, T.class)); break;
            case R.id.triangle: startActivity(new Intent(this, Triangle.class)); break;
        }
    }
}
