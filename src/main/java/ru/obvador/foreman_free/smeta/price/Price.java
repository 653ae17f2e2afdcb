/*
 * Edit screen for one row of the Base price table, handed back to the caller as an activity
 * result. onCreate fills the unit dropdown from that table. It then loads the fields from a
 * serialized MDBase under "MyData" when the intent flags equal EDIT, or from the separate "item",
 * "text", "measure" and "price" extras otherwise. ok checks the fields, refuses a new row that
 * duplicate_base_job reports, and returns an MDBase in the same intent. The menu is inflated from
 * menu_calc, and any selection in it opens CalcVar.
 */
package ru.obvador.foreman_free.smeta.price;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.custom.SpinnerET;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;

import unnamed.TextFieldUtils;

@SuppressWarnings("ALL")
public class Price extends BaseActivity {
    /**
     * Edit mode needs the intent flags to equal exactly 1; any other flags value opens the add
     * path.
     */
    public int EDIT = 1;
    public EditText textField;
    public SpinnerET measureSpinner;
    public TextView itemView;
    public EditText priceField;
    public DBSmeta db;
    public long _id;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        String cur = PrefsUtil.currency();

        db = new DBSmeta(this);

        itemView = findViewById(R.id.tv_base);
        textField = findViewById(R.id.text_base);
        measureSpinner = findViewById(R.id.measure_base);
        priceField = findViewById(R.id.price_base);
        TextView currency = findViewById(R.id.currency_base);
        currency.setText(cur);

        // Units come from the Base table and pass through a HashSet to drop repeats before
        // sorting, e.g. [m2, m, m2] becomes [m, m2].
        ArrayList<String> m1 = db.List_unit("Base");
        ArrayList<String> units = new ArrayList<>(m1);

        HashSet<String> uniq = new HashSet<>(units);
        units.clear();
        units.addAll(uniq);
        Collections.sort(units);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, units);
        measureSpinner.setAdapter(adapter);

        //Загрузка при редиктировании
        if (getIntent().getFlags() == EDIT) {
            final MDBase data = (MDBase) getIntent().getSerializableExtra("MyData");
            itemView.setText(data.getItems());
            data.getText();
            textField.setText(data.getText());
            measureSpinner.setText(data.getMeasure());
            priceField.setText(data.getPrice());
            _id = data.getID();
        }
        //Загрузка при добавлении
        else {
            getIntent().getStringExtra("item");
            itemView.setText(getIntent().getStringExtra("item"));
            textField.setText(getIntent().getStringExtra("text"));
            measureSpinner.setText(getIntent().getStringExtra("measure"));
            // A missing price extra defaults to 0 and is formatted through NF.fin before it is
            // shown.
            priceField.setText(NF.fin(getIntent().getDoubleExtra("price", 0)));
            // -1 marks a row that is not yet in the database; this id is carried into the MDBase
            // that ok() builds.
            _id = -1;
        }
        TextFieldUtils.setSuffix(priceField, "m");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_calc, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No item id is checked, so every entry from menu_calc, and any other item routed here,
        // opens the calculator; false is always returned.
        new CalcVar(this);

        return false;
    }

    /**
     * Confirm-button handler; the duplicate check runs only when adding, so an edited row is not
     * checked against existing rows here.
     */
    @SuppressLint("WrongConstant")
    public void ok(View view) {
        //Если поля не пустые
        if (!Ftr.et(textField) && !Ftr.et(measureSpinner)) {
            //Если не редактируем и если есть дубликат строки выходим
            if (getIntent().getFlags() != EDIT && db.duplicate_base_job(itemView.getText().toString(),
                    textField.getText().toString())) {
                ViewUtils.toastLong(this, R.string.duplicate_str_toast);
                return;
            }
            //Если пустая цена
            if (priceField.length() == 0) priceField.setText("0");
            //Беерем данные из полей
            MDBase data = new MDBase(_id, itemView.getText().toString(), textField.getText().toString(),
                    measureSpinner.getText().toString(), priceField.getText().toString());
            //Кладем их в интент
            Intent intent = getIntent();
            // Replaces any "MyData" extra already in the launching intent, so in edit mode the
            // original object is overwritten by the edited copy before the intent returns with
            // RESULT_OK.
            intent.putExtra("MyData", data);
            setResult(RESULT_OK, intent);
            finish();
        } else  ViewUtils.toastLong(this, R.string.not_empty_toast);
    }
}
