/*
 * Collects extra parameters for the cement calculation: four spinners filled from the concrete
 * type, fluidity and gravel and sand fraction string arrays, two humidity fields and a value keyed
 * as armatureV. onCreate fills every control from the launching intent's extras and falls back to
 * fixed defaults. When the "var" extra is 0 it hides the four spinner rows. While the user types,
 * afterTextChanged caps both humidity values at 25. On back, the screen closes with no result if
 * any field is empty; otherwise it returns every current value under the same keys it read at
 * start.
 */
package ru.obvador.foreman.calc.cement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

import unnamed.TextFieldUtils;

public class CementDop extends BaseActivity implements TextWatcher {

    public LinearLayout layOldCem, layFluidity, layDGravel, layDSand;
    public EditText editHumidityGravel, editHumiditySand, editArmatureV;
    public Spinner spinOldCem, spinFluidity, spinDGravel, spinDSand;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dop_parameters_cement);
        // The result intent is created once here and filled only in onBackPressed.
        intent = new Intent();
        // The "var" extra chooses the layout (1 concrete, 0 solution). With 0, the cement type,
        // fluidity and fraction rows are hidden further down.
        int k = getIntent().getIntExtra("var", 0);
        layOldCem = (LinearLayout) findViewById(R.id.ll_old_cement);
        layFluidity = (LinearLayout) findViewById(R.id.ll_fluidity);
        layDGravel = (LinearLayout) findViewById(R.id.ll_fraction_gravel);
        layDSand = (LinearLayout) findViewById(R.id.ll_fraction_sand);

        // Every spinner uses the same dropdown row layout, with text1Dropdown as its text view;
        // only the string array differs.
        ArrayAdapter<String> adapterOldCem = new ArrayAdapter<>(this,
                R.layout.simple_spinner_dropdown_item,
                R.id.text1Dropdown, getResources()
                .getStringArray(R.array.calc_concrete_type));
        spinOldCem = (Spinner) findViewById(R.id.spin_cement);
        spinOldCem.setAdapter(adapterOldCem);
        // Without a stored position the first item is chosen. The other spinners fall back to
        // positions 1, 4 and 3, which are the same positions the Default menu item resets to.
        spinOldCem.setSelection(getIntent().getIntExtra("SpinOldCem", 0));

        ArrayAdapter<String> adapterFluidity = new ArrayAdapter<>(this,
                R.layout.simple_spinner_dropdown_item,
                R.id.text1Dropdown, getResources()
                .getStringArray(R.array.calc_concrete_fluidity));
        spinFluidity = (Spinner) findViewById(R.id.spin_fluidity);
        spinFluidity.setAdapter(adapterFluidity);
        spinFluidity.setSelection(getIntent().getIntExtra("SpinFluidity", 1));

        ArrayAdapter<String> adapterDGravel = new ArrayAdapter<>(this,
                R.layout.simple_spinner_dropdown_item, R.id.text1Dropdown,
                getResources().getStringArray(R.array.calc_concrete_fraction_gravel));
        spinDGravel = (Spinner) findViewById(R.id.spin_fraction_gravel);
        spinDGravel.setAdapter(adapterDGravel);
        spinDGravel.setSelection(getIntent().getIntExtra("SpinDGravel", 4));

        ArrayAdapter<String> adapterDSand = new ArrayAdapter<>(this,
                R.layout.simple_spinner_dropdown_item, R.id.text1Dropdown,
                getResources().getStringArray(R.array.calc_concrete_fraction_sand));
        spinDSand = (Spinner) findViewById(R.id.spin_fraction_sand);
        spinDSand.setAdapter(adapterDSand);
        spinDSand.setSelection(getIntent().getIntExtra("SpinDSand", 3));

        // A launch with no "var" extra also counts as 0. Hiding the rows does not reset the
        // spinners, so their positions are still returned on back.
        if (k == 0) {
            layOldCem.setVisibility(View.GONE);
            layFluidity.setVisibility(View.GONE);
            layDGravel.setVisibility(View.GONE);
            layDSand.setVisibility(View.GONE);
        }
        editHumidityGravel = (EditText) findViewById(R.id.et_humidity_gravel);
        // Humidity arrives as an int and is shown as its decimal text, so a missing extra shows
        // "0".
        editHumidityGravel.setText(String.format("%s", getIntent().getIntExtra("humidity_gravel", 0)));

        editHumiditySand = (EditText) findViewById(R.id.et_humidity_sand);
        editHumiditySand.setText(String.format("%s", getIntent().getIntExtra("humidity_sand", 0)));

        editArmatureV = (EditText) findViewById(R.id.et_arm_v);
        // A missing armatureV float formats as "0.0", the same text the Default menu item writes.
        editArmatureV.setText(String.format("%s", getIntent().getFloatExtra("armatureV", 0)));

        // Humidity is a whole percent read with Integer.parseInt, so its fields take no point.
        TextFieldUtils.setUnit(editHumidityGravel, "mm");
        // All three fields share this one listener, and afterTextChanged checks both humidity
        // fields whichever field changed, including the armatureV field.
        editHumidityGravel.addTextChangedListener(this);

        TextFieldUtils.setUnit(editHumiditySand, "mm");
        editHumiditySand.addTextChangedListener(this);

        TextFieldUtils.setUnit(editArmatureV, "v");
        editArmatureV.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field is skipped, so parseInt never sees an empty string. A value above 25 is
        // replaced by "25", and the cursor is put after its two digits. That setText fires this
        // listener again, but 25 is not above 25, so the second pass changes nothing and the
        // recursion ends. For example, typing 30 in the sand field leaves 25 and shows
        // msg_parameter_error.
        if (editHumidityGravel.getText().length() != 0)
            if (Integer.parseInt(editHumidityGravel.getText().toString()) > 25) {
                editHumidityGravel.setText("25");
                editHumidityGravel.setSelection(2);
                Toast.makeText(this, R.string.msg_parameter_error, Toast.LENGTH_LONG).show();
            }
        if (editHumiditySand.getText().length() != 0)
            if (Integer.parseInt(editHumiditySand.getText().toString()) > 25) {
                editHumiditySand.setText("25");
                editHumiditySand.setSelection(2);
                Toast.makeText(this, R.string.msg_parameter_error, Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Only the finished text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int a, int b, int c) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dop_parameters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Resets the spinners to the positions onCreate uses when no extras are given. It sets
            // both humidity fields to 5 rather than onCreate's fallback of 0. Each setText also
            // runs afterTextChanged, which lets 5 pass under the cap.
            case R.id.menuDefault:
                spinOldCem.setSelection(0);
                spinFluidity.setSelection(1);
                spinDGravel.setSelection(4);
                editHumidityGravel.setText("5");
                spinDSand.setSelection(3);
                editHumiditySand.setText("5");
                editArmatureV.setText("0.0");
                break;
            case R.id.menuVar:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // If any of the three fields is empty, the activity closes without calling setResult, so
        // the caller gets the default cancelled result and no values. Both branches call finish in
        // place of the default back handling.
        if (editHumidityGravel.length() == 0 || editHumiditySand.length() == 0 || editArmatureV.length() == 0) {
            finish();
        } else {
            // Humidity goes back as int and armatureV as float, matching the types onCreate reads.
            // Passing these extras in at the next launch therefore restores the same values.
            intent.putExtra("humidity_gravel", Integer.parseInt(editHumidityGravel.getText().toString()));
            intent.putExtra("humidity_sand", Integer.parseInt(editHumiditySand.getText().toString()));
            intent.putExtra("SpinOldCem", spinOldCem.getSelectedItemPosition());
            intent.putExtra("SpinFluidity", spinFluidity.getSelectedItemPosition());
            intent.putExtra("SpinDGravel", spinDGravel.getSelectedItemPosition());
            intent.putExtra("SpinDSand", spinDSand.getSelectedItemPosition());
            intent.putExtra("armatureV", Float.parseFloat(editArmatureV.getText().toString()));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
