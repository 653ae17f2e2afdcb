/*
 * Shows the fence submenu: three CustomButtons that each open one fence calculator, passing the
 * button's num as the "menu" extra. onCreate opens a DBSave connection and wires the buttons. Each
 * onResume clears the cache and shows, on every button, the size of its table's getAll list. The
 * connection is closed in onDestroy. Short and long presses lead to the same activities, and the
 * options menu matches MenuCalc's.
 */
package ru.obvador.foreman.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.fence_brick.FenceBrick;
import ru.obvador.foreman.calc.fence_light.FenceLight;
import ru.obvador.foreman.calc.fence_picket.FencePicket;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;

public class MenuFence extends BaseActivity implements CustomButton.ClickListener {

    DBSave mDBConnector;
    /**
     * Looked up in onCreate, so onResume, which runs after it, can set their counters without null
     * checks.
     */
    CustomButton fence_l, fence_b, fence_p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_fence);

        mDBConnector = new DBSave(this);

        fence_l = findViewById(R.id.fence_l);
        fence_l.setOnClickListener(this);

        fence_b = findViewById(R.id.fence_b);
        fence_b.setOnClickListener(this);

        fence_p = findViewById(R.id.fence_p);
        fence_p.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the cache before the counts are read, each time this screen returns to the
        // foreground.
        new MyCache().clear();

        // Counts are recomputed on every resume; for example, two entries in the fence_light table
        // show "2" on fence_l.
        fence_l.setInfo(String.valueOf(mDBConnector.getAll(Names_num.fence_light.getTab()).size()));
        fence_b.setInfo(String.valueOf(mDBConnector.getAll(Names_num.fence_brick.getTab()).size()));
        fence_p.setInfo(String.valueOf(mDBConnector.getAll(Names_num.fence_picket.getTab()).size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection opened in onCreate.
        mDBConnector.close();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int num) {

        switch (v.getId()) {
            case R.id.fence_l:
                startActivity(new Intent(this, FenceLight.class).putExtra("menu", num));
                break;
            case R.id.fence_b:
                startActivity(new Intent(this, FenceBrick.class).putExtra("menu", num));
                break;
            case R.id.fence_p:
                startActivity(new Intent(this, FencePicket.class).putExtra("menu", num));
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onLongClick(View v, int num) {

        // Same targets and extra as onClick, so a long press differs only in the num the button
        // passes.
        switch (v.getId()) {
            case R.id.fence_l:
                startActivity(new Intent(this, FenceLight.class).putExtra("menu", num));
                break;
            case R.id.fence_b:
                startActivity(new Intent(this, FenceBrick.class).putExtra("menu", num));
                break;
            case R.id.fence_p:
                startActivity(new Intent(this, FencePicket.class).putExtra("menu", num));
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

        switch (item.getItemId()) {
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, handled or not, just as MenuCalc does.
        return false;
    }
}
