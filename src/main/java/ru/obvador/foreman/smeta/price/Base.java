/*
 * Edits one row of the base materials price list, or creates it when the row ID is -1. onCreate
 * fills the form from an MDPrice passed in the intent under "MyData", and loads the unit dropdown
 * from the database. ok() validates the form, then either updates the row through the fixed table
 * name or inserts a new one through insertBaseMat, and finishes. The database connection opened in
 * onCreate is closed in onDestroy.
 */
package ru.obvador.foreman.smeta.price;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Base extends BaseActivity {

    /**
     * Table name passed to the duplicate check and to updatePrice; the insert path goes through
     * insertBaseMat, which takes no table name here.
     */
    private static final String tab_MAT_BASE = "Base_materials";
    SpinnerET measure;
    TextView items;
    EditText text, price;

    String item;
    /**
     * Row key copied from the incoming MDPrice; -1 marks a row not yet in the database and
     * switches ok() to the duplicate check and insert path.
     */
    private long ID;

    DBSmeta mDBConnector;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.smeta_price);

        String findCurrency = PrefsUtil.currency();

        mDBConnector = new DBSmeta(this);

        items = findViewById(R.id.item);
        TextInputLayout item_ = findViewById(R.id.name_hint);
        item_.setHint(getString(R.string.name_mat));
        text = findViewById(R.id.text);
        measure = findViewById(R.id.measure);
        price = findViewById(R.id.price);
        TextView currency = findViewById(R.id.currency);
        currency.setText(findCurrency);

        // Unit names come from the database, so the dropdown offers only units already stored
        // there.
        ArrayAdapter<String> adapteru = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        measure.setAdapter(adapteru);

        Intent intent = getIntent();
        // The launching intent must carry an MDPrice under "MyData"; every field of the form is
        // read from it on the next lines.
        MDPrice mdPrice = (MDPrice)intent.getSerializableExtra("MyData");

        items.setText(mdPrice.getItems());
        item = mdPrice.getText();
        text.setText(mdPrice.getText());
        measure.setText(mdPrice.getMeasure());
        price.setText(mdPrice.getPrice());
        ID = mdPrice.getID();
        price.setOnClickListener(new CalcPaste(price, "m"));
    }

    public void ok(View v) {
        // When Ftr.et reports true for either the name field or the unit field, an error toast is
        // shown and nothing is saved.
        if (Ftr.et(text) || Ftr.et(measure)) {
            ViewUtils.toastLong(this, R.string.error_no_value);
            return;
        }

        // The duplicate check runs only for new rows and compares the items text together with the
        // entered name; edits of existing rows skip it.
        if (ID == -1 && mDBConnector.duplicatePriceText(tab_MAT_BASE, items.getText().toString(), text.getText().toString())) {
            ViewUtils.toastLong(this, R.string.error_item_exists);
            return;
        }

        // An empty price is stored as "0", so the saved row never has a blank price.
        if (price.length() == 0) {
            price.setText("0");
        }
        MDPrice mdPrice = new MDPrice(ID, items.getText().toString(), text.getText().toString(),
                measure.getText().toString(), price.getText().toString());
        if (ID != -1) {
            mDBConnector.updatePrice(tab_MAT_BASE, mdPrice);
        } else {
            mDBConnector.insertBaseMat(mdPrice);
        }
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
        int id = item.getItemId();
        // Only the calculator menu entry does anything; the method returns false in every case,
        // including after opening it.
        if (id == R.id.calc) {
            new CalcVar(this);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        mDBConnector.close();
    }
}
