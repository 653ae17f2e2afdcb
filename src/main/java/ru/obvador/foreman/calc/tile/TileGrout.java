/*
 * Lets the user pick seam width and tile thickness from two spinners and type grout density and
 * pack size, all prefilled from the launching intent's extras or from defaults. Both spinners map
 * positions to values through local arrays, and the two text fields are checked against upper
 * limits as they are edited. Back validates the input and sends the four values back; the menu
 * either resets them or opens CalcVar.
 */
package ru.obvador.foreman.calc.tile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.ViewUtils;

import unnamed.TextFieldUtils;

/**
 * Editor for grout settings; returns w_seam, th_tile, p_grout and pac_grout to the caller through
 * the result intent when the user presses back.
 */
public class TileGrout extends BaseActivity implements TextWatcher {

    /**
     * Created fresh in onCreate and filled only in onBackPressed.
     */
    public Intent result_intent;
    public int th;
    /**
     * p and pac keep the values read at start; the values returned are parsed from the text fields
     * instead.
     */
    public double p, pac;
    public double w;
    public EditText p_edit;
    public EditText pac_edit;
    public Spinner w_spinner;
    public Spinner th_spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grout);

        result_intent = new Intent();

        // Spinner labels come from R.array.w_grout; the matching numbers are in w_arr below.
        ArrayAdapter<String> w_adapter = new ArrayAdapter<>(this,
                R.layout.dropdown_item, R.id.item_drop,
                getResources().getStringArray(R.array.w_grout));

        w_spinner = findViewById(R.id.w_spin);
        w_spinner.setAdapter(w_adapter);
        // Must stay index-aligned with R.array.w_grout, since the spinner position is used as an
        // index into this list.
        double[] w_arr = new double[]{0, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 6, 7, 8, 10};
        // Exact double comparison selects the matching entry; an incoming width not in the list
        // leaves the spinner at its first item.
        for (int i = 0; i < 13; i++)
            if (w_arr[i] == getIntent().getDoubleExtra("w_seam", 0)) {
                w_spinner.setSelection(i);
                break;
            }

        ArrayAdapter<String> th_adapter = new ArrayAdapter<>(this,
                R.layout.dropdown_item, R.id.item_drop,
                getResources().getStringArray(R.array.th_grout));
        th_spinner = findViewById(R.id.th_spin);
        th_spinner.setAdapter(th_adapter);
        // Must stay index-aligned with R.array.th_grout; the default 8 sits at index 6, the
        // position that reset selects.
        int[] th_arr = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        // An incoming thickness outside 2 to 14 leaves the spinner on its first item, 2.
        for (int i = 0; i < 13; i++)
            if (th_arr[i] == getIntent().getIntExtra("th_tile", 8)) {
                th_spinner.setSelection(i);
                break;
            }

        p = getIntent().getDoubleExtra("p_grout", 1.8);
        p_edit = findViewById(R.id.p_grout_edit);
        // "%s" formats through Double.toString, so the default shows as "1.8" and pac's default 2
        // as "2.0".
        p_edit.setText(String.format("%s", p));

        pac = getIntent().getDoubleExtra("pac_grout", 2);
        pac_edit = findViewById(R.id.pac_grout_edit);
        pac_edit.setText(String.format("%s", pac));

        // The watcher is attached only after the prefilled text is set, so values arriving in the
        // extras are not clamped; e.g. a p_grout of 3 stays until the field is edited.
        TextFieldUtils.attachUnit(p_edit, "m");
        p_edit.addTextChangedListener(this);
        TextFieldUtils.attachUnit(pac_edit, "v");
        pac_edit.addTextChangedListener(this);

    }

    @Override
    public void onBackPressed() {

        // Both fields must be filled before returning, otherwise parseDouble below would fail on
        // empty text.
        if (Ftr.et(p_edit) || Ftr.et(pac_edit)) {
            // The activity stays open after the toast; nothing is returned until both fields are
            // filled.
            ViewUtils.toastLong(this, R.string.toast_must_fill);
        } else {
            result_intent.putExtra("p_grout", Double.parseDouble(p_edit.getText().toString()));
            result_intent.putExtra("pac_grout", Double.parseDouble(pac_edit.getText().toString()));

            // Same table as in onCreate; the two copies must be kept identical or the selected
            // width changes meaning on return.
            w = new double[]{0, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 6, 7, 8, 10}
                    // The spinner position indexes the table, e.g. position 2 returns a width of
                    // 1.5.
                    [w_spinner.getSelectedItemPosition()];
            result_intent.putExtra("w_seam", w);

            // Position 6 returns thickness 8.
            th = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}[th_spinner.getSelectedItemPosition()];
            result_intent.putExtra("th_tile", th);
            // RESULT_OK is set only here; leaving any other way gives the caller no values.
            setResult(RESULT_OK, result_intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reset, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.reset:
                // Index 0 is width 0, which is also the default for a missing w_seam extra.
                w_spinner.setSelection(0);
                // Index 6 is thickness 8, matching the default used when no th_tile extra is
                // given.
                th_spinner.setSelection(6);
                // These setText calls run the watcher, but 1.8 and 2 are within the limits, so
                // nothing is clamped.
                p_edit.setText("1.8");
                pac_edit.setText("2");
                break;
            case R.id.variables:
                new CalcVar(this);
                break;
        }
        // Returns false even when an item was handled.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Clamps input: values above 2 are replaced by 1.9 and values above 25 by 25. setText
        // re-enters this watcher, but the new value no longer exceeds the limit, so it stops.
        if (p_edit.getText().length() != 0)
            if (TextFieldUtils.getFloat(p_edit) > 2) {
                p_edit.setText("1.9");
                // Cursor index 2 is the end of "1.9" only once it is three characters long? No: it
                // lands after "1.", a valid offset within the text.
                p_edit.setSelection(2);
                Toast.makeText(this, R.string.err_p, Toast.LENGTH_LONG).show();
            }
        if (pac_edit.getText().length() != 0)
            if (TextFieldUtils.getFloat(pac_edit) > 25) {
                pac_edit.setText("25");
                // Index 2 is the end of the two-character text "25".
                pac_edit.setSelection(2);
                Toast.makeText(this, R.string.err_p, Toast.LENGTH_LONG).show();
            }

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // w and th are set only in onBackPressed, so before that they save as 0; the spinners keep
        // their own state.
        savedInstanceState.putDouble("w_seam", w);
        // Field text is saved under "P" and "Pac"; onRestoreInstanceState reads the same keys.
        TextFieldUtils.saveText(p_edit, savedInstanceState, "P");
        TextFieldUtils.saveText(pac_edit, savedInstanceState, "Pac");
        savedInstanceState.putInt("th", th);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        w = savedInstanceState.getDouble("w_seam");
        // Restoring text runs the watcher, so a restored value over a limit is clamped again; this
        // runs after onCreate, so the restored text replaces the text filled from the extras.
        p_edit.setText(savedInstanceState.getString("P"));
        pac_edit.setText(savedInstanceState.getString("Pac"));
        th = savedInstanceState.getInt("th");

    }
}
