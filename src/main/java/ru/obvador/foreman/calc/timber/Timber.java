/*
 * Computes, for round timber of a given diameter and length, either how many pieces make up a
 * given volume or what volume a given number of pieces makes, plus an optional cost. It also
 * saves, loads, shares and exports these calculations. Every input edit or mode toggle leads into
 * Result(), which fills the shared computed fields that Text(), the menu actions and the back
 * check then read. Saved calculations live in the "timber" table reached through DBSave, keyed by
 * id, with -1 meaning the current inputs are not tied to a row. Loading goes through
 * onActivityResult, either from the list screen or directly at start when the launching intent
 * carries an ID.
 */
package ru.obvador.foreman.calc.timber;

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

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Registers itself as the TextWatcher of all four inputs and as the listener of the name dialog,
 * so both the edit path and the save path come back into this activity.
 */
public class Timber extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * SAVE is passed to the name dialog and comes back in onDialogResult; LOAD_ACTIVITY and NOTE
     * identify the returns handled in onActivityResult.
     */
    private static final int SAVE = 0;
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;
    /**
     * Used as the table name in every DBSave call and passed as the "table" extra to the list
     * screen.
     */
    public String tab_name;
    EditText L, D, K, Price;
    Button checkButton1, priceButton, Note;
    TextView result, Curr, Text_var;
    /**
     * Values left by the last Result() run; Text() and the menu reuse them instead of recomputing,
     * so they only match the inputs after Result() has run. pieceVolume doubles as the sign that a
     * valid result exists.
     */
    double sum, crossSection, totalVolume, pieceCount, kol, vob, length, price, pieceVolume;
    DBSave mDBConnector;
    Context ctx;
    /**
     * ko true means K holds a total volume in cubic metres and the piece count is derived; false
     * means K holds a piece count and the volume is derived. price_unit true means Price is per
     * piece, false per cubic metre. save is true once the current result has been saved or loaded.
     */
    boolean ko, price_unit, save;
    /**
     * id is the loaded or saved row, -1 when none; object_id comes from the launching intent and
     * is 0 when that extra is absent.
     */
    long id, object_id;
    String txt_price_sht, txt_quantity, currency, Path, filename, note;
    Spanned txt_m3, txt_price_m3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timber);

        ctx = this;
        tab_name = "timber";

        currency = PrefsUtil.currency();
        Path = getString(Names_num.timber.getName());

        object_id = getIntent().getLongExtra("object_id", 0);
        mDBConnector = new DBSave(this);

        txt_price_sht = getString(R.string.price_piece);
        txt_quantity = getString(R.string.quantity);
        txt_price_m3 = ViewUtils.fromHtml(getString(R.string.price_kub));
        txt_m3 = ViewUtils.fromHtml(getString(R.string.unit_html_m3));

        L = findViewById(R.id.l);
        D = findViewById(R.id.d);
        K = findViewById(R.id.kol);
        Price = findViewById(R.id.price);
        checkButton1 = findViewById(R.id.check_button1);
        priceButton = findViewById(R.id.price_button);
        Text_var = findViewById(R.id.text_var);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);

        Curr.setText(currency);

        // Defaults are set only on a fresh start; after recreation these fields are filled in
        // onRestoreInstanceState instead. The listeners are attached afterwards, so this setText
        // on K does not reach afterTextChanged.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            K.setText("1");
            Text_var.setText(txt_m3);
            ko = true;
            priceButton.setText(txt_price_m3);
            price_unit = false;
        }
        L.setOnClickListener(new CalcPaste(L, "m"));
        L.addTextChangedListener(this);
        D.setOnClickListener(new CalcPaste(D, "cm"));
        D.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        Price.addTextChangedListener(this);
        K.setOnClickListener(new CalcPaste(K, "v"));
        K.addTextChangedListener(this);

        // A launching intent with an ID loads that row at once by passing itself to the result
        // handler, as if the list screen had returned it.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // Menu extra 1 opens the saved list immediately; if the user backs out of it,
        // onActivityResult finishes this screen too.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // filename is empty for a calculation not yet saved or loaded, so the calculator's own
        // title from Path is shown instead.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_button1:
                // The labels are chosen from the old ko before it flips: leaving volume mode shows
                // txt_m3 on the button and pieces as the unit of K, matching what the load path
                // and onRestoreInstanceState set for ko false.
                checkButton1.setText(ko ? txt_m3 : txt_quantity);
                Text_var.setText(ko ? getString(R.string.unit_piece) : txt_m3);
                ko = !ko;
                break;
            case R.id.price_button:
                priceButton.setText(price_unit ? txt_price_m3 : txt_price_sht);
                price_unit = !price_unit;
                break;
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
        }
        // Every button, the note one included, ends in a recompute, so the result reflects a
        // toggled mode at once.
        Result();
    }

    //расчет
    public void Result() {
        // When Ftr.et reports true for D, L or K, the result is cleared and pieceVolume set to
        // zero, which makes save, share and estimate show an error toast instead. Price is not
        // part of this test.
        if (Ftr.et(D) || Ftr.et(L) || Ftr.et(K)) {
            result.setText("");
            pieceVolume = 0.0;
        } else {
            crossSection = Ftr.getF(D);
            length = Ftr.getF(L);
            price = Ftr.getF(Price);
            // Volume of a cylinder with 3.14 as pi, D in centimetres turned into a radius in
            // metres. For D = 20 and L = 6: 0.01*20/2 = 0.1, squared 0.01, times 3.14 times 6
            // gives 0.1884 cubic metres per piece.
            crossSection = 0.01 * crossSection / 2;
            crossSection = Math.pow(crossSection, 2);
            pieceVolume = crossSection * 3.14 * length;

            // Volume mode: for K = 1 and 0.1884 per piece, kol is about 5.31 pieces; the sum
            // multiplies the price by that piece count or by the volume, depending on price_unit.
            if (ko) {
                totalVolume = Ftr.getF(K);
                kol = totalVolume / pieceVolume;
                sum = price_unit ? price * kol : price * totalVolume;
                result.setText(String.format("%1$s: %2$s %3$s", getString(R.string.quant), NF.num(kol), getString(R.string.unit_piece)));
            } else {
                pieceCount = Ftr.getF(K);
                vob = pieceVolume * pieceCount;
                sum = price_unit ? price * pieceCount : price * vob;
                result.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume), NFV.num(vob), getString(R.string.unit_html_m3))));
            }

            // A zero sum adds no sum line; Text() applies the same test to its price lines.
            if (sum!=0.0) result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
        }
    }

    //текст для записи
    public String Text() {
        // Builds the plain text for sharing and the journal from the fields of the last Result()
        // run, not a fresh computation. The price line reuses the price button's current label, so
        // it names the unit the price was entered in.
        String dimensions, resultLine, priceLine = "", text, noteText = "", filename_note;

        filename_note = filename.equals("")?"":filename + "\n\n";

        dimensions = String.format("%s: %s %s", getString(R.string.length_timber), L.getText(), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.diameter_timber), D.getText(), getString(R.string.unit_cm_))+"\n";

        if (sum != 0.0) priceLine = String.format("\n%s: %s %s", priceButton.getText().toString(), Price.getText().toString(), currency) +
                String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);

        // In volume mode the line reads as volume converting to pieces, otherwise pieces
        // converting to volume, mirroring the two branches of Result().
        if (ko) {
            resultLine = String.format("%s %s %s = %s %s", getString(R.string.in_), NFV.num(totalVolume), txt_m3, NF.num(kol), getString(R.string.unit_piece));
            text = resultLine + priceLine;
        } else {
            resultLine = String.format("%s %s %s = %s %s", getString(R.string.in_), NF.num(pieceCount), getString(R.string.unit_piece), NFV.num(vob), txt_m3);
            text = resultLine + priceLine;
        }

        // The note gets its own block after a blank line, and only when non-empty.
        if (!note.isEmpty()) noteText = "\n"+String.format("\n%s: %s", getString(R.string.comment), note);

        // the file name and the comment are left out of the unit replacement
        text = filename_note + (dimensions + text).replace("\u043c3","\u043a\u0443\u0431.\u043c.") + noteText;

        return text;
    }

    //текст для журнала
    public ArrayList<String> TextJ() {
        // The first entry is the calculator's name and the second its full text; this pair is what
        // gets cached under "journal" for the estimate list and for journal-launched loads.
        ArrayList<String> listArray = new ArrayList<>();
        listArray.add(Path);
        listArray.add(Text());
        return listArray;
    }

    //ответы из активностей
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The note screen returns the edited text, which replaces note without touching the
            // inputs or save.
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            if (requestCode == LOAD_ACTIVITY) {
                // Removing the menu extra after a successful load keeps a later cancelled pick
                // from the list from closing this screen through the check at the end.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // Each setText here fires afterTextChanged, recomputing with a partly loaded state
                // and clearing save; the explicit Result() and save = true further down settle
                // both once every field and mode is in place.
                L.setText(mDBConnector.select(id, tab_name, "l"));
                D.setText(mDBConnector.select(id, tab_name, "d"));
                K.setText(mDBConnector.select(id, tab_name, "quantity"));

                // The stored flags are "1" or "0" text, as written in onDialogResult; anything
                // other than "1" selects piece-count mode or a per-cubic-metre price.
                if (mDBConnector.select(id, tab_name, "rb").equals("1")) {
                    checkButton1.setText(txt_quantity);
                    ko = true;
                    Text_var.setText(txt_m3);
                } else {
                    checkButton1.setText(txt_m3);
                    ko = false;
                    Text_var.setText(getString(R.string.unit_piece));
                }

                Price.setText(mDBConnector.select(id, tab_name, "price"));

                if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
                    priceButton.setText(txt_price_sht);
                    price_unit = true;
                } else {
                    priceButton.setText(txt_price_m3);
                    price_unit = false;
                }

                // A null note column becomes an empty string, since Text() calls isEmpty() on
                // note.
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);

                Result();
                save = true;

                // A journal extra means the screen only serves to produce the text: it caches the
                // title and text and closes without staying open for editing.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Cancelling the list that was opened at start, while the menu extra is still present,
        // closes this screen as well.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    //результат сохранения
    @Override
    public void onDialogResult(String filename, int requestCode, int saveAsNew) {
        // The title and filename change whatever the request code is.
        this.filename = filename;
        setTitle(filename);

        // Only SAVE writes to the database. Otherwise just the name and title change.
        if (requestCode == SAVE) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("l", L.getText().toString());
            cv.put("d", D.getText().toString());
            cv.put("quantity", K.getText().toString());
            cv.put("rb", ko?"1":"0");
            cv.put("price", Price.getText().toString());
            cv.put("price_pos", price_unit?"1":"0");
            cv.put("note", note);
            // For a zero object_id the object column is left out of the values entirely.
            if (object_id!=0) cv.put("object", object_id);

            // saveAsNew 1 always inserts a new row even when one is already loaded. A fresh calculation
            // (id == -1) also inserts, and anything else updates the loaded row.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // The estimate item can be hidden by a preference.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The name dialog is created for every item, though only the save item shows it.
        DialogNameFrag2 dn_frag = new DialogNameFrag2(this);
        dn_frag.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.save_activity:
                // A calculation never saved opens the dialog with an empty name; a loaded one
                // passes its current name and an extra argument of 1.
                if (pieceVolume != 0.0) {
                    if (id == -1) dn_frag.setArg("", SAVE);
                    else dn_frag.setArg(filename, SAVE, 1);
                    dn_frag.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.share:
                if (pieceVolume != 0.0) {
                    DialogExpCalc exp = new DialogExpCalc();
                    Bundle arg = new Bundle();
                    arg.putLong("object_id", object_id);
                    arg.putString("path",Path);
                    arg.putString("filename",filename);
                    // The text is built on the spot from the last result, which the pieceVolume
                    // check ensures exists.
                    arg.putString("txt",Text());
                    exp.setArguments(arg);
                    exp.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (pieceVolume != 0.0) {
                    // The estimate screen receives the calculation through MyCache rather than
                    // through the intent.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                // The journal item reuses the load flow, so a picked row replaces all inputs and
                // modes.
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                D.setText("");
                L.setText("");
                K.setText("1");
                Price.setText("");
                Note.setText("");
                note = "";
                // Result() below also clears pieceVolume on the now-empty fields.
                pieceVolume = 0.0;
                Result();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when there is a result that has not been saved or loaded
        // since its last edit.
        if ((pieceVolume!=0.0 & !save)) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed here, so no DBSave call may come after
        // destruction.
        mDBConnector.close();
    }

    //сохранение состояния
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only modes, note, name, row id and the save flag are stored here; the input texts come
        // back through the EditText views' own saved state.
        outState.putBoolean("ko", ko);
        outState.putBoolean("price_unit", price_unit);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    //восстановление состояния
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // super restores the input texts first, whose afterTextChanged callbacks clear save; save
        // is therefore read back after it, and the final Result() recomputes with the restored
        // modes.
        ko = outState.getBoolean("ko");
        price_unit = outState.getBoolean("price_unit");

        // Same label mapping as in the load path.
        checkButton1.setText(ko ?  txt_quantity : txt_m3);
        priceButton.setText(price_unit ? txt_price_sht : txt_price_m3);
        Text_var.setText(ko ? txt_m3 : getString(R.string.unit_piece));

        note = outState.getString("note");
        Note.setText(note);
        filename = outState.getString("filename");
        save = outState.getBoolean("save");
        id = outState.getLong("id");
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of L, D, K or Price recomputes the result immediately and makes it unsaved.
        save = false;
        Result();
    }
}
