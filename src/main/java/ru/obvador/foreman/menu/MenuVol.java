/*
 * Menu of the five container volume calculators. The layout's buttons call onClick, which starts
 * the matching calculator with no extras. The options menu offers the shared calculator and the
 * settings.
 */
package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.volume.Vol4;
import ru.obvador.foreman.calc.volume.Vol5;
import ru.obvador.foreman.calc.volume.VolB;
import ru.obvador.foreman.calc.volume.VolC;
import ru.obvador.foreman.calc.volume.VolP;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

/**
 * Menu of the container volume calculators; each button of the layout opens its calculator.
 */
public class MenuVol extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All navigation comes from the layout's click bindings, so nothing is wired here.
        setContentView(R.layout.menu_vol);
    }

    /**
     * Click handler bound from the layout.
     */
    public void onClick(View v) {
        // The calculator is chosen by view id; a view with any other id does nothing.
        switch (v.getId()) {
            case R.id.vol_p:
                startActivity(new Intent(this, VolP.class));
                break;
            case R.id.vol_b:
                startActivity(new Intent(this, VolB.class));
                break;
            case R.id.vol_c:
                startActivity(new Intent(this, VolC.class));
                break;
            case R.id.vol_4:
                startActivity(new Intent(this, Vol4.class));
                break;
            case R.id.vol_5:
                startActivity(new Intent(this, Vol5.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the calc and pref items are acted on, and the call returns false either way.
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        return false;
    }
}
