/*
 * Edits one stored material row of an estimate, loaded from Materials by the "id" extra and kept
 * in smeta. onCreate fills the form and computes sum_old, the estimate total without this row, so
 * result() can show the new total as sum_old plus the edited row. The form edits are watched, and
 * result() updates sum, price, quantity and ratio_l on each change. On finish the form is
 * validated, the user may be asked to copy the text into the price list, and end() updates the row
 * through updateEst and closes the activity.
 */
package ru.obvador.foreman.smeta.est;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SmetaMatUpdate extends BaseActivityDL implements TextWatcher {

    private static final String tab_MAT = "Materials";
    private static final String tab_BASE_MAT = "Base_materials";
    private static final int NOTE = 2;

    double k;
    double ratio, ratio_l;
    Context mContext;
    String unit, currency;
    boolean raise;
    /**
     * The loaded row stays here because end() needs its stored base price and other-currency
     * price.
     */
    MDSmeta smeta;

    SpinnerET Measure;
    TextView sumView;
    EditText Price, Quantity, Percent;
    EditText Smeta_text;
    DBSmeta mDBConnector;
    TextView sum_percent, items;
    Button ratio_but, text_note;

    long name_id, id;
    /**
     * sum_old is the estimate total minus this row, fixed in onCreate and reused by every result()
     * call.
     */
    double quantity, price, sum, sum_old;
    String item, smeta_text, note;

    private long MyDataID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.smeta, null, true);
        frameLayout.addView(view);

        mContext = this;

        mDBConnector = new DBSmeta(this);
        name_id = getIntent().getLongExtra("name_id", 0);
        id = getIntent().getLongExtra("id", 0);
        currency = mDBConnector.Cur(name_id);
        ratio = mDBConnector.selectName(name_id).getRatio_mat()==0 ? 1
                : mDBConnector.selectName(name_id).getRatio_mat();

        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id)
                .getName());
        TextInputLayout name_hint = findViewById(R.id.name_hint);
        name_hint.setHint(getString(R.string.name_mat));

        items = findViewById(R.id.item);
        Smeta_text = findViewById(R.id.text);
        Quantity = findViewById(R.id.quantity);
        Measure = findViewById(R.id.measure);
        Price = findViewById(R.id.price);
        sumView = findViewById(R.id.s);
        TextView t = findViewById(R.id.currency);
        t.setText(currency);
        Percent = findViewById(R.id.percent);
        sum_percent = findViewById(R.id.sum_percent);
        text_note = findViewById(R.id.text_note);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        Measure.setAdapter(adapter);

        smeta = mDBConnector.selectEst(tab_MAT, id);

        // The row id is kept so updateEst rewrites this same row.
        MyDataID = smeta.getID();
        item = smeta.getItem();
        smeta_text = smeta.getText();
        quantity = smeta.getQuantity();
        price = smeta.getPrice();
        ratio_l = smeta.getRatio();

        items.setText(item);
        Smeta_text.setText(smeta_text);
        Smeta_text.setSelection(Smeta_text.length());
        Quantity.setText(DF.v(quantity));
        unit = smeta.getMeasure();
        Measure.setText(unit);
        // A row with a markup or no change counts as raise; a discount (ratio_l below 1) does not.
        raise = ratio_l >= 1;
        // Total of the other rows: the current row's old sum is subtracted
        if (mDBConnector.Convert(name_id)) {
            // Example: a stored total of 5000, quantity 2, other-currency price 100, ratio_l 1 and
            // coefficient 1.5 give 5000 - 300 = 4700. The field shows the other-currency price,
            // since that is what the user edits here.
            sum_old = mDBConnector.SumEstR(tab_MAT,name_id) -
                    BigD.d(quantity * smeta.getPrice_other() * ratio_l * ratio);
            Price.setText(DF.fin(smeta.getPrice_other()));
        } else {
            sum_old = mDBConnector.SumEstR(tab_MAT,name_id) -
                    BigD.d(quantity * price * ratio_l * ratio);
            Price.setText(DF.fin(price));
        }
        Percent.setText(perc1());
        note = smeta.getNote();
        text_note.setText(ViewUtils.marquee(note));

        // Watchers are attached only after filling, so the setText calls above do not run
        // result(); it is called once at the end.
        Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
        Quantity.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        Price.addTextChangedListener(this);
        Percent.addTextChangedListener(this);
        result();
    }

    public void onClick(View view) {
        // Unlike the insert screen, validation applies only to finish, so the ratio and note
        // buttons always work.
        switch (view.getId()) {
            case R.id.finish:
                if (Ftr.et(Smeta_text) || Ftr.et(Measure)){
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    if (!mDBConnector.duplicatePriceText(tab_BASE_MAT, item,
                            Smeta_text.getText().toString()))
                        if (PrefsUtil.save_dialog())
                            Dialog();
                        else
                            end();
                    else
                        end();
                }
                break;
            case R.id.ratio_but:
                raise = !raise;
                result();
                break;
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this,
                        PlastersNotes.class).putExtra("note", note), NOTE);
                break;
        }
    }

    /**
     * Price and quantity are re-read from the fields. The sum in the non-converting branch and
     * ratio_l come from the last result() call.
     */
    void end(){
        price = BigD.getD(Price);
        quantity = BigD.getV(Quantity);
        smeta_text = Smeta_text.getText().toString();
        unit = Objects.requireNonNull(Measure.getText()).toString();

        MDSmeta mdSmeta;
        // In a converted estimate, the base-currency price is kept from the stored row while the
        // shown price is left as it was, else it becomes the typed price times the rate; the sum
        // follows it, and the other-currency price is replaced by the typed value.
        if (mDBConnector.Convert(name_id)) {
            // Example: the stored other-currency price is 50 and the field still shows DF.fin(50),
            // so the stored base price, say 100, is kept unchanged. If 60 is typed at rate 2, the
            // base becomes 120 and the sum becomes 120 × quantity × ratio_l.
            double base = Price.getText().toString().equals(DF.fin(smeta.getPrice_other()))
                    ? smeta.getPrice() : BigD.d(price * mDBConnector.selectName(name_id).getCurrency_rate());
            mdSmeta = new MDSmeta(MyDataID, smeta_text, quantity, unit,
                    base, base * quantity * ratio_l,
                    price, ratio_l, note);
        } else {
            // Without conversion the stored other-currency price is written back unchanged.
            mdSmeta = new MDSmeta(MyDataID, smeta_text, quantity, unit,
                    price, sum, smeta.getPrice_other(), ratio_l, note);
        }
        mDBConnector.updateEst(tab_MAT, mdSmeta);
        finish();
    }

    /**
     * Both buttons lead to end(), so the row is updated either way. "Yes" first adds a new
     * price-list entry with id -1.
     */
    void Dialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.add_edit_to_price));
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a converting estimate the price is multiplied back by the currency rate.
                MDPrice mdMat = new MDPrice(-1, item,
                        Smeta_text.getText().toString(),
                        Measure.getText().toString(),
                        mDBConnector.Convert(name_id) ? DF.fin(BigD.getD(Price)
                                * mDBConnector.selectName(name_id).getCurrency_rate())
                                : Price.getText().toString());
                mDBConnector.insertBaseMat(mdMat);
                end();
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                end();
            }
        });
        adb.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    /**
     * Same mapping as on the insert screen: 1 gives "0", and 1.2 gives NF.num(20).
     */
    String perc1() {
        String s;
        double d;
        if (ratio_l == 1)
            s = "0";
        else {
            d = ratio_l - 1;
            s = NF.num(d * 100);
        }
        return s;
    }

    /**
     * Example: if sum_old is 4700, quantity 2, price 120, percent ratio_l 1 and coefficient 1.5,
     * the title shows 4700 + 360 = 5060.
     */
    void result() {
        quantity = BigD.getV(Quantity);
        price = BigD.getD(Price);
        ratio_l = EstUtil.PercRatio(Percent);
        // Either field empty makes the sum 0.
        if (Quantity.length() > 0 && Price.length() > 0)
            sum = quantity * price * ratio_l;
        else
            sum = 0;

        sumView.setText(String.format("%s: %s %s", getString(R.string.sum),
                NF.fin(sum), currency));
        setTitle(String.format("%s: %s %s %s", getString(R.string.total),
                NF.fin(sum_old + sum * ratio), currency, mDBConnector.RatioText(tab_MAT, name_id)));

        sum_percent.setText(String.format("= %s",
                NF.fin(price * ratio_l)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        result();
    }

    /**
     * Only these five values are saved; the ids and sum_old are read again from the intent and
     * database in onCreate.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("sum", sum);
        outState.putString("unit", unit);
        outState.putString("note", note);
        outState.putDouble("ratio_l", ratio_l);
        outState.putBoolean("raise", raise);
    }

    /**
     * This runs after onCreate, so the saved sum and ratio_l replace the ones onCreate computed
     * until the next text change calls result().
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sum = savedInstanceState.getDouble("sum");
        unit = savedInstanceState.getString("unit");
        note = savedInstanceState.getString("note");
        text_note.setText(ViewUtils.marquee(note));
        ratio_l = savedInstanceState.getDouble("ratio_l");
        raise = savedInstanceState.getBoolean("raise");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
        return true;
    }
    /**
     * Here the journal gets only this class name, and the consumption list opens without name_id.
     * Every item returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.open_calc:
                BaseActivityDL.JOURNAL = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", this.getClass().getName()).addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY));
                break;
            case R.id.open_cons:
                startActivity(new Intent(this, ListItemsCons.class));
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
        }

        return false;
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the note request updates the note, and data is read without a null
        // check.
        if (resultCode == Activity.RESULT_OK && requestCode == NOTE){
            note = data.getStringExtra("note");
            text_note.setText(ViewUtils.marquee(note));
        }
    }
}
