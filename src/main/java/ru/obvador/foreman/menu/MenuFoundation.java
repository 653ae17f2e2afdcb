/*
 * Shows six foundation-variant buttons and opens the Foundation calculator for the one chosen. A
 * short click passes the variant number, 1 to 6, under the "var" extra. A long click passes the
 * selector that CustomButton reports, under the "menu" extra. The action bar leads to the CalcVar
 * helper or to the preferences screen, and a DBSave handle lives from onCreate to onDestroy.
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
import ru.obvador.foreman.calc.foundation.Foundation;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;
import ru.obvador.foreman.save_calc.DBSave;

/**
 * Registers itself as each button's CustomButton.ClickListener, so short and long clicks from all
 * six buttons arrive in onClick and onLongClick below.
 */
public class MenuFoundation extends BaseActivity implements CustomButton.ClickListener {
    public CustomButton variant1Button, variant2Button, variant3Button, variant4Button, variant5Button, variant6Button;
    public DBSave db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_foundation_var);
        db = new DBSave(this);

        variant1Button = (CustomButton) findViewById(R.id.variant_1);
        variant1Button.setImage(R.drawable.foundation_var_1);
        variant1Button.setOnClickListener(this);
        variant2Button = (CustomButton) findViewById(R.id.variant_2);
        variant2Button.setImage(R.drawable.foundation_var_2);
        variant2Button.setOnClickListener(this);
        variant3Button = (CustomButton) findViewById(R.id.variant_3);
        variant3Button.setImage(R.drawable.foundation_var_3);
        variant3Button.setOnClickListener(this);
        variant4Button = (CustomButton) findViewById(R.id.variant_4);
        variant4Button.setImage(R.drawable.foundation_var_4);
        variant4Button.setOnClickListener(this);
        // Only the first four buttons get an image set here; buttons five and six keep whatever
        // the layout gives them.
        variant5Button = (CustomButton) findViewById(R.id.variant_5);
        variant5Button.setOnClickListener(this);
        variant6Button = (CustomButton) findViewById(R.id.variant_6);
        variant6Button.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the DBSave handle created in onCreate, once per activity instance.
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.calc:
                // The CalcVar object is built with this activity and not stored, so whatever it
                // does happens during construction.
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returns false even for handled items, so the click is reported as not consumed and
        // normal menu processing may continue.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view, int selector) {
        // The variant number follows the button id, so variant_3 starts Foundation with var = 3;
        // an id not listed here starts nothing.
        switch (view.getId()){
            case R.id.variant_1 : startActivity(new Intent(this, Foundation.class).putExtra("var",1));break;
            case R.id.variant_2 : startActivity(new Intent(this, Foundation.class).putExtra("var",2));break;
            case R.id.variant_3 : startActivity(new Intent(this, Foundation.class).putExtra("var",3));break;
            case R.id.variant_4 : startActivity(new Intent(this, Foundation.class).putExtra("var",4));break;
            case R.id.variant_5 : startActivity(new Intent(this, Foundation.class).putExtra("var",5));break;
            case R.id.variant_6 : startActivity(new Intent(this, Foundation.class).putExtra("var",6));break;
        }
    }

    @Override
    public void onLongClick(View view, int selector) {
        // Every listed case sends the same intent, so a long click passes only the selector and
        // not the variant number; variant_6 has no case, so a long press on it starts nothing.
        switch (view.getId()){
            case R.id.variant_1 :   startActivity(new Intent(this, Foundation.class).putExtra("menu",selector));break;
            case R.id.variant_2 :   startActivity(new Intent(this, Foundation.class).putExtra("menu",selector));break;
            case R.id.variant_3 :   startActivity(new Intent(this, Foundation.class).putExtra("menu",selector));break;
            case R.id.variant_4 :   startActivity(new Intent(this, Foundation.class).putExtra("menu",selector));break;
            case R.id.variant_5 :   startActivity(new Intent(this, Foundation.class).putExtra("menu",selector));break;
        }
    }
}
