/*
 * Edits one row of the "Smeta" table, chosen by the intent extras "id" and "name_id", and saves it
 * back. onCreate loads the row into the fields and computes sum_old, the estimate total without
 * this row's share. Each edit of quantity, price or percent reruns result(), which refreshes the
 * row sum, the marked-up unit price and the title total. Finishing validates the fields and may
 * offer to copy the wording into the "Base" price list. It then writes the row through end(); the
 * note is edited in a separate screen and comes back through onActivityResult.
 */
package ru.obvador.foreman.smeta.est;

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
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SmetaUpdate extends BaseActivityDL implements TextWatcher {

    private static final String tab_JOB = "Smeta";
    private static final String tab_JOB_BASE = "Base";
    /**
     * Request code for the note screen, matched in onActivityResult.
     */
    private static final int NOTE = 2;
    Context mContext;
    SpinnerET Measure;
    TextView text_note;
    String note, item, smeta_text, unit, currency;
    TextView items, sumView, sum_percent;
    EditText Smeta_text, Quantity, Price, Percent;
    MDSmeta smetaRecord;
    DBSmeta mDBConnector;
    double quantity, price, sum, k, sum_old, ratio, ratio_l;
    long name_id, id;
    boolean raise;
    Button ratio_but;
    private long MyDataID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout fl = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fl.addView(inflater.inflate(R.layout.smeta, null, true));

        mContext = this;

        mDBConnector = new DBSmeta(this);
        name_id = getIntent().getLongExtra("name_id", 0);
        id = getIntent().getLongExtra("id", 0);
        currency = mDBConnector.Cur(name_id);
        // A job ratio of 0 is read as 1, so an unset ratio does not zero every total that is
        // multiplied by it.
        ratio = mDBConnector.selectName(name_id).getRatio_job() == 0 ? 1 : mDBConnector.selectName(name_id).getRatio_job();
        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());

        //Разметка
        items = findViewById(R.id.item);
        Smeta_text = findViewById(R.id.text);
        Quantity = findViewById(R.id.quantity);
        Measure = findViewById(R.id.measure);
        Price = findViewById(R.id.price);
        sumView = findViewById(R.id.s);
        TextView cur = findViewById(R.id.currency);
        Percent = findViewById(R.id.percent);
        cur.setText(currency);
        sum_percent = findViewById(R.id.sum_percent);
        text_note = findViewById(R.id.text_note);
        // Спиннер ед.измерения
        ArrayAdapter adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        Measure.setAdapter(adapter);

        //БД
        smetaRecord = mDBConnector.selectEst(tab_JOB, id);
        unit = smetaRecord.getMeasure();
        Measure.setText(unit);
        MyDataID = smetaRecord.getID();
        item = smetaRecord.getItem();
        smeta_text = smetaRecord.getText();
        quantity = smetaRecord.getQuantity();
        price = smetaRecord.getPrice();
        ratio_l = smetaRecord.getRatio();
        items.setText(item);
        Smeta_text.setText(smeta_text);
        Smeta_text.setSelection(Smeta_text.length());
        Quantity.setText(DF.v(quantity));
        Logger.L(ratio_l);
        // raise is only set here and kept across recreation in the state bundle.
        raise = ratio_l >= 1;
        //Конверт цены
        if (mDBConnector.Convert(name_id)) {
            // The estimate total minus this row's current share, so the title can add the edited
            // share back. Example: total 1000, quantity 2, price 100, ratio_l 1.1, ratio 1 gives a
            // share of 220 and sum_old of 780. With Convert on, the share uses the other price,
            // which is also the one shown for editing.
            sum_old = mDBConnector.SumEstR("Smeta", name_id) - BigD.d(quantity * smetaRecord.getPrice_other() * ratio_l * ratio);
            Price.setText(DF.fin(smetaRecord.getPrice_other()));
        } else {
            sum_old = mDBConnector.SumEstR("Smeta", name_id) - BigD.d(quantity * price * ratio_l * ratio);
            Price.setText(DF.fin(price));
        }
        // Shows the row ratio as a percent, e.g. ratio_l 1.15 gives (1.15 - 1) * 100 = 15.
        Percent.setText(perc1());
        note = smetaRecord.getNote();
        text_note.setText(ViewUtils.marquee(note));

        // Watchers are added only after the fields are filled, so the initial setText calls do not
        // run result(); it is called once explicitly below.
        Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
        Quantity.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        Price.addTextChangedListener(this);
        Percent.addTextChangedListener(this);

        result();
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.finish:
                // Saving is refused with a toast when Ftr.et flags the text or the unit field.
                if (Ftr.et(Smeta_text) || Ftr.et(Measure)) {
                    Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    // The copy-to-base dialog is offered only when this wording is not yet stored
                    // under the same item in "Base" and the save_dialog preference is on; every
                    // other path saves at once.
                    if (!mDBConnector.duplicatePriceText(tab_JOB_BASE, item, Smeta_text.getText().toString())) {
                        if (PrefsUtil.save_dialog()) Dialog();
                        else end();
                    } else end();
                }
                break;

            case R.id.text_note:
                // The current note is handed to the notes screen, and the edited one returns under
                // request code NOTE.
                startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
        }
    }

    void end() {

        // Values are read again from the fields rather than taken from the last result() call, so
        // the stored quantity and price match what is on screen.
        price = BigD.getD(Price);
        quantity = BigD.getV(Quantity);
        smeta_text = Smeta_text.getText().toString();
        unit = Objects.requireNonNull(Measure.getText()).toString();

        MDSmeta est;
        // With Convert on, the edited field holds the other price. The stored price is kept while
        // that field is left as it was, else it becomes the entered price times the rate, and the
        // sum is rebuilt from it and the new quantity. Without Convert, the edited price and the
        // live sum are stored, and the other price is kept.
        if (mDBConnector.Convert(name_id)) {
            double base = Price.getText().toString().equals(DF.fin(smetaRecord.getPrice_other()))
                    ? smetaRecord.getPrice() : BigD.d(price * mDBConnector.selectName(name_id).getCurrency_rate());
            est = new MDSmeta(MyDataID, smeta_text, quantity, unit,
                    base, base * quantity * ratio_l, price, ratio_l, note);
        } else {
            est = new MDSmeta(MyDataID, smeta_text, quantity, unit, price, sum,
                    smetaRecord.getPrice_other(), ratio_l, note);
        }
        // The row is updated in place under its loaded ID before the screen closes.
        mDBConnector.updateEst(tab_JOB, est);

        finish();
    }

    void Dialog() {
        // Диалоговое окно дублирования расценки в базу
        AlertDialog.Builder ad = new AlertDialog.Builder(SmetaUpdate.this);
        ad.setTitle(getString(R.string.add_edit_to_price));
        ad.setPositiveButton(R.string.yes, (dialog, arg1) -> {
            // Id -1 is passed for the new base entry. The price goes in as the field text; for a
            // converting estimate it is multiplied back by the currency rate.
            MDPrice myData = new MDPrice(-1, item, Smeta_text.getText().toString(),
                    Measure.getText().toString(),
                    mDBConnector.Convert(name_id) ? DF.fin(BigD.getD(Price)
                            * mDBConnector.selectName(name_id).getCurrency_rate())
                            : Price.getText().toString());

            // The base entry is inserted first, then the row is saved. The "no" button saves the
            // row without the base entry.
            mDBConnector.insertPriceJob(myData);
            end();
        });
        ad.setNegativeButton(R.string.no, (dialog, arg1) -> end());
        ad.show();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper is opened in onCreate and closed here, so it must not be used after
        // the activity is destroyed.
        mDBConnector.close();
    }

    /**
     * Formats the current row ratio as a markup percent, with "0" for a ratio of exactly 1.
     */
    String perc1() {
        return ratio_l == 1 ? "0" : NF.num(((ratio_l - 1) * 100));
    }

    void result() {

        // Recomputes the row from the fields; called on every text change and once at startup.
        quantity = BigD.getV(Quantity);
        price = BigD.getD(Price);
        // The row ratio comes from the percent field, so typing a percent changes both the row sum
        // and the title total.
        ratio_l = EstUtil.PercRatio(Percent);
        // An empty quantity or price gives 0 instead of a product of partial values. Example:
        // quantity 2, price 100, ratio_l 1.1 gives 220.
        sum = Quantity.length() > 0 && Price.length() > 0 ? quantity * price * ratio_l : 0;

        // Итого
        sumView.setText(String.format("%s: %s %s", getString(R.string.sum),
                NF.fin(sum), currency));

        // Итого с доп
        setTitle(String.format("%s: %s %s %s", getString(R.string.total), NF.fin(sum_old + sum * ratio),
                currency, mDBConnector.RatioText(tab_JOB, name_id)));

        // Unit price with the row markup, e.g. 100 at ratio_l 1.1 shows "= 110".
        sum_percent.setText(String.format("= %s", NF.fin(price * ratio_l)));
    }


    // For TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for any of the three watched fields, since they share this activity as their
        // watcher.
        result();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The note is saved here because it can differ from the stored row after an edit in the
        // notes screen.
        savedInstanceState.putDouble("sum", sum);
        savedInstanceState.putString("note", note);
        savedInstanceState.putDouble("ratio_l", ratio_l);
        savedInstanceState.putBoolean("raise", raise);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sum = savedInstanceState.getDouble("sum");
        // This runs after onCreate, so a note edited before recreation replaces the one reloaded
        // from the database.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.open_calc:
                // JOURNAL is a field of the base activity and is set before the journal screen
                // opens.
                JOURNAL = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", getClass().getName())
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case NOTE:
                // Only RESULT_OK replaces the note; a cancelled notes screen keeps the current
                // one.
                if (resultCode == RESULT_OK) {
                    note = data.getStringExtra("note");
                    text_note.setText(ViewUtils.marquee(note));
                }
        }
    }

}
