/*
 * Top-level help menu. Each button opens HelpWeb on a different HTML page bundled in the app's
 * assets.
 */
package ru.obvador.foreman.tools.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class Help_menu extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);
    }

    /**
     * Each case builds its own intent with the page's "url" extra and starts it. An id with no
     * case starts nothing.
     */
    public void onClick(View v){
        Intent intent = new Intent(this, HelpSmeta.class);
        switch (v.getId()){
            case R.id.object:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_obj.html"));
                break;

            case R.id.path:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_path.html"));
                break;

            case R.id.price:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_price_m.html"));
                break;

            case R.id.calc:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_calc_m.html"));
                break;

            case R.id.calculator:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_calculator_m.html"));
                break;

            case R.id.backup:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_backup.html"));
                break;

            case R.id.set_est:
                startActivity(new Intent(this, HelpWeb.class)
                        .putExtra("url","file:///android_asset/help/help_set_est.html"));
                break;

        }
    }
}
