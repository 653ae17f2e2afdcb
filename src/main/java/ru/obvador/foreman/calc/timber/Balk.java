/*
 * Sizes timber beams from length, width and thickness in millimetres. It either turns a target
 * volume into a piece count or a piece count into a volume, and prices the result per piece or per
 * cubic metre. Every edit or toggle reruns Result, which recomputes and rewrites the result text.
 * Text and TextJ build a report from the values Result last computed, for the journal, estimate
 * and share actions. Records are stored in the "balk" table through DBSave, where an id of -1
 * means nothing is stored yet. The save flag is cleared on any edit and set after a save or load,
 * and back uses it to decide whether to ask before leaving.
 */
package ru.obvador.foreman.calc.timber;

import android.app.Activity;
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

public class Balk extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes tell the list-picker result apart from the note editor result in
     * onActivityResult; SAVE is the code passed to the name dialog and checked in onDialogResult.
     */
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;
    private static final int SAVE = 0;
    EditText L, W, H, K;
    TextView result, Curr, text_var;
    EditText Price;
    /**
     * These hold the last values Result computed, and Text reads them rather than recomputing, so
     * Text is only accurate after Result has run on the current inputs.
     */
    double h, l, w, vob, kol, amount, price, sum, count, unitVolume;
    /**
     * ko true means K holds a volume in cubic metres and the output is a piece count; false means
     * K holds pieces and the output is a volume. price_unit true means Price is per piece, false
     * per cubic metre. save is false whenever inputs changed since the last save or load.
     */
    boolean ko, save, price_unit;
    /**
     * id stays -1 until a record is inserted or loaded, and that value decides insert versus
     * update when saving.
     */
    long id, object_id;
    String currency, filename, txt_price_sht, txt_quantity, note, Path;
    public String tab_name;
    DBSave mDBConnector;
    Button checkButton1, priceButton, Note;
    Context ctx;
    Spanned txt_price_m3, txt_m3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balk);
        ctx = this;
        tab_name = "balk";
        currency = PrefsUtil.currency();
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.balk.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        txt_price_sht = getString(R.string.price_piece);
        txt_quantity = getString(R.string.quantity);
        txt_price_m3 = ViewUtils.fromHtml(getString(R.string.price_kub));
        txt_m3 = ViewUtils.fromHtml(getString(R.string.unit_html_m3));

        L = findViewById(R.id.l);
        W = findViewById(R.id.w);
        H = findViewById(R.id.h);
        K = findViewById(R.id.kol);
        Price = findViewById(R.id.price);

        text_var = findViewById(R.id.text_var);

        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        checkButton1 = findViewById(R.id.check_button1);

        priceButton = findViewById(R.id.price_button);
        Note = findViewById(R.id.text_note);

        // Defaults are set only on a fresh start; after recreation onRestoreInstanceState supplies
        // ko, price_unit, note, filename and id instead. K gets "1" before its watcher is
        // attached, so this does not clear save.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            K.setText("1");
            text_var.setText(txt_m3);
            ko = true;
            priceButton.setText(txt_price_m3);
            price_unit = false;
        }

        // Every field shares this activity as its watcher, so typing in any of them goes through
        // afterTextChanged and recomputes.
        L.setOnClickListener(new CalcPaste(L, "mm"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "mm"));
        W.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "mm"));
        H.addTextChangedListener(this);
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        Price.addTextChangedListener(this);
        K.setOnClickListener(new CalcPaste(K, "v"));
        K.addTextChangedListener(this);

        // A launch carrying an ID loads that record at once by passing the activity's own intent
        // into onActivityResult with -1, the value of RESULT_OK.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, -1, getIntent());
            save = true;
        }

        // A menu value of 1 opens the saved-records list; if the user cancels there,
        // onActivityResult closes this screen too.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onRestoreInstanceState, so a restored filename is already in place when the
        // title is chosen.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.check_button1:
                // Labels are chosen from the old ko before it flips, so they describe the mode
                // being switched to. Every branch, including an unknown view, falls through to
                // Result.
                checkButton1.setText(ko ? txt_m3 : txt_quantity);
                text_var.setText(ko ? getString(R.string.unit_piece) : txt_m3);
                ko = !ko;
                break;

            case R.id.price_button:
                priceButton.setText(price_unit ? txt_price_m3 : txt_price_sht);
                price_unit = !price_unit;
                break;

            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
                break;
        }
        Result();
    }

    /**
     * Clears the output while any of L, W, H or K fails the Ftr check. Price is not checked, so a
     * missing price still shows a quantity and simply yields a zero sum.
     */
    public void Result() {
        if (Ftr.et(L) || Ftr.et(W) || Ftr.et(H) || Ftr.et(K)) {
            result.setText("");
        }
        else {
            l = Ftr.getF(L);
            w = Ftr.getF(W);
            h = Ftr.getF(H);
            price = Ftr.getF(Price);
            // Millimetres become metres. For example 6000 × 150 × 50 mm gives 6 × 0.15 × 0.05 =
            // 0.045 m³ per piece.
            l = l * 0.001;
            w = w * 0.001;
            h = h * 0.001;
            unitVolume = l * w * h;

            if (ko) {
                amount = Ftr.getF(K);

                // Pieces are rounded up: 1 m³ / 0.045 = 22.2, giving 23. A per-piece price is
                // multiplied by 23, while a per-m³ price is multiplied by the requested 1 m³, not
                // by 23 × 0.045.
                kol = Math.ceil(amount / unitVolume);
                sum = price * (price_unit ? kol : amount);
                result.setText(String.format("%1$s: %2$s %3$s", getString(R.string.quant), NF.num(kol), getString(R.string.unit_piece)));
            }
            else {
                count = Ftr.getF(K);
                // For example 10 pieces × 0.045 = 0.45 m³; the sum uses the count or this volume,
                // depending on price_unit.
                vob = count * unitVolume;
                sum = price_unit ? price * count : price * vob;
                result.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume), NFV.num(vob), getString(R.string.unit_html_m3))));
            }
            // The sum line appears only for a non-zero sum, so an empty or zero price leaves just
            // the quantity or volume line.
            if (sum != 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
        }
    }

    /**
     * Builds the report from the live field texts plus the fields Result last set. The price line
     * uses the price button's current label, so it names the unit in effect.
     */
    public String Text() {
        String text = filename.equals("") ? "" : filename + "\n\n";
        String textSum = "";
        if (sum == 0)
            textSum = "";
        else
            textSum += String.format("\n%s: %s %s", priceButton.getText().toString(), Price.getText().toString(), currency) + String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
        String text2 = ko ?
                String.format("%s %s %s = %s %s", getString(R.string.in_), NFV.num(amount), txt_m3, NF.num(kol), getString(R.string.unit_piece)) + textSum :
                String.format("%s %s %s = %s %s", getString(R.string.in_), NF.num(count), getString(R.string.unit_piece), NFV.num(vob), txt_m3) + textSum;
        String textNote = "";
        textNote = note.isEmpty() ? textNote : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        String L1 = String.format("%s: %s %s", getString(R.string.length), L.getText(), getString(R.string.unit_mm_));
        String W1 = String.format("\n%s: %s %s", getString(R.string.width), W.getText(), getString(R.string.unit_mm_));
        String H1 = String.format("\n%s: %s %s", getString(R.string.thickness), H.getText(), getString(R.string.unit_mm_));

        // The unit replacement applies only to the dimension and result lines, not to the filename
        // header or the note.
        return text + (L1 + W1 + H1 + "\n" + text2).replace("м3", "куб.м.") + textNote;
    }

    /**
     * Gives two entries, the calculator title and then the report, in the order that the journal
     * cache and the estimate screen receive them.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> textJournal = new ArrayList<>();
        textJournal.add(Path);
        textJournal.add(Text());
        return textJournal;
    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        super.onActivityResult(RequestCode, ResultCode, data);
        if (ResultCode == Activity.RESULT_OK) {
            if (RequestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            if (RequestCode == LOAD_ACTIVITY) {
                // Dropping "menu" here means a later cancelled child activity, such as the note
                // editor, no longer closes this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                L.setText(mDBConnector.select(id, tab_name, "l"));
                W.setText(mDBConnector.select(id, tab_name, "w"));
                H.setText(mDBConnector.select(id, tab_name, "h"));
                K.setText(mDBConnector.select(id, tab_name, "quantity"));
                // The rb branch also sets price_unit, but the price_pos check further down decides
                // its final value.
                if (mDBConnector.select(id, tab_name, "rb").equals("1")) {
                    checkButton1.setText(txt_quantity);
                    ko = true;
                    price_unit = true;
                    text_var.setText(txt_m3);
                }
                else {
                    checkButton1.setText(txt_m3);
                    ko = false;
                    price_unit = false;
                    text_var.setText(getString(R.string.unit_piece));
                }
                Price.setText(mDBConnector.select(id, tab_name, "price"));
                if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
                    priceButton.setText(txt_price_sht);
                    price_unit = true;
                }
                else {
                    priceButton.setText(txt_price_m3);
                    price_unit = false;
                }
                // A stored null note becomes "" so that Text's isEmpty check and later saves work.
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Result();
                // save must be set after all the setText calls above, because each one fires
                // afterTextChanged and clears it.
                save = true;

                // With a "journal" extra, the record is loaded only to hand its report to the
                // cache, and the screen closes without being shown.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Cancelling the picker that was opened from the menu launch leaves nothing to show, so
        // the activity closes.
        if (ResultCode == Activity.RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        // The filename and title take the dialog's name even when the request code is not SAVE.
        filename = name;
        setTitle(filename);
        if (requestCode == SAVE) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("l", L.getText().toString());
            values.put("w", W.getText().toString());
            values.put("h", H.getText().toString());
            values.put("quantity", K.getText().toString());
            values.put("rb", ko ? "1" : "0");
            values.put("price", Price.getText().toString());
            values.put("price_pos", price_unit ? "1" : "0");
            values.put("note", note);
            // The object link is written only when the activity was started with a non-zero
            // object_id.
            if (object_id != 0) {
                values.put("object", object_id);
            }

            // saveAsNew 1 always inserts a new row, as "save as". Otherwise a new row is inserted
            // only when id is -1, and an existing row is updated in place.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            }
            else {
                if (id == -1) {
                    id = mDBConnector.insert(values, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                }
                else {
                    mDBConnector.update(values, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // The estimate item is hidden when the preference disables estimates.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.save_activity:
                // A non-zero unitVolume means all three dimensions were entered and non-zero; the
                // estimate and share actions use the same check.
                if (unitVolume != 0) {
                    if (id == -1) {
                        frag.setArg("", SAVE);
                    }
                    else {
                        frag.setArg(filename, SAVE, 1);
                    }
                    frag.show();
                }
                else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.reset: {
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                L.setText("");
                W.setText("");
                H.setText("");
                K.setText("1");
                Price.setText("");
                Note.setText("");
                note = "";
                // unitVolume is zeroed by hand because Result with empty fields only clears the
                // text and keeps the old volume, which would otherwise still pass the save,
                // estimate and share checks.
                unitVolume = 0;
                Result();
            }
            break;

            case R.id.est:
                if (unitVolume != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.share:
                if (unitVolume != 0) {
                    DialogExpCalc frag_pdf = new DialogExpCalc();
                    Bundle bundle = new Bundle();
                    bundle.putLong("object_id", object_id);
                    bundle.putString("path", Path);
                    bundle.putString("filename", filename);
                    bundle.putString("txt", Text());
                    frag_pdf.setArguments(bundle);
                    frag_pdf.show(getSupportFragmentManager(), getClass().getSimpleName());
                }
                else
                    ViewUtils.toastLong(this, R.string.error_no_value);

                break;

            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    public void onBackPressed() {
        // The exit dialog appears only when there is a computed volume that has not been saved;
        // otherwise back finishes directly. Both operands are plain booleans, so & acts as a
        // logical and here.
        if (unitVolume !=0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper created in onCreate is closed here; its lifetime matches the
        // activity's.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only mode flags, note, filename, save state and record id are stored here; the field
        // texts are not put in this bundle.
        super.onSaveInstanceState(outState);
        outState.putBoolean("ko", ko);
        outState.putBoolean("price_unit", price_unit);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These values are read after super, so any text restored into the watched fields, which
        // clears save, is followed by restoring save to its real value.
        ko = savedInstanceState.getBoolean("ko");
        price_unit = savedInstanceState.getBoolean("price_unit");
        checkButton1.setText(ko ? txt_quantity : txt_m3);
        text_var.setText(ko ? txt_m3 : getString(R.string.unit_piece));
        priceButton.setText(price_unit ? txt_price_sht : txt_price_m3);
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any text change, typed or set during a load or reset, marks the calculation unsaved and
        // recomputes it.
        save = false;
        Result();
    }

}
