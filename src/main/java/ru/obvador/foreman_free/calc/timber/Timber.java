/*
 * Computes the volume of round logs from a diameter in centimetres, a length in metres and a
 * quantity, plus an optional total price, and redraws the result on every change. Each text edit,
 * toggle tap or loaded record ends in Result. Result also refreshes the volume field, which the
 * back, save and list actions test to see whether anything was computed. perPieceMode and
 * priceToggled mirror the texts on the two toggle buttons; both are written to the instance state
 * bundle and to the stored record. Records are loaded through onActivityResult with request code
 * 1, either from the list screen or directly from an "ID" extra, and are stored through the name
 * dialog callback.
 */
package ru.obvador.foreman_free.calc.timber;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

public class Timber extends BaseActivityAd implements
        TextWatcher,
        OnDialogClickListener
{
    public EditText diameterEdit, lengthEdit, quantityEdit, priceEdit;
    /**
     * Working values of the last Result run. diameter is reused: it first holds centimetres, then
     * the radius in metres, then its square. volume is the volume of one log in cubic metres; it
     * keeps its last value when inputs are cleared, until delete sets it to zero.
     */
    public double diameter, length, volume, total, pieceQuantity, unitQuantity, price, resultPerUnit, unitTotal;
    /**
     * perPieceMode is true while the unit button shows pieceUnitLabel. priceToggled is true while
     * the price button shows the plain priceUnitLabel rather than its HTML form.
     */
    public boolean perPieceMode, priceToggled;
    /**
     * tab_name names the DBSave table and is passed to ListSave as the "table" extra.
     */
    public String priceUnitLabel, pieceUnitLabel, tab_name, currency;
    public Button priceButton, unitButton;
    public TextView unitLabel, resultView, currencyView;
    public NumberFormat numberFormat;
    public DBSave db;
    public Spanned unitHtml, priceUnitHtml;
    public String name;
    public boolean saved;
    public Context context;
    /**
     * recordId is -1 for a calculation not yet stored. A save then inserts and keeps the returned
     * row id; otherwise it updates that row.
     */
    public long recordId;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timber);
        context = this;
        tab_name = "timber";
        currency = PrefsUtil.currency();
        db = new DBSave(this);
        priceUnitLabel = getString(R.string.per_m);
        pieceUnitLabel = getString(R.string.per_piece);
        priceUnitHtml = ViewUtils.fromHtml(getString(R.string.per_m_html));
        unitHtml = ViewUtils.fromHtml(getString(R.string.m3_html));
        lengthEdit = (EditText)findViewById(R.id.length_timber);
        diameterEdit = (EditText) findViewById(R.id.diametr_timber);
        quantityEdit = (EditText) findViewById(R.id.timber_count_timber);
        priceEdit = (EditText)findViewById(R.id.price);
        unitLabel = (TextView)findViewById(R.id.result_timber_length);
        resultView = (TextView)findViewById(R.id.result);
        currencyView = (TextView)findViewById(R.id.currency1);
        currencyView.setText(currency);
        unitButton = (Button)findViewById(R.id.per_m);
        priceButton = (Button)findViewById(R.id.price_unit);
        // Defaults apply only on a fresh start; after a restart onRestoreInstanceState brings back
        // these fields and the button texts instead.
        if (savedInstanceState == null) {
            recordId = -1L;
            name = "";
            quantityEdit.setText("1");
            perPieceMode = true;
            priceButton.setText(priceUnitHtml);
            priceToggled = false;
        }
        // Used only for the total volume, with at most three decimals.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(3);
        // Once the listeners are attached, any later setText runs Result, including when a record
        // is loaded below.
        TextFieldUtils.setFilter(lengthEdit, "m");
        lengthEdit.addTextChangedListener(this);
        TextFieldUtils.setFilter(diameterEdit, "cm");
        diameterEdit.addTextChangedListener(this);
        TextFieldUtils.setFilter(priceEdit, "fin");
        priceEdit.addTextChangedListener(this);
        TextFieldUtils.setFilter(quantityEdit, "v");
        quantityEdit.addTextChangedListener(this);
        // An "ID" extra opens a stored record directly by taking the same load path as a pick from
        // the list.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            saved = true;
        }
        // A "menu" extra of 1 opens the saved list first; if that list is cancelled,
        // onActivityResult closes this screen too.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 1);
            saved = true;
        }
    }

    public void onBackPressed()
    {
        // Asks before leaving only when a volume has been computed and not saved; otherwise the
        // screen closes at once.
        if (volume != 0 & !saved)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else
            finish();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Any edit marks the calculation unsaved before recomputing.
     */
    public void afterTextChanged(Editable s) {
        saved = false;
        Result();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("ko", perPieceMode);
        outState.putBoolean("price_unit", priceToggled);
        outState.putString("filename", name);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    public void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
        perPieceMode = inState.getBoolean("ko");
        priceToggled = inState.getBoolean("price_unit");
        name = inState.getString("filename");
        saved = inState.getBoolean("save");
        recordId = inState.getLong("id");
        // Button and label texts are rebuilt from the restored flags, using the same pairing as
        // onClick.
        unitButton.setText(perPieceMode ? pieceUnitLabel : unitHtml);
        priceButton.setText(priceToggled ? priceUnitLabel : priceUnitHtml);
        unitLabel.setText(perPieceMode ? unitHtml : getString(R.string.div));
        Result();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The dialog is built on every menu tap, though only the save branch shows it; parameter 0
        // tells onDialogResult to store a timber record.
        DialogNameFrag2 d = new DialogNameFrag2(this);
        d.setOnDialogClickListener(this);
        switch (item.getItemId())
        {
            case R.id.delete:
                recordId = -1L;
                name = "";
                saved = false;
                setTitle(R.string.timber);
                diameterEdit.setText("");
                lengthEdit.setText("");
                quantityEdit.setText("1");
                priceEdit.setText("");
                // Result returns early once fields are empty and would leave the old volume, so it
                // is zeroed here to make save, list and back treat the screen as empty.
                volume = 0.0D;
                Result();
                break;
            case R.id.save:
                // Saving and opening the estimate list both need a computed volume; otherwise a
                // toast asks for input.
                if (volume != 0.0D) {
                    d.setArg(name, 0);
                    d.show();
                }else
                    ViewUtils.toastLong(this, R.string.toast_fill);
                break;
            case R.id.list:
                if (volume != 0.0D)
                    startActivity(new Intent(this, ListName.class));
                else
                    ViewUtils.toastLong(this, R.string.toast_fill);
                break;
            case R.id.calc_var:
                new CalcVar(this);
                break;
            case R.id.help:
            case R.id.font_help:
            case R.id.send:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.menu_list:
                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.per_m:
                // Flips the unit button between the plain per-piece text and the cubic metre HTML,
                // then derives perPieceMode and the quantity label from the new text. In per-piece
                // mode the label shows the cubic metre text; otherwise it shows R.string.div.
                unitButton.setText(unitButton.getText().equals(pieceUnitLabel) ? unitHtml : pieceUnitLabel);
                perPieceMode = unitButton.getText().equals(pieceUnitLabel);
                unitLabel.setText(unitButton.getText().equals(pieceUnitLabel) ? unitHtml : getString(R.string.div));
                break;
            case R.id.price_unit:
                priceButton.setText(priceButton.getText().equals(priceUnitLabel) ? priceUnitHtml : priceUnitLabel);
                // The flag flips together with the button text, so it stays true exactly while the
                // plain label is shown.
                priceToggled = !priceToggled;
        }
        // A toggle tap counts as an unsaved change, like a text edit.
        saved = false;
        Result();
    }

    public void Result() {
        // Diameter, length and quantity are required; the price may be empty and then counts as
        // zero.
        if ((diameterEdit.length() == 0) || (lengthEdit.length() == 0) || (quantityEdit.length() == 0)) {
            resultView.setText("");
            return;
        }
        diameter = TextFieldUtils.parseDouble(diameterEdit);
        length = TextFieldUtils.parseDouble(lengthEdit);
        price = priceEdit.length() == 0 ? 0.0 : TextFieldUtils.parseDouble(priceEdit);
        // Centimetres become a radius in metres, which is squared and multiplied by 3.14 for pi
        // and by the length. For 20 cm and 6 m: 0.1 squared is 0.01, and 3.14 × 0.01 × 6 = 0.1884
        // m³.
        diameter = (0.01D * diameter / 2.0D);
        diameter = Math.pow(diameter, 2.0D);
        volume = (3.14D * diameter * length);
        // In per-piece mode the quantity is divided by one log's volume: quantity 1 over 0.1884 m³
        // gives about 5.31. The price multiplies that result when the price button shows the plain
        // label, and multiplies the entered quantity otherwise.
        if (perPieceMode) {
            unitQuantity = TextFieldUtils.parseDouble(quantityEdit);
            resultPerUnit = unitQuantity / volume;
            total = price * (priceButton.getText().equals(priceUnitLabel) ? resultPerUnit : unitQuantity);
            resultView.setText(getString(R.string.result_timber_pce_per_m3, NF.num(resultPerUnit)));
        } else {
            // Otherwise the quantity is a count of logs: 10 logs of 0.1884 m³ give 1.884 m³. The
            // price multiplies the count when the price button shows the plain label, and
            // multiplies the total volume otherwise.
            pieceQuantity = TextFieldUtils.parseDouble(quantityEdit);
            unitTotal = volume * pieceQuantity;
            total = price * (priceButton.getText().equals(priceUnitLabel) ? pieceQuantity : unitTotal);
            resultView.setText(ViewUtils.fromHtml(getString(R.string.result_timber_total_m3, numberFormat.format(unitTotal))));
        }
        // A zero or empty price leaves the price line off.
        if (total != 0.0D)
            resultView.append(getString(R.string.full_price, NF.fin(total), currency));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 serves both the list screen and the direct "ID" load in onCreate.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            // Removing the extra stops a later cancelled list visit from closing this screen.
            getIntent().removeExtra("menu");
            recordId = data.getLongExtra("ID", 0L);
            // Each field is read from the stored row by column name. The setText calls fire Result
            // through the watchers, and the explicit call below runs once every field is set.
            setTitle(name = db.select(recordId, tab_name, "name"));
            lengthEdit.setText(db.select(recordId, tab_name, "l"));
            diameterEdit.setText(db.select(recordId, tab_name, "d"));
            quantityEdit.setText(db.select(recordId, tab_name, "quantity"));
            // Only an exact match of the stored "rb" text with pieceUnitLabel gives per-piece
            // mode; any other value gives the volume mode.
            if (db.select(recordId, tab_name, "rb").equals(pieceUnitLabel)) {
                unitButton.setText(pieceUnitLabel);
                perPieceMode = true;
                unitLabel.setText(unitHtml);
            } else {
                unitButton.setText(unitHtml);
                perPieceMode = false;
                unitLabel.setText(getString(R.string.div));
            }
            priceEdit.setText(db.select(recordId, tab_name, "price"));
            // price_pos holds the price button text at save time; a match with the plain label
            // sets priceToggled.
            if (db.select(recordId, tab_name, "price_pos").equals(priceUnitLabel)) {
                priceButton.setText(priceUnitLabel);
                priceToggled = true;
            } else {
                priceButton.setText(priceUnitHtml);
                priceToggled = false;
            }
            Result();
            // Set after Result, because each setText above went through afterTextChanged and
            // marked the screen unsaved.
            saved = true;
        }
        // Closes the screen when the list it was opened for is cancelled, as long as the "menu"
        // extra is still present.
        if ((resultCode == RESULT_CANCELED) && (getIntent().hasExtra("menu")))
            finish();
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        db.close();
    }

    public void onDialogResult(String name, int parameter)
    {
        // The name and title change on any dialog result; the row is written only for parameter 0.
        this.name = name;
        setTitle(this.name);
        if (parameter == 0) {
            // The mode is stored as button text, which onActivityResult later compares with
            // pieceUnitLabel.
            String rb = perPieceMode ? pieceUnitLabel : String.valueOf(unitHtml);
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.date_format_sec());
            values.put("name", this.name);
            TextFieldUtils.putValue(lengthEdit, values, "l");
            TextFieldUtils.putValue(diameterEdit, values, "d");
            values.put("quantity", quantityEdit.getText().toString());
            values.put("rb", rb);
            TextFieldUtils.putValue(priceEdit, values, "price");
            values.put("price_pos", priceButton.getText().toString());
            // The first save inserts and keeps the new row id, so later saves update the same row.
            if (recordId == -1L) {
                recordId = db.insert(values, tab_name);
                ViewUtils.toastLong(context, R.string.toast_save);
            } else {
                db.update(values, tab_name, recordId);
                ViewUtils.toastLong(context, R.string.toast_upd);
            }
            saved = true;
            // A backup is started after each insert or update.
            new AutoBackup(context, true);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


}
