/*
 * Collects the two sides, a piece count and an optional name for one tile row, and hands them back
 * to the caller as an activity result. It opens prefilled when the caller passes a non-empty "kol"
 * extra. The plus and minus buttons keep the count and its label in step. The ok button checks the
 * size fields and returns them as strings, together with the area of one tile as a float under
 * "s". Instance state keeps the count across recreation.
 */
package ru.obvador.foreman_free.calc.tile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcPaste;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class TileS extends BaseActivity {

    /**
     * Count of tiles, shown in tvkol; minus never lets it drop below 1.
     */
    public int Kol = 1;
    public EditText ta, tb, name;
    public TextView tvkol;
    public float a, b, s;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tile_s);
        setTitle(getString(R.string.ttl));

        ta = findViewById(R.id.e1);
        tb = findViewById(R.id.e3);
        name = findViewById(R.id.name);
        tvkol = findViewById(R.id.tvkol);
        TextFieldUtils.setCalcPaste(ta, "m");
        tb.setOnClickListener(new CalcPaste(tb, "m"));
        // The extras arrive as strings, so the count is parsed back into Kol to keep it matching
        // the label.
        if (!getIntent().getStringExtra("kol").isEmpty()) {
            ta.setText(getIntent().getStringExtra("a"));
            tb.setText(getIntent().getStringExtra("b"));
            tvkol.setText(getIntent().getStringExtra("kol"));
            Kol = Integer.parseInt(getIntent().getStringExtra("kol"));
            name.setText(getIntent().getStringExtra("name"));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    public void plus(View v) {
        Kol++;
        tvkol.setText(String.format("%s", Kol));


    }

    public void ok(View v) {
        Intent intent = new Intent();
        // When Ftr.et flags either size field, a toast is shown and the form stays open with no
        // result.
        if (Ftr.et(ta) || Ftr.et(tb)) {
            ViewUtils.toastLong(this, R.string.err1);
        } else {
            a = TextFieldUtils.toFloat(ta);
            b = TextFieldUtils.toFloat(tb);

            Float.parseFloat(tvkol.getText().toString());
            // Area of a single tile: for sides of 0.3 and 0.6, s is 0.18. The count is sent
            // separately, so the caller multiplies.
            s = a * b ;
            intent.putExtra("s", s);
            TextFieldUtils.putToIntent(ta, intent, "a");
            TextFieldUtils.putToIntent(tb, intent, "b");
            // Returned as the label's text, so the caller reads "kol" as a string.
            intent.putExtra("kol", tvkol.getText().toString());
            TextFieldUtils.putToIntent(name, intent, "name");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void minus(View v) {
        if (Kol > 1) {
            Kol--;
            tvkol.setText(String.format("%s", Kol));

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.putToBundle(ta, outState, "a");
        TextFieldUtils.putToBundle(tb, outState, "b");
        // The count is saved twice, as the label text and as the int, and onRestoreInstanceState
        // restores both.
        outState.putString("Kol", tvkol.getText().toString());
        TextFieldUtils.putToBundle(name, outState, "name");
        outState.putInt("kol", Kol);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ta.setText(savedInstanceState.getString("a"));
        tb.setText(savedInstanceState.getString("b"));
        tvkol.setText(savedInstanceState.getString("Kol"));
        Kol = savedInstanceState.getInt("kol");
        name.setText(savedInstanceState.getString("name"));
    }

}
