/*
 * Adds one material row to an estimate, prefilled from the base entry that selectBASE loads for
 * the "id" extra. It follows the job screen's flow with the material counterparts: units from
 * "Base_materials", getRatio_mat, SumMat, RatioTitleMat, PosIMat, LenIMat and insertMat. Typing in
 * quantity or price runs updateTotal for a live row total and title preview. Under currency
 * conversion the shown price is the entry's price divided by the estimate's rate, and onClick
 * restores a base price before inserting. After saving it either reopens ListSmeta with a
 * "materials" extra or finishes.
 */
package ru.obvador.foreman_free.smeta.est;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.custom.SpinnerET;
import ru.obvador.foreman_free.other.filters.BigD;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;
import ru.obvador.foreman_free.smeta.db.MDSmeta;

import unnamed.TextFieldUtils;

public class SmetaMatInsert extends BaseActivity implements TextWatcher {
    public Context context;
    /**
     * quantity, price and total mirror the last updateTotal; ratio only scales the title preview.
     */
    public double quantity, total, ratio;

    public EditText priceEt, quantityEt;
    public SpinnerET mea;
    public EditText nameEt;
    public Button saveBtn, addBtn, clearBtn;
    public TextView totalTv, itemTv, hintTv;
    public long job_id;
    public String item;
    public String name;
    public String unit;
    public String note;
    public double price;
    public String currency;
    public boolean init;
    public double factor;
    public long name_id, materialId;
    public DBSmeta db;
    public MDBase material;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.est_aed);

        context = this;

        db = new DBSmeta(this);

        name_id = getIntent().getLongExtra("name_id", 0);
        // The "id" extra is the base material entry copied into the form; missing extras give 0.
        materialId = getIntent().getLongExtra("id", 0);

        currency = db.Cur(name_id);
        // A stored material ratio of 0 counts as 1; e.g. ratio 1.5 adds a row total of 200 to the
        // title sum as 300.
        ratio = (db.selectName(name_id).getRatio_mat() == 0)
                ? 1.0 : db.selectName(name_id).getRatio_mat();
        setTitle(String.format("Итого: %s %s", NF.fin(db.SumMat(name_id)), currency));

        TextInputLayout hint = findViewById(R.id.aed_hint_name);
        // The shared est_aed layout is relabelled so its name field asks for a material name.
        hint.setHint(getString(R.string.name_mat));

        itemTv = findViewById(R.id.textView3);

        saveBtn = findViewById(R.id.save);
        saveBtn.setVisibility(View.VISIBLE);

        nameEt = findViewById(R.id.aed_name);
        quantityEt = findViewById(R.id.aed_quantity);
        quantityEt.requestFocus();
        mea = findViewById(R.id.measure);
        priceEt = findViewById(R.id.aed_price);
        totalTv = findViewById(R.id.aed_total);

        TextView curTv = findViewById(R.id.aed_cur);

        curTv.setText(currency);

        //кнопка добавления и сброса
        addBtn = findViewById(R.id.aed_add);
        hintTv = findViewById(R.id.clear_hint);
        clearBtn = findViewById(R.id.addClear);

        ArrayList<String> cat = new ArrayList<>(db.List_unit("Base_materials"));

        // Duplicate units are dropped through a HashSet and the list sorted afterwards, because
        // the set gives no defined order; e.g. [kg, m, kg] becomes [kg, m].
        Set<String> postSet = new HashSet<>(cat);
        cat.clear();
        cat.addAll(postSet);
        //создаем адаптер
        Collections.sort(cat);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, cat);
        //назначаем адаптер
        mea.setAdapter(adapter);

        // The base entry provides item, name, unit and price; item is shown and stays fixed for
        // the new row.
        material = db.selectBASE(materialId);

        // job_id stays -1 and is the first MDSmeta argument for each insert made here.
        job_id = -1;
        item = material.getItems();
        itemTv.setText(item);

        unit = material.getMeasure();

        nameEt.setText(material.getText());
        mea.setText(unit);
        // The price string is parsed as a Float, widened to double and divided by the rate; e.g.
        // "100" with rate 4 shows DF.fin(25.0). onClick rebuilds this text the same way to detect
        // an untouched price.
        if (db.Convert(name_id))
            priceEt.setText(DF.fin((double)Float.valueOf(material.getPrice()) / db.selectName(name_id).getCurrency_rate()));
        else priceEt.setText(material.getPrice());

        // total is still 0 at this point; updateTotal at the end of onCreate rewrites this text.
        totalTv.setText(String.format("%s: %s %s",
                getString(R.string.total), NF.fin(total), currency));

        init = true;
        note = "";

        // Watchers are added after the prefill so setText triggers no update; the explicit
        // updateTotal call then computes the first total.
        TextFieldUtils.configure(quantityEt, "v");
        quantityEt.addTextChangedListener(this);
        TextFieldUtils.configure(priceEt, "m");
        priceEt.addTextChangedListener(this);

        updateTotal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", name_id);
        outState.putLong("id", materialId);
        outState.putString("currency", currency);
        outState.putString("item", item);
        outState.putString("note", note);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        materialId = savedInstanceState.getLong("id");
        currency = savedInstanceState.getString("currency");
        item = savedInstanceState.getString("item");
        note = savedInstanceState.getString("note");
    }

    public void updateTotal() {
        quantity = BigD.in_v(quantityEt);
        // Quantity and price are reparsed on each call and factor is fixed at 1.
        price = BigD.in_d(priceEt);
        factor = 1;
        // If either field is empty the total is 0; e.g. quantity 2 and price 35 give 70.
        total = (quantityEt.length() > 0 && priceEt.length() > 0) ? quantity * price * factor : 0;

        totalTv.setText(String.format("%s: %s %s",
                getString(R.string.total), NF.fin(total), currency));
        // The title previews the estimate after saving: the stored material sum plus this total
        // times ratio, then the text from RatioTitleMat.
        setTitle(String.format("%1$s %2$s %3$s %4$s",
                getString(R.string.estimate_title), NF.fin((db.SumMat(name_id)) + total * ratio), currency, db.RatioTitleMat(name_id)));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    //кнопка добавление в меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aed, menu);
        return true;
    }

    //выбор позиции в меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        if (id == R.id.calc) new CalcVar(this);
        return false;

    }

    public void onClick(View view) {
        // The name must be filled and Ftr.et must not flag the unit or quantity field; price is
        // not checked.
        if (nameEt.length() == 0 || Ftr.et(mea) || Ftr.et(quantityEt)) {
            Toast.makeText(this, R.string.insert_all_fields, Toast.LENGTH_LONG).show();
            return;
        }

        MDSmeta md;
        price = BigD.in_d(priceEt);
        quantity = BigD.in_v(quantityEt);
        name = nameEt.getText().toString();
        unit = mea.getText().toString();
        // Position and count are looked up for this estimate and item; the new row gets the count
        // plus one, e.g. 6 when LenIMat returns 5.
        int position = db.PosIMat(name_id, item);

        // When converting, the row keeps the base price and its cost in base currency (the
        // price-list price while the shown price is left as it was, else the entered price times
        // the rate), and the converted price goes in a separate field.
        if (db.Convert(name_id)) {
            double rate = db.selectName(name_id).getCurrency_rate();
            // Matching uses the same Float-based text as onCreate, so an untouched field with
            // "100" and rate 4 gives base 100 parsed as a double; typing 30 gives base
            // BigD.d(120), and cost is base × quantity.
            double base = priceEt.getText().toString().equals(DF.fin((double)Float.valueOf(material.getPrice()) / rate))
                    ? Double.parseDouble(material.getPrice()) : BigD.d(price * rate);
            md = new MDSmeta(job_id,
                    db.LenIMat(name_id, item) + 1,
                    name,
                    quantity,
                    unit,
                    base,
                    base * quantity,
                    item, name_id, 0, price, position, note);
        } else
            md = new MDSmeta(job_id,
                    db.LenIMat(name_id, item) + 1,
                    name,
                    quantity,
                    unit,
                    price,
                    total, item, name_id, 0, 0.0, position, note);


        // Both buttons insert the same row; buttonaedAdd reopens ListSmeta for this estimate with
        // CLEAR_TOP, which removes activities stacked above an existing ListSmeta, while save just
        // finishes; other ids insert nothing.
        switch (view.getId()) {
            case R.id.buttonaedAdd:
                db.insertMat(md);//добавление точки
                Intent intent = new Intent(this, ListSmeta.class);
                intent.putExtra("name_id", name_id);
                intent.putExtra("materials", ""); // Передаем что открываем материалы
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.save:
                db.insertMat(md);//добавление точки
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change to quantity or price refreshes the total and the title preview.
        updateTotal();
    }
}
