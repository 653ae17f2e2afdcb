/*
 * Computes the materials for a dry floor from two room sides in metres and a layer thickness in
 * millimetres, and recalculates on every edit of the three fields. Inputs are stored as raw
 * strings in the "dry_floor" table through DBSave, and a record chosen in ListSave is loaded back
 * through onActivityResult. TextShare and TextJ turn the last result into plain text for sharing,
 * for the journal through MyCache, and for the estimate screen. The activity keeps shared state:
 * id is -1 until a record exists, and save is false after any unsaved edit, which makes back press
 * show DialogExit.
 */
package ru.obvador.foreman.calc.dry_floor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DryFloor extends BaseActivity implements TextWatcher, OnDialogClickListener {
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;
    private static final int SAVE = 0;
    /**
     * The record id is -1 for a new calculation. object_id stays 0 when the launching intent
     * carries no object.
     */
    long id, object_id;
    TextView result;
    /**
     * These are outputs of the last Result run that got past the input checks. TextResult,
     * TextShare and the menu guards all read them.
     */
    float S, P, v, kol_gvl, kol_filling, kol_sm;
    int gvl, sm = 8;
    double dis_glue = 20.0, pac_filling = 0.05;
    EditText A, B, Layer;
    float w, l, thickness_filling;
    boolean save;
    Button Note;
    String currency, note, Path, filename;
    DBSave mDBConnector;
    Context ctx;
    public String tab_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dry_floor);
        tab_name = "dry_floor";
        ctx = this;
        mDBConnector = new DBSave(this);
        currency = PrefsUtil.currency();

        Path = getString(Names_num.dry_floor.getName());

        object_id = getIntent().getLongExtra("object_id", 0);

        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        Layer = findViewById(R.id.layer);

        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);

        A.setOnClickListener(new CalcPaste(A, "m"));
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
        Layer.setOnClickListener(new CalcPaste(Layer, "mm"));
        Layer.addTextChangedListener(this);

        // After recreation these fields are filled later by onRestoreInstanceState, which runs
        // before onResume reads filename.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
        }
        // This reuses the load branch of onActivityResult with the launching intent, so its "ID"
        // extra picks the record.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // Opening the picker right away leaves the "menu" extra on the intent. If the picker is
        // cancelled, the activity finishes.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(filename.isEmpty() ? getTitle() : filename);
        Result();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.text_note) {
            startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                    .putExtra("note", note), NOTE);
        }
    }

    /**
     * The three Ftr.et checks are joined with a non-short-circuit |, so all of them run. When any
     * one is true, the result is cleared and the output fields keep their old values.
     */
    public void Result() {
        if (Ftr.et(A) | Ftr.et(B) | Ftr.et(Layer)) {
            result.setText("");
        } else {
            w = Ftr.getF(A);
            l = Ftr.getF(B);
            thickness_filling = Ftr.getF(Layer);
            // Below 35 mm only a message is shown and nothing is recalculated.
            if (thickness_filling < 35) {
                result.setText(R.string.min_dry_floor);
                return;
            }
            S = w * l;
            P = (w + l) * 2;
            // Twenty millimetres are taken off the layer before it is turned into metres. For
            // example, sides 4 and 3 with a 50 mm layer give S=12, P=14 and v=12·0.03=0.36 m³.
            v = w * l * ((thickness_filling - 20) / 1000);
            // Counts are rounded up. For the example, kol_gvl=ceil(12/0.72)=17,
            // kol_filling=ceil(0.36/0.05)=8 bags, and kol_sm=17·8=136.
            kol_gvl = (float) Math.ceil(S / 0.72);
            kol_filling = (float) Math.ceil(v / pac_filling);
            kol_sm = kol_gvl * sm;
            // Extra sheets are counted only above 100 mm. A 120 mm layer over 12 m² gives
            // ceil(12/3)=4, and gvl is 0 otherwise, which hides the line in TextResult.
            gvl = thickness_filling > 100 ? (int) Math.ceil(S / 3.0) : 0;
            //Result
            result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S), getString(R.string.unit_html_m2))));
            result.append("\n");
            result.append(String.format("%s: %s %s", getString(R.string.perimetr), NF.num(P), getString(R.string.unit_m_)));
            result.append(ViewUtils.fromHtml(TextResult()));
        }
    }

    public String TextResult() {
        // Each plural form is chosen from the count cast to int. The alternative bag count divides
        // v by 0.04 m³, which matches the 40 litre label, just as 0.05 m³ matches the 50 litre
        // label.
        String one = getResources().getQuantityString(R.plurals.plurals_bag, (int) kol_filling, (int) kol_filling);
        String two = getResources().getQuantityString(R.plurals.plurals_bag, (int) Math.ceil(v / .04), (int) Math.ceil(v / .04));
        String three = getResources().getQuantityString(R.plurals.plurals_list, gvl, gvl);
        String gvl_txt = gvl == 0 ? "" : String.format("<br>%s: %s %s", getString(R.string.gvl), NF.num(gvl), three);
        // The layer shown here has 20 mm taken off, which matches v. Glue is S/20 litres, edge
        // tape equals the perimeter, and waterproofing is S+0.3·P, for example 12+4.2=16.2.
        return (String.format("<br>%s: %s %s", getString(R.string.thickness_filling), NF.num(thickness_filling - 20), getString(R.string.unit_mm_))) +
                (String.format("<br>%s: %s %s", getString(R.string.floor_elements), NF.num(kol_gvl), getString(R.string.unit_piece))) +
                gvl_txt +
                (String.format("<br>%s: %s %s", getString(R.string.screw), NF.num(kol_sm), getString(R.string.unit_piece))) +
                String.format("<br>%s: %s %s %s 50 %s", getString(R.string.backfill), NF.num(kol_filling), one, getString(R.string.for_), getString(R.string.unit_litre)) +
                String.format("<br>%s %s %s %s 40 %s", getString(R.string.else_), NF.num(Math.ceil(v / .04)), two, getString(R.string.for_), getString(R.string.unit_litre)) +
                (String.format("<br>%s: %s %s", getString(R.string.glue), NF.num(S / dis_glue), getString(R.string.unit_litre))) +
                (String.format("<br>%s: %s %s", getString(R.string.edge_tape), NF.num(P), getString(R.string.unit_m_))) +
                (String.format("<br>%s: %s %s", getString(R.string.waterproofing), NF.num(S + P * 0.3), getString(R.string.unit_html_m2)));
    }

    public String TextShare() {
        // The name header and the comment line appear only when they are non-empty.
        String _filename = filename.equals("") ? "" : filename + "\n\n";
        String _note = !note.isEmpty() ? "\n" + String.format("\n%s: %s", getString(R.string.comment), note) : "";
        // Lengths are copied from the fields exactly as typed, not from the parsed values. The
        // HTML result is rendered and then added as plain text, so its br tags become line breaks.
        // The replacement applies to the whole text, including the note.
        return (_filename) +
                (String.format("%s: %s %s", getString(R.string.length_room), A.getText(), getString(R.string.unit_m_)) +
                        String.format("\n%s: %s %s", getString(R.string.width_room), B.getText(), getString(R.string.unit_m_)) +
                        String.format("\n%s: %s %s", getString(R.string.square_room), NF.num(S), getString(R.string.unit_2_m)) +
                        String.format("\n%s: %s %s", getString(R.string.perimetr), NF.num(P), getString(R.string.unit_m_)) +
                        String.format("\n%s: %s %s", getString(R.string.thickness_floor), NF.num(thickness_filling), getString(R.string.unit_mm_)) +
                        ViewUtils.fromHtml(TextResult()) +
                        _note).replace("м2", "кв.м.");
    }

    /**
     * The first item is the calculator title and the second is the share text. This pair is what
     * the journal and estimate screens receive through MyCache.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(TextShare());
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
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" stops a later cancelled picker from closing the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // Each setText fires afterTextChanged, which clears save and recalculates. That is
                // why save is set to true again after the fields are filled.
                A.setText(mDBConnector.select(id, tab_name, "l"));
                B.setText(mDBConnector.select(id, tab_name, "w"));
                Layer.setText(mDBConnector.select(id, tab_name, "layer"));
                // A null note becomes "" because TextShare calls isEmpty on it.
                note = (mDBConnector.select(id, tab_name, "note") == null) ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                save = true;
                Result();
                // When opened from the journal, the activity computes the text, stores it, and
                // closes without being shown.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int requestCode, int saveAsNew) {
        this.filename = filename;
        setTitle(this.filename);
        if (requestCode == SAVE) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", this.filename);
            values.put("l", A.getText().toString());
            values.put("w", B.getText().toString());
            values.put("layer", Layer.getText().toString());
            values.put("note", note);
            // The object link column is written only when an object id was passed in.
            if (object_id != 0) {
                values.put("object", object_id);
            }
            // saveAsNew 1 always inserts a new record. Otherwise a record that has never been saved (id
            // -1) is inserted and an existing one is updated.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(values, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(values, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 frag2 = new DialogNameFrag2(this);
        frag2.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.save_activity:
                // The non-short-circuit guard needs at least one computed value. w and l stay 0
                // until Result gets past its input checks.
                if (S != 0 | l != 0 | w != 0) {
                    if (id == -1) frag2.setArg("", SAVE);
                    else frag2.setArg(filename, SAVE, 1);
                    frag2.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.reset:
                // S is zeroed so that back press no longer asks about unsaved work. Clearing the
                // fields also runs Result through the text watchers.
                id = -1;
                filename = "";
                setTitle(Path);
                save = false;
                A.setText("");
                B.setText("");
                Layer.setText("");
                Note.setText("");
                note = "";
                S = 0;
                Result();
                break;
            case R.id.est:
                if (S != 0 | l != 0 | w != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.share:
                if (S != 0 | l != 0 | w != 0) {
                    DialogExpCalc calc = new DialogExpCalc();
                    Bundle bundle = new Bundle();
                    bundle.putLong("object_id", object_id);
                    bundle.putString("path", Path);
                    bundle.putString("filename", filename);
                    bundle.putString("txt", TextShare());
                    calc.setArguments(bundle);
                    calc.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.dry_floor_help));
                startActivity(intent);
                break;
        }
        // Returning false is the result for every item, handled or not.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when an area has been computed and has not been saved since
        // the last edit.
        if (S != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database connection is closed here, so no DBSave call may follow destruction.
        mDBConnector.close();
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit marks the calculation unsaved, including edits made by code when a record is
        // loaded or restored.
        save = false;
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("A", A.getText().toString());
        outState.putString("B", B.getText().toString());
        outState.putString("Layer", Layer.getText().toString());
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Setting the texts fires the watchers, which clear save. Because of this, save and id are
        // restored after the fields, and Result runs last on the restored values.
        A.setText(savedInstanceState.getString("A"));
        B.setText(savedInstanceState.getString("B"));
        Layer.setText(savedInstanceState.getString("Layer"));
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }
}
