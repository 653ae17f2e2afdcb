/*
 * Computes cement, sand and water amounts for a mortar of a chosen grade from the total volume V,
 * which is the sum of the shared CementList.arr_cem list. Every input change updates fields and
 * then calls Result, which recomputes and redraws the labels: the grade list, the cement-grade
 * radio, corrections returned by CementDop, and a loaded record. Records live in the "solution"
 * table through DBSave. onDialogResult writes the grade, cement type, volume list as JSON and a
 * comma-joined correction string, and the LOAD_ACTIVITY branch of onActivityResult reads them back
 * in the same form. The save flag decides whether back asks before leaving.
 */
package ru.obvador.foreman.calc.cement;

import android.annotation.SuppressLint;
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
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Solution extends BaseActivity implements OnDialogClickListener {
    /**
     * These are the indexes of the cement-age and sand-size choices, from 0 to 4. They select the
     * correction factors and the label ranges in Result, so a value outside that range throws
     * there.
     */
    private int SpinOldCem, SpinDSand;
    Button corr, mark, addV, Note;
    /**
     * V is static, so it is shared by the class and outlives one instance. Zero means there is no
     * input, and Result, save, share and estimate all stop on it.
     */
    static float V;
    RadioGroup rg;
    TextView result, textView;
    /**
     * These hold the last computed amounts. cem, pes and water are for the whole volume, and cemV
     * and pesV are those masses divided by fixed densities.
     */
    float cemV, cem, pes, pesV, water;
    /**
     * save is true when the shown state matches a stored record. Each input change sets it false,
     * and a save or load sets it true.
     */
    boolean save;
    /**
     * cemK and waterK are the cement and water rates per unit of volume. M is the mortar grade,
     * cemM the cement grade (400 or 500), and pesD a water adjustment picked by the sand-size
     * index.
     */
    int cemK, waterK, pesD, M, cemM, humidity_sand;
    /**
     * id is the loaded record's row, or -1 while nothing is stored. object_id is 0 unless the
     * intent links the calculation to an object.
     */
    long object_id, id;
    Context ctx;
    String[] mark_solution;
    DBSave mDBConnector;
    String Path, tab_name, filename, note;
    AlertDialog alert;
    public static final int SOLUTION = 0;
    /**
     * These are request codes for onActivityResult and onDialogResult. SOLUTION marks the result
     * coming back from CementDop.
     */
    private static final int SAVE = 2, LOAD_ACTIVITY = 3, NOTE = 4;
    /**
     * cemOld multiplies the cement rate by cement age. pr_sand is the sand-to-cement mass ratio.
     */
    double cemOld, pr_sand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cement);
        tab_name = "solution";
        ctx = this;
        Path = getString(Names_num.solution.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        mDBConnector = new DBSave(this);
        result = findViewById(R.id.Cem);
        textView = findViewById(R.id.mark_txt);
        addV = findViewById(R.id.addV);
        corr = findViewById(R.id.dop);
        mark = findViewById(R.id.mark);
        textView.setText(getString(R.string.mark_solution));
        Note = findViewById(R.id.text_note);
        rg = findViewById(R.id.radioGroup);
        // Picking a cement grade sets cemM, marks the state unsaved and recomputes. Loading a
        // record also passes through here via rg.check.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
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
        mark_solution = getResources().getStringArray(R.array.spin_mark_solution);
        @SuppressLint("InflateParams") final View outerView = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(outerView);
        alert = builder.create();
        final ListView mList = outerView.findViewById(R.id.listView);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, mark_solution);
        mList.setAdapter(arrayAdapter);
        // Each list position sets both the grade and its matching water rate. The cement rate is
        // picked later in Result from M and cemM.
        mList.setOnItemClickListener((parent, itemClicked, position, id) -> {
            switch (position) {
                case 0:
                    M = 50;
                    waterK = 208;
                    break;
                case 1:
                    M = 75;
                    waterK = 203;
                    break;
                case 2:
                    M = 100;
                    waterK = 198;
                    break;
                case 3:
                    M = 150;
                    waterK = 195;
                    break;
                case 4:
                    M = 200;
                    waterK = 190;
                    break;
                case 5:
                    M = 300;
                    waterK = 188;
                    break;
            }
            mark.setText(mark_solution[position]);
            save = false;
            Result();
            alert.dismiss();
        });

        // Defaults are set only on a fresh start; after recreation, onRestoreInstanceState
        // restores these fields instead. The defaults match grade 150 (list index 3), cement 400,
        // age index 0 (factor 1) and sand index 3 (adjustment 0).
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            // The list is static, so without clearing, a previous session's volumes would carry
            // over.
            CementList.arr_cem.clear();
            V = 0;
            M = 150;
            cemM = 400;
            cemK = 452; // расход цемента
            waterK = 195; // расход воды
            cemOld = 1;
            pesD = 0;

            cem = 0;
            pes = 0;
            water = 0;
            humidity_sand = 5;
            SpinOldCem = 0;
            SpinDSand = 3;

            mark.setText(mark_solution[3]);
        }
        // An intent carrying ID loads that record at once. It does this by feeding its own intent
        // into the LOAD_ACTIVITY branch, which reads the ID extra from it.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // When opened from the menu, the screen goes straight to the saved-records list. A cancel
        // there finishes this activity, as the end of onActivityResult shows.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    public void Dialog(View v) {
        alert.show();
    }

    public void V(View view) {
        save = false;
        startActivity(new Intent(this,CementList.class));//переход на CementList
    }

    /**
     * Sends the current correction indexes and humidity so CementDop starts from them. The choice
     * comes back under request code SOLUTION.
     */
    public void Dop(View v) {
        final Intent s = new Intent(this, CementDop.class);
        s.putExtra("var", 0);
        s.putExtra("SpinOldCem", SpinOldCem);
        s.putExtra("SpinDSand", SpinDSand);
        s.putExtra("humidity_sand", humidity_sand);
        startActivityIfNeeded(s, SOLUTION);
    }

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
        setTitle(filename.isEmpty() ? getTitle() : filename);
        // Recomputes on every return, so changes made on other screens, such as the volume list,
        // show up here.
        Result();
    }

    /**
     * When V is 0, it puts back the default button labels, clears the result and returns.
     * Otherwise the cement rate comes from the grade and the cement type. A grade outside the six
     * cases keeps the previous cemK.
     */
    public void Result() {
        if (V == 0) {
            addV.setText(R.string.volume);
            corr.setText(R.string.correction);
            result.setText("");
            return;
        }
        switch (M) {
            case 50:
                cemK = cemM == 400 ? 228 : 206; // расход цемента
                break;
            case 75:
                cemK = cemM == 400 ? 284 : 251; // расход цемента
                break;
            case 100:
                cemK = cemM == 400 ? 340 : 296; // расход цемента
                break;
            case 150:
                cemK = cemM == 400 ? 452 : 385; // расход цемента
                break;
            case 200:
                cemK = cemM == 400 ? 564 : 475;
                break;
            case 300:
                cemK = cemM == 400 ? 788 : 654;
                break;
        }

        // Example with the defaults and V = 1: grade 150 with cement 400 gives cemK 452, and
        // cemOld 1 keeps cem1 at 452. The water is 195 + 15 - 5 + 0 = 205. Sand is (1000 - (452 /
        // 3.12 + 205)) * 2.2 ≈ 1430.3. That gives cemV ≈ 0.348, pesV ≈ 0.954 and a mass ratio ≈
        // 3.16.
        float cem1 = (float) (cemK * cemOld);

        // Each humidity point of the sand lowers the water by one unit, and pesD moves it by the
        // sand-size index, from +12 down to -2. All amounts scale linearly with V.
        int Water = waterK + 15 - humidity_sand + pesD;
        //Расход цемента
        cem = cem1 * V;
        //Расход воды
        water = Water * V;

        //Расход песка
        pes = (float) ((1000 - (cem1 / 3.12 + Water)) * 2.2) * V;

        //Объем цемента
        cemV = cem / 1300;

        //Объем песка
        pesV = pes / 1500;

        //Соотношение по массе
        pr_sand = pes / cem;

        addV.setText(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s", getString(R.string.volume),
                NF.num(Solution.V), getString(R.string.unit_html_m3))));
        // These label ranges are indexed by the same correction indexes, so both must be 0 to 4.
        String[] arrSpinOldCem = {"0 < 1", "1 < 3", "3 < 6", "6 < 12", "12 < 24"},
                arrDSand = {"0,7 - 1", "1 - 1,5", "1,5 - 2", "2 - 2,5", "2,5 - 3"};

        corr.setText(String.format(SolutionText.txt1, arrSpinOldCem[SpinOldCem],
                arrDSand[SpinDSand], humidity_sand + " %"));
        // The last argument is the sand-to-cement volume ratio times ten, rounded, which is shown
        // after the leading 10. With the defaults it is round(0.954 / 0.348 * 10) = 27.
        result.setText(ViewUtils.fromHtml(String.format(SolutionText.txt2, NF.num(cem), NF.num(cemV),
                NF.num(pes), NF.num(pesV), NF.num(water), NF.num(water / 1000),
                NF.num(cem + pes + water), NF.num(pr_sand), NF.num(Math.round(pesV / cemV * 10)))));
    }

    /**
     * Builds plain text for sharing and the journal: the file name if any, the given lines, the
     * cement grade text, the mortar grade and the result label text. The note comes last, and only
     * when it is not empty. It reads the labels, so Result must have run first.
     */
    public String Text(ArrayList<String> arr) {
        String resultCem = cemM == 400 ? getString(R.string.text_mark_400) : getString(R.string.text_mark_500);

        String comment = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        StringBuilder txt = new StringBuilder(!filename.equals("") ? filename + "\n\n" : "");
        for (int i = 0; i < arr.size(); i++)
            txt.append(arr.get(i)).append("\n");
        txt.append(resultCem).append("\n").append(getString(R.string.mark_solution)).
                append(": ").append(mark.getText()).append("\n\n").append(result.getText()).append(comment);
        return txt.toString();
    }

    /**
     * Returns two entries: the screen's title and its full text. They are cached in MyCache for
     * the journal and the estimate screen.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> txtjournal = new ArrayList<>();
        txtjournal.add(Path);
        txtjournal.add(Text(SolutionText.TextS()));
        return txtjournal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK change any state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NOTE:
                    note = data.getStringExtra("note");
                    Note.setText(note);
                    break;
                case SOLUTION:
                    SpinOldCem = data.getIntExtra("SpinOldCem", 0);
                    SpinDSand = data.getIntExtra("SpinDSand", 0);
                    humidity_sand = data.getIntExtra("humidity_sand", 5);
                    // The indexes map to factors. Age index 0 to 4 gives cement factors 1 to 1.6,
                    // and sand index 0 to 4 gives water adjustments 12 to -2. The load branch uses
                    // the same tables.
                    cemOld = new double[]{1, 1.1, 1.2, 1.4, 1.6}[SpinOldCem];
                    pesD = new int[]{12, 7, 4, 0, -2}[SpinDSand];
                    save = false;
                    Result();
                    break;
                case LOAD_ACTIVITY:
                    // Removing the menu extra keeps the cancel check at the end from closing the
                    // activity after a later cancel.
                    getIntent().removeExtra("menu");
                    id = data.getLongExtra("ID", 0);
                    setTitle(filename=mDBConnector.select(id, tab_name, "name"));
                    // When this changes the checked button, the listener from onCreate sets cemM,
                    // clears save and calls Result before the rest is loaded. That is why save is
                    // set true again below.
                    rg.check(mDBConnector.select(id, tab_name, "type").equals("400") ? R.id.m400 : R.id.m500);
                    M = Integer.parseInt(mDBConnector.select(id, tab_name, "mark"));
                    // The water rates are those set from the grade list, so a loaded record gives
                    // the water it was saved with.
                    switch (M) {
                        case 50:
                            waterK = 208;
                            mark.setText(mark_solution[0]);
                            break;
                        case 75:
                            waterK = 203;
                            mark.setText(mark_solution[1]);
                            break;
                        case 100:
                            waterK = 198;
                            mark.setText(mark_solution[2]);
                            break;
                        case 150:
                            waterK = 195; // расход воды
                            mark.setText(mark_solution[3]);
                            break;
                        case 200:
                            waterK = 190; // расход воды
                            mark.setText(mark_solution[4]);
                            break;
                        case 300:
                            waterK = 188; // расход воды
                            mark.setText(mark_solution[5]);
                            break;
                    }
                    // The volume list is replaced from the stored JSON, and V is recomputed as its
                    // total.
                    CementList.arr_cem.clear();
                    CementList.arr_cem.addAll(Converter.arrayV(mDBConnector.select(id, tab_name, "arr_volume")));
                    V = Converter.TotalV(CementList.arr_cem);

                    // The correction field holds the age index, the sand index and the humidity
                    // joined by commas, in the order onDialogResult writes them.
                    String c = mDBConnector.select(id, tab_name, "correction"), corr[] = (c.split(","));
                    SpinOldCem = Integer.parseInt(corr[0]);
                    SpinDSand = Integer.parseInt(corr[1]);
                    humidity_sand = Integer.parseInt(corr[2]);
                    cemOld = new double[]{1, 1.1, 1.2, 1.4, 1.6}[SpinOldCem];
                    pesD = new int[]{12, 7, 4, 0, -2}[SpinDSand];

                    // A missing note is read as empty, so later isEmpty checks and Text do not see
                    // null.
                    note =mDBConnector.select(id, tab_name, "note")==null?"":
                            mDBConnector.select(id, tab_name, "note");
                    Note.setText(note);
                    save = true;
                    Result();
                    // When the screen is opened only to fetch the journal text, the text is cached
                    // and the activity closes without staying on screen.
                    if (getIntent().hasExtra("journal")) {
                        new MyCache().setJournal("journal", TextJ());
                        finish();
                    }
                    break;
            }
        }
        // Cancelling the records list that was opened from the menu closes this screen too.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
            finish();
    }

    /**
     * Called with the name from the save dialog, and only SAVE is handled. The stored fields
     * mirror what the LOAD_ACTIVITY branch reads back.
     */
    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        filename = name;
        setTitle(name);
        switch (requestCode) {
            case SAVE:
                // Uses the same comma order that the load branch parses: age index, sand index,
                // humidity.
                String spinText = SpinOldCem + "," + SpinDSand + "," + humidity_sand;
                ContentValues values = new ContentValues();
                values.put("date", PrefsUtil.currentTime());
                values.put("name", filename);
                values.put("type", String.valueOf(cemM));
                values.put("mark", String.valueOf(M));
                values.put("arr_volume", new Gson().toJson(CementList.arr_cem));
                values.put("correction", spinText);
                values.put("note", note);
                // The object link is stored only when the intent passed one in.
                if (object_id != 0)
                    values.put("object", object_id);
                // saveAsNew 1 saves as a new record even when one is loaded; otherwise an
                // unsaved session inserts and a loaded one updates.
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
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when the preference disables it.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);
        Intent info;
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                // Estimate, save and share all need a non-zero volume; otherwise a toast reports
                // that there is no value.
                if (V != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.help:
                info = new Intent(this, Help.class);
                info.putExtra("text", getString(R.string.cement_help));
                startActivity(info);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.reset:
                // Reset clears the record link, the cache, the volume list and the note, and then
                // Result shows the empty state. The grade, cement type and corrections keep their
                // values.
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
            case R.id.save_activity:
                if (V != 0) {
                    // A new calculation opens the name dialog empty; a loaded one passes its name
                    // and 1.
                    if (id == -1)
                        frag.setArg("", SAVE);
                    else
                        frag.setArg(filename, SAVE, 1);
                    frag.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.share:
                if (V != 0) {
                    DialogExpCalc dialog = new DialogExpCalc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putString("path", Path);
                    args.putString("filename", filename);
                    args.putString("txt", Text(SolutionText.TextS()));
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when there is a volume that has not been saved. Otherwise it
        // clears the cache and closes the screen.
        if (V != 0 & !save)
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
    protected void onSaveInstanceState(Bundle outState) {
        // The volume list is not put in the bundle; the restore step takes it from the static list
        // or from the cache.
        super.onSaveInstanceState(outState);
        outState.putInt("M", M);
        outState.putInt("cemM", cemM);
        outState.putInt("cemK", cemK);
        outState.putInt("waterK", waterK);

        outState.putInt("pesD", pesD);

        outState.putDouble("cemOld", cemOld);

        outState.putInt("humidity_sand", humidity_sand);
        outState.putInt("SpinOldCem", SpinOldCem);
        outState.putInt("SpinDSand", SpinDSand);

        outState.putInt("waterK", waterK);
        outState.putString("mark", mark.getText().toString());
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate on recreation, when the defaults block in onCreate was skipped. It
        // ends by recomputing V and redrawing the screen.
        super.onRestoreInstanceState(savedInstanceState);
        M = savedInstanceState.getInt("M");
        cemM = savedInstanceState.getInt("cemM");
        cemK = savedInstanceState.getInt("cemK");
        waterK = savedInstanceState.getInt("waterK");
        pesD = savedInstanceState.getInt("pesD");
        cemOld = savedInstanceState.getDouble("cemOld");
        humidity_sand = savedInstanceState.getInt("humidity_sand");
        SpinOldCem = savedInstanceState.getInt("SpinOldCem");
        SpinDSand = savedInstanceState.getInt("SpinDSand");
        waterK = savedInstanceState.getInt("waterK");
        mark.setText(savedInstanceState.getString("mark"));
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // If the static list came back empty, it is refilled from the arr_cem cache entry before V
        // is summed.
        if (CementList.arr_cem.size() == 0)
            CementList.arr_cem.addAll(Converter.arrayV(
                    new MyCache().getString("arr_cem")));
        V = Converter.TotalV(CementList.arr_cem);
        Result();
    }
}
