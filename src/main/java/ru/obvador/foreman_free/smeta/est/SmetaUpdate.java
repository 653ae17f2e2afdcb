/*
 * Edits one work line of an estimate. onCreate loads the record given by the intent's "id" extra,
 * fills the form, and derives otherCost as the estimate's work sum minus this line's weighted
 * share. Every edit to quantity or price calls refreshTotal, which shows the line cost and sets
 * the title to cost × ratio + otherCost. onClick saves through db.updateSmeta, with the base and
 * other prices chosen by db.Convert, and finishes. The database helper lives from onCreate to
 * onDestroy.
 */
package ru.obvador.foreman_free.smeta.est;

import android.annotation.SuppressLint;
import android.content.Context;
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

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.custom.SpinnerET;
import ru.obvador.foreman_free.other.filters.BigD;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDSmeta;

import unnamed.TextFieldUtils;

@SuppressWarnings("ConstantConditions")
public class SmetaUpdate extends BaseActivity implements TextWatcher {
    public EditText quantityEdit, priceEdit, textEdit;
    public TextView totalView, nameView, extraView, noteButton;
    public Button extraButton;
    public SpinnerET unitSpinner;
    public Context context;
    public DBSmeta db;
    public String currency, measure, note, itemName, text;
    public long nameId, recordId, jobId;
    /**
     * otherCost is the work sum with this line's share removed; refreshTotal adds the edited share
     * back for the title.
     */
    public double quantity, cost, price, otherCost;
    /**
     * ratio is the work overhead coefficient, with a stored 0 taken as 1; coefficient is always
     * set to 1 and does not change any product.
     */
    public double ratio, coefficient;
    public MDSmeta job;
    public boolean coefficientAtLeastOne;

    /**
     * cost is quantity × price when both fields hold text, else 0. Example: quantity 3, price 200,
     * ratio 1.1, otherCost 5000 gives cost 600 and a title of 600 × 1.1 + 5000 = 5660. If the
     * fields parse back to the loaded values, the title matches the sum otherCost came from.
     */
    @SuppressLint("SetTextI18n")
    void refreshTotal(){
        quantity = BigD.in_v(quantityEdit);
        price = BigD.in_d(priceEdit);
        coefficient = 1;
        cost = quantityEdit.length() > 0 && priceEdit.length() > 0 ? quantity * price * coefficient : 0;
        totalView.setText(String.format("%s: %s %s", getString(R.string.total), NF.fin(cost), currency));
        setTitle(String.format("%1$s %2$s %3$s %4$s", getString(R.string.total_title), NF.fin((cost * ratio + otherCost)), currency, db.RatioTitleJob(nameId)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_rate);
        context = this;
        db = new DBSmeta(this);
        nameId = getIntent().getLongExtra("name_id", 0);
        recordId = getIntent().getLongExtra("id", 0);
        currency = db.Cur(nameId);
        //Коэффициент накладных расходов
        ratio = db.selectName(nameId).getRatio_job() == 0 ? 1 : db.selectName(nameId).getRatio_job();
        setTitle(String.format("Итого: %s %s", NF.fin(db.SumJob(nameId)), currency));
        nameView = findViewById(R.id.add_group);
        textEdit = findViewById(R.id.edit_material);
        quantityEdit = findViewById(R.id.edit_quant);
        unitSpinner = findViewById(R.id.edit_unit);
        priceEdit = findViewById(R.id.edit_price);
        totalView = findViewById(R.id.total_add);
        TextView currencyView = findViewById(R.id.curr_add);
        currencyView.setText(currency);
        extraButton = findViewById(R.id.extra_add);
        extraView = findViewById(R.id.extra_view_add);
        noteButton = findViewById(R.id.note_add);
        //Спиннер единиц измерения
        ArrayList<String> spinnerArray = db.List_unit("Base"); //Получили список единиц
        ArrayList<String> al = new ArrayList<>(spinnerArray); //Преобразовали в другой список
        // Duplicates are removed through the HashSet and the list is then sorted: [h, m2, h]
        // becomes [h, m2], in case-sensitive String order.
        HashSet<String> hs = new HashSet<>(al);
        al.clear();
        al.addAll(hs); //Добавили в список уникальные элементы без повторения
        Collections.sort(al); //Список для спиннера единиц измерения, сортировка
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, al);
        unitSpinner.setAdapter(unitAdapter);
        //Редактирование записи
        job = db.selectJob(recordId);
        measure = job.getMeasure();
        unitSpinner.setText(measure);
        jobId = job.getID();
        itemName = job.getItem();
        text = job.getText();
        quantity = job.getQuantity();
        price = job.getPrice();
        nameView.setText(itemName);
        textEdit.setText(text);
        textEdit.setSelection(textEdit.length());
        quantityEdit.setText(DF.v(quantity));
        measure = job.getMeasure();
        unitSpinner.setText(measure);
        coefficient = 1;
        coefficientAtLeastOne = coefficient >= 1;
        //Ищем нераспределенную стоимость
        if (db.Convert(nameId)){ //Если есть курс
            // Example: sum 8000, price_other 100, quantity 10, ratio 1.1 gives 8000 − 1100 = 6900.
            // In this mode the price field shows price_other, and the else branch uses the stored
            // price.
            otherCost = db.SumJob(nameId) - (job.getPrice_other() * quantity * coefficient * ratio);
            priceEdit.setText(DF.fin(job.getPrice_other()));
        } else {
            otherCost = db.SumJob(nameId) - (quantity * price * coefficient * ratio);
            priceEdit.setText(DF.fin(price));
        }
        note = job.getNote();
        noteButton.setText(ViewUtils.marquee(note));

        //Ввод только чисел
        TextFieldUtils.apply(quantityEdit, "v");
        quantityEdit.addTextChangedListener(this);
        TextFieldUtils.apply(priceEdit, "m");
        priceEdit.addTextChangedListener(this);
        refreshTotal();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_calc) {
            new CalcVar(this);
        }
        // Always returns false, also after CalcVar is created for action_calc, so the framework's
        // own menu handling continues.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // name_id and id are kept here, not currency, so after recreation currency again comes
        // from db.Cur in onCreate. The restored values overwrite the intent values after the
        // record has already been loaded.
        bundle.putLong("name_id", nameId);
        bundle.putLong("id", recordId);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        nameId = bundle.getLong("name_id");
        recordId = bundle.getLong("id");
    }

    /**
     * Handles only btn_update. If Ftr.et is true for the text, unit or quantity field, a fill_all
     * toast is shown and no write happens; the price field is not checked.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update){
            if (Ftr.et(textEdit) || Ftr.et(unitSpinner) || Ftr.et(quantityEdit)){
                Toast.makeText(this, R.string.fill_all, Toast.LENGTH_LONG).show();
            } else {
                price = BigD.in_d(priceEdit);
                quantity = BigD.in_v(quantityEdit);
                text = textEdit.getText().toString();
                measure = unitSpinner.getText().toString();
                // The base price stays as stored while the field is left as it was, else it becomes
                // the field value times the rate; its total follows the new quantity. The field
                // value becomes the other price.
                if (db.Convert(nameId)) {
                    // Unchanged means the exact formatted text, so retyping the same string keeps
                    // the stored base. Example: price_other 20, rate 75, field set to 25: base is
                    // BigD.d(25 × 75), 1875, and the total is 1875 × quantity.
                    double base = priceEdit.getText().toString().equals(DF.fin(job.getPrice_other()))
                            ? job.getPrice() : BigD.d(price * db.selectName(nameId).getCurrency_rate());
                    MDSmeta m = new MDSmeta(jobId, text, quantity, measure, base, base * quantity, price, note);
                    db.updateSmeta(m);
                } else {
                    // Here cost comes from the last refreshTotal, equal to quantity × price, or 0
                    // if the price field is empty; price_other is written back unchanged.
                    MDSmeta m = new MDSmeta(jobId, text, quantity, measure, price, cost, job.getPrice_other(), note);
                    db.updateSmeta(m);
                }
                // The screen finishes only after a write; on a failed check it stays open.
                finish();
            }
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
        // Both the quantity and the price field notify this activity, so either edit refreshes the
        // totals.
        refreshTotal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate; db must not be used after this.
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
