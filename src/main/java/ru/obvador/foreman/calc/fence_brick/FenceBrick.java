/*
 * Runs a fence calculator screen: up to eight side lengths typed into fields become counts and
 * costs of profile sheets, pillars, jumpers, screws, bricks, concrete or its cement, sand and
 * gravel mix, armature and work, shown as formatted text. Settings arrive as a TPrefsB object
 * parsed from JSON, first from the "settings" table, later from the preferences screen or a saved
 * record, and Read copies them into the fields Calc uses. Every edit goes through afterTextChanged
 * to getValue, which calls reset before collecting lengths and running Calc, because Calc adds
 * onto its totals. Results can be saved to and loaded from the calculator's own table, shared, or
 * sent on to an estimate.
 */
package ru.obvador.foreman.calc.fence_brick;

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

public class FenceBrick extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes passed to startActivityIfNeeded and matched in onActivityResult; SAVE is also
     * the request code handed to the name dialog and checked in onDialogResult.
     */
    private static final int PREFS = 1;
    private static final int SAVE = 2;
    private static final int LOAD_ACTIVITY = 3;
    private static final int NOTE = 4;
    private double armaturaPrice, ArmaturaSum;
    private double ArmaturaKol, baseHeight, baseWidth, BasePillDepth, BasePillD;
    private double gravel, cemV, sand;
    private double allLen, allSum;
    private double brick, brickPrice, brickSum, brickPriceVar, brickV;
    private double cemBag, cemKol, cemPrice, cemSum, cem_weight_bag;
    private double ConcreteVol, ConcretePrice, ConcreteSum;
    private double gravelBag, gravelKol, gravelPrice, gravelVarPrice, gravelSum,
            grvel_weight_bag;
    private double W, L;
    private double H;
    private double sandPrice, sandVarPrice, sandKol, sandBag, sand_weight_bag, sandSum;
    private double jobPrice, jobSum;
    private double jump;
    private double jumpLen, jumpPrice, jumpSum;
    private int jumpRows;
    private double pillarInterval, BrickPillHeight;
    private double pillarPrice, pillarSum;
    private int pillarLength;
    private int screw;
    private double screwPrice, screwSum;
    private double profListPrice;
    private double profListLength;
    private double profListArea;
    private double profListWidth, profListWR;
    private double profListSum;
    private int pillar;
    private double ProfList;
    private double widthSocle, heightSocle;
    /**
     * result holds the formatted output of Calc, and Text reads it back for sharing, so the
     * exported text is whatever was last shown here.
     */
    TextView result, Kol;
    Button Note;
    private String filename, Path, note, Tab_Name;
    private EditText Length_1, Length_2, Length_3, Length_4, Length_5, Length_6,
            Length_7, Length_8;
    private LinearLayout L2, L3, L4, L5, L6, L7, L8;
    private String currency;
    /**
     * Number of visible length rows, kept between 1 and 8 by plus and minus; update_view shows
     * exactly this many rows and clears the rest.
     */
    int quant_span = 1;
    TPrefsB json;
    DBSave mDBConnector;
    /**
     * id is -1 while no saved record is open; the save menu, onDialogResult and onDestroy branch
     * on that value.
     */
    long object_id, id;
    Context ctx;
    /**
     * Pillar spacing of each side, one entry per side in l; a non-empty list is how the menu tells
     * that a result exists.
     */
    private ArrayList<Double> allSide;
    private ArrayList<Double> l;
    private int BrickLine;
    /**
     * True while the shown result matches a stored record; any text edit clears it, and
     * onBackPressed asks before leaving when lengths exist but save is false.
     */
    boolean save;
    private boolean ConcreteCheck;
    FloatingActionButton Prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence);
        ctx = this;
        mDBConnector = new DBSave(this);
        Tab_Name = "fence_brick";
        currency = PrefsUtil.currency();
        Path = getString(Names_num.fence_brick.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

        allSide = new ArrayList<>();
        l = new ArrayList<>();
        Prefs = findViewById(R.id.prefs);
        Note = findViewById(R.id.text_note);
        Kol = findViewById(R.id.kol_vo);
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
        Length_1.setOnClickListener(new CalcPaste(Length_1, "m"));
        Length_2.setOnClickListener(new CalcPaste(Length_2, "m"));
        Length_3.setOnClickListener(new CalcPaste(Length_3, "m"));
        Length_4.setOnClickListener(new CalcPaste(Length_4, "m"));
        Length_5.setOnClickListener(new CalcPaste(Length_5, "m"));
        Length_6.setOnClickListener(new CalcPaste(Length_6, "m"));
        Length_7.setOnClickListener(new CalcPaste(Length_7, "m"));
        Length_8.setOnClickListener(new CalcPaste(Length_8, "m"));
        Length_1.addTextChangedListener(this);
        Length_2.addTextChangedListener(this);
        Length_3.addTextChangedListener(this);
        Length_4.addTextChangedListener(this);
        Length_5.addTextChangedListener(this);
        Length_6.addTextChangedListener(this);
        Length_7.addTextChangedListener(this);
        Length_8.addTextChangedListener(this);
        // On a fresh start the defaults come from the database; after recreation
        // onRestoreInstanceState supplies json and lengths instead, so getData is skipped.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            getData();
            Read();
        }
        // Opening a given record reuses the load path by feeding this activity's own intent, which
        // carries the "ID" extra, to onActivityResult as if the journal list had returned it.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // With menu set to 1 the journal list opens at once; if it is cancelled, onActivityResult
        // finishes this screen because the "menu" extra is still present.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", Tab_Name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Loads the default settings row named by Tab_Name and parses its JSON; the row is expected to
     * exist, since the result of moveToFirst is not checked before reading.
     */
    void getData() {
        Cursor c = mDBConnector.mDB.query("settings", null, "name = ?",
                new String[]{Tab_Name}, null, null, null);
        c.moveToFirst();
        String js = c.getString(c.getColumnIndexOrThrow("json"));
        json = new Gson().fromJson(js, TPrefsB.class);
        c.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
            default:
                break;
        }
    }

    /**
     * Copies settings into working fields, scaling stored sizes down by 1000 so they can be
     * combined with the lengths typed in the fields. Choice values become multipliers:
     * profListArea is 1 for per-sheet pricing or width times length for area pricing, pillarLength
     * is 3 or 1, jumpLen is 1.0 or the jumper length. It ends with update_view, so row visibility
     * follows quant_span after every settings change.
     */
    private void Read() {
        profListPrice = json.getProf_l_price();
        profListWidth = json.getProf_l_width() / 1000d;
        profListLength = json.getProf_l_length() / 1000d;
        profListWR = json.getProf_l_wr() / 1000d;
        int p = json.getProf_l_var_price();
        profListArea = p == 0 ? 1 : (profListWidth * profListLength);
        pillarPrice = json.getPillars_price();
        pillarLength = json.getPillars_var_price() == 0 ? 3 : 1;
        jumpPrice = json.getJump_price();
        double a = json.getJump_length() / 1000d;
        jumpLen = json.getJump_var_price() == 0 ? 1.0 : a;
        // Only a stored value of exactly 2 gives two jumper rows; any other value gives three.
        jumpRows = json.getJump_rows() == 2 ? 2 : 3;
        screwPrice = json.getScrew_price();
        ConcreteCheck = json.getConcrete_check();
        // With the check set, concrete is costed as cement, sand and gravel, each taken from the
        // same position of the three tables by the concrete mark; without it every mix field is
        // zeroed and concrete is priced as a whole at ConcretePrice. Calc's total picks one of the
        // two sums by this same flag, so only one way of costing counts.
        if (ConcreteCheck) {
            ConcreteSum = 0;
            int sk = json.getConcrete_mark();
            int[] cem = new int[]{194, 225, 256, 287, 350, 377, 413, 443};
            int[] sn = new int[]{733, 715, 700, 678, 639, 622, 600, 579};
            int[] shb = new int[]{1252, 1243, 1234, 1227, 1212, 1206, 1198, 1192};
            cemKol = cem[sk];
            sandKol = sn[sk];
            gravelKol = shb[sk];
            cemPrice = json.getCem_price();
            cem_weight_bag = json.getCem_bag_weight();
            sandPrice = json.getSand_price();
            // A price choice of 1000 makes Calc charge per started 1000 units of sand; otherwise
            // sandPrice is multiplied by the bag count.
            sandVarPrice = json.getSand_var_price() == 0 ? 1 : 1000;
            sand_weight_bag = json.getSand_bag_weight();
            grvel_weight_bag = json.getGravel_bag_weight();
            gravelVarPrice = json.getGravel_var_price() == 0 ? 1 : 1000;
            gravelPrice = json.getGravel_price();
        } else {
            cemPrice = 0;
            cemKol = 0;
            cem_weight_bag = 0;
            sandPrice = 0;
            sandKol = 0;
            sand_weight_bag = 0;
            sandVarPrice = 0;
            gravelPrice = 0;
            gravelKol = 0;
            grvel_weight_bag = 0;
            gravelVarPrice = 0;
            ConcretePrice = json.getConcrete_price();
        }
        BrickPillHeight = json.getBrick_pillars_height() / 1000d;
        // Each brick dimension is scaled and widened by 0.01; these sizes drive both brick counts
        // and brick volume in Calc.
        L = json.getBrick_l() / 1000f + 0.01;
        W = json.getBrick_w() / 1000f + 0.01;
        H = json.getBrick_h() / 1000f + 0.01;
        brickPrice = json.getBrick_price();
        // Per-piece pricing uses factor 1; otherwise the price is multiplied by one brick's volume
        // L*W*H.
        brickPriceVar = json.getBrick_price_var() == 0 ? 1 : (L * W * H);
        BrickLine = json.getBrick_laying_var() == 0 ? 4 : 8;

        // Without the socle option both row counts are 0, which zeroes the socle term of the brick
        // count so only pillar bricks remain.
        if (json.getBrick_socle_check()) {
            heightSocle = json.getBrick_socle_h_row();
            widthSocle = json.getBrick_socle_w_row();
        } else {
            heightSocle = 0;
            widthSocle = 0;
        }
        BasePillDepth = json.getBase_pill_depth() / 1000d;
        BasePillD = json.getBase_pill_section() / 1000d;
        baseHeight = json.getBase_height() / 1000d;
        baseWidth = json.getBase_width() / 1000d;
        armaturaPrice = json.getBase_arm_price();
        jobPrice = json.getJob_price();
        update_view();
    }

    /**
     * Zeroes every total and clears both lists and the output; Calc adds onto these fields with
     * +=, so it gives correct figures only right after this runs.
     */
    void reset() {
        jobSum = 0;
        allLen = 0;
        allSum = 0;
        ArmaturaSum = 0;
        ArmaturaKol = 0;
        gravelSum = 0;
        gravelBag = 0;
        gravel = 0;
        brickSum = 0;
        brick = 0;
        sandBag = 0;
        sandSum = 0;
        sand = 0;
        cemBag = 0;
        cemSum = 0;
        cemV = 0;
        ConcreteVol = 0;
        ConcreteSum = 0;
        screwSum = 0;
        jumpSum = 0;
        jump = 0;
        pillarSum = 0;
        pillarInterval = 0;
        profListSum = 0;
        ProfList = 0;
        screw = 0;
        pillar = 0;
        allSide.clear();
        l.clear();
        result.setText("");
    }

    /**
     * Turns the lengths in l into quantities and costs and writes the report to result; with no
     * lengths it returns and leaves result empty. Each side is split into the fewest equal spans
     * no longer than 3. Example: sides 10 and 4 give ceil(10/3)=4 spans of 2.5, so 5 pillars with
     * the end one, then ceil(4/3)=2 spans of 2.0 and 2 more pillars, 7 in all.
     */
    private void Calc() {
        int i;
        if (l.size() == 0)
            return;
        double lCount;

        for (allLen = 0, i = 0; i < l.size(); i++) {
            allLen += l.get(i);
            lCount = Math.ceil(l.get(i) / 3);
            pillarInterval = l.get(i) / lCount;
            allSide.add(pillarInterval);
            // Only the first side gets the extra end pillar; each later side shares its starting
            // pillar with the side before.
            pillar += i == 0 ? (int) Math.ceil(l.get(i) / pillarInterval) + 1 :
                    (int) Math.ceil(l.get(i) / pillarInterval);
        }

        // Sheets cover the run less the pillar widths, divided by one sheet's working width and
        // rounded up: 14 of length, 7 pillars of 0.3 and a width of 1.1 give 11.9/1.1, about 10.8,
        // so 11 sheets.
        lCount = Math.ceil((allLen - pillar * BasePillD) / profListWR);

        ProfList += lCount;
        profListSum += ProfList * profListArea * profListPrice;
        pillarSum += pillar * pillarLength * pillarPrice;
        // Jumpers are the run divided by jumpLen, times the rows; with jumpLen 1 this is metres,
        // for example 14 times 2 rows is 28. Screws follow at one per 0.3 of jumper length left
        // after pillar widths.
        lCount = ((allLen / jumpLen) * jumpRows);
        jump += lCount;
        jumpSum += Math.ceil(jump) * jumpPrice;
        lCount = (jump * jumpLen - pillar * BasePillD) / 0.3;
        screw += Math.ceil(lCount);
        screwSum += screw * screwPrice;
        // Concrete is the pillar footings, depth times section squared for each pillar, plus a
        // strip base of height times width along the run between pillars; the volume is kept
        // exact, while the cost uses the volume rounded up.
        lCount = (BasePillDepth * BasePillD * BasePillD * pillar) +
                (baseHeight * baseWidth * (allLen - pillar * BasePillD));
        ConcreteVol += lCount;
        ConcreteSum += Math.ceil(lCount) * ConcretePrice;
        // Armature length is four lengths of the run, plus a loop every 0.5 of run around the base
        // section reduced by 0.05 per side, plus four bars per pillar depth, plus three times the
        // reduced pillar perimeter; it is priced without rounding.
        lCount = (allLen * 4) + (allLen / 0.5 * (((baseWidth - 0.05) +
                (baseHeight - 0.05)) * 2)) +
                (pillar * BasePillDepth * 4) + (((BasePillD - 0.05) * 4) * 3);
        ArmaturaKol += lCount;
        ArmaturaSum += ArmaturaKol * armaturaPrice;
        // Each mix quantity is the table value times the concrete volume; bags divide by the
        // configured bag weight, and cement is always priced per bag. Sand and gravel at choice
        // 1000 are priced per started 1000 units: 1400 of sand costs ceil(1.4)=2 times the price.
        cemV += cemKol * ConcreteVol;
        cemBag += cemV / cem_weight_bag;
        cemSum += cemBag * cemPrice;
        sand += sandKol * ConcreteVol;
        sandBag += sand / sand_weight_bag;
        sandSum += sandVarPrice == 1000 ? Math.ceil(sand / sandVarPrice) * sandPrice :
                sandPrice * sandBag;
        gravel += gravelKol * ConcreteVol;
        gravelBag += gravel / grvel_weight_bag;
        gravelSum += gravelVarPrice == 1000 ? Math.ceil(gravel / gravelVarPrice) * gravelPrice :
                gravelPrice * gravelBag;
        // Socle bricks are the run left after pillar widths divided by one widened brick length,
        // rounded up, times socle rows in height and width; pillar bricks are pillar height over
        // brick height times BrickLine bricks per row per pillar. Example: 14 of run, 7 pillars, L
        // 0.26, W 0.13, 3 by 1 rows gives 44 times 3, 132, and a 1.5 pillar with H 0.075 gives 20
        // rows times 4 times 7, 560.
        lCount = (int) (Math.ceil((allLen - pillar * (W + L)) / L) *
                heightSocle * widthSocle) + (BrickPillHeight / H * BrickLine * pillar);
        brick += lCount;
        brickV = brick * W * L * H;
        brickSum = brick * brickPriceVar * brickPrice;
        jobSum = jobPrice * allLen;
        // The mix sums replace ConcreteSum in the total only when the concrete check is set,
        // matching the branch taken in Read.
        allSum += (profListSum + pillarSum + jumpSum + screwSum +
                (ConcreteCheck ? cemSum + sandSum + gravelSum : ConcreteSum) +
                ArmaturaSum + brickSum + jobSum);
        StringBuilder beam = new StringBuilder();

        // Lists each side's pillar spacing, numbered from 1 in the order of l, which follows the
        // field order with empty fields skipped.
        for (int j = 0; j < allSide.size(); j++)
            beam.append("\n").append(getString(R.string.text_int, String.valueOf(j + 1),
                    NFV.num(allSide.get(j)))).append(" м.");

        beam.append("\n\n");
        String ALLlength = String.format("%s: %s %s\n", getString(R.string.length_fence),
                NF.num(Math.ceil(allLen)), getString(R.string.unit_m_));
        // The sheet line shows pieces when profListArea is exactly 1 and square metres otherwise,
        // following the pricing choice set in Read.
        Spanned Sproflist = profListArea == 1
                ? ViewUtils.fromHtml(String.format("%s: %s %s - %s %s", getString(R.string.proflist),
                NF.num(ProfList), getString(R.string.unit_piece), NF.fin(profListSum), currency))
                : ViewUtils.fromHtml(String.format("%s: %s %s - %s %s", getString(R.string.proflist),
                NF.num(ProfList * profListWidth * profListLength), getString(R.string.unit_html_m2),
                NF.fin(profListSum), currency));
        String Spillars = String.format("\n%s: %s %s (%s %s) - %s %s", getString(R.string.pillars),
                        NF.num(pillar), getString(R.string.unit_piece), NF.fin((double) (pillar * 3)),
                        getString(R.string.unit_m_), NF.fin(pillarSum), currency),
                Sjumps = jumpLen == 1d
                        ? String.format("\n%s: %s %s - %s %s", getString(R.string.jumpers),
                        NF.num(Math.ceil(jump)), getString(R.string.unit_m_), NF.fin(jumpSum), currency)
                        : String.format("\n%s: %s %s - %s %s", getString(R.string.jumpers),
                        NF.num(Math.ceil(jump)), getString(R.string.unit_piece), NF.fin(jumpSum), currency),
                Sscrew = String.format("\n%s: %s %s - %s %s", getString(R.string.screw),
                        NF.num(Math.ceil(screw)), getString(R.string.unit_piece), NF.fin(screwSum), currency),
                Swork = jobSum == 0 ? "" : String.format("\n%s: %s %s",
                        getString(R.string.work), NF.fin(jobSum), currency),
                S_armatura = String.format("\n%s: %s %s - %s %s", getString(R.string.armature),
                        NF.num((int) Math.ceil(ArmaturaKol)), getString(R.string.unit_m_),
                        NF.fin(ArmaturaSum), currency);
        Spanned Sbrick = ViewUtils.fromHtml(String.format("<br>%s: %s %s (%s %s) - %s %s",
                getString(R.string.brick),
                NF.num((int) Math.ceil(brick)),
                getString(R.string.unit_piece),
                NF.num(brickV), getString(R.string.unit_html_m3),
                NF.fin(brickSum), currency));
        // The bag counts in brackets are left out when the table value is 0, which happens only
        // when the concrete check is off.
        String Ssand = sandKol == 0 ? "" : String.format("(%s %s)",
                        NF.fin(Math.ceil(sand / sand_weight_bag)),
                        getString(R.string.unit_bag)),
                Sgravel = gravelKol == 0 ? "" : String.format("(%s %s)",
                        NF.fin(Math.ceil(gravel / grvel_weight_bag)),
                        getString(R.string.unit_bag));
        Spanned Sconcrete = ConcreteCheck
                ? ViewUtils.fromHtml(String.format("<br>%s: %s %s<br>%s: %s %s (%s %s)" +
                " - %s %s<br>%s: %s %s %s - %s %s<br>%s: %s %s %s - %s %s",
                getString(R.string.concrete), NFV.num(ConcreteVol), getString(R.string.unit_html_m3),
                getString(R.string.cement), NFV.num(cemV), getString(R.string.unit_kg), NF.fin(cemBag),
                getString(R.string.unit_bag), NF.fin(cemSum), currency,
                getString(R.string.sand), NF.fin(sand), getString(R.string.unit_kg),
                Ssand, NF.fin(sandSum), currency,
                getString(R.string.gravel), NF.fin(gravel), getString(R.string.unit_kg),
                Sgravel, NF.fin(gravelSum), currency))
                : ViewUtils.fromHtml(String.format("<br>%s: %s %s - %s %s",
                getString(R.string.concrete), NFV.num(ConcreteVol),
                getString(R.string.unit_html_m3), NF.fin(ConcreteSum), currency));
        String Sallsum = String.format("\n%s: %s %s", getString(R.string.all_sum),
                NF.fin(allSum), currency);
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(ALLlength)
                .append(getString(R.string.text_shag))
                .append(beam)
                .append(Sproflist)
                .append(Spillars)
                .append(Sjumps)
                .append(Sscrew)
                .append(Sbrick)
                .append(Sconcrete)
                .append(S_armatura)
                .append(Swork)
                .append(Sallsum);
        result.setText(text);
    }

    /**
     * Adds a length row up to 8; update_view then shows it, and the row stays empty until a value
     * is typed.
     */
    public void plus(View view) {
        if (quant_span == 8)
            return;
        Kol.setText(String.format("%s", ++quant_span));
        update_view();
    }

    /**
     * Removes the last row, but not below 1; update_view clears the hidden field, and that edit
     * goes through afterTextChanged and recalculates without its length.
     */
    public void minus(View view) {
        if (quant_span == 1)
            return;
        Kol.setText(String.format("%s", --quant_span));
        update_view();
    }

    /**
     * Shows rows 2 to 8 up to quant_span and clears the text of every hidden row, so a hidden
     * field never adds a length in getValue.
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
     * Rebuilds l from the non-empty fields in order and recalculates; an empty field in the middle
     * is skipped, so a value in field 3 under an empty field 2 becomes the second side.
     */
    private void getValue() {
        reset();
        if (Length_1.length() != 0)
            l.add(Ftr.getD(Length_1));
        if (Length_2.length() != 0)
            l.add(Ftr.getD(Length_2));
        if (Length_3.length() != 0)
            l.add(Ftr.getD(Length_3));
        if (Length_4.length() != 0)
            l.add(Ftr.getD(Length_4));
        if (Length_5.length() != 0)
            l.add(Ftr.getD(Length_5));
        if (Length_6.length() != 0)
            l.add(Ftr.getD(Length_6));
        if (Length_7.length() != 0)
            l.add(Ftr.getD(Length_7));
        if (Length_8.length() != 0)
            l.add(Ftr.getD(Length_8));
        Calc();
    }

    @Override
    public void onBackPressed() {
        // Asks through a dialog only when lengths were entered and are not saved; otherwise the
        // screen closes at once.
        if (l.size() != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when no saved record is open are the current settings written back as the defaults,
        // with the JSON passed through FileUtil.remJson for the "length" key; a loaded record's
        // settings never replace the defaults.
        if (id == -1) {
            ContentValues val = new ContentValues();
            val.put("json", FileUtil.remJson(new Gson().toJson(json), "length"));
            mDBConnector.mDB.update("settings", val, "name = ?", new String[]{Tab_Name});
        }
        mDBConnector.close();
    }

    public void Prefs(View view) {
        // Dropping the "menu" extra keeps a cancelled preferences screen from closing this one in
        // onActivityResult.
        getIntent().removeExtra("menu");
        startActivityIfNeeded(new Intent(this, FBPrefs.class)
                .putExtra("json", new Gson().toJson(json)), PREFS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.laminate_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        DialogNameFrag2 dlg = new DialogNameFrag2(this);
        dlg.setOnDialogClickListener(this);
        switch (itemId) {
            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("scr", R.drawable.fence_b);
                intent.putExtra("text", getString(R.string.instruction_fence_b));
                startActivity(intent);
                break;
            case R.id.share:
                // Share, save and estimate act only when allSide is filled, meaning Calc has run
                // with at least one length; otherwise a toast shows.
                if (allSide.size() != 0) {
                    DialogExpCalc d = new DialogExpCalc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putString("path", Path);
                    args.putString("filename", filename);
                    args.putString("txt", Text());
                    d.setArguments(args);
                    d.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.save_activity:
                if (allSide.size() != 0) {
                    if (id == -1)
                        dlg.setArg("", SAVE);
                    else
                        dlg.setArg(filename, SAVE, 1);
                    dlg.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.reset:
                // Resetting also sets id to -1, so the next save inserts a new record and
                // onDestroy again writes the settings back as defaults.
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                // Clearing each field fires afterTextChanged, which recalculates and ends with an
                // empty l and result.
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
                getIntent().removeExtra("menu");
                startActivityIfNeeded(new Intent(this, FBPrefs.class)
                        .putExtra("json", new Gson().toJson(json)), PREFS);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", Tab_Name), LOAD_ACTIVITY);
                break;
            case R.id.est:
                if (allSide.size() != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds the export text: the record name if one is set, each entered length, the shown
     * result, and the note when it is not empty.
     */
    public String Text() {
        String fn = filename.equals("") ? "" : filename + "\n\n";
        StringBuilder l_fence = new StringBuilder();
        for (int i = 0; i < l.size(); i++)
            l_fence.append("\n").append(getString(R.string.length))
                    .append(getString(R.string.text_int, String.valueOf(i + 1),
                            NFV.num(l.get(i)))).append(" м.");
        l_fence.append("\n\n");
        String com = note.length() > 0 ? "\n" +
                String.format("\n%s: %s", getString(R.string.comment), note) : "";
        return fn + l_fence + result.getText().toString() + com;
    }

    /**
     * Gives the screen title and the export text as a two-item list, the form handed to MyCache
     * for the journal.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(Text());
        return list;
    }

    /**
     * Reads one saved record of this calculator by its row id and parses its JSON; the row is
     * expected to exist, since the cursor is read without checking moveToFirst.
     */
    public TPrefsB select(long id) {
        Cursor c = mDBConnector.mDB.query(Tab_Name, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        String js = c.getString(c.getColumnIndexOrThrow("json"));
        TPrefsB nn = new Gson().fromJson(js, TPrefsB.class);
        c.close();
        return nn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PREFS) {
                // New settings replace json, then Read and getValue recompute with the lengths
                // already in the fields.
                json = new Gson().fromJson(data.getStringExtra("json"), TPrefsB.class);
                Read();
                getValue();
            }
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            // Loading replaces the settings and lengths with those of the chosen record and fills
            // the fields with their watchers removed, so each field does not recompute on its own;
            // Read, update_view and getValue then run once on the full set.
            if (requestCode == LOAD_ACTIVITY) {
                reset();
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, Tab_Name, "name");
                setTitle(filename);
                json = select(id);
                l = new ArrayList<>(Arrays.asList(json.getLength()));
                // The row count follows the number of saved lengths; Et_num has eight entries, so
                // the loop below can fill only up to eight fields.
                quant_span = l.size();
                Kol.setText(NF.num(quant_span));
                for (int i = 0; i < l.size(); i++) {
                    Et_num n = Et_num.values()[i];
                    int elId = n.getResId();
                    EditText Et = findViewById(elId);
                    Et.removeTextChangedListener(this);
                    Et.setText(DF.fin(l.get(i)));
                    Et.addTextChangedListener(this);
                }
                note = json.getNote();
                Note.setText(note);
                Read();
                update_view();
                getValue();
                save = true;
                // When the screen was opened only to send a record to the journal, the text is
                // cached and the screen closes without being used.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // This finishes the screen after a cancel while the "menu" extra is still there, that is,
        // when the journal list opened at start is left without a choice.
        if (resultCode == RESULT_CANCELED & getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onDialogResult(String filename, int requestCode, int saveAsNew) {
        // The chosen name becomes the title even when the request code is not SAVE.
        this.filename = filename;
        setTitle(this.filename);
        if (requestCode == SAVE) {
            // The current lengths and note are stored inside the settings JSON, so one record
            // holds both inputs and settings, and loading it restores them together.
            json.setLength(l);
            json.setNote(note);
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("json", new Gson().toJson(json));
            if (object_id != 0) {
                cv.put("object", object_id);
            }
            // saveAsNew 1 always inserts a new record, while otherwise a record is inserted only when
            // none is open and updated when one is.
            if (saveAsNew == 1) {
                this.id = mDBConnector.insert(cv, Tab_Name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (this.id == -1) {
                this.id = mDBConnector.insert(cv, Tab_Name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, Tab_Name, this.id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit, including those made by update_view and reset, marks the result unsaved and
        // recalculates everything from the fields.
        save = false;
        getValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the record id, row count, lengths, settings, note, name and save flag;
        // onRestoreInstanceState reads all of these back but not the spacings.
        outState.putLong("id", id);
        outState.putInt("kol", quant_span);
        outState.putDoubleArray("allSide", toArray(allSide));
        outState.putDoubleArray("l", toArray(l));
        outState.putString("json", new Gson().toJson(json));
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
    }

    /**
     * Unboxes each element into a new array of the same size for the Bundle.
     */
    private static double[] toArray(ArrayList<Double> list) {
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = list.get(i);
        return a;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs only after recreation, when onCreate skipped getData and Read, so json here is the
        // only source of settings.
        id = savedInstanceState.getLong("id");
        json = new Gson().fromJson(savedInstanceState.getString("json"),
                TPrefsB.class);
        note = savedInstanceState.getString("note");
        filename = savedInstanceState.getString("filename", "");
        Note.setText(note);
        quant_span = savedInstanceState.getInt("kol");
        double[] ll = savedInstanceState.getDoubleArray("l");
        l = new ArrayList<>();
        for (double s : ll)
            l.add(s);
        // The settings are read before the fields come back, since restoring them recalculates.
        Read();
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the fields clears save through their watchers, so it comes back after them.
        save = savedInstanceState.getBoolean("save");
    }

    /**
     * Maps a position in the saved length list to its field, in the same order as the layout rows,
     * so entry i goes to field i+1.
     */
    public enum Et_num {
        length_1(R.id.edit_1),
        length_2(R.id.edit_2),
        length_3(R.id.edit_3),
        length_4(R.id.edit_4),
        length_5(R.id.edit_5),
        length_6(R.id.edit_6),
        length_7(R.id.edit_7),
        length_8(R.id.edit_8);
        private int ResId;

        Et_num(int resId) {
            this.ResId = resId;
        }

        public int getResId() {
            return ResId;
        }
    }
}
