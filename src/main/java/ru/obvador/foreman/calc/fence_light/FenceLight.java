/*
 * Calculates materials and costs for a light fence from up to eight span lengths and shows them as
 * formatted text. Pricing options are a TPrefs JSON object. They come from the settings row named
 * fence_light at first start, from the preferences screen, or from a saved record. Read turns them
 * into metre-based factors and prices held in fields. Text changes in the length fields run
 * getValue through afterTextChanged; it zeroes the running totals with reset, collects the filled
 * fields into lengths and lets Calc recompute and render the result. Records are saved to and
 * loaded from the fence_light table through a name dialog and a list screen, and the save flag
 * tracks whether the shown input matches the last save or load.
 */
package ru.obvador.foreman.calc.fence_light;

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

public class FenceLight extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes for the screens started for a result; onActivityResult tells the replies apart
     * by these values.
     */
    private static final int PREFS = 1;
    private static final int SAVE = 2;
    private static final int LOAD_ACTIVITY = 3;
    private static final int NOTE = 4;
    /**
     * Flag passed to the name dialog along with an existing file name; onDialogResult inserts a
     * new row when the dialog hands this value back as saveAsNew.
     */
    private static final int REWRITE = 1;
    /**
     * Number of visible span rows, kept between 1 and 8 by plus and minus and set to the record's
     * length count on load.
     */
    int quant_span = 1;
    String Path;
    /**
     * id is -1 while the calculation is not tied to a saved row, otherwise the row id in the
     * fence_light table; object_id defaults to 0, and only a non-zero value is written into saved
     * rows.
     */
    long id, object_id;
    /**
     * Current preferences; on save the lengths and note are stored inside this object as well.
     */
    TPrefs json;
    DBSave mDBConnector;
    /**
     * True when the input matches the last save or load; any text change clears it, and
     * onBackPressed asks before leaving when it is false.
     */
    boolean save;
    TextView result, Kol;
    private EditText Length_1, Length_2, Length_3, Length_4, Length_5, Length_6, Length_7, Length_8;
    FloatingActionButton Prefs;
    Button Note;
    private LinearLayout L2, L3, L4, L5, L6, L7, L8;
    /**
     * lengths holds the filled span lengths in field order, and allSide the pillar spacing Calc
     * derived for each of them; both are rebuilt on every recalculation.
     */
    private ArrayList<Double> allSide, lengths;
    private String Tab_Name, currency, filename, note;
    /**
     * Running totals and quantities that Calc adds to with += and reset sets back to zero, next to
     * the factors and prices Read fills from the preferences.
     */
    private double pillarInterval, allLen, allSum, profListSum, pillarSum, jumpSum, screwSum, ConcreteSum,
            ConcreteVol, gravelSum, sandSum, cemSum, jumpLen, ProfList, profListLength, profListWidth, profListWR,
            pillarPrice, jump, ConcretePrice, jumpPrice, screwPrice, concreteKol, profListPrice, profListArea,
            cemKol, sandKol, gravelKol, cemPrice, sandPrice, sand_weight_bag, sandVarPrice, jumpRows,
            grvel_weight_bag, gravelPrice, cem_weight_bag, gravelVarPrice, cemBag, gravelBag, Gravel, sandBag,
            Sand, cemV, jobSum, jobPrice;
    private int screw, pillar;
    private boolean ConcreteCheck;
    private int pillarLength;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence);

        ctx = this;
        mDBConnector = new DBSave(this);
        // Tab_Name is both the table of saved records and the name of the defaults row in
        // settings.
        Tab_Name = "fence_light";
        currency = PrefsUtil.currency();
        // Path is the title shown for an unsaved calculation and is passed to the export dialog.
        Path = getString(Names_num.fence_light.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        allSide = new ArrayList<>();
        lengths = new ArrayList<>();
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
        // Each field gets a CalcPaste click handler with the metre unit and this activity as its
        // watcher, so typing reaches afterTextChanged.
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

        // A fresh start takes its defaults from the settings row; on recreation these fields come
        // back in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            getData();
            Read();
        }
        // An ID extra loads a saved record at once by reusing the path the record list's reply
        // takes.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // With menu set to 1 the record list opens straight away; if the pick is cancelled while
        // this extra is still on the intent, onActivityResult closes the activity.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", Tab_Name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Loads the default TPrefs for this calculator from the settings row whose name is Tab_Name;
     * the row must exist, since the cursor is read at its first position without a check.
     */
    void getData() {
        Cursor c = mDBConnector.mDB.query("settings", null,
                "name = ?", new String[]{Tab_Name}, null, null, null);
        c.moveToFirst();
        json = new Gson().fromJson(c.getString(c.getColumnIndexOrThrow("json")), TPrefs.class);
        c.close();
    }

    /**
     * Handles only the note button, opening the note editor with the current note; the edited text
     * returns under NOTE.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.text_note)
            startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                    .putExtra("note", note), NOTE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Converts the preferences into the factors Calc uses, dividing sizes stored in millimetres by
     * 1000 to get metres. Each var_price switch picks how an item is priced: profListArea stays 1
     * for pricing per sheet or becomes the sheet area, so a 1150 by 2000 mm sheet gives 1.15 × 2.0
     * = 2.3; pillarLength charges each pillar as 3 units or 1; jumpLen stays 1 so jumpers count in
     * metres, or takes the jumper length so they count in pieces.
     */
    void Read() {
        profListPrice = json.getProf_l_price();
        profListWidth = json.getProf_l_width() / 1000.0;
        profListLength = json.getProf_l_length() / 1000.0;
        profListWR = json.getProf_l_wr() / 1000.0;
        profListArea = json.getProf_l_var_price() == 0 ? 1 : profListWidth * profListLength;
        pillarPrice = json.getPillars_price();
        pillarLength = json.getPillars_var_price() == 0 ? 3 : 1;
        jumpPrice = json.getJump_price();
        jumpLen = json.getJump_var_price() == 0 ? 1 : json.getJump_length() / 1000.0;
        // Any rows setting other than 2 gives three rows of jumpers.
        jumpRows = json.getJump_rows() == 2 ? 2 : 3;
        screwPrice = json.getScrew_price();
        concreteKol = json.getConcrete_quantity();

        ConcreteCheck = json.getConcrete_check();

        // With on-site mixing the ready-mix price is zero, and cement, sand and gravel per unit of
        // concrete volume come from the tables for the chosen mark; the mark must be 0 to 7, as
        // each table has eight entries.
        if (ConcreteCheck) {
            ConcretePrice = 0;
            int var = json.getConcrete_mark();
            cemKol = new int[]{194, 225, 256, 287, 350, 377, 413, 443}[var];
            sandKol = new int[]{733, 715, 700, 678, 639, 622, 600, 579}[var];
            gravelKol = new int[]{1252, 1243, 1234, 1227, 1212, 1206, 1198, 1192}[var];
            cemPrice = json.getCem_price();
            cem_weight_bag = json.getCem_bag_weight();
            sandPrice = json.getSand_price();
            sand_weight_bag = json.getSand_bag_weight();
            // A setting of 1000 makes Calc price sand or gravel per 1000 of its computed weight,
            // rounded up, instead of per bag.
            sandVarPrice = json.getSand_var_price() == 0 ? 1 : 1000;
            grvel_weight_bag = json.getGravel_bag_weight();
            gravelVarPrice = json.getGravel_var_price() == 0 ? 1 : 1000;
            gravelPrice = json.getGravel_price();
        } else {
            // Without on-site mixing all mix factors are zero, the mix lines are left out of the
            // total and the text, and only the ready-mix price counts.
            cemPrice = cemKol = cem_weight_bag = sandPrice = sandKol = sand_weight_bag = sandVarPrice =
                    gravelPrice = gravelKol = grvel_weight_bag = gravelVarPrice = 0;
            ConcretePrice = json.getConcrete_price();
        }
        jobPrice = json.getJob_price();
        // Reapplies row visibility for the current span count.
        update_view();
    }

    /**
     * Must run before each Calc, because Calc adds onto these totals; it also empties both lists
     * and the shown result.
     */
    void reset() {
        jobSum = allLen = allSum = gravelSum = gravelBag = Gravel = sandBag =
                sandSum = Sand = cemBag = cemSum = cemV = ConcreteSum = ConcreteVol =
                        screwSum = jumpSum = jump = pillarSum = pillarInterval =
                                profListSum = ProfList = screw = pillar = 0;
        allSide.clear();
        lengths.clear();
        result.setText("");
    }

    /*Расчет данных*/
    private void Calc() {
        // With no filled field the result stays empty, as reset left it.
        if (lengths.size() == 0) return;
        allLen = 0;
        for (int i = 0; i < lengths.size(); i++) {
            allLen += lengths.get(i);
            // Spans are split evenly into sections of at most 3 m: a 10 m span gives ceil(10 / 3)
            // = 4 sections of 2.5 m. The first span needs sections + 1 pillars, 5 here, while each
            // later span shares its start pillar with the one before and adds only its section
            // count.
            pillarInterval = lengths.get(i) / ceil(lengths.get(i) / 3);
            allSide.add(pillarInterval);
            pillar += i == 0 ? (int) ceil(lengths.get(i) / pillarInterval) + 1 : (int) ceil(lengths.get(i) / pillarInterval);
        }
        // Sheets cover the total length by their working width: 10 m with 1.1 m gives ceil(9.09) =
        // 10 sheets, charged per sheet or per square metre through profListArea.
        ProfList += ceil(allLen / profListWR);
        profListSum += ProfList * profListArea * profListPrice;
        pillarSum += pillar * pillarLength * pillarPrice;
        // jump is metres of jumper when jumpLen is 1, otherwise pieces; 10 m with three rows gives
        // 30.
        jump += allLen / jumpLen * jumpRows;
        jumpSum += ceil(jump) * jumpPrice;
        // jump × jumpLen is the total jumper length in metres in both modes, with one screw per
        // 0.3 m: 30 m gives 100 screws.
        screw += (int) ceil(jump * jumpLen / 0.3);
        screwSum += screw * screwPrice;
        // concreteKol is the concrete per pillar; the ready-mix cost rounds the whole volume up,
        // and the mix parts scale from the same volume, each rounded up to whole bags or weight
        // units.
        ConcreteVol += pillar * concreteKol;
        ConcreteSum += ceil(ConcreteVol) * ConcretePrice;
        cemV += cemKol * ConcreteVol;
        cemBag += ceil(cemV / cem_weight_bag);
        cemSum += (int) ceil(cemBag) * cemPrice;
        Sand += sandKol * ConcreteVol;
        sandBag += ceil(Sand / sand_weight_bag);
        sandSum += (sandVarPrice == 1000 ? ceil(Sand / sandVarPrice) : sandBag) * sandPrice;
        Gravel += gravelKol * ConcreteVol;
        gravelBag += ceil(Gravel / grvel_weight_bag);
        gravelSum += (gravelVarPrice == 1000 ? ceil(Gravel / gravelVarPrice) : gravelBag) * gravelPrice;
        // Labour is charged per metre of total length and is assigned rather than added.
        jobSum = allLen * jobPrice;
        // The grand total takes either the three mix components or the ready-mix cost, matching
        // the ConcreteCheck mode that Read set.
        allSum += ConcreteCheck ? profListSum + pillarSum + jumpSum + screwSum + cemSum + sandSum + gravelSum + jobSum :
                profListSum + pillarSum + jumpSum + screwSum + ConcreteSum + jobSum;

        // One line per span with the pillar spacing Calc found for it.
        StringBuilder side = new StringBuilder();
        for (int i = 0; i < allSide.size(); i++){
            side.append("\n");
            side.append(getString(R.string.text_int, String.valueOf(i + 1), NFV.num(allSide.get(i))));
            side.append(" м.");
        }
        side.append("\n\n");
        String len = String.format("%s: %s %s\n", getString(R.string.length_fence), NF.num(ceil(allLen)),
                getString(R.string.unit_m_));

        // profListArea equal to 1 selects the per-sheet wording; in area mode the sheet count is
        // shown as covered square metres, though a sheet of exactly 1 m² also takes the per-sheet
        // wording.
        Spanned proflist = profListArea == 1 ?
                ViewUtils.fromHtml(String.format("%s: %s %s - %s %s", getString(R.string.proflist), NF.num(ProfList),
                getString(R.string.unit_piece), NF.fin(profListSum), currency)) :
                ViewUtils.fromHtml(String.format("%s: %s %s - %s %s", getString(R.string.proflist),
                NF.num(ProfList * profListWidth * profListLength), getString(R.string.unit_html_m2),
                NF.fin(profListSum), currency));

        // The length in brackets is the pillar count times 3.
        String pillars = String.format("\n%s: %s %s (%s %s) - %s %s", getString(R.string.pillars),
                NF.num(pillar), getString(R.string.unit_piece), NF.fin((double) (pillar * 3)),
                getString(R.string.unit_m_), NF.fin(pillarSum), currency);

        // A jumpLen of 1 means jumpers are shown in metres, any other value in pieces.
        String jumps = jumpLen == 1 ?
                String.format("\n%s: %s %s - %s %s", getString(R.string.jumpers), NF.num(ceil(jump)),
                getString(R.string.unit_m_), NF.fin(jumpSum), currency) :
                String.format("\n%s: %s %s - %s %s", getString(R.string.jumpers), NF.num(ceil(jump)),
                getString(R.string.unit_piece), NF.fin(jumpSum), currency);

        String screws = String.format("\n%s: %s %s - %s %s", getString(R.string.screw), NF.num(ceil(screw)),
                getString(R.string.unit_piece), NF.fin(screwSum), currency);

        // The labour line is left out when the labour sum is zero.
        String jobS = jobSum == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.work),
                NF.fin(jobSum), currency);

        // These locals hide the bag fields and recompute the bag counts for the text; they stay
        // empty outside mix mode, where the table amounts are zero.
        String sandBag = sandKol == 0 ? "" : String.format("(%s %s)", NF.fin(ceil(Sand / sand_weight_bag)),
                getString(R.string.unit_bag));

        String gravelBag = gravelKol == 0 ? "" : String.format("(%s %s)", NF.fin(ceil(Gravel / grvel_weight_bag)),
                getString(R.string.unit_bag));

        // Mix mode lists the concrete volume and then cement, sand and gravel with weights, bag
        // counts and costs; otherwise only the volume and ready-mix cost.
        Spanned concrete = ConcreteCheck ?
                ViewUtils.fromHtml(String.format("<br>%s: %s %s<br>%s: %s %s (%s %s) - %s %s<br>" +
                        "%s: %s %s %s - %s %s<br>"
                        + "%s: %s %s %s - %s %s",
                getString(R.string.concrete), NFV.num(ConcreteVol), getString(R.string.unit_html_m3),
                getString(R.string.cement), NFV.num(cemV), getString(R.string.unit_kg), NF.fin(cemBag),
                getString(R.string.unit_bag), NF.fin(cemSum), currency,
                getString(R.string.sand), NF.fin(Sand), getString(R.string.unit_kg), sandBag, NF.fin(sandSum),
                currency,
                getString(R.string.gravel), NF.fin(Gravel), getString(R.string.unit_kg), gravelBag,
                NF.fin(gravelSum), currency)) :
                ViewUtils.fromHtml(String.format("<br>%s: %s %s - %s %s", getString(R.string.concrete),
                NFV.num(ConcreteVol), getString(R.string.unit_html_m3), NF.fin(ConcreteSum), currency));

        String sum = String.format("\n%s: %s %s", getString(R.string.all_sum), NF.fin(allSum), currency);

        // The builder keeps the spans of the HTML-formatted parts while joining them with the
        // plain strings.
        SpannableStringBuilder resBuilder = new SpannableStringBuilder();
        result.setText(resBuilder.append(len)
                .append(getString(R.string.text_shag)).append(side)
                .append(proflist).append(pillars).append(jumps)
                .append(screws).append(concrete).append(jobS).append(sum));
    }

    /**
     * Shows one more span row, up to eight.
     */
    public void plus(View view) {
        if (quant_span == 8) return;
        quant_span++;
        Kol.setText(String.format("%s", quant_span));
        update_view();
    }

    /**
     * Hides the last span row, down to one; update_view clears its text, which drops it from the
     * calculation.
     */
    public void minus(View view) {
        if (quant_span == 1) return;
        quant_span--;
        Kol.setText(String.format("%s", quant_span));
        update_view();
    }

    /**
     * Shows rows up to quant_span and clears the fields of hidden rows; row 1 is not touched. Each
     * setText fires this activity's watcher, so clearing also recalculates and clears save.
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
        L8.setVisibility(quant_span < 8 ? View.GONE : View.VISIBLE);
        if (quant_span < 8) Length_8.setText("");
    }

    /**
     * Rebuilds the input from scratch and recalculates. Empty fields are skipped, so lengths is
     * packed: with fields 1 and 3 filled, the value of field 3 sits at index 1.
     */
    private void getValue() {

        reset();

        if (Length_1.length() != 0)
            lengths.add(Ftr.getD(Length_1));
        if (Length_2.length() != 0)
            lengths.add(Ftr.getD(Length_2));
        if (Length_3.length() != 0)
            lengths.add(Ftr.getD(Length_3));
        if (Length_4.length() != 0)
            lengths.add(Ftr.getD(Length_4));
        if (Length_5.length() != 0)
            lengths.add(Ftr.getD(Length_5));
        if (Length_6.length() != 0)
            lengths.add(Ftr.getD(Length_6));
        if (Length_7.length() != 0)
            lengths.add(Ftr.getD(Length_7));
        if (Length_8.length() != 0)
            lengths.add(Ftr.getD(Length_8));

        Calc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.laminate_menu, menu);
        // Hides the estimate item when estimates are switched off in preferences.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The name dialog is built for every item but shown only for saving.
        final DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);

        switch (item.getItemId()) {

            // Starts a new unsaved calculation. Each cleared field fires the watcher, so lengths
            // and the result end up empty; the span count and preferences stay as they are.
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
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.preference:
                // Dropping the menu extra keeps a later cancelled reply from closing the activity
                // in onActivityResult.
                getIntent().removeExtra("menu");
                startActivityIfNeeded(new Intent(this, FLPrefs.class)
                        .putExtra("json", new Gson().toJson(json)), PREFS);
                break;
            case R.id.help:
                Intent cutActivity = new Intent(this, Help.class);
                cutActivity.putExtra("scr", R.drawable.fence_l)
                        .putExtra("text", getString(R.string.instruction_fence_l));
                startActivity(cutActivity);
                break;
            case R.id.save_activity:
                // allSide is filled only by a calculation with at least one length, so saving,
                // sharing and the estimate need a result. A new calculation opens the dialog with
                // an empty name, a saved or loaded one passes its name and the REWRITE flag.
                if (allSide.size() != 0) {
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, REWRITE);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", Tab_Name), LOAD_ACTIVITY);
                break;
            case R.id.share:
                if (allSide.size() != 0) {
                    // Passes the export text with the object id, title and file name to the export
                    // dialog.
                    DialogExpCalc dia = new DialogExpCalc();
                    Bundle bundle = new Bundle();
                    bundle.putLong("object_id", object_id);
                    bundle.putString("path", Path);
                    bundle.putString("filename", filename);
                    bundle.putString("txt", Text());
                    dia.setArguments(bundle);
                    dia.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (allSide.size() != 0) {
                    // Hands the title and text to the estimate screen through the cache under the
                    // journal key.
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when lengths were entered and are not saved.
        if (lengths.size() != 0 & !save) new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While no record is tied to this screen, the current preferences become the new defaults
        // in the settings row, with the length list stripped from the JSON so entered spans are
        // not kept as defaults.
        if (id == -1) {
            ContentValues cv = new ContentValues();
            cv.put("json", FileUtil.remJson(new Gson().toJson(json), "length"));
            mDBConnector.mDB.update("settings", cv, "name = ?", new String[]{Tab_Name});
        }
        // The database is closed after the settings write.
        mDBConnector.close();
    }

    /**
     * Button handler that opens the preferences the same way as the menu item.
     */
    public void Prefs(View b) {
        getIntent().removeExtra("menu");
        startActivityIfNeeded(new Intent(this, FLPrefs.class)
                .putExtra("json", new Gson().toJson(json)), PREFS);
    }

    /**
     * Builds the plain-text export: the file name if any, the entered lengths numbered in list
     * order, the shown result and the note. It reads the result view, so it reflects the last
     * calculation.
     */
    public String Text() {

        String name = filename.equals("") ? "" : filename + "\n\n";

        StringBuilder side = new StringBuilder();
        for (int i = 0; i < lengths.size(); i++) {
            side.append("\n");
            side.append(getString(R.string.length)).append(getString(R.string.text_int, String.valueOf(i + 1),
                    NFV.num(lengths.get(i))));
            side.append(" м.");
        }
        side.append("\n\n");

        String n = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);

        return name + side + result.getText().toString() + n;
    }

    /**
     * Title and text pair, the form the estimate screen reads from the journal cache.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> text = new ArrayList<>();
        text.add(getString(R.string.fence_l_path));
        text.add(Text());
        return text;
    }

    /**
     * Reads the TPrefs stored with a saved record; the row with this _id must exist.
     */
    public TPrefs select(long id) {
        Cursor cursor = mDBConnector.mDB.query(Tab_Name, null,
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        TPrefs prefs = new Gson().fromJson(
                cursor.getString(cursor.getColumnIndexOrThrow("json")), TPrefs.class);
        cursor.close();
        return prefs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PREFS) {
                // New preferences replace the current ones, then the factors and the result are
                // recomputed from the fields as they stand.
                json = new Gson().fromJson(data.getStringExtra("json"), TPrefs.class);
                Read();
                getValue();
            }
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            // Loads a saved record: its name and title from the row, and preferences, lengths and
            // note from its JSON.
            if (requestCode == LOAD_ACTIVITY) {
                reset();
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, Tab_Name, "name");
                setTitle(filename);
                json = select(id);
                // The record's lengths become the field values and the span count; there are only
                // eight fields, as listed in Et_num.
                lengths = new ArrayList<>(Arrays.asList(json.getLength()));
                quant_span = lengths.size();
                Kol.setText(NF.num(quant_span));
                // Watchers are detached while filling, since each setText would otherwise run
                // getValue, which clears and refills lengths while this loop reads it.
                for (int i = 0; i < lengths.size(); i++) {
                    EditText et = findViewById(Et_num.values()[i].getResId());
                    et.removeTextChangedListener(this);
                    et.setText(DF.fin(lengths.get(i)));
                    et.addTextChangedListener(this);
                }
                note = json.getNote();
                Note.setText(note);
                // update_view hides and clears rows beyond the loaded count and getValue computes
                // the result; save is set after them because their text changes clear it.
                update_view();
                getValue();
                save = true;
                // A journal extra makes the activity load the record, cache its text for the
                // journal and close at once.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled reply while the menu extra is still present means the activity was opened
        // only to pick a record, so it closes.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    @Override
    public void onDialogResult(String res, int requestCode, int saveAsNew) {
        filename = res;
        setTitle(filename);
        if (requestCode == SAVE) {
            json.setLength(lengths);
            json.setNote(note);
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("json", new Gson().toJson(json));
            if (object_id != 0) cv.put("object", object_id);
            if (saveAsNew == REWRITE) {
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
    public void afterTextChanged(Editable s) {
        save = false;
        getValue();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // json is kept as Gson text, since TPrefs is rebuilt from it on restore.
        outState.putLong("id", id);
        outState.putInt("kol", quant_span);
        outState.putString("filename", filename);
        // These arrays are copied from the current lists, so on restore lengths keeps the entered
        // values.
        double[] a = new double[allSide.size()];
        for (int i = 0; i < a.length; i++) a[i] = allSide.get(i);
        outState.putDoubleArray("allSide", a);
        double[] l = new double[lengths.size()];
        for (int i = 0; i < l.length; i++) l[i] = lengths.get(i);
        outState.putDoubleArray("l", l);
        outState.putString("json", new Gson().toJson(json));
        outState.putString("note", note);
        outState.putBoolean("save", save);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        id = savedInstanceState.getLong("id");
        filename = savedInstanceState.getString("filename", "");
        json = new Gson().fromJson(savedInstanceState.getString("json"), TPrefs.class);
        note = savedInstanceState.getString("note");
        Note.setText(note);
        quant_span = savedInstanceState.getInt("kol");
        double[] l = savedInstanceState.getDoubleArray("l");
        lengths = new ArrayList<>();
        for (double v : l) {
            lengths.add(v);
        }
        Read();
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the fields clears save through their watchers, so it comes back after them.
        save = savedInstanceState.getBoolean("save");
    }

    /**
     * Maps the position of a length in a saved record to its field, in order from 1 to 8; loading
     * picks the field by index into values().
     */
    public enum Et_num {
        length_1(R.id.edit_1), length_2(R.id.edit_2), length_3(R.id.edit_3), length_4(R.id.edit_4),
        length_5(R.id.edit_5), length_6(R.id.edit_6), length_7(R.id.edit_7), length_8(R.id.edit_8);

        int ResId;

        Et_num(int code) {
            ResId = code;
        }

        public int getResId() {
            return ResId;
        }
    }
}
