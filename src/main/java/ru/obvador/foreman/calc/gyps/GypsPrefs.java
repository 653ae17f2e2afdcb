/*
 * Activity form for a length and a width in millimetres, read from the "l" and "w" intent extras
 * with defaults 2500 and 1200. Pressing OK checks both fields with Ftr.et and returns them as
 * RESULT_OK extras divided by 1000. Back returns the incoming values converted the same way. The
 * options menu inflates calc_menu, and any selected item constructs a CalcVar.
 */
package ru.obvador.foreman.calc.gyps;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;

public class GypsPrefs extends BaseActivity {

    EditText L, W;
    double l, w;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_custom);
        L = findViewById(R.id.l);
        W = findViewById(R.id.w);

        L.setText(DF.num(getIntent().getDoubleExtra("l", 2500)));
        W.setText(DF.num(getIntent().getDoubleExtra("w", 1200)));
        L.setOnClickListener(new CalcPaste(L, "m"));
        W.setOnClickListener(new CalcPaste(W, "m"));
    }

    public void ok(View view) {

        Intent out = new Intent();
        // On a failed check, no result is set and the activity stays open. The Intent built above
        // is then discarded.
        if (Ftr.et(W) || Ftr.et(L)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            return;
        }
        l = Ftr.getD(L);
        w = Ftr.getD(W);
        // Converts millimetres to metres for the caller: entering 2500 and 1200 returns l = 2.5
        // and w = 1.2.
        out.putExtra("l", l / 1000);
        out.putExtra("w", w / 1000);
        setResult(RESULT_OK, out);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent out = new Intent();
        // Back returns RESULT_OK with the incoming extras divided by 1000 as in ok(), so
        // the caller gets the same sizes it sent in metres, or 1.2 and 2.5 when none were given.
        out.putExtra("w", getIntent().getDoubleExtra("w", 1200) / 1000);
        out.putExtra("l", getIntent().getDoubleExtra("l", 2500) / 1000);
        setResult(RESULT_OK, out);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whichever was chosen, constructs CalcVar with this activity. Returning
        // false leaves the selection to the default handling.
        new CalcVar(this);
        return false;
    }

}
