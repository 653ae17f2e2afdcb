/*
 * Calculates the materials and cost of a picket fence from up to eight side lengths and shows them
 * as a text report. Settings come from the "settings" row named after the table as JSON in a
 * TPrefs object, and Read copies them into fields. Every edit to a length field runs getValue,
 * which calls reset and then Calc to rebuild the report. Saved calculations are JSON rows in the
 * fence_picket table that also hold the lengths and note. They are written in onDialogResult and
 * loaded back through onActivityResult with LOAD_ACTIVITY, which is also how the settings screen
 * and note editor return their results.
 */
package ru.obvador.foreman.calc.fence_picket;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

import static java.lang.Math.ceil;

public class FencePicket extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * Request codes for startActivityIfNeeded and for the save dialog; onActivityResult and
     * onDialogResult branch on them.
     */
    private static final int PREFS = 1, SAVE = 2, LOAD_ACTIVITY = 3, NOTE = 4;
    /**
     * id is -1 while no saved record is loaded; onDestroy, the save dialog and onDialogResult
     * branch on it.
     */
    long id, object_id;
    Button Note;
    /**
     * True when the current inputs match a stored record; any text change clears it, and
     * onBackPressed uses it to decide whether to ask before leaving.
     */
    boolean save;
    String Path;
    TextView Kol, result;
    /**
     * Current settings, also used as the record written on save, when it additionally carries the
     * lengths and note.
     */
    TPrefs json;
    Context ctx;
    DBSave mDBConnector;
    FloatingActionButton Prefs;
    /**
     * Prices, sizes and mix quantities copied from json by Read, plus totals that reset zeroes and
     * Calc fills; the totals are accumulated with += and so depend on reset running first.
     */
    private double jobPrice, picketPrice, picketWidth, picketLength, picketInterval, pillarLength, pillarPrice,
            jumpPrice, jumpLen, screwPrice, concreteKol, cemKol, cemPrice, sandKol, sandPrice, gravelKol,
            gravelPrice, Picket_pm, Picket_piece, allLen, allSum, jumpSum, screwSum, pillarSum,
            ConcreteSum, cemSum, sandSum, gravelSum, jobSum, picketSum, ConcretePrice,
            Jumpers, pillarInterval, ConcreteVol, cemV, cem_weight_bag, sand_weight_bag, sandVarPrice,
            grvel_weight_bag, gravelVarPrice, Sand, Gravel, gravelBag, cemBag, sandBag, picketSideVar,
            jumpRows;
    private int pillar, screw;
    /**
     * Number of visible length rows, kept between 1 and 8 by plus and minus.
     */
    int quant_span = 1;
    /**
     * l holds the entered lengths in field order with empty fields skipped; allSide holds the
     * pillar interval Calc computes for each of them.
     */
    private ArrayList<Double> l, allSide;
    private LinearLayout L2, L3, L4, L5, L6, L7, L8;
    private boolean ConcreteCheck;
    private EditText Length_1, Length_2, Length_3, Length_4, Length_5, Length_6, Length_7, Length_8;
    private String note, Tab_Name, currency, filename;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below; Length_1..8 match the order of
        // Et_num.
        setContentView(R.layout.fence);
        ctx = this;
        mDBConnector = new DBSave(this);
        Tab_Name = "fence_picket";
        currency = PrefsUtil.currency();
        Path = getString(Names_num.fence_picket.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        allSide = new ArrayList<>();
        l = new ArrayList<>();

        Prefs = findViewById(R.id.prefs);
        Kol = findViewById(R.id.kol_vo);
        Note = findViewById(R.id.text_note);
        L2 = findViewById(R.id.lay_edit_2);
        L3 = findViewById(R.id.lay_edit_3);
        L4 = findViewById(R.id.lay_edit_4);
        L5 = findViewById(R.id.lay_edit_5);
        L6 = findViewById(R.id.lay_edit_6);
        L7 = findViewById(R.id.lay_edit_7);
        L8 = findViewById(R.id.lay_edit_8);
        Length_1 = findViewById(R.id.edit_1);
        Length_2 = findViewById(R.id.edit_2);
        Length_3 = findViewById(R.id.edit_3);
        Length_4 = findViewById(R.id.edit_4);
        Length_5 = findViewById(R.id.edit_5);
        Length_6 = findViewById(R.id.edit_6);
        Length_7 = findViewById(R.id.edit_7);
        Length_8 = findViewById(R.id.edit_8);
        result = findViewById(R.id.result);

        // Each length field gets the same TextWatcher, so typing in any of them recalculates the
        // whole fence.
        Length_1.setOnClickListener(new CalcPaste(Length_1, "m"));
        Length_1.addTextChangedListener(this);
        Length_2.setOnClickListener(new CalcPaste(Length_2, "m"));
        Length_2.addTextChangedListener(this);
        Length_3.setOnClickListener(new CalcPaste(Length_3, "m"));
        Length_3.addTextChangedListener(this);
        Length_4.setOnClickListener(new CalcPaste(Length_4, "m"));
        Length_4.addTextChangedListener(this);
        Length_5.setOnClickListener(new CalcPaste(Length_5, "m"));
        Length_5.addTextChangedListener(this);
        Length_6.setOnClickListener(new CalcPaste(Length_6, "m"));
        Length_6.addTextChangedListener(this);
        Length_7.setOnClickListener(new CalcPaste(Length_7, "m"));
        Length_7.addTextChangedListener(this);
        Length_8.setOnClickListener(new CalcPaste(Length_8, "m"));
        Length_8.addTextChangedListener(this);

        // Only a fresh start reads defaults from the database; after recreation
        // onRestoreInstanceState supplies id, note and settings instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = note = "";
            getData();
            Read();
        }
        // A caller passing "ID" gets that saved record loaded at once through the same path as a
        // pick from the list.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With "menu" set to 1 the saved-calculation list opens straight away; if it is cancelled,
        // onActivityResult finishes this activity.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", Tab_Name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Loads the default settings row named by Tab_Name; the row must exist, since the cursor is
     * read right after moveToFirst without a check.
     */
    void getData() {
        Cursor cursor = mDBConnector.mDB.query("settings", null, "name = ?",
                new String[]{Tab_Name}, null, null, null);
        cursor.moveToFirst();
        json = new Gson().fromJson(cursor.getString(cursor.
                getColumnIndexOrThrow("json")), TPrefs.class);
        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.text_note)
            startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
    }

    /**
     * Copies every setting from json into fields and syncs row visibility; it does not
     * recalculate, so callers follow with getValue when a result is needed.
     */
    void Read() {

        picketPrice = json.getPicket_price();
        picketWidth = json.getPicket_width();
        picketLength = json.getPicket_length();
        picketInterval = json.getPicket_interval();
        picketSideVar = json.getPicket_side_var();
        pillarLength = json.getPillars_length();
        pillarPrice = json.getPillars_price();
        jumpPrice = json.getJump_price();
        // The jumper length setting is divided by 1000, and when the jumper price mode is 0
        // jumpLen is forced to 1, so Jumpers in Calc becomes running metres instead of pieces.
        jumpLen = json.getJump_length() / 1000d;
        jumpLen = json.getJump_var_price() == 0 ? 1 : jumpLen;
        // Any row setting other than 2 is treated as 3 rows.
        jumpRows = json.getJump_rows() == 2 ? 2 : 3;
        screwPrice = json.getScrew_price();
        concreteKol = json.getConcrete_quantity();
        ConcreteCheck = json.getConcrete_check();
        // With the concrete option on, concrete is costed from cement, sand and gravel quantities;
        // otherwise all of those are zeroed and a single ready concrete price is used.
        if (ConcreteCheck) {
            ConcretePrice = 0;
            // The mark is used directly as an index into the three tables below, so it must lie
            // between 0 and 7.
            int bol = json.getConcrete_mark();
            // cement, sand and gravel per cubic metre of concrete, indexed by concrete mark
            int masCem[] = {194, 225, 256, 287, 350, 377, 413, 443};
            int masSand[] = {733, 715, 700, 678, 639, 622, 600, 579};
            int masGravel[] = {1252, 1243, 1234, 1227, 1212, 1206, 1198, 1192};
            cemKol = masCem[bol];
            sandKol = masSand[bol];
            gravelKol = masGravel[bol];
            cemPrice = json.getCem_price();
            cem_weight_bag = json.getCem_bag_weight();
            sandPrice = json.getSand_price();
            sand_weight_bag = json.getSand_bag_weight();
            // A sand price mode of 0 means price per bag; otherwise 1000, so Calc divides
            // kilograms by 1000 and prices by the tonne. Gravel works the same way.
            sandVarPrice = json.getSand_var_price() == 0 ? 1 : 1000;
            grvel_weight_bag = json.getGravel_bag_weight();
            gravelVarPrice = json.getGravel_var_price() == 0 ? 1 : 1000;
            gravelPrice = json.getGravel_price();
        } else {
            cemPrice = cemKol = cem_weight_bag = sandPrice = sandKol = sand_weight_bag = sandVarPrice = 0;
            gravelKol = grvel_weight_bag = gravelVarPrice = gravelPrice = 0;
            ConcretePrice = json.getConcrete_price();
        }
        jobPrice = json.getJob_price();
        update_view();
    }

    /**
     * Zeroes every total and clears both lists and the report, so Calc starts from nothing each
     * time getValue runs.
     */
    void reset() {
        jobSum = allLen = allSum = gravelSum = gravelBag = Gravel = sandBag = sandSum = Sand =
                cemBag = cemSum = cemV = ConcreteSum = ConcreteVol = screwSum = jumpSum = Jumpers = pillarSum = pillarInterval
                        = picketSum = Picket_pm = Picket_piece =0;
        screw = pillar = 0;
        allSide.clear();
        l.clear();
        result.setText("");
    }

    /**
     * Turns the lengths in l into pillar, picket, jumper, screw and concrete quantities, prices
     * them and writes the report into result.
     */
    private void Calc() {

        // With no lengths entered the report stays empty, as reset left it.
        if (l.size() == 0) return;
        allLen = 0;
        for (int i = 0; i < l.size(); i++) {

            allLen += l.get(i);
            // Each side is split into the fewest equal spans no longer than 3; e.g. a side of 10
            // gives ceil(10/3)=4 spans of 2.5, and a side of 6 gives 2 spans of 3.
            pillarInterval = l.get(i) / ceil(l.get(i) / 3);
            allSide.add(pillarInterval);
            // Only the first side adds one extra pillar, so later sides count just their spans and
            // share their start pillar with the previous side; sides 10 and 6 give 4+1=5 and 2, so
            // 7 pillars.
            pillar += i == 0 ? (int) ceil(l.get(i) / pillarInterval) + 1 : (int) ceil(l.get(i) / pillarInterval);
        }
        // Lengths in metres are turned to millimetres and divided by picket width plus gap; 10 m
        // with width 100 and gap 50 gives ceil(66.67)=67 pickets. Any side setting other than 1
        // doubles this and subtracts the span count.
        Picket_piece += picketSideVar == 1 ? ceil(allLen * 1000 / (picketInterval + picketWidth)) :
                (ceil(allLen * 1000 / (picketInterval + picketWidth)) * 2) - quant_span;
        // Picket length is in millimetres, so 67 pickets of 1800 give 120.6 running metres.
        Picket_pm += Picket_piece * picketLength / 1000;
        // Picket price mode 0 prices per piece, any other mode per running metre.
        picketSum += (json.getPicket_var_price() == 0 ? Picket_piece : Picket_pm) * picketPrice;
        // Pillar price mode 0 prices by total pillar length (count times pillar length), otherwise
        // per pillar.
        pillarSum += (json.getPillars_var_price() == 0 ? pillar * pillarLength : pillar) * pillarPrice;
        // Total length over one jumper length times rows: 10 m with 6 m jumpers in 2 rows gives
        // 3.33, billed as 4.
        Jumpers += (allLen / jumpLen) * jumpRows;
        jumpSum += ceil(Jumpers) * jumpPrice;
        // Two screws per picket for each jumper row: 67 pickets in 2 rows give 268.
        screw += ceil(jumpRows * Picket_piece * 2);
        screwSum += screw * screwPrice;
        // Concrete volume is the per-pillar quantity times the pillar count; ready concrete is
        // billed in whole units of volume.
        ConcreteVol += pillar * concreteKol;
        ConcreteSum += ceil(ConcreteVol) * ConcretePrice;
        // Cement, sand and gravel kilograms come from the mark's per-volume quantities times the
        // concrete volume, and bags are rounded up from those weights.
        cemV += cemKol * ConcreteVol;
        cemBag += ceil(cemV / cem_weight_bag);
        cemSum += (int) ceil(cemBag) * cemPrice;
        Sand += sandKol * ConcreteVol;
        sandBag += ceil(Sand / sand_weight_bag);
        sandSum += (sandVarPrice == 1000 ? ceil(Sand / sandVarPrice) : sandBag) * sandPrice;
        Gravel += gravelKol * ConcreteVol;
        gravelBag += ceil(Gravel / grvel_weight_bag);
        gravelSum += (gravelVarPrice == 1000 ? ceil(Gravel / gravelVarPrice) : gravelBag) * gravelPrice;
        // Work is priced per metre of total fence length.
        jobSum = allLen * jobPrice;

        // The total takes either the separate mix components or the ready concrete sum, never
        // both.
        allSum += ConcreteCheck ?
                picketSum + pillarSum + jumpSum + screwSum + cemSum + sandSum + gravelSum + jobSum :
                picketSum + pillarSum + jumpSum + screwSum + ConcreteSum + jobSum;

        // One line per side with the pillar interval computed above, numbered from 1 in the order
        // of l.
        StringBuilder sideLen = new StringBuilder();

        for (int i = 0; i < allSide.size(); i++) {

            sideLen.append("\n").append(getString(R.string.text_int, String.valueOf(i + 1), NFV.num(allSide.get(i)))).append(" м.");
        }

        sideLen.append("\n\n");

        String length = String.format("%s: %s %s\n", getString(R.string.length_fence),
                NF.num(ceil(allLen)), getString(R.string.unit_m_));

        // The picket line shows pieces or running metres to match the price mode used in
        // picketSum.
        Spanned picket = json.getPicket_var_price() == 0 ?

                ViewUtils.fromHtml(String.format("%s: %s %s - %s %s", getString(R.string.picket),
                        NF.num(Picket_piece), getString(R.string.unit_piece), NF.fin(picketSum), currency)) :

                ViewUtils.fromHtml(String.format("%s: %s %s - %s %s", getString(R.string.picket),
                        NF.num(Picket_pm), getString(R.string.unit_p_m), NF.fin(picketSum), currency));

        String pillars = String.format("\n%s: %s %s (%s %s) - %s %s", getString(R.string.pillars),
                NF.num(pillar), getString(R.string.unit_piece), NF.fin(pillar * pillarLength),
                getString(R.string.unit_m_), NF.fin(pillarSum), currency);

        // jumpLen equal to 1 is shown as metres, any other value as pieces.
        String jumper = jumpLen == 1 ? String.format("\n%s: %s %s - %s %s",
                getString(R.string.jumpers), NF.num(ceil(Jumpers)),
                getString(R.string.unit_m_), NF.fin(jumpSum), currency) :

                String.format("\n%s: %s %s - %s %s",
                        getString(R.string.jumpers), NF.num(ceil(Jumpers)),
                        getString(R.string.unit_piece), NF.fin(jumpSum), currency);

        String scr = String.format("\n%s: %s %s - %s %s", getString(R.string.screw),
                NF.num(ceil(screw)), getString(R.string.unit_piece), NF.fin(screwSum), currency);

        // The work line is left out entirely when the work sum is zero.
        String work = jobSum == 0 ? "" : String.format("\n%s: %s %s",
                getString(R.string.work), NF.fin(jobSum), currency);

        // Bag counts for sand and gravel appear only when their mix quantities are non-zero, i.e.
        // with the concrete option on.
        String sand_weight_bag_gr = sandKol == 0 ? "" : String.format("(%s %s)", NF.fin(ceil(Sand / sand_weight_bag)),
                getString(R.string.unit_bag));

        String gravel = gravelKol == 0 ? "" : String.format("(%s %s)", NF.fin(ceil(Gravel / grvel_weight_bag)),
                getString(R.string.unit_bag));

        Spanned all = ConcreteCheck ? ViewUtils.fromHtml(String.format(
                "<br>%s: %s %s<br>%s: %s %s (%s %s) - %s %s<br>%s: %s %s %s - %s %s<br>%s: %s %s %s - %s %s",

                getString(R.string.concrete), NFV.num(ConcreteVol),
                getString(R.string.unit_html_m3), getString(R.string.cement),
                NFV.num(cemV), getString(R.string.unit_kg), NF.fin(cemBag), getString(R.string.unit_bag),
                NF.fin(cemSum), currency,

                getString(R.string.sand), NF.fin(Sand),
                getString(R.string.unit_kg), sand_weight_bag_gr, NF.fin(sandSum), currency,

                getString(R.string.gravel), NF.fin(Gravel), getString(R.string.unit_kg),
                gravel, NF.fin(gravelSum), currency)) :

                ViewUtils.fromHtml(String.format("<br>%s: %s %s - %s %s", getString(R.string.concrete),
                        NFV.num(ConcreteVol), getString(R.string.unit_html_m3),
                        NF.fin(ConcreteSum), currency));

        String sum = String.format("\n%s: %s %s",
                getString(R.string.all_sum), NF.fin(allSum), currency);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The report order here is also what Text copies into shared and journal output.
        result.setText(builder.append(length).append(getString(R.string.text_shag)).append(sideLen).append(picket)
                .append(pillars).append(jumper).append(scr).append(all).append(work).append(sum));
    }

    /**
     * Shows one more length row, up to 8; update_view then makes it visible.
     */
    public void plus(View view) {

        if (quant_span == 8) return;
        quant_span++;
        Kol.setText(String.format("%s", quant_span));
        update_view();
    }

    /**
     * Hides the last length row, down to 1; update_view clears its text, which through the watcher
     * recalculates without it.
     */
    public void minus(View view) {

        if (quant_span == 1) return;
        quant_span--;
        Kol.setText(String.format("%s", quant_span));
        update_view();
    }

    /**
     * Rows beyond quant_span are hidden and their fields emptied, so getValue skips them; every
     * setText here fires the text watcher and recalculates.
     */
    void update_view() {
        L2.setVisibility(quant_span >= 2 ? View.VISIBLE : View.GONE);
        if (quant_span < 2) Length_2.setText("");

        L3.setVisibility(quant_span >= 3 ? View.VISIBLE : View.GONE);
        if (quant_span < 3) Length_3.setText("");

        L4.setVisibility(quant_span >= 4 ? View.VISIBLE : View.GONE);
        if (quant_span < 4) Length_4.setText("");

        L5.setVisibility(quant_span >= 5 ? View.VISIBLE : View.GONE);
        if (quant_span < 5) Length_5.setText("");

        L6.setVisibility(quant_span >= 6 ? View.VISIBLE : View.GONE);
        if (quant_span < 6) Length_6.setText("");

        L7.setVisibility(quant_span >= 7 ? View.VISIBLE : View.GONE);
        if (quant_span < 7) Length_7.setText("");

        L8.setVisibility(quant_span >= 8 ? View.VISIBLE : View.GONE);
        if (quant_span < 8) Length_8.setText("");
    }

    /**
     * Collects non-empty fields in order, so an empty middle field shifts later lengths down one
     * place in l and in the report numbering.
     */
    private void getValue() {
        reset();
        if (Length_1.length() != 0) l.add(Ftr.getD(Length_1));
        if (Length_2.length() != 0) l.add(Ftr.getD(Length_2));
        if (Length_3.length() != 0) l.add(Ftr.getD(Length_3));
        if (Length_4.length() != 0) l.add(Ftr.getD(Length_4));
        if (Length_5.length() != 0) l.add(Ftr.getD(Length_5));
        if (Length_6.length() != 0) l.add(Ftr.getD(Length_6));
        if (Length_7.length() != 0) l.add(Ftr.getD(Length_7));
        if (Length_8.length() != 0) l.add(Ftr.getD(Length_8));
        Calc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.laminate_menu, menu);
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    /**
     * Every item returns false; the reset item clears all fields, and each cleared field
     * recalculates through the watcher.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DialogNameFrag2 dlg = new DialogNameFrag2(this);
        dlg.setOnDialogClickListener(this);
        switch (item.getItemId()) {

            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                Length_1.setText("");
                Length_2.setText("");
                Length_3.setText("");
                Length_4.setText("");
                Length_5.setText("");
                Length_6.setText("");
                Length_7.setText("");
                Length_8.setText("");
                Note.setText("");
                note = "";
                break;

            case R.id.preference:
                // Dropping "menu" keeps a cancelled settings screen from closing this activity in
                // onActivityResult.
                getIntent().removeExtra("menu");
                startActivityIfNeeded(new Intent(this, FPickPrefs.class).putExtra("json",
                        new Gson().toJson(json)), PREFS);
                break;
            case R.id.save_activity:
                // allSide is filled only by a Calc run with at least one length, so it serves as
                // the check that there is something to save, export or estimate.
                if (allSide.size() == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                } else {
                    // A new calculation opens the name dialog empty; a loaded one passes its
                    // filename and the extra flag 1.
                    if (id == -1)
                        dlg.setArg("", SAVE);
                    else
                        dlg.setArg(filename, SAVE, 1);
                    dlg.show();
                }
                break;

            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                if (allSide.size() == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                } else {
                    MyCache mC = new MyCache();
                    // The estimate screen receives the title and report text through MyCache under
                    // the key "journal".
                    mC.setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                break;
            case R.id.share:
                if (allSide.size() == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                } else {
                    DialogExpCalc dlgExp = new DialogExpCalc();
                    Bundle arg = new Bundle();
                    arg.putLong("object_id", object_id);
                    arg.putString("path", Path);
                    arg.putString("filename", filename);
                    arg.putString("txt", Text());
                    dlgExp.setArguments(arg);
                    dlgExp.show(getSupportFragmentManager(), getClass().getSimpleName());
                }
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", Tab_Name), LOAD_ACTIVITY);
                break;
            case R.id.help:
                Intent hlp = new Intent(this, Help.class);
                hlp.putExtra("scr", R.drawable.fence_p);
                hlp.putExtra("text", getString(R.string.instruction_fence_p));
                startActivity(hlp);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Unsaved entered lengths trigger the exit dialog; otherwise the activity closes directly.
        if (l.size() != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when no saved record is loaded are the current settings written back as the
        // defaults, after passing through FileUtil.remJson with "length".
        if (id == -1) {
            ContentValues cv = new ContentValues();
            cv.put("json", FileUtil.remJson(new Gson().toJson(json), "length"));
            mDBConnector.mDB.update("settings", cv, "name = ?", new String[]{Tab_Name});
        }
        mDBConnector.close();
    }

    public void Prefs(View view) {
        getIntent().removeExtra("menu");
        startActivityIfNeeded(new Intent(this, FPickPrefs.class).putExtra("json",
                new Gson().toJson(json)), PREFS);
    }

    /**
     * Builds plain text for sharing: filename header when set, each entered length, the displayed
     * report, then the note if any.
     */
    public String Text() {
        String f = filename.equals("") ? "" : filename + "\n\n";
        StringBuilder sideLen = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {

            sideLen.append("\n").append(getString(R.string.length)).append(getString(R.string.text_int, String.valueOf(i + 1), NFV.num(l.get(i)))).append(" м.");
        }

        sideLen.append("\n\n");

        String n = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        return f + sideLen + result.getText().toString() + n;
    }

    /**
     * Title plus report text, the pair stored in MyCache for the journal and estimate screens.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> txt = new ArrayList<>();
        txt.add(getString(R.string.fence_picket));
        txt.add(Text());
        return txt;
    }

    /**
     * Reads a saved calculation by its _id from the fence_picket table; the row must exist, as the
     * cursor is read without a check.
     */
    public TPrefs select(long id) {

        Cursor cursor = mDBConnector.mDB.query(Tab_Name, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        TPrefs json = new Gson().fromJson(cursor.getString(cursor.
                getColumnIndexOrThrow("json")), TPrefs.class);
        cursor.close();
        return json;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // Settings returned by the settings screen replace json, are copied into fields and
            // the result is recalculated.
            if (requestCode == PREFS) {
                json = new Gson().fromJson(intent.getStringExtra("json"), TPrefs.class);
                Read();
                getValue();
            }
            if (requestCode == NOTE) {
                note = intent.getStringExtra("note");
                Note.setText(note);
            }
            // Loads a saved calculation: its settings, lengths and note replace the current ones
            // and the report is rebuilt.
            if (requestCode == LOAD_ACTIVITY) {
                reset();
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, Tab_Name, "name");
                setTitle(filename);
                json = select(id);
                // The row count follows the stored lengths, and each length goes into the field at
                // the same position in Et_num.
                l = new ArrayList<>(Arrays.asList(json.getLength()));
                quant_span = l.size();
                Kol.setText(NF.num(quant_span));
                for (int i = 0; i < l.size(); i++) {

                    EditText et = findViewById(Et_num.values()[i].getResId());
                    // The watcher is detached while a field is filled so loading does not
                    // recalculate with only part of the lengths in place; one getValue runs after
                    // all are set.
                    et.removeTextChangedListener(this);
                    et.setText(DF.fin(l.get(i)));
                    et.addTextChangedListener(this);

                }
                note = json.getNote();
                Note.setText(note);
                update_view();
                getValue();
                save = true;
                // When opened for the journal, the rebuilt report is handed over through MyCache
                // and the activity closes without being shown.
                if (getIntent().hasExtra("journal")) {
                    MyCache mC = new MyCache();
                    mC.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled result closes the activity only while the "menu" extra is still present,
        // i.e. when it was opened just to pick a record.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();

    }

    @Override
    public void onDialogResult(final String result, final int requestCode, final int saveAsNew) {
        filename = result;
        setTitle(filename);
        if (requestCode == SAVE) {
            json.setLength(l);
            json.setNote(note);
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("json", new Gson().toJson(json));
            // The object link is written only when a non-zero object_id arrived in the intent.
            if (object_id != 0) cv.put("object", object_id);
            // saveAsNew 1 always inserts a new record, even when one is already loaded.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(cv, Tab_Name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(cv, Tab_Name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, Tab_Name, id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    /**
     * Any change to a length field marks the calculation unsaved and recalculates everything.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        save = false;
        getValue();
    }

    /**
     * Maps a length index to its EditText id in row order, used when filling fields from a loaded
     * record.
     */
    public enum Et_num {
        length_1(R.id.edit_1), length_2(R.id.edit_2), length_3(R.id.edit_3),
        length_4(R.id.edit_4), length_5(R.id.edit_5), length_6(R.id.edit_6),
        length_7(R.id.edit_7), length_8(R.id.edit_8);
        private int ResId;

        Et_num(int ResId) {
            this.ResId = ResId;
        }

        public int getResId() {
            return ResId;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", id);
        outState.putInt("kol", quant_span);
        outState.putDoubleArray("allSide", new double[allSide.size()]);
        outState.putDoubleArray("l", new double[l.size()]);
        outState.putString("json", new Gson().toJson(json));
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The settings come back and are read first: restoring the fields recalculates, and Calc()
        // reads them.
        json = new Gson().fromJson(savedInstanceState.getString("json"), TPrefs.class);
        id = savedInstanceState.getLong("id");
        note = savedInstanceState.getString("note");
        filename = savedInstanceState.getString("filename", "");
        Note.setText(note);
        quant_span = savedInstanceState.getInt("kol");
        double l1[] = savedInstanceState.getDoubleArray("l");
        l = new ArrayList<>();
        for (double l1_ : l1) l.add(l1_);
        // Read also runs update_view with the restored row count, so the right rows are visible
        // before the fields get their text back.
        Read();
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the fields clears save through their watchers, so it comes back after them.
        save = savedInstanceState.getBoolean("save");
    }
}
