/*
 * An Android screen that estimates cement, sand, gravel and water for a volume of concrete. The
 * volume is the sum of the shared static list CementList.arr_cem, which is filled from intent
 * extras, from a saved row or by the CementList screen. Correction indexes come back from
 * CementDop and are turned into coefficients through five-entry tables. Result recomputes every
 * quantity whenever an input changes, on resume and after restore. Saving writes the grade, cement
 * type, volume list as JSON and a comma-joined correction string to the "concrete" table through
 * DBSave, and loading reverses that. The save flag records whether the screen matches stored data,
 * and onBackPressed uses it to decide on the exit dialog.
 */
package ru.obvador.foreman.calc.cement;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypV;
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
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Implements OnDialogClickListener so that the name chosen in DialogNameFrag2 comes back through
 * onDialogResult.
 */
public class Concrete extends BaseActivity implements OnDialogClickListener {

    /**
     * Request codes shared by startActivityIfNeeded and the name dialog; onActivityResult and
     * onDialogResult branch on them, so they must stay distinct.
     */
    private static final int CONCRETE = 1;
    private static final int SAVE = 2;
    private static final int LOAD_ACTIVITY = 3;
    private static final int NOTE = 4;
    /**
     * Sum of the volumes in CementList.arr_cem. It is static, so it lives beyond this instance,
     * and a value of zero means there is no input: Result clears its output and share, save and
     * estimate refuse to act.
     */
    static float V;
    String filename, note, Path;
    AlertDialog alert;
    RadioGroup radioGroup;
    Button addV, corr, mark, Note;
    /**
     * True while the inputs match the stored row; every input change clears it, and onBackPressed
     * shows DialogExit only when it is false and V is non-zero.
     */
    boolean save;
    Context ctx;
    DBSave mDBConnector;
    /**
     * betM holds a value taken from mark_int, not a list position; cemM is 400 or 500, set by the
     * radio group.
     */
    int betM, cemM;
    /**
     * Derived from the spinner indexes through the tables in onActivityResult; they change the
     * water term in Result.
     */
    int podSmes, shebD, pesD;
    double cemOld;// коэффициент расхода цемента по SpinOldCem
    /**
     * Each Spin* field is a position from 0 to 4 into the coefficient and label tables; the
     * humidity values are subtracted directly from water.
     */
    int SpinOldCem, SpinFluidity, SpinDGravel, humidity_gravel, SpinDSand, humidity_sand;
    /**
     * Subtracted from V before any quantity is scaled, so the materials cover only the net volume.
     */
    float armatureV;
    float cemK, water, cemV, cem, pesV, pes, shebV,sheb;
    /**
     * Mass ratios of sand and gravel to cement, assigned as a side effect while Result formats its
     * text.
     */
    double pr_sand, pr_gravel;
    TextView result;
    /**
     * id is -1 until the calculation is saved or loaded; object_id is 0 when the screen was not
     * opened for an object, and then no object column is written.
     */
    long object_id, id;
    String tab_name;
    /**
     * Labels that must line up by position with mark_int, because the grade list, the intent
     * "mark" index and the load switch all index both arrays alike.
     */
    String[] text_mark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cement);

        // Used as the DBSave table name and passed to ListSave, so saving and loading go to the
        // same table.
        tab_name = "concrete";
        ctx = this;
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.concrete.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        result = (TextView) findViewById(R.id.Cem);
        addV = (Button) findViewById(R.id.addV);
        corr = (Button) findViewById(R.id.dop);
        mark = (Button) findViewById(R.id.mark);
        Note = (Button) findViewById(R.id.text_note);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Choosing a cement type marks the data unsaved and recomputes at once.
        radioGroup.setOnCheckedChangeListener((arg0, arg1) -> {
            switch (arg1) {
                case R.id.m400:
                    cemM = 400;
                    break;
                case R.id.m500:
                    cemM = 500;
                    break;
            }
            save = false;
            Result();
        });


        //Выбор марки
        View v = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(v);
        alert = adb.create();
        ListView lv = (ListView) v.findViewById(R.id.listView);

        // The value at each position is the betM for the label at the same position in text_mark.
        int[] mark_int = {98, 131, 164, 196, 262, 290, 328, 360};
        text_mark = getResources().getStringArray(R.array.spin_mark_concrete);


        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, text_mark);
        lv.setAdapter(mArrayAdapter);
        // arg2 is the clicked position, which picks both the value and its label.
        lv.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            int pos = arg2;
            betM = mark_int[pos];
            mark.setText(text_mark[pos]);
            save = false;
            Result();
            alert.dismiss();
        });

        // Fresh start only. After a restore, onRestoreInstanceState supplies these fields instead.
        // The defaults agree with the tables: SpinFluidity 1 gives podSmes 7, SpinDGravel 4 gives
        // shebD 0, SpinDSand 3 gives pesD 0 and SpinOldCem 0 gives cemOld 1, and betM 164 is
        // mark_int[2], which matches text_mark[2].
        if (savedInstanceState == null) {
            id = -1;
            filename = note = "";
            // The list is static, so volumes from a previous calculation would otherwise carry
            // over into this one.
            CementList.arr_cem.clear();
            V = 0;

            betM = 164;
            cemM = 400;
            SpinOldCem = 0;
            SpinFluidity = 1;
            SpinDGravel = 4;
            humidity_gravel = 5;
            SpinDSand = 3;
            humidity_sand = 5;
            podSmes = 7;
            pesD = 0;
            shebD = 0;
            cemOld = 1;
            mark.setText(text_mark[2]);
        }

        // Seeds the volume from the dimensions of a foundation tape. For example, l=10, w=0.4 and
        // h=0.8 add one row of 3.2. An inner tape is added only when l1 is non-zero, and it reuses
        // h.
        if (savedInstanceState == null && getIntent().hasExtra("l")) {
            float l = getIntent().getFloatExtra("l", 0);
            float l1 = getIntent().getFloatExtra("l1", 0);
            float w = getIntent().getFloatExtra("w", 0);
            float w1 = getIntent().getFloatExtra("w1", 0);
            float h = getIntent().getFloatExtra("h", 0);
            int markIndex = getIntent().getIntExtra("mark", 0);
            betM = mark_int[markIndex];
            mark.setText(text_mark[markIndex]);
            TypV a = new TypV("+", getString(R.string.external_tape), l, w, h, l * w * h, 1);
            CementList.arr_cem.add(a);
            if (l1 != 0) {
                a = new TypV("+", getString(R.string.internal_tape), l1, w1, h, l1 * w1 * h, 1);
                CementList.arr_cem.add(a);
            }
            V = Converter.TotalV(CementList.arr_cem);
        }
        // Reuses the load branch by passing this intent, which carries "ID", as if ListSave had
        // returned it.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // Opens the saved list straight away. If the user cancels while "menu" is still present,
        // onActivityResult finishes the screen; a successful load removes the extra.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Shows the grade list built in onCreate; its item listener sets betM and closes it.
     */
    public void Dialog(View v) {
        alert.show();
    }

    /**
     * save is cleared before the list opens because that screen can change the volumes.
     */
    public void V(View v) {
        save = false;
        startActivity(new Intent(this, CementList.class));
    }

    /**
     * Sends the current indexes so CementDop can show them; its answer comes back under request
     * code CONCRETE.
     */
    public void Dop(View v) {
        Intent intent = new Intent(this, CementDop.class);
        intent.putExtra("var", 1);
        intent.putExtra("humidity_sand", humidity_sand);
        intent.putExtra("humidity_gravel", humidity_gravel);
        intent.putExtra("SpinOldCem", SpinOldCem);
        intent.putExtra("SpinFluidity", SpinFluidity);
        intent.putExtra("SpinDGravel", SpinDGravel);
        intent.putExtra("SpinDSand", SpinDSand);
        intent.putExtra("armatureV", armatureV);
        startActivityIfNeeded(intent, CONCRETE);
    }

    /**
     * Only the note button is handled; PlastersNotes returns the edited note under NOTE.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no filename, the activity's current title is kept.
        setTitle(filename.isEmpty() ? getTitle() : filename);
        Result();
    }

    /**
     * Recomputes from the fields alone, so it can be called any number of times. cem is rebuilt
     * from water and cemK on each call before it is scaled. With the defaults (betM 164, cemM 400,
     * podSmes 7, both humidities 5, shebD and pesD 0), one unit of volume gives cemK 1.295, water
     * 198.9, cem 257.7, gravel 1381 and sand 828.
     */
    void Result() {
        if (V == 0) {
            addV.setText(R.string.volume);
            corr.setText(R.string.correction);
            result.setText("");
        } else {
            // With the defaults this is 164 / (400 × 0.55) + 0.55 = 1.295; a higher grade or a
            // weaker cement raises the cement per unit of water.
            cemK = (float) (betM / (cemM * 0.55) + 0.55);
            // (7 + 12.5) × 300 / (7 + 21) = 208.9, minus 5 and 5 for humidity, gives 198.9.
            water = (float) ((podSmes + 12.5) * 300.0 / (podSmes + 21)
                    - humidity_sand - humidity_gravel + shebD + pesD);
            cem = water * cemK;

            // With the example values, 257.7 / 3.12 + 198.9 = 281.5. If w_c falls below 170,
            // Math.sqrt returns NaN, and gravel and sand become NaN as well.
            double w_c = cem / 3.12 + water;
            // With w_c 281.5: sqrt(111.5) is 10.56, and 1000 / ((0.380 + 1) × 0.41 / 1.6 + 0.3704)
            // gives 1381.
            float gravel = (float) (1000.0 / ((Math.sqrt(w_c - 170) * 0.036 + 1) * 0.41 / 1.6
                    + 0.37037037037037035));

            // объём за вычетом арматуры
            float netV = V - armatureV;

            // Расчёт цемента
            cem = (float) (cem * cemOld * netV);
            // Each weight is divided by its own constant to give the matching V figure, so the
            // volume ratios below differ from the mass ratios.
            cemV = cem / 1300;
            // Расчёт песка
            pes = (float) ((1000 - (w_c + gravel / 2.7)) * 4.0) * netV;
            pesV = pes / 1500;
            // Расчёт щебня

            gravel *= netV;
            sheb = gravel;
            shebV = gravel / 1480;

            // Расчёт воды
            water *= netV;

            // The mass ratios come from the weights (828 / 257.7 = 3.21 in the example). The last
            // two figures are volume ratios per 10 parts of cement, rounded: 28 and 47 in the
            // example.
            result.setText(ViewUtils.fromHtml(String.format(ConcreteText.txt2,
                    NF.num(cem),
                    NF.num(cemV),
                    NF.num(pes),
                    NF.num(pesV),
                    NF.num(sheb),
                    NF.num(shebV),
                    NF.num(water),
                    NF.num(water / 1000),
                    NF.num(cem + pes + sheb + water),
                    NF.num(pr_sand = (pes / cem)),
                    NF.num(pr_gravel = (gravel / cem)),
                    NF.num(Math.round((pesV / cemV) * 10)),
                    NF.num(Math.round((shebV / cemV) * 10)))));
            // Logs the same ratios that are shown, per 1 part and per 10 parts of cement.
            Logger.L("1 : " + NF.num(pr_sand)
                    + " : " + NF.num(pr_gravel));
            Logger.L("10 : " + NF.num(Math.round((pesV / cemV) * 10))
                    + " : " + NF.num(Math.round((shebV / cemV) * 10)));


            // The button shows the gross V, not the volume net of armatureV.
            addV.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume),
                    NF.num(V),
                    getString(R.string.unit_html_m3))));
            // Label tables indexed by the same positions as the coefficient tables, so an index
            // outside 0 to 4 throws here as it does there.
            String[] corrArrayE = {"0 < 1", "1 < 3", "3 < 6", "6 < 12", "12 < 24"};
            String correctionE = corrArrayE[SpinOldCem];
            String[] corrArrayA = {"П-1", "П-2", "П-3", "П-4", "П-5"};
            String correctionA = corrArrayA[SpinFluidity];
            String[] corrArrayB = {"5 – 10", "5 – 15", "5 – 20", "5 – 30", "5 – 40"};
            String correctionB = corrArrayB[SpinDGravel];
            String[] corrArrayC = {"0,7 - 1", "1 - 1,5", "1,5 - 2", "2 - 2,5", "2,5 - 3"};
            String correctionC = corrArrayC[SpinDSand];
            corr.setText(ViewUtils.fromHtml(String.format(ConcreteText.txt1,
                    correctionE, correctionA, correctionB,
                    humidity_gravel + " %", correctionC,
                    humidity_sand + " %", NF.num(armatureV))));
        }
    }

    /**
     * Builds the plain-text report for sharing and for the journal. It holds the filename heading,
     * one line per entry of arrayText, the cement type and grade, then the rendered result text.
     * Because it reads result.getText(), Result must already have run.
     */
    public String Text(ArrayList<String> arrayText) {

        String txt_vol = "";
        String mark_con = cemM == 400 ? getString(R.string.text_mark_400) : getString(R.string.text_mark_500);
        // A non-empty note is set apart by a blank line.
        String note_txt = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);

        StringBuilder sb = new StringBuilder();
        sb.append(filename.equals("") ? "" : filename + "\n\n");
        for (int i = 0; i < arrayText.size(); i++) {
            txt_vol = arrayText.get(i) + "\n";
            sb.append(txt_vol);
        }
        String result_txt = mark_con + "\n" +
                getString(R.string.mark_concrete) + ": " + mark.getText() + "\n\n";

        sb.append(result_txt);
        sb.append(result.getText());
        sb.append(note_txt);
        return sb.toString();
    }

    /**
     * A two-item list, the screen path and the full report, stored in MyCache for the journal and
     * the estimate screens.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> arrayText = new ArrayList<>();
        arrayText.add(Path);
        arrayText.add(Text(ConcreteText.TextS()));
        return arrayText;
    }

    /**
     * Handles results from the note editor, CementDop and the saved list. A cancelled result only
     * matters when the screen was opened with "menu".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            if (requestCode == CONCRETE) {
                SpinOldCem = data.getIntExtra("SpinOldCem", 0);
                SpinFluidity = data.getIntExtra("SpinFluidity", 0);
                SpinDGravel = data.getIntExtra("SpinDGravel", 0);
                humidity_gravel = data.getIntExtra("humidity_gravel", 0);
                SpinDSand = data.getIntExtra("SpinDSand", 0);
                humidity_sand = data.getIntExtra("humidity_sand", 0);
                armatureV = data.getFloatExtra("armatureV", 0);

                // The coefficient tables are indexed by the values CementDop returns, and each
                // must have five entries to match the label tables in Result. The derived fields
                // are then saved with onSaveInstanceState; the database row keeps only the
                // indexes, and loading derives the fields from them again.
                double[] cemArray = {1.000, 1.100, 1.200, 1.400, 1.600};
                cemOld = cemArray[SpinOldCem];

                int[] podSmesArray = {3, 7, 12, 17, 24};
                podSmes = podSmesArray[SpinFluidity];

                int[] shebArray = {30, 24, 16, 7, 0};
                shebD = shebArray[SpinDGravel];

                int[] pesArray = {12, 7, 4, 0, -2};
                pesD = pesArray[SpinDSand];
                save = false;

                Result();
            }
            // Loads a saved row by id. The type, grade, volumes and correction indexes are read,
            // the coefficients are derived again from the indexes, and the note is restored.
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" stops a later cancel in another child screen from closing this
                // one.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                String type = mDBConnector.select(id, tab_name, "type");
                // Checking a radio button can fire the listener, which clears save and calls
                // Result, so save is set to true only after every field is restored.
                radioGroup.check(type.equals("400") ? R.id.m400 : R.id.m500);
                betM = Integer.parseInt(mDBConnector.select(id, tab_name, "mark"));
                // Maps the stored betM back to its label. The values 100, 150, 200, 250 and 300
                // are accepted next to the mark_int values; a value not listed keeps the current
                // label while betM still takes the stored number.
                switch (betM) {
                    case 98:
                    case 100:
                        mark.setText(text_mark[0]);
                        break;
                    case 131:
                    case 150:
                        mark.setText(text_mark[1]);
                        break;
                    case 164:
                        mark.setText(text_mark[2]);
                        break;
                    case 196:
                    case 200:
                        mark.setText(text_mark[3]);
                        break;
                    case 250:
                    case 262:
                        mark.setText(text_mark[4]);
                        break;
                    case 290:
                    case 300:
                        mark.setText(text_mark[5]);
                        break;
                    case 328:
                        mark.setText(text_mark[6]);
                        break;
                    case 360:
                        mark.setText(text_mark[7]);
                        break;
                }
                CementList.arr_cem.clear();
                // The stored JSON volume list replaces the static list, and V is summed from it
                // again.
                CementList.arr_cem.addAll(Converter.arrayV(mDBConnector.select(id, tab_name, "arr_volume")));
                V = Converter.TotalV(CementList.arr_cem);
                String correction = mDBConnector.select(id, tab_name, "correction");
                // The order of the parts must match the join in onDialogResult; fewer than seven
                // parts, or a non-numeric part, throws.
                String[] array = correction.split(",");
                SpinOldCem = Integer.parseInt(array[0]);
                SpinFluidity = Integer.parseInt(array[1]);
                SpinDGravel = Integer.parseInt(array[2]);
                humidity_gravel = Integer.parseInt(array[3]);
                SpinDSand = Integer.parseInt(array[4]);
                humidity_sand = Integer.parseInt(array[5]);
                armatureV = Float.parseFloat(array[6]);
                cemOld = new double[]{1.000, 1.100, 1.200, 1.400, 1.600}[SpinOldCem];
                podSmes = new int[]{3, 7, 12, 17, 24}[SpinFluidity];
                shebD = new int[]{30, 24, 16, 7, 0}[SpinDGravel];
                pesD = new int[]{12, 7, 4, 0, -2}[SpinDSand];
                // A null note column becomes an empty string, so note.isEmpty() in Text stays safe
                // to call.
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                save = true;

                Result();
                // With "journal" the screen only exports: it writes the report into the cache and
                // closes without being shown for editing.
                if (getIntent().hasExtra("journal")) {
                    MyCache myCache = new MyCache();
                    myCache.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // When the screen was opened with "menu" and the saved list was cancelled, it closes
        // instead of showing an empty calculation.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        filename = name;
        setTitle(filename);

        if (requestCode == SAVE) {
            // Order: SpinOldCem, SpinFluidity, SpinDGravel, humidity_gravel, SpinDSand,
            // humidity_sand, armatureV. The load branch parses the parts by these positions. Only
            // indexes are stored; the coefficients are derived again when a row is loaded.
            String correction = SpinOldCem + ","
                    + SpinFluidity + ","
                    + SpinDGravel + ","
                    + humidity_gravel + ","
                    + SpinDSand + ","
                    + humidity_sand + ","
                    + armatureV;
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("type", String.valueOf(cemM));
            cv.put("mark", String.valueOf(betM));
            // Gson serialises the whole static volume list, and Converter.arrayV reads it back
            // when the row is loaded.
            cv.put("arr_volume", new Gson().toJson(CementList.arr_cem));
            cv.put("correction", correction);
            cv.put("note", note);

            // The object link is written only when the screen was opened for an object.
            if (object_id != 0) cv.put("object", object_id);
            // saveAsNew 1 always inserts a new row. Otherwise an existing id is updated, and only
            // id −1 causes an insert.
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
            // A successful insert or update makes the screen match storage, so leaving no longer
            // asks for confirmation.
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when the preference disables estimates.
        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.est).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built for every item, though only save_activity shows it; onDialogResult gets its
        // answer.
        DialogNameFrag2 name_dg = new DialogNameFrag2(this);
        name_dg.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.reset:
                // Reset returns to an unsaved, empty state: the id goes back to -1, the cache and
                // the static list are cleared, and V is set to 0, so Result blanks the output.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                new MyCache().clear();
                CementList.arr_cem.clear();
                Note.setText("");
                note = "";
                V = 0;

                Result();
                break;
            case R.id.share:
                if (V != 0) {
                    DialogExpCalc exp_dg = new DialogExpCalc();
                    Bundle bundle = new Bundle();
                    bundle.putLong("object_id", object_id);
                    bundle.putString("path", Path);
                    bundle.putString("filename", filename);
                    bundle.putString("txt", Text(ConcreteText.TextS()));
                    exp_dg.setArguments(bundle);
                    exp_dg.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.save_activity:
                if (V != 0) {
                    // A new calculation asks for a name from scratch; an existing one passes its
                    // filename and the extra argument 1.
                    if (id == -1) {
                        name_dg.setArg("", SAVE);
                    } else {
                        name_dg.setArg(filename, SAVE, 1);
                    }
                    name_dg.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.est:
                if (V != 0) {
                    MyCache myCache = new MyCache();
                    // Stores the report in the cache under "journal" before ListName opens.
                    myCache.setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.cement_help));
                intent.putExtra("scr", R.drawable.concrete);
                startActivity(intent);
                break;
        }
        // Returns false for every item.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Both operands are booleans, so & gives the same result as &&. The dialog appears only
        // when there is data that has not been saved.
        if (V != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else {
            // Leaving without unsaved data clears the shared cache.
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave opened in onCreate.
        mDBConnector.close();
    }

    /**
     * Stores the indexes and the derived coefficients, so no table lookup is needed on restore. V
     * and the volume list are not put in the bundle; restore recomputes V from the list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("betM", betM);
        outState.putInt("cemM", cemM);
        outState.putInt("podSmes", podSmes);
        outState.putInt("shebD", shebD);
        outState.putInt("pesD", pesD);
        outState.putDouble("cemOld", cemOld);
        outState.putString("mark", mark.getText().toString());
        outState.putInt("SpinOldCem", SpinOldCem);
        outState.putInt("SpinFluidity", SpinFluidity);
        outState.putInt("SpinDGravel", SpinDGravel);
        outState.putInt("humidity_gravel", humidity_gravel);
        outState.putInt("SpinDSand", SpinDSand);
        outState.putInt("humidity_sand", humidity_sand);
        outState.putFloat("armatureV", armatureV);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        betM = savedInstanceState.getInt("betM");
        cemM = savedInstanceState.getInt("cemM");
        podSmes = savedInstanceState.getInt("podSmes");
        shebD = savedInstanceState.getInt("shebD");
        pesD = savedInstanceState.getInt("pesD");
        cemOld = savedInstanceState.getDouble("cemOld");
        mark.setText(savedInstanceState.getString("mark"));
        // The current field values act as defaults when a key is missing from the bundle.
        SpinOldCem = savedInstanceState.getInt("SpinOldCem", SpinOldCem);
        SpinFluidity = savedInstanceState.getInt("SpinFluidity", SpinFluidity);
        SpinDGravel = savedInstanceState.getInt("SpinDGravel", SpinDGravel);
        humidity_gravel = savedInstanceState.getInt("humidity_gravel", humidity_gravel);
        SpinDSand = savedInstanceState.getInt("SpinDSand", SpinDSand);
        humidity_sand = savedInstanceState.getInt("humidity_sand", humidity_sand);
        armatureV = savedInstanceState.getFloat("armatureV", armatureV);
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // The static list is refilled from the cache entry "arr_cem" only when it is empty, as it
        // is when static state has been lost. V is then recomputed from whatever list remains.
        if (CementList.arr_cem.size() == 0) {
            MyCache myCache = new MyCache();
            CementList.arr_cem.addAll(Converter.arrayV(myCache.getString("arr_cem")));
        }
        V = Converter.TotalV(CementList.arr_cem);
        Result();
    }

}
