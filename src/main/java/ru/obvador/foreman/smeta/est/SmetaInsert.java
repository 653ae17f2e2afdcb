/*
 * Adds one work line from the price list to an estimate. onCreate loads the price-list entry by id
 * and prefills the text, unit and price, dividing the price by the estimate's currency rate when
 * conversion is on. result() recomputes the line sum and the estimate total after every edit of
 * quantity, price or percent. The "next" and "finish" buttons store the line through end(), first
 * offering a dialog to add the text to the price list when it is not there yet and the preference
 * asks for it. "finish" opens the screen from estimateScreen(), "next" just closes, and the note
 * comes back from the note activity through onActivityResult.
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

/**
 * Класс ввод данных сметы (наименкенования работ и материалов)
 */

public class SmetaInsert extends BaseActivityDL implements TextWatcher  {

    android.content.Context mContext;
    DBSmeta mDBConnector;
    MDPrice mdBase;

    TextView items, S, sum_percent;
    EditText Price, Quantity, Percent, Smeta_text;
    SpinnerET Measure;
    Button next, ratio_but, text_note;
    String item, unit, smeta_text, currency, note;
    /**
     * price, quantity and sum hold the values last read or computed by result(); ratio is the
     * estimate's job ratio and ratio_l the multiplier taken from the percent field.
     */
    double price, quantity, sum, ratio, ratio_l;

    protected long id, main_id, name_id, object_id;
    /**
     * Set to -1 in onCreate and passed as the row id of every MDSmeta this screen inserts.
     */
    private long MyDataID;

    /**
     * Request code for the note activity, matched again in onActivityResult.
     */
    private static final int NOTE = 2;
    /**
     * Table names passed to the connector: "Smeta" for estimate lines, "Base" for the price-list
     * duplicate check.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_JOB_BASE = "Base";

    /**
     * Flipped by the ratio button and carried across restarts in the saved state.
     */
    boolean raise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = findViewById(R.id.activity_frame);
        frameLayout.addView(inflater.inflate(R.layout.smeta, null, true));
        // On a fresh start the multiplier is neutral, so perc1() below shows "0".
        if (savedInstanceState == null) {
            ratio_l = 1;
        }
        mContext = this;
        mDBConnector = new DBSmeta(this);
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        id = getIntent().getLongExtra("id", 0);
        currency = mDBConnector.Cur(name_id);
        // A stored job ratio of 0 is treated as no ratio and replaced by 1, so the total in the
        // title is not zeroed.
        if (mDBConnector.selectName(name_id).getRatio_job() != 0) {
            ratio = mDBConnector.selectName(name_id).getRatio_job();
        } else {
            ratio = 1;
        }

        getSupportActionBar().setSubtitle(mDBConnector.selectName
                (name_id).getName());
        items = findViewById(R.id.item);
        next = findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);

        Smeta_text = findViewById(R.id.text);

        Quantity = findViewById(R.id.quantity);
        Quantity.requestFocus();

        Measure = findViewById(R.id.measure);
        Price = findViewById(R.id.price);
        S = findViewById(R.id.s);
        TextView Currency = findViewById(R.id.currency);
        Currency.setText(currency);
        Percent = findViewById(R.id.percent);
        sum_percent = findViewById(R.id.sum_percent);

        text_note = findViewById(R.id.text_note);

        /* Добавляем единицы измерения в спиннер
         **************************************/
        ArrayAdapter<String> adapter_spinner = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                mDBConnector.list_units());
        Measure.setAdapter(adapter_spinner);

        // The price-list entry gives the group name kept in item, which is later used for the
        // duplicate check and for PosGroup and PosEst.
        mdBase = mDBConnector.selectPRICE(id);
        item = mdBase.getItems();
        MyDataID = -1;
        items.setText(item); /*работа*/
        unit = mdBase.getMeasure();/*ед*/

        Smeta_text.setText(mdBase.getText());
        Measure.setText(unit);

        // With conversion on, the price list holds the price in its own currency and the field
        // shows it divided by the rate, e.g. 100 at rate 2 is shown as DF.fin(50).
        if(mDBConnector.Convert(name_id)) {
            Price.setText(DF.fin(Double.parseDouble(mdBase.getPrice())
                    / mDBConnector.selectName(name_id).getCurrency_rate()));
        } else {
            Price.setText(mdBase.getPrice());
        }

        // ratio_l is still 1 here on a fresh start, so the percent field opens at "0".
        Percent.setText(perc1());
        raise = true;
        note = "";

        // The text watchers are added after the prefills, so those setText calls do not trigger
        // result(); it is run once at the end instead.
        Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
        Quantity.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);
        Percent.addTextChangedListener(this);
        result();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector opened in onCreate is closed when the activity goes away.
        mDBConnector.close();
    }

    //Отслеживаем нажатия на кнопки
    public void onClick(View v) {
        // This check runs before every button, the ratio and note buttons included: an empty text
        // or a unit field flagged by Ftr.et stops the action with a toast.
        if (Smeta_text.length() == 0 || Ftr.et(Measure)) {
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.ratio_but:
                raise = !raise;
                result();
                break;
            case R.id.next:
                // If the item and text pair is missing from the price list and the save-dialog
                // preference is on, the user is asked first; otherwise the line is saved at once.
                if(!mDBConnector.duplicatePriceText(tab_JOB_BASE, item,
                        Smeta_text.getText().toString())) {
                    if(PrefsUtil.save_dialog()) {
                        Dialog(false);
                    } else {
                        end(false);
                    }
                } else {
                    end(false);
                }
                break;
            case R.id.finish:
                if(!mDBConnector.duplicatePriceText(tab_JOB_BASE, item,
                        Smeta_text.getText().toString())) {
                    if(PrefsUtil.save_dialog()) {
                        Dialog(true);
                    } else {
                        end(true);
                    }
                } else {
                    end(true);
                }
                break;
            case R.id.text_note:
                // The current note is handed in, and the edited one returns under the NOTE request
                // code.
                startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
        }
    }

    public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

    }

    @Override
    public void afterTextChanged(Editable cs) {
        // Any edit of quantity, price or percent reruns the whole calculation.
        result();
    }

    /**
     * Reads the fields again, works out the group and line positions with PosGroup and PosEst, and
     * inserts the line. With run true it opens the estimate screen with CLEAR_TOP; otherwise it
     * only closes.
     */
    void end(boolean run) {
        price = BigD.getD(Price);
        quantity = BigD.getV(Quantity);
        smeta_text = Smeta_text.getText().toString();
        unit = Objects.requireNonNull(Measure.getText()).toString();
        int ob = mDBConnector.PosGroup(tab_JOB, name_id, item);
        int ob1 = mDBConnector.PosEst(tab_JOB, name_id, item);
        MDSmeta mSmeta;
        if (mDBConnector.Convert(name_id)) {
            // When the estimate converts currency, the entered converted price goes into its own
            // field, and the stored unit price is in the price-list currency: the raw price-list
            // value while the shown price is left as it was, else the entered price times the rate
            // (as the price-list dialog turns it back); the sum is quantity times that price times
            // ratio_l. Otherwise the entered price and the ratio-adjusted sum from result() are
            // stored.
            double rate = mDBConnector.selectName(name_id).getCurrency_rate();
            // Example at rate 2 with a price-list value of 100: an untouched field showing
            // DF.fin(50) stores 100, while a typed 60 stores BigD.d(120).
            double base = Price.getText().toString().equals(DF.fin(Double.parseDouble(mdBase.getPrice()) / rate))
                    ? Double.parseDouble(mdBase.getPrice()) : BigD.d(price * rate);
            mSmeta = new MDSmeta(MyDataID, ob1, smeta_text, quantity, unit, base,
                    quantity * base * ratio_l, item, name_id, 0, price, ob, ratio_l, note, main_id, object_id);
        } else {
            // Here the stored sum is the one from result(), which includes ratio_l but not the
            // estimate ratio.
            mSmeta = new MDSmeta(MyDataID, ob1, smeta_text, quantity, unit, price,
                    sum, item, name_id, 0, 0, ob, ratio_l, note, main_id, object_id);
        }
        mDBConnector.insertJob(mSmeta);
        if (run) {
            Intent intent = estimateScreen();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Both answers end in end(run); "yes" first inserts the text, unit and price into the price
     * list.
     */
    void Dialog(final boolean run) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.add_edit_to_price));
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The price list receives the price as typed; for a converting estimate it is
                // multiplied back by the currency rate into the original currency.
                String basePrice = Price.getText().toString();
                if (mDBConnector.Convert(name_id)) {
                    basePrice = DF.fin(BigD.getD(Price)
                            * mDBConnector.selectName(name_id).getCurrency_rate());
                }
                MDPrice newPrice = new MDPrice(-1, item, Smeta_text.getText().toString(),
                        Measure.getText().toString(), basePrice);
                mDBConnector.insertPriceJob(newPrice);
                end(run);
            }
        });

        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                end(run);
            }
        });

        dialog.show();
    }

    // Проценты >>>
    String perc1() {
        // The multiplier is shown as a percentage, e.g. ratio_l 1.15 gives NF.num(15).
        return ratio_l == 1 ? "0" : NF.num((ratio_l-1)*100);
    }

    // Расчёт суммы и итога
    void result() {
        // ratio_l comes from the percent field through EstUtil.PercRatio, so the value shown by
        // perc1() is overwritten on each run.
        quantity = BigD.getV(Quantity);
        price = BigD.getD(Price);
        ratio_l = EstUtil.PercRatio(Percent);

        // An empty quantity or price field gives a sum of 0; otherwise quantity 10, price 50 and
        // ratio_l 1.1 give 550.
        if (Quantity.length() > 0 && Price.length() > 0) {
            sum = quantity * price * ratio_l;
        } else {
            sum = 0;
        }
        S.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
        // The title total is the stored estimate sum from SumEstR plus this line's sum times the
        // estimate ratio, followed by the ratio text.
        setTitle(String.format("%s: %s %s %s", getString(R.string.total),
                NF.fin(mDBConnector.SumEstR(tab_JOB, name_id) + sum * ratio), currency,
                mDBConnector.RatioText(tab_JOB, name_id)));
        // Shows the unit price after the percent, e.g. 50 with ratio_l 1.1 gives "= 55".
        sum_percent.setText(String.format("= %s", NF.fin(price * ratio_l)));
    }

    /** The estimate screen "finish" returns to; an object's estimate hands in its own. */
    protected Intent estimateScreen() {
        return new Intent(mContext, ListEst.class).putExtra("name_id", name_id);
    }

    /** The journal's intent as the estimate gives it; an object's estimate adds its ids. */
    protected Intent journal(Intent intent) {
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids, currency, item, note and the two state values are saved so onRestoreInstanceState
        // can put them back after a restart.
        outState.putLong("object_id", object_id);
        outState.putLong("main_id", main_id);
        outState.putLong("name_id", name_id);
        outState.putLong("id", id);
        outState.putString("currency", currency);
        outState.putString("item", item);
        outState.putString("note", note);
        outState.putDouble("ratio_l", ratio_l);
        outState.putBoolean("raise", raise);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
        name_id = savedInstanceState.getLong("name_id");
        id = savedInstanceState.getLong("id");
        currency = savedInstanceState.getString("currency");
        item = savedInstanceState.getString("item");
        note = savedInstanceState.getString("note");
        // The note label is refreshed as well, since only the string is kept in the saved state.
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
            case R.id.open_cons:
                startActivity(new Intent(this, ListItemsCons.class)
                        .putExtra("name_id", name_id));
                break;
            case R.id.open_calc:
                // JOURNAL, a field of the base activity, is set to 1 before the journal opens;
                // journal() lets a subclass add its own ids, and NO_HISTORY keeps the journal off
                // the back stack.
                JOURNAL = 1;
                startActivity(journal(new Intent(this, JournalName.class)
                        .putExtra("journal", getClass().getName())
                        .putExtra("name_id", name_id)
                        .putExtra("id", id)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)));
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled note activity leaves the previous note unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case NOTE:
                    note = intent.getStringExtra("note");
                    text_note.setText(ViewUtils.marquee(note));
                    break;
            }
        }
    }
}
