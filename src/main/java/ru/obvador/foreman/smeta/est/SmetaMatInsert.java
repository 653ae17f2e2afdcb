/*
 * Adds one material row to an estimate, prefilled from the price-list entry whose id arrives in
 * the "id" extra. onCreate reads the estimate header (currency, materials coefficient, currency
 * conversion) and the price-list entry, fills the form, and only then registers the activity as
 * text watcher on quantity, price and percent. From then on result() recomputes the row sum and
 * the estimate total on every edit. A button press validates the form, may offer to copy the text
 * into the price list through Dialog, and then end() builds an MDSmeta from the current fields and
 * inserts it. end() reuses the sum and ratio_l that result() last stored in the shared fields.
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

public class SmetaMatInsert extends BaseActivityDL implements TextWatcher{

    private static final String tab_MAT = "Materials";
    private static final String tab_BASE_MAT = "Base_materials";

    /**
     * ratio is the estimate-wide materials coefficient from the header and scales only the
     * displayed total. ratio_l is this row's own multiplier, read from the percent field, where 1
     * means no markup.
     */
    double ratio, ratio_l;
    Context mContext;
    String unit, currency;
    boolean raise;
    MDPrice mdBase;

    SpinnerET Measure;
    TextView sumView;
    EditText Price, Quantity, Percent;
    Button next;
    EditText Smeta_text;
    DBSmeta mDBConnector;
    TextView sum_percent, items;
    Button ratio_but, text_note;
    private static final int NOTE = 2;

    /**
     * All four ids come from the launching intent; id selects the price-list entry that prefills
     * the form, not the row being created.
     */
    long main_id, name_id, id, object_id;
    double quantity, price, sum;
    String item, smeta_text, note;

    /**
     * Passed as the row id of the MDSmeta given to insertMat; the shown code only ever sets it to
     * -1.
     */
    private long MyDataID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.smeta, null, true);
        frameLayout.addView(view);

        // On a fresh start the row multiplier begins at 1, so perc1() below yields "0".
        if (savedInstanceState == null)
            ratio_l = 1;
        mContext = this;
        mDBConnector = new DBSmeta(this);
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        id = getIntent().getLongExtra("id", 0);
        currency = mDBConnector.Cur(name_id);
        // A stored coefficient of 0 is treated as 1, so the total is not zeroed. For example, a
        // stored 0 gives a ratio of 1, while a stored 1.2 is used as is.
        ratio = mDBConnector.selectName(name_id).getRatio_mat()==0 ? 1
                : mDBConnector.selectName(name_id).getRatio_mat();

        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id)
                .getName());
        TextInputLayout name_hint = findViewById(R.id.name_hint);
        name_hint.setHint(getString(R.string.name_mat));

        items = findViewById(R.id.item);
        next = findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
        Smeta_text = findViewById(R.id.text);
        Quantity = findViewById(R.id.quantity);
        Quantity.requestFocus();
        Measure = findViewById(R.id.measure);
        Price = findViewById(R.id.price);
        sumView = findViewById(R.id.s);
        TextView t = findViewById(R.id.currency);
        t.setText(currency);
        Percent = findViewById(R.id.percent);
        sum_percent = findViewById(R.id.sum_percent);
        text_note = findViewById(R.id.text_note);

        // Units come from the database for the drop-down list; the unit is later read back as
        // plain text, so a typed unit is accepted too.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        Measure.setAdapter(adapter);

        // The price-list entry supplies the item group, text, unit and price string. That price
        // string is kept in mdBase, and end() compares it again.
        mdBase = mDBConnector.selectBASE(id);

        MyDataID = -1;
        item = mdBase.getItems();
        items.setText(item);
        unit = mdBase.getMeasure();
        Smeta_text.setText(mdBase.getText());
        Measure.setText(unit);
        // Price in the base is stored in the main currency; convert it when the estimate uses another one
        if (mDBConnector.Convert(name_id))
            Price.setText(
                    DF.fin(Float.parseFloat(mdBase.getPrice())
                            / mDBConnector.selectName(name_id).getCurrency_rate()));
        else
            Price.setText(mdBase.getPrice());
        Percent.setText(perc1());
        raise = true;

        note = "";
        
        // Watchers are attached after every field has been filled, so the setText calls above do
        // not trigger result(). Instead it runs once explicitly at the end.
        Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
        Quantity.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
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
        // Closes the connection opened in onCreate; no database call may follow this.
        mDBConnector.close();
    }

    public void onClick(View view) {
        // The check runs before the switch, so while the text is empty or the unit check fails,
        // even the ratio and note buttons only show the toast.
        if (Smeta_text.length() == 0 || Ftr.et(Measure)){
            Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
        } else {
            switch (view.getId()) {
                // The "next" button passes false, which makes end() call finish(). If the
                // item/text pair is missing from Base_materials and the save-dialog preference is
                // on, the user is asked first; in every other case the row is saved directly.
                case R.id.next:
                    if (!mDBConnector.duplicatePriceText(tab_BASE_MAT, item,
                            Smeta_text.getText().toString()))
                        if (PrefsUtil.save_dialog())
                            Dialog(false);
                        else
                            end(false);
                    else
                        end(false);
                    break;
                // The "finish" button passes true, which makes end() open ListEst afterwards.
                case R.id.finish:
                    if (!mDBConnector.duplicatePriceText(tab_BASE_MAT, item,
                            Smeta_text.getText().toString()))
                        if (PrefsUtil.save_dialog())
                            Dialog(true);
                        else
                            end(true);
                    else
                        end(true);
                    break;
                case R.id.ratio_but:
                    raise = !raise;
                    result();
                    break;
                case R.id.text_note:
                    // The edited note comes back through onActivityResult under request code NOTE.
                    startActivityIfNeeded(new Intent(this,
                            PlastersNotes.class).putExtra("note", note), NOTE);
                    break;
            }
        }
    }

    /**
     * Price and quantity are re-read from the fields here. In the non-converting branch, however,
     * the sum is the one last computed by result(). When next is true, the estimate list is opened
     * on top of a cleared stack; otherwise the activity just closes.
     */
    void end(boolean next){
        price = BigD.getD(Price);
        quantity = BigD.getV(Quantity);
        smeta_text = Smeta_text.getText().toString();
        // Throws if the unit field has no text object, rather than storing a null unit.
        unit = Objects.requireNonNull(Measure.getText()).toString();
        // Positions of this item within its group and within the estimate are computed from the
        // Materials rows of this estimate.
        int pos_gr=mDBConnector.PosGroup(tab_MAT,name_id, item);
        int pos_est=mDBConnector.PosEst(tab_MAT, name_id, item);
        MDSmeta smeta;
        // In a converted estimate, the main price slot keeps the base-currency price taken from
        // the price list while the shown price is left as it was, else the typed price times the
        // rate, and the typed price goes to the other-currency slot. Example: base 100, rate 2,
        // typed 50, quantity 3 gives price 100, sum 300 times ratio_l, other 50; typed 60 gives
        // price 120.
        if (mDBConnector.Convert(name_id)) {
            float rate = mDBConnector.selectName(name_id).getCurrency_rate();
            double base = Price.getText().toString().equals(DF.fin(Float.parseFloat(mdBase.getPrice()) / rate))
                    ? Double.parseDouble(mdBase.getPrice()) : BigD.d(price * rate);
            smeta = new MDSmeta(MyDataID, pos_est, smeta_text, quantity, unit,
                    base, base * quantity * ratio_l, item, name_id, 0,
                    price, pos_gr, ratio_l, note, main_id, object_id);
        } else {
            // The sum already includes ratio_l, because result() computed it. The other-currency
            // price is 0 because no conversion applies.
            smeta = new MDSmeta(MyDataID, pos_est, smeta_text, quantity, unit,
                    price, sum, item, name_id, 0, 0, pos_gr,
                    ratio_l, note, main_id, object_id);
        }
        mDBConnector.insertMat(smeta);
        if (next){
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing ListEst and closes what is above it.
            // The empty "materials" extra is sent along with name_id.
            Intent intent = new Intent(mContext, ListEst.class).putExtra("name_id",
                    name_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("materials", "");
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Both buttons end in end(next), so the row is saved either way. Only "yes" also adds a new
     * price-list entry, with id -1, holding the current item, text, unit and price.
     */
    void Dialog(final boolean next) {

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.add_edit_to_price));
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Price is stored in the main currency: the typed price is converted back when
                // the estimate uses another currency, otherwise the typed text is kept.
                String basePrice = mDBConnector.Convert(name_id)
                        ? DF.fin((float) (BigD.getD(Price)
                                * mDBConnector.selectName(name_id).getCurrency_rate()))
                        : Price.getText().toString();
                MDPrice mdMat = new MDPrice(-1, item,
                        Smeta_text.getText().toString(),
                        Measure.getText().toString(),
                        basePrice);
                mDBConnector.insertBaseMat(mdMat);
                end(next);
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                end(next);
            }
        });
        adb.show();
    }

    /**
     * Turns ratio_l into percent text. For example, 1 gives "0", 1.15 gives NF.num(15) and 0.9
     * gives NF.num(-10).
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
     * Worked example: quantity 4, price 250 and a percent giving ratio_l 1.1 yield a sum of 1100.
     * With a materials coefficient of 1.5, the title adds 1650 to the stored estimate total. The
     * unit price with markup shown below is 275.
     */
    void result() {
        quantity = BigD.getV(Quantity);
        price = BigD.getD(Price);
        ratio_l = EstUtil.PercRatio(Percent);
        // If either field is empty the sum is 0, whatever the parsed values are.
        if (Quantity.length() > 0 && Price.length() > 0)
            sum = quantity * price * ratio_l;
        else
            sum = 0;

        sumView.setText(String.format("%s: %s %s", getString(R.string.sum),
                NF.fin(sum), currency));
        setTitle(String.format("%s: %s %s %s", getString(R.string.total),
                NF.fin(mDBConnector.SumEstR(tab_MAT, name_id)
                        + sum * ratio), currency, mDBConnector.RatioText(tab_MAT, name_id)));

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
     * These values are saved so onRestoreInstanceState can put them back after the activity is
     * recreated.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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

    /**
     * This runs after onCreate, so it overwrites the ids and ratio_l that onCreate read, and it
     * redraws the note label.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
        name_id = savedInstanceState.getLong("name_id");
        id = savedInstanceState.getLong("id");
        currency = savedInstanceState.getString("currency");
        item = savedInstanceState.getString("item");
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
     * The static JOURNAL flag is set before the journal opens; the journal gets this class name,
     * name_id and id, and NO_HISTORY keeps it off the back stack. Every item returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.open_calc:
                BaseActivityDL.JOURNAL = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", this.getClass().getName())
                        .putExtra("name_id", name_id)
                        .putExtra("id", id)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                break;
            case R.id.open_cons:
                startActivity(new Intent(this, ListItemsCons.class)
                        .putExtra("name_id", name_id));
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
        }

        return false;
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the note request is taken, and data is read without a null check.
        if (resultCode == Activity.RESULT_OK && requestCode == NOTE){
            note = data.getStringExtra("note");
            text_note.setText(ViewUtils.marquee(note));
        }
    }
}
