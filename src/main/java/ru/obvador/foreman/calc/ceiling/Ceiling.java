/*
 * Activity that estimates materials for a panel ceiling from room length and width in metres and
 * panel and insert widths in millimetres. Every text edit, resume or state restore reruns Result,
 * which checks the inputs, compares 3 m and 4 m panel lengths by waste and writes the quantities
 * into the result view. Inputs are kept as rows of the "ceiling" table through DBSave:
 * onDialogResult inserts or updates by id, and onActivityResult loads a row picked in ListSave or
 * passed in as "ID". Text and TextJ turn the inputs and result into text for export, the journal
 * cache and estimates.
 */
package ru.obvador.foreman.calc.ceiling;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Ceiling extends BaseActivity implements TextWatcher,
        OnDialogClickListener {

    /**
     * Request codes: SAVE is passed to the name dialog and comes back in onDialogResult, while
     * LOAD_ACTIVITY and NOTE tell apart the results of ListSave and PlastersNotes in
     * onActivityResult.
     */
    private static final int SAVE = 0;
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;
    /**
     * note and filename hold the comment and the saved name, Path is the calculator title used as
     * fallback title and first journal entry, and tab_name is the table used in every DBSave call.
     */
    String note, filename, Path, tab_name;
    /**
     * id is the stored row, -1 while the current inputs have no row; object_id is 0 when no object
     * was passed, and is then left out of saved rows.
     */
    long id, object_id;
    /**
     * save is true while the shown inputs match a stored or loaded row; any edit clears it, and
     * onBackPressed reads it to decide whether to ask before leaving.
     */
    boolean save;
    EditText L, W, W_PAN, W_VST;
    Button Note;
    TextView result;
    Context ctx;
    /**
     * Intermediate values of Result are kept as fields; s, the area, also serves as the sign that
     * a result exists for saving, sharing and estimates, and changes only when Result gets past
     * its checks.
     */
    float o3, o4, ostpn3, ostpn4, ostv3, ostv4, obr3, obr4, obr, ostpn, ostv,
            l, ostsh, v, ostug, x, y, w, p, s, b, a, d, pn;
    int wr, v3, v4, ug, sh, shk, lsh;
    DBSave mDBConnector;
    int pn3, pn4, lr3, lr4, lsh1, sh3, sh4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ceiling);
        tab_name = "ceiling";
        ctx = this;
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.ceiling.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        L = findViewById(R.id.l_room);
        W = findViewById(R.id.w_room);
        W_PAN = findViewById(R.id.w_pan);
        W_VST = findViewById(R.id.w_vst);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);

        L.setOnClickListener(new CalcPaste(L, "m"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "m"));
        W.addTextChangedListener(this);
        W_PAN.setFilters(Ft.mm(4));
        W_PAN.addTextChangedListener(this);
        W_VST.setFilters(Ft.mm(4));
        W_VST.addTextChangedListener(this);
        // On recreation these values come back in onRestoreInstanceState instead, so the defaults
        // are set only on a fresh start.
        if (savedInstanceState == null) {
            id = -1;
            filename = note = "";
        }
        // The launching intent already carries the row id under "ID", so it is handed to the load
        // branch as if ListSave had returned it.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // A "menu" extra of 1 opens the saved list at once; cancelling there closes this activity
        // as well, see the end of onActivityResult.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra(
                    "table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until a file is loaded or saved the filename is empty and the activity keeps its own
        // title.
        setTitle(filename.isEmpty() ? getTitle() : filename);
        Result();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note",
                        note), NOTE);
                break;
        }
    }

    public void Result() {
        // Empty length, width or panel width clears the output; the insert width is optional and
        // is read only after the checks.
        if (Ftr.et(L) || Ftr.et(W) || Ftr.et(W_PAN)) {
            result.setText("");
            return;
        }
        x = Ftr.getF(L);
        y = Ftr.getF(W);
        a = Ftr.getF(W_PAN);
        // Room length above 4 m is refused because the longest panel handled is 4 m.
        if (x > 4) {
            Toast.makeText(this, R.string.error_ceiling_roof, Toast.LENGTH_SHORT).show();
            result.setText("");
            return;
        }
        // Panel width above 600 mm is refused with its own message.
        if (a > 600) {
            Toast.makeText(this, R.string.error_ceiling_pan, Toast.LENGTH_SHORT).show();
            result.setText("");
            return;
        }
        b = Ftr.getF(W_VST);
        s = x * y;
        p = (x + y) * 2;
        // d is panel plus insert width in metres, w the strips needed to cover the width rounded
        // up, wr the whole strips that fit rounded down. Example: y = 2, a = 250, b = 0 gives d =
        // 0.25, w = 8, wr = 8.
        w = (int) Math.ceil(y / (d = (float) ((a + b) * 0.001)));
        wr = (int) (y / d);
        // Pieces of length x that one 3 m or one 4 m panel yields; for x = 1.4 both come to 2.
        lr3 = (int) (3 / x);
        lr4 = (int) (4 / x);
        // Between 3 and 4 m a 3 m panel yields no piece, so both are forced to 1, which also keeps
        // the divisions below off zero.
        if (x > 3) {
            lr3 = 1;
            lr4 = 1;
        }
        // w is a float, so this divides as float before rounding up: 8 / 2 gives 4 panels. Insert
        // counts use wr the same way.
        pn3 = (int) Math.ceil(w / lr3);
        pn4 = (int) Math.ceil(w / lr4);
        v3 = (int) Math.ceil(wr / (float) lr3);
        v4 = (int) Math.ceil(wr / (float) lr4);
        // Offcut left on each panel after its pieces are cut: 3 - 2 * 1.4 = 0.2 m and 4 - 2.8 =
        // 1.2 m in the example.
        obr3 = 3f - lr3 * x;
        obr4 = 4f - lr4 * x;
        // Leftover of the last panel is its unused pieces of length x plus its offcut; when no
        // piece is unused the sum equals the offcut alone and is set to 0.
        if ((ostpn3 = (pn3 * lr3 - w) * x + obr3) == obr3) ostpn3 = 0;
        if ((ostpn4 = (pn4 * lr4 - w) * x + obr4) == obr4) ostpn4 = 0;
        if ((ostv3 = (lr3 * v3 - wr) * x + obr3) == obr3) ostv3 = 0;
        if ((ostv4 = (lr4 * v4 - wr) * x + obr4) == obr4) ostv4 = 0;
        // pick the panel length (3 m or 4 m) that leaves less waste
        if ((o3 = pn3 * obr3 + ostpn3) > (o4 = pn4 * obr4 + ostpn4)) {
            pn = pn4;
            v = v4;
            obr = obr4;
            ostpn = ostpn4;
            ostv = ostv4;
            l = 4;
        } else {
            pn = pn3;
            v = v3;
            obr = obr3;
            ostpn = ostpn3;
            ostv = ostv3;
            l = 3;
        }
        // Over 3 m only one piece per 4 m panel fits, so the choice above is replaced: one panel
        // and one insert per strip, offcut 4 - x and no leftovers.
        if (x > 3) {
            pn = (int) w;
            v = wr;
            l = 4;
            obr = 4 - x;
            ostpn = 0;
            ostv = 0;
        }
        // With no insert width there are no inserts, so no insert leftover either.
        if (b == 0) ostv = 0;
        // Edge profile is counted in 3 m lengths around the perimeter with the rest as leftover: p
        // = 6.8 gives ug = 3 and ostug = 2.2.
        ostug = (ug = (int) Math.ceil(p / 3)) * 3f - p;
        if (y > 12) {
            y = y - 12;
            ostsh = shk * 3f;
            lsh1 = 4;
        }
        if (y > 8) {
            y = y - 8;
            ostsh = shk * 2f;
            lsh1 = 4;
        }
        if (y > 4 && (y / 4 - (int) (y / 4) < y / 3 - (int) (y / 3))) {
            ostsh = (sh = (int) Math.floor(y / 4)) * 4f - y;
            lsh = 4;
        }

        sh3 = (int) Math.ceil(y * shk / 3f);
        sh4 = (int) Math.ceil(y * shk / 4f);
        if (y * shk < 4) {
            if (y * shk / 4f > y * shk / 3f) {
                lsh = 3;
                sh = sh3;
            } else {
                lsh = 4;
                sh = sh4;
            }
        } else if (3 / y >= 2) {
            lsh = 3;
            sh = sh3;

        } else {
            lsh = 4;
            sh = sh4;

        }
        if (y * shk <= 3) {
            lsh = 3;
            sh = sh3;
        }

        // Area comes first, then panel count and length; the cutting line appears only when panels
        // leave an offcut, leftover lines only when not zero, and insert lines only when an insert
        // width was entered.
        result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
                getString(R.string.square),
                NF.num(s),
                getString(R.string.unit_html_m2))));
        result.append(String.format("\n%s: %s %s %s %s %s", getString(R.string.panels), NF.num(pn),
                getString(R.string.unit_piece), getString(R.string.for_), NF.num(l), getString(R.string.unit_m_)));
        if (obr != 0)
            result.append(String.format("\n%s: %s %s %s %s %s", getString(R.string.cutting), NF.num(v),
                    getString(R.string.unit_piece), getString(R.string.for_), NF.num(obr), getString(R.string.unit_m_)));
        if (ostpn != 0)
            result.append(String.format("\n%s: %s %s", getString(R.string.ceiling_text3),
                    NF.num(ostpn), getString(R.string.unit_m_)));
        if (b != 0) {
            result.append(String.format("\n%s: %s %s %s %s %s", getString(R.string.ceiling_text4), NF.num(v),
                    getString(R.string.unit_piece), getString(R.string.for_), NF.num(l), getString(R.string.unit_m_)));
            if (ostv > 0)
                result.append(String.format("\n%s: %s %s", getString(R.string.ceiling_text5),
                        NF.num(ostv), getString(R.string.unit_m_)));
        }

        if (ug != 0)
            result.append(String.format("\n%s: %s %s", getString(R.string.ceiling_text6),
                    NF.num(ug), getString(R.string.unit_piece)));
        if (ostug != 0)
            result.append(String.format("\n%s: %s %s", getString(R.string.ceiling_text7),
                    NF.num(ostug), getString(R.string.unit_m_)));
    }

    /**
     * Builds export text from the current field text and the shown result; the insert line depends
     * on b from the last successful Result, and the name header and note appear only when set. The
     * result's area unit text is rewritten before joining.
     */
    public String Text() {
        String vst = b == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.ceiling_text8),
                W_VST.getText(), getString(R.string.unit_mm_));
        String note_t = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        return (filename.equals("") ? "" : filename + "\n\n") +
                String.format("%s: %s %s", getString(R.string.length_roof), L.getText(),
                        getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.width_roof), W.getText(),
                        getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.width_panel), W_PAN.getText(),
                        getString(R.string.unit_mm_)) +
                vst + "\n" + result.getText().toString().replace("м2", "кв.м.") +
                note_t;
    }


    /**
     * Two entries, calculator title then full text, in the shape stored under "journal" in
     * MyCache.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> array = new ArrayList<>();
        array.add(Path);
        array.add(Text());
        return array;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns change state; cancels are handled at the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            if (requestCode == LOAD_ACTIVITY) {
                // Dropping "menu" once a row has loaded means a later cancel from the list no
                // longer closes the activity.
                getIntent().removeExtra("menu");
                // The setText calls below fire afterTextChanged, which clears save, so save is set
                // true only after all fields are filled.
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                L.setText(mDBConnector.select(id, tab_name, "l"));
                W.setText(mDBConnector.select(id, tab_name, "w"));
                W_PAN.setText(mDBConnector.select(id, tab_name, "w_pan"));
                W_VST.setText(mDBConnector.select(id, tab_name, "w_vst"));
                // A null note column becomes an empty string, as Text and the note button work
                // with a non-null note.
                note = mDBConnector.select(id, tab_name, "note") == null
                        ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Result();
                save = true;
                // Opened from the journal with a row id: the text is cached and the activity
                // closes without staying on screen.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // When the activity was opened only to pick a saved calculation, backing out of the list
        // closes it too.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    /**
     * saveAsNew 1 always inserts a new row. Otherwise a row is inserted when id is -1 and updated in
     * place when it is not. The new id is kept so that later saves update the same row.
     */
    @Override
    public void onDialogResult(String filename, int requestCode, int saveAsNew) {
        this.filename = filename;
        setTitle(filename);
        if (requestCode == SAVE) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("l", L.getText().toString());
            cv.put("w", W.getText().toString());
            cv.put("w_pan", W_PAN.getText().toString());
            cv.put("w_vst", W_VST.getText().toString());
            cv.put("note", note);
            // The object link is stored only when one was passed in.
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
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when the preference disables estimates.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog is built for every item but shown only for saving.
        final DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
        dialogNameFrag.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            // s is zeroed by hand because Result returns early on empty fields without touching s,
            // which would otherwise still allow save, share and estimate.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                L.setText("");
                W.setText("");
                W_PAN.setText("");
                W_VST.setText("");
                Note.setText("");
                note = "";
                s = 0;
                Result();
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.save_activity:
                // A calculation without a row opens the name dialog empty; a stored one passes its
                // name and 1.
                if (s != 0) {
                    if (id == -1)
                        dialogNameFrag.setArg("", SAVE);
                    else dialogNameFrag.setArg(filename, SAVE, 1);
                    dialogNameFrag.show();
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            // A picked row comes back through onActivityResult as LOAD_ACTIVITY.
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name),
                        LOAD_ACTIVITY);
                break;
            case R.id.share:
                if (s != 0) {
                    DialogExpCalc dialogExp = new DialogExpCalc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putString("path", Path);
                    args.putString("filename", filename);
                    args.putString("txt", Text());
                    dialogExp.setArguments(args);
                    dialogExp.show(getSupportFragmentManager(),
                            getClass().getSimpleName());
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.est:
                if (s != 0) {
                    // The text goes into the "journal" cache entry before ListName opens.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
                break;
            case R.id.help:
                Intent i = new Intent(this, Help.class);
                i.putExtra("text", getString(R.string.ceiling_help));
                startActivity(i);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when a result exists that has not been saved since the last
        // edit; otherwise closes at once.
        if (s != 0 & !save) new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Inputs are stored as text and put back in onRestoreInstanceState.
        outState.putString("L", L.getText().toString());
        outState.putString("W", W.getText().toString());
        outState.putString("W_PAN", W_PAN.getText().toString());
        outState.putString("W_VST", W_VST.getText().toString());
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each setText fires afterTextChanged, which clears save, so save is read back only after
        // the fields; Result then redraws with the restored values.
        L.setText(savedInstanceState.getString("L"));
        W.setText(savedInstanceState.getString("W"));
        W_PAN.setText(savedInstanceState.getString("W_PAN"));
        W_VST.setText(savedInstanceState.getString("W_VST"));
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void afterTextChanged(Editable edt) {
        // Any change in the four fields marks the calculation unsaved and recomputes it at once.
        save = false;
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
