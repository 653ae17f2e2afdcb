/*
 * Works out how much plaster a set of surfaces needs: the total area S times the discharge typed
 * into Dis, divided by 1000, shown in kilograms. Area rows live in the static
 * PlastersListWall.arr_plasters. That activity edits them, recomputes S and sets edited, and
 * onResume then marks the calculation unsaved and calls Result. Saving goes through
 * DialogNameFrag2, whose callback onDialogResult inserts or updates a row in the "plasters" table
 * of DBSave. Loading comes back from ListSave through onActivityResult with LOAD_ACTIVITY. The
 * save flag records whether the screen matches a stored record, and onBackPressed uses it to
 * decide whether to ask before leaving.
 */
package ru.obvador.foreman.calc.plasters;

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

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Plasters extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes for started activities; onActivityResult matches LOAD_ACTIVITY and NOTE.
     */
    private static final int SAVE = 0, LOAD_ACTIVITY = 1, NOTE = 2;

    /**
     * Total area in m², shared across activities: PlastersListWall writes it after every change
     * and PlastersText reads it when building share text.
     */
    static float S;
    float kol_plas, dis;
    /**
     * An empty filename means no stored record name; onResume then shows Path as the title
     * instead.
     */
    String Path, note, currency, filename;
    /**
     * id -1 marks a calculation with no stored record. object_id 0 means no object link, and then
     * the "object" column is not written.
     */
    long id, object_id;
    EditText Dis;
    TextView result;
    Button Note, addS;
    DBSave mDBConnector;
    /**
     * True right after a load or save; cleared by any Dis change, by list edits (through edited)
     * and by reset.
     */
    boolean save;
    // Set by PlastersListWall when it adds, edits or deletes a row; onResume then counts the
    // calculation as unsaved.
    static boolean edited;
    Context ctx;
    public String tab_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plasters);

        ctx = this;
        tab_name = "plasters";

        mDBConnector = new DBSave(this);

        currency = PrefsUtil.currency();

        Path = getString(Names_num.plasters.getName());

        object_id = getIntent().getLongExtra("object_id", 0);

        Dis = findViewById(R.id.dis);

        result = findViewById(R.id.res);

        addS = findViewById(R.id.addSWall);

        Note = findViewById(R.id.text_note);

        Dis.setFilters(Ft.mm(5));

        Dis.addTextChangedListener(this);

        // Only on a fresh start. The static list, S and edited outlive this activity, so they must
        // be cleared or a previous calculation would reappear. On recreation,
        // onRestoreInstanceState restores state instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            PlastersListWall.arr_plasters.clear();
            edited = false;
            S = 0;
        }

        // Opened with an "ID" extra: the launching intent is fed to the normal load path as if
        // ListSave had returned it.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // With menu == 1 the saved list opens at once; the "menu" extra stays until a load
        // succeeds, so a cancel closes this screen too.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save  = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(filename.isEmpty() ? Path : filename);
        // Picks up edits made in PlastersListWall; the flag is reset so the same edit is not
        // counted again.
        if (edited) save = false;
        edited = false;

        Result();
    }

    public void S(View v) {
        startActivity(new Intent(this, PlastersListWall.class));
    }

    public void onClick(View v) {
        startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
    }

    public void Result () {

        if (S != 0) {
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S),
                    getString(R.string.unit_html_m2))));
        } else addS.setText(getString(R.string.square));

        // Needs both an area and a discharge. For example, S = 20 m² with Dis 1500 gives 20 ×
        // (1500 / 1000) = 30 kg.
        if (S != 0 && Dis.length()!=0) {

            dis = Ftr.getF(Dis);

            kol_plas = S * (dis / 1000);

            result.setText(String.format("%s: %s %s", getString(R.string.plasters_text),
                    NF.num(kol_plas), getString(R.string.unit_kg)));
        } else {
            result.setText("");
        }
    }

    /**
     * Builds the share text: an optional filename header and blank line, the given summary lines,
     * the discharge per 1 m² in grams, the plaster amount, and the note last. kol_plas is whatever
     * Result last computed.
     */
    public String TextShare (ArrayList<String> list) {
        StringBuilder txt = new StringBuilder()
                .append(filename.equals("") ? "" : filename + "\n\n");

        for (int i = 0; i < list.size(); i++) {
            txt.append(list.get(i)).append("\n");
        }

        txt.append(String.format("%s 1 %s: %s %s", getString(R.string.dis_txt), getString(R.string.unit_2_m),
                Dis.getText().toString(), getString(R.string.unit_gr))).append("\n")
                .append(String.format("%s: %s %s", getString(R.string.plasters_text),
                        NF.num(kol_plas), getString(R.string.unit_kg))).append("\n");

        String str = "";
        if (!note.isEmpty()) {
            str = "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        }

        // Replace м2 with кв.м. (the comment is appended unchanged)
        txt = new StringBuilder(txt.toString()
                .replace("\u043c2", "\u043a\u0432.\u043c."));

        return txt.toString() + str;
    }

    /**
     * Two entries for MyCache's "journal": the calculator title and the full share text.
     */
    public ArrayList<String> TextJ () {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(TextShare(PlastersText.TextS()));
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            if (requestCode == NOTE) {
                note = intent.getStringExtra("note");
                Note.setText(note);
            }

            if (requestCode == LOAD_ACTIVITY) {

                // Dropping "menu" keeps a later cancelled journal pick from closing this activity.
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);

                filename = mDBConnector.select(id, tab_name, "name");

                setTitle(filename);

                PlastersListWall.arr_plasters.clear();

                // The list is replaced by the stored rows, and S is recomputed from them so the
                // total matches the rows.
                PlastersListWall.arr_plasters.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));

                S = Converter.TotalS(PlastersListWall.arr_plasters);

                // Setting Dis fires afterTextChanged, which clears save; that is why save is set
                // to true only after this.
                Dis.setText(mDBConnector.select(id, tab_name, "discharge"));

                // A null note becomes empty so the isEmpty checks in TextShare work.
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");

                Note.setText(note);

                Result();
                save = true;

                // A "journal" launch only loads to produce text for MyCache, then closes without
                // showing the calculation.
                if (getIntent().hasExtra("journal")) {
                    MyCache mc = new MyCache();
                    mc.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) {
                finish();
            }
        }

    }

    @Override
    public void onDialogResult(String nam, int requestCode, int saveAsNew) {

        // The name is applied even when requestCode is not 0 and nothing is written.
        filename = nam;

        setTitle(filename);

        if (requestCode == 0) {
            ContentValues values = new ContentValues();

            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("arr_square", new Gson().toJson(PlastersListWall.arr_plasters));
            values.put("discharge", Dis.getText().toString());
            values.put("note", note);

            if (object_id != 0) {
                values.put("object", object_id);
            }

            // saveAsNew 1 forces a new record even when one is loaded; otherwise id -1 means insert and
            // any other id means update in place.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            }
            else if (id == -1) {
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

        getMenuInflater().inflate(R.menu.save_menu, menu);

        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.est).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The dialog is built for every menu item but shown only for save_activity.
        DialogNameFrag2 mNameFrag2 = new DialogNameFrag2(this);

        mNameFrag2.setOnDialogClickListener(this);

        switch (item.getItemId()) {

            case R.id.save_activity:

                // Saving, estimating and sharing all need a nonzero area and a false Ftr.et(Dis);
                // otherwise an error toast is shown.
                if (S != 0 && !Ftr.et(Dis)) {
                    // A new calculation asks for a name from empty; a loaded one pre-fills its
                    // current name.
                    if (id == -1)
                        mNameFrag2.setArg("", 0);
                    else
                        mNameFrag2.setArg(filename, 0, 1);
                    mNameFrag2.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);

                break;

            case R.id.est:
                if (S != 0 && !Ftr.et(Dis)) {
                    MyCache mc = new MyCache();
                    mc.setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.share:
                if (S != 0 && !Ftr.et(Dis)) {
                    DialogExpCalc exp = new DialogExpCalc();
                    Bundle arg = new Bundle();

                    arg.putLong("object_id", object_id);
                    arg.putString("path", Path);
                    arg.putString("filename", filename);
                    arg.putString("txt", TextShare(PlastersText.TextS()));
                    exp.setArguments(arg);
                    exp.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.calc:
                new CalcVar(this);
                break;

            // Reset also clears MyCache, so a cached row list cannot be reloaded into the blank
            // calculation on restore.
            case R.id.reset:
                id = -1;
                filename = "";

                save = false;

                note = "";

                Note.setText(note);

                setTitle(Path);

                Dis.setText("");

                S = 0;

                MyCache mc = new MyCache();
                mc.clear();

                PlastersListWall.arr_plasters.clear();

                Result();

                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // Confirms before leaving only when there is an area that is not saved; otherwise the
        // cache is cleared and the activity closes.
        if (S != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");

        } else {
            MyCache mc = new MyCache();
            mc.clear();
            this.finish();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change to the discharge makes the calculation differ from what was stored.
        save = false;
        Result();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // S and the row list are not put in the bundle; onRestoreInstanceState rebuilds them from
        // the static list or MyCache.
        outState.putString("Dis", Dis.getText().toString());
        outState.putString("note", note);
        outState.putString("currency", currency);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Dis.setText(savedInstanceState.getString("Dis"));

        note = savedInstanceState.getString("note");

        currency = savedInstanceState.getString("currency");

        note = savedInstanceState.getString("note");

        Note.setText(note);

        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");



        // If the static list is empty after recreation, it is rebuilt from the JSON that
        // PlastersListWall.onDestroy put in MyCache, and S is recomputed to match.
        if (PlastersListWall.arr_plasters.size() == 0) {
            MyCache mc = new MyCache();
            PlastersListWall.arr_plasters.addAll(Converter.arrayS(mc.getString("arr_plasters")));
            S = Converter.TotalS(PlastersListWall.arr_plasters);
        }
        Result();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
