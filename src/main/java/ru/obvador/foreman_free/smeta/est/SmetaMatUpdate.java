/*
 * Edits one material line of an estimate. onCreate loads the record named by the intent's "id"
 * extra, fills the form, and works out otherCost, the estimate's material sum with this line's
 * weighted share taken out. Each text change in the quantity or price field runs refreshTotal,
 * which shows the line's cost and puts cost × ratio + otherCost in the title as a live total.
 * onClick writes the form back through db.updateMat, filling the base and other prices according
 * to db.Convert, then closes the screen. The database helper opened in onCreate stays open until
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

import com.google.android.material.textfield.TextInputLayout;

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
public class SmetaMatUpdate extends BaseActivity implements TextWatcher {
    public EditText quantityEdit, priceEdit, textEdit;
    public TextView totalView, nameView, extraView;
    public Button extraButton, noteButton;
    public SpinnerET unitSpinner;
    public Context context;
    public DBSmeta db;
    public String currency, measure, note, itemName, text;
    public long nameId, recordId, matId;
    /**
     * otherCost holds the material sum without this line's share, so the title can add the edited
     * share back on each change.
     */
    public double quantity, cost, price, otherCost;
    /**
     * ratio is the materials overhead coefficient with a stored 0 read as 1; coefficient is always
     * set to 1, so it leaves every product unchanged.
     */
    public double ratio, coefficient;
    public MDSmeta material;
    public boolean coefficientAtLeastOne;

    /**
     * Recomputes cost from the two fields, and cost is 0 if either field is empty. Example:
     * quantity 5, price 50 gives cost 250; with ratio 1.2 and otherCost 760 the title shows 250 ×
     * 1.2 + 760 = 1060. If the fields parse back to the loaded numbers, the title equals the sum
     * that otherCost was taken from.
     */
    @SuppressLint("SetTextI18n")
    void refreshTotal() {
        quantity = BigD.in_v(quantityEdit);
        price = BigD.in_d(priceEdit);
        coefficient = 1;
        cost = quantityEdit.length() > 0 && priceEdit.length() > 0 ? quantity * price * coefficient : 0;
        totalView.setText(String.format("%s: %s %s", getString(R.string.total), NF.fin(cost), currency));
        setTitle(String.format("%1$s %2$s %3$s %4$s", getString(R.string.total_title), NF.fin((cost * ratio + otherCost)), currency, db.RatioTitleMat(nameId)));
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
        ratio = db.selectName(nameId).getRatio_mat() == 0 ? 1 : db.selectName(nameId).getRatio_mat();
        setTitle(String.format("Итого: %s %s", NF.fin(db.SumMat(nameId)), currency));
        TextInputLayout textInputLayout = findViewById(R.id.text_layout);
        textInputLayout.setHint(getString(R.string.text));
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
        ArrayList<String> spinnerArray = db.List_unit("Base_materials"); //Получили список единиц
        ArrayList<String> al = new ArrayList<>(spinnerArray); //Преобразовали в другой список
        // The HashSet drops repeated units and the sort gives a fixed order: [pcs, m, pcs] becomes
        // [m, pcs], in case-sensitive String order.
        HashSet<String> hs = new HashSet<>(al);
        al.clear();
        al.addAll(hs); //Добавили в список уникальные элементы без повторения
        Collections.sort(al); //Список для спиннера единиц измерения, сортировка
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, al);
        unitSpinner.setAdapter(unitAdapter);
        //Редактирование записи
        recordId = getIntent().getLongExtra("id",0); //Получить id записи
        // The record has to be loaded before the price branch below, which reads its quantity,
        // price and price_other.
        material = db.selectMat(recordId);
        matId =  material.getID();
        itemName = material.getItem();
        text = material.getText();
        quantity = material.getQuantity();
        price = material.getPrice();
        nameView.setText(itemName);
        textEdit.setText(text);
        textEdit.setSelection(textEdit.length());
        quantityEdit.setText(DF.v(quantity));
        measure = material.getMeasure();
        unitSpinner.setText(measure);
        coefficient = 1;
        coefficientAtLeastOne = coefficient >= 1;
        //Ищем нераспределенную стоимость
        if (db.Convert(nameId)){ //Если есть курс
            // Example: sum 1000, price_other 50, quantity 4, ratio 1.2 gives 1000 − 240 = 760. In
            // this mode the field shows price_other; the else branch uses the stored price
            // instead.
            otherCost = db.SumMat(nameId) - (material.getPrice_other() * quantity * coefficient * ratio);
            priceEdit.setText(DF.fin(material.getPrice_other()));
        } else {
            otherCost = db.SumMat(nameId) - (quantity * price * coefficient * ratio);
            priceEdit.setText(DF.fin(price));
        }
        note = material.getNote();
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
        // Returns false for every item, including action_calc after CalcVar is created, so the
        // framework's normal menu handling still goes on.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only name_id and currency are kept; onRestoreInstanceState runs after onCreate, so these
        // replace the values onCreate took from the intent and the database.
        bundle.putLong("name_id", nameId);
        bundle.putString("currency", this.currency);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        nameId = bundle.getLong("name_id");
        currency = bundle.getString("currency");
    }

    /**
     * Acts only on btn_update. When Ftr.et is true for the text, unit or quantity field, a
     * fill_all toast appears and nothing is written; the price field is not part of this check.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update){
            if (Ftr.et(textEdit) || Ftr.et(unitSpinner) || Ftr.et(quantityEdit)){
                Toast.makeText(this, R.string.fill_all, Toast.LENGTH_LONG).show();
            } else {
                // The fields are read again here, but the else branch below still uses cost as the
                // last refreshTotal set it.
                price = BigD.in_d(priceEdit);
                quantity = BigD.in_v(quantityEdit);
                text = textEdit.getText().toString();
                measure = unitSpinner.getText().toString();
                // In this mode the stored base price is kept while the field is left as it was, else
                // it becomes the field value times the rate, and its total is recomputed for the new
                // quantity. The edited field is written as the other price.
                if (db.Convert(nameId)){
                    // The test compares exact text, so a price retyped to the same formatted
                    // string counts as unchanged. Example: price_other 10, rate 90, field changed
                    // to 12: base comes from BigD.d(12 × 90), that is 1080, and the total is 1080
                    // × quantity.
                    double base = priceEdit.getText().toString().equals(DF.fin(material.getPrice_other()))
                            ? material.getPrice() : BigD.d(price * db.selectName(nameId).getCurrency_rate());
                    MDSmeta m = new MDSmeta(matId, text, quantity, measure, base, base * quantity, price, note);
                    db.updateMat(m);
                } else {
                    // cost is not recomputed here; afterTextChanged keeps it at quantity × price,
                    // or 0 when the price field is empty, and price_other stays as stored.
                    MDSmeta m = new MDSmeta(matId, text, quantity, measure, price, cost, material.getPrice_other(), note);
                    db.updateMat(m);
                }
                // The screen closes only after a write; a failed check leaves it open.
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
        // The activity watches both the quantity and the price field, so an edit to either one
        // refreshes the totals.
        refreshTotal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate; nothing may use db after this point.
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
