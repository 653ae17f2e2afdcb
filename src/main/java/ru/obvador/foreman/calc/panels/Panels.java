/*
 * Computes how many panels of a given length and width in millimetres cover the area S, and
 * optionally their cost, priced per square metre or per piece. The area comes from PanelsListWall,
 * which edits the shared static list arr_panels and writes Panels.S and Panels.edited; onResume
 * then reads edited and recalculates. Calculations are stored in and loaded from the "panels"
 * table through DBSave, with ListSave choosing a row and returning its ID to onActivityResult.
 * Text and TextJ turn the current state into the report used for sharing, the journal cache and
 * the estimate screen.
 */
package ru.obvador.foreman.calc.panels;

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

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.converter.Converter;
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
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Panels extends BaseActivity implements TextWatcher, OnDialogClickListener {

    EditText lengthInput, widthInput, Price;
    Spanned txt_price_m2;
    String currency;
    String txt_price_sht;
    /**
     * false means the price is per square metre and the sum is price times S; true means per piece
     * and the sum is price times panelCount.
     */
    boolean price_unit;
    TextView Curr, result;
    Button Note, priceButton, addS;
    /**
     * Results of the last Result call; Text reads panelCount and sum from here, so the report
     * matches what the screen showed.
     */
    float s_tile, panelLength, panelWidth, panelCount, price, sum;
    String note, filename, Path;
    /**
     * Total area in square metres from PanelsListWall.arr_panels, static so PanelsListWall can set
     * it directly. Zero blocks the result, sharing, saving and the estimate.
     */
    static float S;
    private static final int SAVE = 0;
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;
    DBSave mDBConnector;
    public String tab_name;
    /**
     * True while the screen matches the stored record; onBackPressed asks before leaving only when
     * it is false and S is nonzero.
     */
    boolean save;
    // Set by PanelsListWall when it adds, edits or deletes a row; onResume then counts the
    // calculation as unsaved.
    static boolean edited;
    long id, object_id;
    Context ctx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panels);
        ctx = this;

        tab_name = "panels";
        currency = PrefsUtil.currency();

        mDBConnector = new DBSave(this);

        Path = getString(Names_num.panels.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        txt_price_sht = getString(R.string.price_piece);
        txt_price_m2 = ViewUtils.fromHtml(getString(R.string.price_kv_m));

        lengthInput = findViewById(R.id.l);
        widthInput = findViewById(R.id.w);
        Price = findViewById(R.id.price);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        addS = findViewById(R.id.addSWall);
        priceButton = findViewById(R.id.price_button);

        lengthInput.setFilters(Ft.mm(7));
        lengthInput.setOnClickListener(new CalcPaste(lengthInput, "mm"));

        widthInput.setFilters(Ft.mm(7));
        widthInput.setOnClickListener(new CalcPaste(widthInput, "mm"));

        Price.setOnClickListener(new CalcPaste(Price, "m"));

        // On a fresh start the static list and S are cleared because they would otherwise carry
        // over from an earlier screen; on recreation they are kept and onRestoreInstanceState
        // fills the fields.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            PanelsListWall.arr_panels.clear();
            edited = false;
            priceButton.setText(txt_price_m2);
            price_unit = false;
            S = 0;
        }
        // An "ID" extra loads that row at once by passing this activity's own intent to
        // onActivityResult as if ListSave had returned it.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu set to 1 the saved list opens immediately under request code 1, which is
        // LOAD_ACTIVITY; if that pick is cancelled, onActivityResult finishes this screen because
        // the "menu" extra is still present.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(
                    new Intent(this, ListSave.class)
                            .putExtra("table", tab_name), 1);
            save = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Watchers are attached only between onResume and onPause, so the setText calls in
        // onActivityResult and onRestoreInstanceState, which run before onResume, never reach
        // afterTextChanged and do not clear save.
        lengthInput.removeTextChangedListener(this);
        widthInput.removeTextChangedListener(this);
        Price.removeTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lengthInput.addTextChangedListener(this);
        widthInput.addTextChangedListener(this);
        Price.addTextChangedListener(this);

        setTitle(filename.isEmpty() ? Path : filename);
        // A change made in PanelsListWall marks the calculation unsaved once, then the flag is
        // reset so a later resume does not repeat it.
        if (edited) save = false;
        edited = false;

        Result();
    }

    public void S(View v) {
        startActivity(new Intent(this, PanelsListWall.class));
    }


    /**
     * Handles the price-unit button and the note button from the layout; Result runs afterwards
     * for either, so a unit switch updates the sum at once.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.price_button:
                // The label is chosen from the old value before the flip: from per piece it goes
                // back to the square-metre label, and the other way round.
                priceButton.setText(price_unit ? txt_price_m2 : txt_price_sht);
                price_unit = !price_unit;
                break;
            case R.id.text_note:
                startActivityIfNeeded(
                        new Intent(this,
                                PlastersNotes.class).putExtra("note", note), NOTE);
                break;
        }
        Result();
    }

    public void Result() {

        // The area button shows the current S whenever it is nonzero, even when the size fields
        // keep the result from being computed.
        if (S != 0)
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S), getString(R.string.unit_html_m2))));
        else
            addS.setText(getString(R.string.square));

        // No result when there is no area or Ftr.et is true for either size field; the price field
        // is not part of this check, so it only decides whether the sum line appears.
        if (S == 0 || Ftr.et(lengthInput) || Ftr.et(widthInput)) {
            result.setText("");
            return;
        }

        panelLength = Ftr.getF(lengthInput);
        panelWidth = Ftr.getF(widthInput);
        price = Ftr.getF(Price);
        // Millimetres to square metres: 1200 by 600 mm gives 720000 × 0.000001 = 0.72 m².
        s_tile = (float) (panelLength * panelWidth * 0.000001);
        // Rounded up to whole panels: S = 10 gives 10 / 0.72 = 13.9, so 14 panels.
        panelCount = (float) Math.ceil(S / s_tile);
        result.setText(String.format("%s: %s %s", getString(R.string.quant_panel), NF.num(panelCount), getString(R.string.unit_piece)));

        if (price != 0) {
            // With a price of 5, per piece gives 5 × 14 = 70 and per square metre gives 5 × 10 =
            // 50, since the square-metre sum uses S rather than the panels' combined area.
            sum = price * (price_unit ? panelCount : S);
            result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum),
                    currency));
        }
    }

    /**
     * Builds the report: the filename header when one is set, the given lines one per line, panel
     * length, width and count, then price and sum when price is nonzero, then the note. It uses
     * the fields from the last Result call, so Result must already have run with the current
     * inputs.
     */
    public String Text(ArrayList<String> list) {

        String p = price == 0 ? "" :
                String.format("\n%s: %s %s", priceButton.getText(), Price.getText(), currency) +
                        String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);

        String nt = note.isEmpty() ?
                "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);

        StringBuilder builder = new StringBuilder();
        builder.append(!filename.equals("") ? filename + "\n\n" : "");
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            builder.append("\n");
        }

        // The "м2" to "кв.м." replacement covers everything before the note; nt is appended after
        // it, so the note stays as typed.
        return builder.append(
                String.format("%s: %s %s", getString(R.string.len_pan), lengthInput.getText(), getString(R.string.unit_mm_))).append("\n")
                .append(String.format("%s: %s %s", getString(R.string.width_panel), widthInput.getText(), getString(R.string.unit_mm_))).append("\n")
                .append(String.format("%s: %s %s", getString(R.string.quant_panel), NF.num(panelCount), getString(R.string.unit_piece))).append("\n")
                .append(p).toString().replace("м2", "кв.м.") + nt;
    }

    /**
     * Two entries, the screen title and the full report; this pair is what goes into the "journal"
     * cache entry for the estimate screen and for journal loads.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(Path);
        list.add(Text(PanelsText.TextS()));
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            // Fills every field from the stored row, rebuilds arr_panels from the "arr_square"
            // JSON and recomputes S from it before Result runs.
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" means a later cancelled pick from the journal no longer finishes
                // this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                lengthInput.setText(mDBConnector.select(id, tab_name, "l"));
                widthInput.setText(mDBConnector.select(id, tab_name, "w"));
                PanelsListWall.arr_panels.clear();
                PanelsListWall.arr_panels.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));
                S = Converter.TotalS(PanelsListWall.arr_panels);
                Price.setText(mDBConnector.select(id, tab_name, "price"));

                // price_pos is stored as "1" for per piece; any other value selects per square
                // metre.
                if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
                    priceButton.setText(txt_price_sht);
                    price_unit = true;
                } else {
                    priceButton.setText(txt_price_m2);
                    price_unit = false;
                }
                // A null note from the row becomes an empty string, since Text and
                // onSaveInstanceState use note directly.
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Result();
                save = true;

                // When the screen was opened only to fetch a report for the journal, the report is
                // cached under "journal" and the screen closes without being shown.
                if (getIntent().hasExtra("journal")) {
                    MyCache mCache = new MyCache();
                    mCache.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled pick closes the screen only when it was opened straight into the saved list.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) {
                finish();
            }
        }
    }


    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {

        filename = name;
        setTitle(name);

        // Only SAVE writes to the database; other codes only rename.
        if (requestCode == SAVE) {
            // Each column matches what the LOAD_ACTIVITY branch reads back; arr_square stores
            // arr_panels as JSON, so the area list is restored together with the row.
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("l", lengthInput.getText().toString());
            values.put("w", widthInput.getText().toString());
            values.put("arr_square", new Gson().toJson(PanelsListWall.arr_panels));
            values.put("price", Price.getText().toString());
            values.put("price_pos", price_unit ? "1" : "0");
            values.put("note", note);
            if (object_id != 0)
                values.put("object", object_id);

            // saveAsNew == 1 forces a new row even when id is set, saving a copy instead of
            // overwriting.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(values, tab_name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.est).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DialogNameFrag2 myDlg = new DialogNameFrag2(this);
        myDlg.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.reset:
                // Returns to a new, unsaved calculation: id goes back to -1 so the next save
                // inserts, the fields and note are cleared, S and the shared list are emptied, and
                // MyCache is cleared.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                lengthInput.setText("");
                widthInput.setText("");
                Price.setText("");
                Note.setText("");
                note = "";
                S = 0;
                MyCache mCache = new MyCache();
                mCache.clear();
                PanelsListWall.arr_panels.clear();
                Result();
                break;

            case R.id.share:
                // Sharing needs the same inputs as a result; the dialog gets the object, title,
                // file name and the report built by Text.
                if (S == 0 || Ftr.et(lengthInput) || Ftr.et(widthInput)) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    break;
                }
                DialogExpCalc dialog = new DialogExpCalc();
                Bundle bundle = new Bundle();
                bundle.putLong("object_id", object_id);
                bundle.putString("path", Path);
                bundle.putString("filename", filename);
                bundle.putString("txt", Text(PanelsText.TextS()));
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                break;

            case R.id.save_activity:

                if (S == 0 || Ftr.et(lengthInput) || Ftr.et(widthInput))
                    ViewUtils.toastLong(this, R.string.error_no_value);
                else {
                    // A new calculation opens the name dialog with an empty name; a stored one
                    // passes its filename and a third argument of 1.
                    if (id == -1)
                        myDlg.setArg("", SAVE);
                    else
                        myDlg.setArg(filename, SAVE, 1);
                    myDlg.show();

                }
                break;

            case R.id.calc:
                new CalcVar(this);
                break;

            case R.id.est:

                if (S == 0 || Ftr.et(lengthInput) || Ftr.et(widthInput)) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    break;
                }
                MyCache mCache2 = new MyCache();
                mCache2.setJournal("journal", TextJ());
                startActivity(new Intent(this, ListName.class));
                break;

            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), 1);
                break;

            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.help:
                Intent inText = new Intent(this, Help.class);
                inText.putExtra("text", getString(R.string.panels_help));
                startActivity(inText);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Asks before leaving only when there is an area and the current state is unsaved;
        // otherwise MyCache is cleared on the way out.
        if (S != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");

        else {
            MyCache mCache = new MyCache();
            mCache.clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        save = false;
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("L", lengthInput.getText().toString());
        bundle.putString("W", widthInput.getText().toString());
        bundle.putString("Price", Price.getText().toString());
        bundle.putBoolean("price_unit", price_unit);
        bundle.putString("note", note);
        bundle.putString("filename", filename);
        bundle.putBoolean("save", save);
        bundle.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lengthInput.setText(savedInstanceState.getString("L"));
        widthInput.setText(savedInstanceState.getString("W"));
        Price.setText(savedInstanceState.getString("Price"));
        price_unit = savedInstanceState.getBoolean("price_unit");
        priceButton.setText(price_unit ? txt_price_sht : txt_price_m2);
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");

        // An empty list is rebuilt from the "arr_panels" JSON that PanelsListWall writes to
        // MyCache in onDestroy, and S is recomputed from it.
        if (PanelsListWall.arr_panels.size() == 0) {
            MyCache mCache = new MyCache();
            PanelsListWall.arr_panels.addAll(Converter.arrayS(mCache.getString("arr_panels")));
            S = Converter.TotalS(PanelsListWall.arr_panels);
        }
        Result();
    }
}
