/*
 * Adds one work row to an estimate, prefilled from the price entry that selectPRICE loads for the
 * "id" extra. Edits to quantity and price reach updateTotal through this TextWatcher. It shows the
 * row total, plus a title with the estimate's job sum and this total scaled by the job ratio. When
 * the estimate converts currency (db.Convert), the shown price is the entry's price divided by the
 * estimate's rate, and onClick turns it back into a base price before building the MDSmeta.
 * onClick checks the fields, inserts the row with insertJob, then either reopens ListSmeta or
 * finishes.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.Cache;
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

public class SmetaInsert extends BaseActivity implements TextWatcher {
    public Context context;
    /**
     * quantity, price and total hold the values from the last updateTotal; ratio scales the total
     * only in the title.
     */
    public double quantity, total, ratio;

    public EditText priceEt, quantityEt;
    public SpinnerET mea;
    public EditText nameEt;
    public Button saveBtn;
    public TextView totalTv, itemTv;
    public long job_id;
    public String item;
    public String name;
    public String unit;
    public String note;
    public double price;
    public String currency;
    public boolean init;
    public double factor;
    public long name_id, basePostId;
    public DBSmeta db;
    public MDBase basePost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.est_aed);

        context = this;

        db = new DBSmeta(this);

        name_id = getIntent().getLongExtra("name_id", 0);
        // The "id" extra names the price entry to copy from; missing extras default to 0.
        basePostId = getIntent().getLongExtra("id", 0);

        currency = db.Cur(name_id);

        // A stored job ratio of 0 is treated as 1, so the title never drops the new row's total;
        // e.g. with ratio 1.2 a row total of 100 adds 120 to the sum.
        ratio = (db.selectName(name_id).getRatio_job() == 0)
                ? 1.0 : db.selectName(name_id).getRatio_job();

        // Provisional title; updateTotal replaces it at the end of onCreate.
        setTitle(String.format("Итого: %s %s", NF.fin(db.SumJob(name_id)), currency));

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

        ArrayList<String> cat = new ArrayList<>(db.List_unit("Base"));

        // A HashSet drops duplicate units and the sort then fixes an order, since HashSet
        // iteration order is unspecified; e.g. [m, kg, m] becomes [kg, m].
        Set<String> postSet = new HashSet<>(cat);
        cat.clear();
        cat.addAll(postSet);
        //создаем адаптер
        Collections.sort(cat);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, cat);
        //назначаем адаптер
        mea.setAdapter(adapter);

        // The entry supplies category, name, unit and price; item stays fixed for the row built
        // here.
        basePost = db.selectPRICE(basePostId);

        // job_id stays -1 and is the first MDSmeta argument for each insert from this screen.
        job_id = -1;
        item = basePost.getItems();
        itemTv.setText(item);

        unit = basePost.getMeasure();

        nameEt.setText(basePost.getText());
        mea.setText(unit);
        // With conversion on, a price of "100" and a rate of 2 show DF.fin(50.0); onClick compares
        // against this same text to tell whether the user changed the price.
        if (db.Convert(name_id))
            priceEt.setText(DF.fin(Double.valueOf(basePost.getPrice()) / db.selectName(name_id).getCurrency_rate()));
        else priceEt.setText(basePost.getPrice());
        init = true;
        note = "";

        // Watchers are attached only after the fields are filled, so the prefill fires no updates
        // and the explicit updateTotal call below computes the first total.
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
        outState.putLong("id", basePostId);
        outState.putString("currency", currency);
        outState.putString("item", item);
        outState.putString("note", note);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        basePostId = savedInstanceState.getLong("id");
        currency = savedInstanceState.getString("currency");
        item = savedInstanceState.getString("item");
        note = savedInstanceState.getString("note");
    }

    public void updateTotal() {
        // Both fields are read again on each call, so the total follows the current text; factor
        // is fixed at 1.
        quantity = BigD.in_v(quantityEt);
        price = BigD.in_d(priceEt);
        factor = 1;
        // An empty quantity or price yields 0 instead of a product; e.g. quantity 3 and price 50
        // give 150.
        total = (quantityEt.length() > 0 && priceEt.length() > 0) ? quantity * price * factor : 0;

        totalTv.setText(String.format("%s: %s %s",
                getString(R.string.total), NF.fin(total), currency));
        // The title previews the estimate after saving: the stored job sum plus this row's total
        // times ratio, followed by the text from RatioTitleJob.
        setTitle(String.format("%1$s %2$s %3$s %4$s",
                getString(R.string.estimate_title), NF.fin((db.SumJob(name_id)) + total * ratio), currency, db.RatioTitleJob(name_id)));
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

    @Override
    public void onBackPressed() {

        String[] j = Cache.getArray("journal");
        super.onBackPressed();
    }

    public void onClick(View view) {
        // The name must be non-empty and Ftr.et must not flag the unit or quantity field; the
        // price field is not checked here.
        if (nameEt.length() == 0 || Ftr.et(mea) || Ftr.et(quantityEt)) {
            Toast.makeText(this, R.string.insert_all_fields, Toast.LENGTH_LONG).show();
            return;
        }

        price = BigD.in_d(priceEt);
        quantity = BigD.in_v(quantityEt);
        name = nameEt.getText().toString();
        unit = mea.getText().toString();

        MDSmeta md;

        // Position and count are both taken for this estimate and item; the new row's number is
        // the count plus one, e.g. 4 when LenIJob returns 3.
        int position = db.PosIJob(name_id, item);
        // When converting, the row keeps the base price and its cost in base currency (the
        // price-list price while the shown price is left as it was, else the entered price times
        // the rate), and the converted price goes in a separate field.
        if (db.Convert(name_id)) {
            double rate = db.selectName(name_id).getCurrency_rate();
            // The test is textual: with price "100" and rate 2, an untouched field still reads
            // DF.fin(50.0), so base is exactly 100 and cost is 100 × quantity; typing 60 gives
            // base BigD.d(120).
            double base = priceEt.getText().toString().equals(DF.fin(Double.valueOf(basePost.getPrice()) / rate))
                    ? Double.parseDouble(basePost.getPrice()) : BigD.d(price * rate);
            md = new MDSmeta(job_id,
                    db.LenIJob(name_id, item) + 1,
                    name,
                    quantity,
                    unit,
                    base,
                    base * quantity,
                    item, name_id, 0, price, position, note);
        } else
            md = new MDSmeta(job_id,
                    db.LenIJob(name_id, item) + 1,
                    name,
                    quantity,
                    unit,
                    price,
                    total, item, name_id, 0, 0.0, position, note);


        // Both buttons insert the same row; buttonaedAdd then reopens ListSmeta for this estimate
        // with CLEAR_TOP, which removes activities above an existing ListSmeta, while save just
        // closes this screen; any other view id inserts nothing.
        switch (view.getId()) {
            case R.id.buttonaedAdd:
                db.insertJob(md);//добавление точки
                Intent intent = new Intent(this, ListSmeta.class);
                intent.putExtra("name_id", name_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            case R.id.save:
                db.insertJob(md);//добавление точки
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
        // Each edit of either watched field refreshes the total and title.
        updateTotal();
    }
}
