/*
 * Shows one material from the consumption database and computes the amount needed for a quantity
 * the user types. The group and material ids arrive as intent extras, and the texts and the rate
 * are read through DBConsumption in onCreate. After that, both input fields report to the
 * activity's own afterTextChanged, which multiplies quantity, factor and rate and prints the
 * result with the material's output unit. The database connection is closed in onDestroy.
 */
package ru.obvador.foreman_free.consumption;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.AdV;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;

import unnamed.TextFieldUtils;

public class Consumption extends BaseActivity implements TextWatcher {

    public EditText quantityEdit, factorEdit;
    public TextView itemsText, nameText, unitText, resultText;
    public DBConsumption dbConsumption;
    public Context context;
    /**
     * total holds the last computed amount; consumptionRate is the per-unit rate from the material
     * row.
     */
    public float total, consumptionRate;
    public String outUnit;
    public long nameId, itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumption);
        new AdV(this);

        context = this;
        dbConsumption = new DBConsumption(this);
        itemsText = findViewById(R.id.edit_items);
        nameText = findViewById(R.id.edit_name);
        unitText = findViewById(R.id.unit);
        factorEdit = findViewById(R.id.factor);
        quantityEdit = findViewById(R.id.quantity);
        resultText = findViewById(R.id.result);
        // The factor starts at 1, so at first the result depends only on the quantity.
        factorEdit.setText("1");

        // "id" is the material's Base_cons row and "name_id" its group row in Items_cons; both
        // default to 0 when the extra is missing, and each load below runs its own query and reads
        // the first matching row.
        itemId = getIntent().getLongExtra("id", 0);
        nameId = getIntent().getLongExtra("name_id", 0);
        itemsText.setText(dbConsumption.loadItem(nameId).getItems());
        unitText.setText(dbConsumption.loadItem(nameId).getUnit());
        nameText.setText(dbConsumption.loadBase(itemId).getName());
        consumptionRate = dbConsumption.loadBase(itemId).getCons();
        outUnit = dbConsumption.loadBase(itemId).getOut_unit();

        factorEdit.setFilters(Ft.mm(3));
        // The activity itself watches both fields, so editing either one recomputes the result.
        factorEdit.addTextChangedListener(this);
        TextFieldUtils.setupInput(quantityEdit, "m");
        quantityEdit.addTextChangedListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_demo) {
            DialogDemo dialogDemo = new DialogDemo();
            dialogDemo.show(getFragmentManager(), "DialogDemo");
        } else if (id == R.id.variables) {
            new CalcVar(this);
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        itemId = savedInstanceState.getLong("id");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", nameId);
        outState.putLong("id", itemId);
    }

    @Override
    public void onBackPressed() {
        // With more than one "journal" entry in Cache, back still closes the screen.
        if (Cache.getArray("journal").length > 1) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate is not used after this.
        dbConsumption.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // If Ftr.et reports either field, the result is cleared and total is reset to 0.
        // Otherwise, with quantity 10, factor 1.2 and rate 1.5, total is 10 × 1.2 × 1.5 = 18,
        // formatted by NF.num and shown with outUnit.
        if (Ftr.et(quantityEdit) || Ftr.et(factorEdit)) {
            total = 0;
            resultText.setText("");
        } else {
            float factor = TextFieldUtils.toFloat(factorEdit);
            float quantity = TextFieldUtils.toFloat(quantityEdit);
            total = quantity * factor * consumptionRate;
            resultText.setText(getString(R.string.result, NF.num(total), outUnit));
        }
    }
}
