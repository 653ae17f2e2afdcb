/*
 * Submenu for the three gypsum-board calculators. Each CustomButton shows how many calculations of
 * its kind are saved. The counts are read from DBSave on every resume, so they change after work
 * done in a calculator. A tap or long press opens that calculator and passes the number the button
 * reports as the "menu" extra. The one DBSave opened in onCreate serves all refreshes and is
 * closed in onDestroy.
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
import ru.obvador.foreman.calc.gyps.GypsPart;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.gyps.GypsWall;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;

/**
 * Gypsum board submenu with the wall, ceiling and partition calculators, each button showing how
 * many calculations of its type have been saved.
 */
public class MenuGyps extends BaseActivity implements CustomButton.ClickListener {

    DBSave mDBConnector;
    CustomButton gyps_wall, gyps_roof, gyps_part;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_gyps);

        // Opened once here and reused by every onResume.
        mDBConnector = new DBSave(this);

        gyps_wall = findViewById(R.id.gyps_wall);
        gyps_wall.setOnClickListener(this);

        gyps_roof = findViewById(R.id.gyps_roof);
        gyps_roof.setOnClickListener(this);

        gyps_part = findViewById(R.id.gyps_part);
        gyps_part.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MyCache is cleared each time this menu comes back to the front, before the counts are
        // read.
        new MyCache().clear();

        // Each count is the size of the full list of saved rows for that calculator's table,
        // loaded just to count it.
        gyps_wall.setInfo(String.valueOf(mDBConnector.getAll(Names_num.gyps_wall.getTab()).size()));
        gyps_roof.setInfo(String.valueOf(mDBConnector.getAll(Names_num.gyps_roof.getTab()).size()));
        gyps_part.setInfo(String.valueOf(mDBConnector.getAll(Names_num.gyps_part.getTab()).size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int num) {
        // Ids other than the three buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.gyps_wall:
                startActivity(new Intent(this, GypsWall.class).putExtra("menu", num));
                break;
            case R.id.gyps_roof:
                startActivity(new Intent(this, GypsRoof.class).putExtra("menu", num));
                break;
            case R.id.gyps_part:
                startActivity(new Intent(this, GypsPart.class).putExtra("menu", num));
                break;
        }
    }

    @Override
    public void onLongClick(View v, int num) {
        // A long press does the same as a tap and passes the same num.
        onClick(v, num);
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
        return false;
    }
}
