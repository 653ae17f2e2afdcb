/*
 * Calculates how many soft insulation panels and packs cover a given area in a set number of
 * layers, what they cost and the total thickness, and stores these calculations in the
 * "soft_insulant" table. Every watched input field, the layer buttons and the type picker feed
 * Result, which reads the total area from the static S. S is rebuilt from
 * InsulantListWall.arr_insulant, a list the InsulantListWall screen edits and onResume picks up.
 * Saved records come back through ListSave into onActivityResult, saves go through the name dialog
 * into onDialogResult, and Text and TextJ turn the last computed figures into export text.
 */
package ru.obvador.foreman.calc.insulant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * Implements TextWatcher so each dimension, pack and price edit recomputes through
 * afterTextChanged, and OnDialogClickListener so the name dialog's answer arrives in
 * onDialogResult.
 */
public class SoftInsulant extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes: SAVE is passed to the name dialog and checked in onDialogResult;
     * LOAD_ACTIVITY and NOTE tag the ListSave and PlastersNotes launches handled in
     * onActivityResult.
     */
    private static final int SAVE = 0;
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;
    /**
     * Total area, static like InsulantListWall.arr_insulant so both outlive activity recreation in
     * the same process; zero means nothing to calculate, so Result clears the output and save,
     * share and est refuse.
     */
    static float S;
    EditText lengthInput, widthInput, thicknessInput, quant_pack, Price;
    Button insulant_spin, addS, Note;
    ListView list;
    LinearLayout Pack;
    Context ctx;
    TextView quantityView, Curr, result;
    String[] insulant_arr;
    DBSave mDBConnector;
    public String tab_name;
    String note, Path, filename, currency, txt_price_pack, txt_price_sht;
    AlertDialog alert;
    /**
     * id is the database row of the loaded or saved record, -1 while this calculation has never
     * been stored; object_id comes from the launching intent, 0 meaning none.
     */
    long object_id, id;
    /**
     * Outputs of Result kept as fields because Text reuses them for export; they keep old values
     * whenever Result returns early.
     */
    float thickness, length, width, s_tile, kol_pack, pack, price, sum, kol_pan;
    /**
     * kol is the layer count, held in 1..5 by plus and minus; var is the chosen type, 0 showing
     * the pieces-per-pack row and 1 hiding it.
     */
    int kol, var;
    /**
     * True while the screen matches the stored record; every watched text change clears it, load
     * and save set it, and onBackPressed asks before leaving an unsaved non-zero area.
     */
    boolean save;
    // Set by InsulantListWall when it adds, edits or deletes a row; onResume then counts the
    // calculation as unsaved.
    static boolean edited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insulant);

        ctx = this;
        tab_name = "soft_insulant";

        mDBConnector = new DBSave(this);

        Path = getString(Names_num.soft_insulant.getName());

        object_id = getIntent().getLongExtra("object_id", 0);

        txt_price_sht = getString(R.string.price_piece);
        txt_price_pack = getString(R.string.price_pack);

        currency = PrefsUtil.currency();

        insulant_spin = findViewById(R.id.insulant_spin);
        insulant_spin.setText(getResources().getTextArray(R.array.insulant_var)[0]);

        // All views, addS and result among them, must be bound before any default text is set
        // below, because each setText on a watched field fires afterTextChanged and so Result.
        lengthInput = findViewById(R.id.l);
        widthInput = findViewById(R.id.w);
        thicknessInput = findViewById(R.id.h);
        quantityView = findViewById(R.id.kol_vo);
        Pack = findViewById(R.id.pack_pps);
        quant_pack = findViewById(R.id.quant_pack);
        Price = findViewById(R.id.price);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);
        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        addS = findViewById(R.id.addSWall);

        lengthInput.setFilters(Ft.mm(7));
        lengthInput.setOnClickListener(new CalcPaste(lengthInput, "mm"));
        lengthInput.addTextChangedListener(this);

        widthInput.setFilters(Ft.mm(7));
        widthInput.setOnClickListener(new CalcPaste(widthInput, "mm"));
        widthInput.addTextChangedListener(this);

        thicknessInput.setFilters(Ft.mm(7));
        thicknessInput.setOnClickListener(new CalcPaste(thicknessInput, "mm"));
        thicknessInput.addTextChangedListener(this);

        quant_pack.setFilters(Ft.mm(7));
        quant_pack.addTextChangedListener(this);

        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        Price.addTextChangedListener(this);

        insulant_arr = getResources().getStringArray(R.array.insulant_var);

        // The type picker is an AlertDialog holding a list; Dialog shows it and itemListener
        // dismisses it after a pick.
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alert = builder.create();
        list = view.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_list_item, insulant_arr));
        list.setOnItemClickListener(itemListener);

        // Fresh start only: defaults of 1000 x 600 x 50, one layer, type 0, and the shared area
        // list emptied. Each setText here already runs Result with whatever S held before it is
        // zeroed below, so onResume calculates again afterwards. A recreated screen gets its
        // values from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            var = 0;
            kol = 1;
            lengthInput.setText(String.valueOf(1000));
            widthInput.setText(String.valueOf(600));
            thicknessInput.setText(String.valueOf(50));
            Pack.setVisibility(View.VISIBLE);
            InsulantListWall.arr_insulant.clear();
            S = 0;
            edited = false;
        }

        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            // Opening with an "ID" extra loads that record straight away, reusing the same path as
            // a pick from the journal list; a recreated screen keeps the areas as edited.
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // Opened from a menu: the saved-records list opens at once; a cancel there closes this
        // screen too, while a pick removes the "menu" extra so later cancels do not.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Only positions 0 and 1 change var and the pack row. onActivityResult also calls this
     * directly with a null parent, which the body never reads.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            switch (position) {
                case 0:
                    var = 0;
                    Pack.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    var = 1;
                    Pack.setVisibility(View.GONE);
                    break;
            }
            insulant_spin.setText(insulant_arr[position]);
            Result();
            alert.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The title falls back to the screen name until a record is loaded or saved.
        setTitle(filename.isEmpty() ? Path : filename);
        // Coming back from InsulantListWall, an area edit there marks the calculation unsaved, and
        // Result shows the new S.
        if (edited) save = false;
        edited = false;
        Result();
    }

    public void Dialog(View v) {
        alert.show();
    }

    public void plus(View v) {
        // Layers stop at 5 here and at 1 in minus, so kol never reaches 0 and the panel count and
        // thickness are never multiplied by zero.
        if (kol == 5) return;
        kol++;
        quantityView.setText(String.format("%s", kol));
        Result();
    }

    public void minus(View v) {
        if (kol == 1) return;
        kol--;
        quantityView.setText(String.format("%s", kol));
        Result();
    }

    /**
     * The area editor reports back only through the shared static list and the edited flag, both
     * read in onResume.
     */
    public void S(View v) {
        startActivity(new Intent(this, InsulantListWall.class));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
                break;
        }
    }

    /**
     * Recomputes the whole output from the fields and S. Example: 1000 x 600 gives s_tile 0.6;
     * with S 10 and 2 layers, ceil(10 / 0.6) = 17 panels per layer, so kol_pan is 34; with 8
     * pieces per pack, kol_pack = ceil(34 / 8) = 5; the thickness line shows 50 x 2 = 100.
     */
    public void Result() {
        if (S != 0)
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S), getString(R.string.unit_html_m2))));
        else addS.setText(getString(R.string.square));

        // The output is cleared while the area is zero or Ftr.et is true for any of the three
        // dimension fields, and the computed fields keep their earlier values.
        if (S == 0 || Ftr.et(lengthInput) || Ftr.et(widthInput) || Ftr.et(thicknessInput)) {
            result.setText("");
            return;
        }

        length = Ftr.getF(lengthInput);
        width = Ftr.getF(widthInput);
        thickness = Ftr.getF(thicknessInput);
        // When Ftr.et is true for the pack field, pack is taken as 1, so kol_pack equals kol_pan.
        pack = Ftr.et(quant_pack) ? 1 : Ftr.getF(quant_pack);
        price = Ftr.getF(Price);
        // Millimetre sizes times 0.000001 give square metres per panel, the same unit the area is
        // shown in.
        s_tile = (float)(length * width * 0.000001);
        // Panels are rounded up once per layer and then multiplied by the layer count, so every
        // layer gets whole panels.
        kol_pan = (float) Math.ceil(S / s_tile) * kol;
        kol_pack = (float) Math.ceil(kol_pan / pack);
        // Type 0 shows pieces and, when a pack size is entered, packs; type 1 shows kol_pan itself
        // under the pack-count label.
        if (var == 0) {
            result.setText(String.format("%s: %s %s",
                    getString(R.string.quant_ins),
                    NF.num(kol_pan),
                    getString(R.string.unit_piece)));
            if (!Ftr.et(quant_pack))
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.quant_pack),
                        NF.num(kol_pack),
                        getString(R.string.unit_piece)));
        } else result.setText(String.format("\n%s: %s %s",
                getString(R.string.quant_pack),
                NF.num(kol_pan),
                getString(R.string.unit_piece)));

        result.append(String.format("\n%s: %s %s",
                getString(R.string.ins_thick_text),
                NF.num((thickness * kol)),
                getString(R.string.unit_mm_)));

        // Cost appears only with a non-zero price: type 1 prices each counted unit, type 0 prices
        // whole packs and is skipped when pack is 0. With price 12 and the example above, type 0
        // gives 12 x 5 = 60.
        if (price != 0) {
            if (var == 1) {
                sum = price * kol_pan;
                result.append((String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency)));
            } else if (pack != 0) {
                sum = price * kol_pack;
                result.append((String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency)));
            }
        }
    }

    /**
     * Builds the export text from the file name, the area lines passed in, the raw inputs and the
     * figures Result last computed, so Result must have run on the current inputs first. The price
     * and sum lines are left out when price is 0.
     */
    public String Text(ArrayList<String> arr) {
        String sum_pack = price == 0 ? "" : String.format("%s: %s %s", getString(R.string.price_pack), Price.getText(), currency) +
                String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);

        // The pack line follows the screen: for var 0 it shows kol_pack only when pieces-per-pack
        // is filled, for var 1 the counted packs (kol_pan).
        String quant_pane = var == 0 && Ftr.et(quant_pack) ? "" : String.format("\n%s: %s %s", getString(R.string.quant_pack), NF.num(var == 0 ? kol_pack : kol_pan), getString(R.string.unit_piece)) + "\n";
        String note_text = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);

        StringBuilder text = new StringBuilder();

        text.append(!filename.equals("") ? filename + "\n\n" : "");

        for (int i = 0; i < arr.size(); i++) {
            text.append(arr.get(i)).append("\n");
        }

        text.append(String.format("%s: %s %s", getString(R.string.length), lengthInput.getText(), getString(R.string.unit_mm_))).append("\n").
                append(String.format("%s: %s %s", getString(R.string.width), widthInput.getText(), getString(R.string.unit_mm_))).append("\n").
                append(String.format("%s: %s %s", getString(R.string.thickness), thicknessInput.getText(), getString(R.string.unit_mm_))).append("\n").
                append(String.format("%s: %s", getString(R.string.type_insulat), insulant_arr[var])).append("\n").
                append(String.format("%s: %s %s", getString(R.string.ins_thick_text), NF.num((thickness * kol)), getString(R.string.unit_mm_))).append("\n").
                append(String.format("%s: %s %s", getString(R.string.quant_ins), NF.num(kol_pan), getString(R.string.unit_piece))).append("\n").
                append(quant_pane).append(sum_pack).append(note_text);
        // Every "м2" in the finished text, including lines taken from arr, is rewritten as
        // "кв.м.".
        return text.toString().replace("м2", "кв.м.");
    }

    /**
     * Two entries, the screen name and then the full text; this is what goes under the "journal"
     * key of MyCache before ListName opens or a journal-mode load finishes.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> listTxt = new ArrayList<String>();
        listTxt.add(Path);
        listTxt.add(Text(InsulantText.TextSSoft()));
        return listTxt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results other than OK skip both branches; only RESULT_CANCELED is handled further below.
        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) {
                note = intent.getStringExtra("note");
                Note.setText(note);
            }
            if (requestCode == LOAD_ACTIVITY) {
                // Dropping the extra stops a later cancelled pick from closing this screen.
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);

                // The stored type indexes insulant_arr and is replayed through itemListener, which
                // sets var and the pack row as a pick would.
                var = Integer.parseInt(mDBConnector.select(id, tab_name, "type"));
                insulant_spin.setText(insulant_arr[var]);
                itemListener.onItemClick(null, list, var, var);

                lengthInput.setText(mDBConnector.select(id, tab_name, "l"));
                widthInput.setText(mDBConnector.select(id, tab_name, "w"));
                thicknessInput.setText(mDBConnector.select(id, tab_name, "h"));

                // The saved area list replaces the shared static one and S is recomputed from it,
                // so InsulantListWall then edits the loaded areas.
                InsulantListWall.arr_insulant.clear();
                InsulantListWall.arr_insulant.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));
                S = Converter.TotalS(InsulantListWall.arr_insulant);

                kol = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
                quantityView.setText(String.valueOf(kol));

                quant_pack.setText(mDBConnector.select(id, tab_name, "pieces"));
                Price.setText(mDBConnector.select(id, tab_name, "price"));

                if (var == 0) {
                    Pack.setVisibility(View.VISIBLE);
                } else {
                    Pack.setVisibility(View.GONE);
                }

                // A null note column becomes an empty string, because Text calls note.isEmpty().
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                // The setText calls above have cleared save through afterTextChanged, so it is set
                // again only after every field is filled.
                Result();
                save = true;
                // Journal mode: the loaded record is turned into text for the caller through
                // MyCache and this screen closes.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancel closes the screen only while the "menu" extra is still present, that is, when
        // it opened straight into the records list and nothing has been picked.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int requestCode, int saveAsNew) {
        // The chosen name becomes the title for any request code, although only SAVE stores
        // anything.
        this.filename = filename;
        setTitle(this.filename);
        // Only SAVE writes to the database. With saveAsNew == 1 a new row is always inserted,
        // even when editing, so the record is saved as a copy. Otherwise id == -1 selects insert
        // over update.
        if (requestCode == SAVE) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            // The area list is stored as JSON; loading reads it back with Converter.arrayS.
            cv.put("arr_square", new Gson().toJson(InsulantListWall.arr_insulant));
            // Inputs are stored as the strings typed; loading parses type and layer with
            // Integer.parseInt and puts the rest back as text.
            cv.put("type", String.valueOf(var));
            cv.put("l", lengthInput.getText().toString());
            cv.put("w", widthInput.getText().toString());
            cv.put("h", thicknessInput.getText().toString());
            cv.put("layer", String.valueOf(kol));
            cv.put("pieces", quant_pack.getText().toString());
            cv.put("price", Price.getText().toString());
            cv.put("note", note);
            // The object column is written only when the screen was opened with a non-zero
            // object_id.
            if (object_id != 0) cv.put("object", object_id);

            if (saveAsNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(cv, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);

        //Визибилити Смета
        if (PrefsUtil.estimate_vis_disable()) {
            MenuItem inflate = menu.findItem(R.id.est);
            inflate.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A new name dialog is built on every menu pick with this activity as its listener, but
        // only save_activity shows it.
        DialogNameFrag2 d = new DialogNameFrag2(this);
        d.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.save_activity:
                // Save, share and est all need a non-zero area.
                if (S == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    break;
                }
                // A never-saved calculation opens the dialog with an empty name; a stored one
                // passes its name and a third argument of 1. The answer comes back in
                // onDialogResult.
                if (id == -1L) d.setArg("", SAVE);
                else d.setArg(filename, SAVE, 1);
                d.show();
                break;
            case R.id.share:
                if (S == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    break;
                }
                DialogExpCalc dialog = new DialogExpCalc();
                Bundle arg = new Bundle();
                arg.putLong("object_id", object_id);
                arg.putString("path", Path);
                arg.putString("filename", filename);
                arg.putString("txt", Text(InsulantText.TextSSoft()));
                dialog.setArguments(arg);
                dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                break;
            case R.id.est:
                if (S == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    break;
                }
                new MyCache().setJournal("journal", TextJ());
                startActivity(new Intent(this, ListName.class));
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.insulant_help));
                startActivity(help);
                break;
            case R.id.reset:
                // Reset returns to an unsaved blank state: id -1 so the next save inserts, MyCache
                // and the shared area list emptied, S zeroed. The text clears run Result through
                // the watcher while S still holds its old value, so Result runs once more at the
                // end.
                id = -1L;
                filename = "";
                save = false;
                setTitle(Path);
                lengthInput.setText("");
                widthInput.setText("");
                thicknessInput.setText("");
                quantityView.setText("1");
                kol = 1;
                quant_pack.setText("");
                Price.setText("");
                Note.setText("");
                note = "";

                S = 0;
                new MyCache().clear();
                InsulantListWall.arr_insulant.clear();

                Result();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A non-zero area that is not saved brings up DialogExit; otherwise MyCache is cleared and
        // the screen closes.
        if (S != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int b, int c) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable p1) {
        // Any edit of a watched field marks the calculation unsaved and recomputes.
        save = false;
        Result();
    }

    /**
     * Only the screen fields and the record state go into the bundle; S and the area list are
     * static and live on through recreation within the process.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("insulant_spin", insulant_spin.getText().toString());
        outState.putInt("var", var);
        outState.putString("L", lengthInput.getText().toString());
        outState.putString("W", widthInput.getText().toString());
        outState.putString("H", thicknessInput.getText().toString());
        outState.putInt("kol", kol);
        outState.putString("Kol", quantityView.getText().toString());
        outState.putString("quant_pack", quant_pack.getText().toString());
        outState.putString("Price", Price.getText().toString());
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring these texts fires the watcher, which clears save; save is read back from the
        // bundle only afterwards, so this order keeps it.
        insulant_spin.setText(savedInstanceState.getString("insulant_spin"));
        var = savedInstanceState.getInt("var");
        lengthInput.setText(savedInstanceState.getString("L"));
        widthInput.setText(savedInstanceState.getString("W"));
        thicknessInput.setText(savedInstanceState.getString("H"));
        kol = savedInstanceState.getInt("kol");
        quantityView.setText(savedInstanceState.getString("Kol"));
        quant_pack.setText(savedInstanceState.getString("quant_pack"));
        Price.setText(savedInstanceState.getString("Price"));

        if (var == 1) Pack.setVisibility(View.GONE);
        else Pack.setVisibility(View.VISIBLE);

        note = savedInstanceState.getString("note");
        Note.setText(note);

        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");

        id = savedInstanceState.getLong("id");

        // The cache is read only when the static list is empty, meaning the process was restarted.
        // S is then recomputed from the restored list.
        if (InsulantListWall.arr_insulant.size() == 0) {
            InsulantListWall.arr_insulant.addAll(Converter.arrayS(new MyCache().getString("arr_insulant")));
            S = Converter.TotalS(InsulantListWall.arr_insulant);
        }
        Result();
    }
}
