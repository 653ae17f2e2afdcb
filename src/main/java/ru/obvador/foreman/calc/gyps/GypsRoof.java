/*
 * Estimates the sheets, profiles, hangers, fasteners and tape for a plasterboard ceiling from its
 * length and width, and saves, loads, shares or forwards each calculation. Edits to the two size
 * fields, picks in the sheet-format and cell-size list dialogs, and the layer and profile-length
 * toggles all end in Result(). Result() fills the shared count fields, and Text(), TextShare() and
 * onBackPressed() read them afterwards. Rows in the "gyps_roof" table hold the inputs, not the
 * results, and loading a row sets the fields and then recomputes. Launch extras can open a stored
 * row directly, open the saved-list picker first, or load a row and hand its text to the journal
 * before finishing.
 */
package ru.obvador.foreman.calc.gyps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class GypsRoof extends BaseActivity implements TextWatcher, OnDialogClickListener {
    /**
     * Request codes. SAVE is passed to the name dialog and comes back as the requestCode of
     * onDialogResult; LOAD_ACTIVITY and NOTE tag the activities started for a result.
     */
    private final static int SAVE = 1;
    private final static int LOAD_ACTIVITY = 2;
    private final static int NOTE = 3;
    TextView result;
    Button Note, L_prof, Gkl_size, cell_size, lay;
    /**
     * Labels loaded from string-array resources in onCreate and indexed by var_list, var_step and
     * the layer toggle. Index 5 of format_gkl is the custom sheet size.
     */
    String[] format_gkl, format_cell, k_lay;
    /**
     * Sheet and cell dimensions in metres. Result() overwrites them from its preset tables, so
     * gkl_l and gkl_w keep a free value only while var_list is 5.
     */
    double gkl_l, gkl_w, w_cell, h_cell;
    /**
     * Counts written by Result() and read by Text() and TextShare(). They are not reset when the
     * inputs are emptied, so they only mean something while s is non-zero.
     */
    int gkl, pn, pp, pd, pw, db, layer, var_list, var_step, len_pn, sm25, sm35, len_pp, kol_r_pp_h, kol_r_pp_w, kol_udl, kr;
    float per, len_band;
    Context ctx;
    EditText A, B;
    public String tab_name;
    /**
     * id is -1 for a calculation not yet stored in the table and holds the row id once it is
     * inserted or loaded. object_id is 0 when the launch intent named no object.
     */
    long id, object_id;
    String note, filename, Path;
    /**
     * True while the shown inputs match a stored row. onBackPressed asks before leaving only when
     * this is false and an area exists.
     */
    boolean save;
    DBSave mDBConnector;
    /**
     * Length and width read from the inputs, and their product. s doubles as the "there is a
     * result" flag for save, share, estimate and back.
     */
    float l, w, s;
    Dialog dialog_list, dialog_cell, dialog_size;
    EditText Gkl_l, Gkl_w;
    ListView ListGkl;

    /**
     * Sheet-format pick. Result() runs with index 5 while gkl_l and gkl_w still hold the previous
     * values, because the preset table keeps them at that index. The custom dialog then opens with
     * those values scaled to millimetres.
     */
    AdapterView.OnItemClickListener itemListener = (adapterView, view, position, l) -> {
        var_list = position;
        Gkl_size.setText(format_gkl[position]);
        dialog_list.dismiss();
        Result();
        if (position == 5) {
            Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000),
                    DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
            DialogCustom dialog = new DialogCustom();
            Bundle args = new Bundle();
            args.putDouble("l", gkl_l * 1000);
            args.putDouble("w", gkl_w * 1000);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    };

    /**
     * Cell-size pick. It stores only the index; Result() maps it to w_cell and h_cell.
     */
    AdapterView.OnItemClickListener itemListener1 = (adapterView, view, position, l) -> {
        var_step = position;
        cell_size.setText(format_cell[position]);
        dialog_cell.dismiss();
        Result();
    };

    /**
     * Builds three dialogs, one per list or size editor, and reuses them for every later click. It
     * then applies defaults or launch extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_roof);
        ctx = this;
        mDBConnector = new DBSave(this);
        tab_name = "gyps_roof";
        Path = getString(Names_num.gyps_roof.getName());
        Intent intent = getIntent();
        object_id = intent.getLongExtra("object_id", 0);
        A = findViewById(R.id.l);
        B = findViewById(R.id.h);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.gkl);
        L_prof = findViewById(R.id.l_prof);
        Gkl_size = findViewById(R.id.gkl_size);
        cell_size = findViewById(R.id.cell_size);
        lay = findViewById(R.id.layers);
        A.setOnClickListener(new CalcPaste(A, "m"));
        // The watcher is attached before any setText below, so each later text change already runs
        // afterTextChanged and Result().
        A.addTextChangedListener(this);
        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);
        format_gkl = getResources().getStringArray(R.array.gyps_format_arr);
        format_cell = getResources().getStringArray(R.array.gyps_cell_size);
        k_lay = getResources().getStringArray(R.array.gyps_layers);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.list, null);
        dialog_list = new Dialog(this);
        dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout draw its own frame.
        if (dialog_list.getWindow() != null)
            dialog_list.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog_list.setContentView(v);
        ListGkl = v.findViewById(R.id.listView);
        ListGkl.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, format_gkl));
        ListGkl.setOnItemClickListener(itemListener);
        LayoutInflater inflater1 = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View v1 = inflater1.inflate(R.layout.list, null);
        dialog_cell = new Dialog(this);
        dialog_cell.setContentView(v1);
        ListView ListGkl1 = v1.findViewById(R.id.listView);
        ListGkl1.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, format_cell));
        ListGkl1.setOnItemClickListener(itemListener1);
        LayoutInflater inflater_size = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View v2 = inflater_size.inflate(R.layout.gyps_pref, null);
        Gkl_l = v2.findViewById(R.id.l);
        Gkl_w = v2.findViewById(R.id.w);
        dialog_size = new Dialog(this);
        dialog_size.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_size.getWindow() != null)
            dialog_size.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog_size.setContentView(v2);
        // Defaults apply only on a fresh start. After recreation, onRestoreInstanceState restores
        // these fields before onResume calls Result(). They are set before A and B receive text
        // because that text fires Result() through the watcher.
        if (savedInstanceState == null) {
            id = -1;
            note = filename = "";
            gkl_l = 2.5;
            gkl_w = 1.2;
            layer = 1;
            var_list = 1;
            var_step = 0;
            w_cell = 0.6;
            h_cell = 0.5;
            len_pn = 3;
            len_pp = 3;
            L_prof.setText(getString(R.string._3_m));
            Gkl_size.setText(format_gkl[var_list]);
            cell_size.setText(format_cell[var_step]);
            A.setText(getIntent().getStringExtra("l"));
            B.setText(getIntent().getStringExtra("w"));
        }
        // An "ID" extra is handled as if the saved-list picker had returned that id.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // menu = 1 opens the picker first. If the picker is cancelled, onActivityResult finishes
        // this activity.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Takes a sheet size in millimetres and divides by 1000, the reverse of the scaling used when
     * itemListener opens the custom dialog. The label shows the values truncated to whole
     * millimetres.
     */
    public void onAttached(double h, double w) {
        gkl_l = h / 1000;
        gkl_w = w / 1000;
        String s = String.format("%s x %s %s", (int) h, (int) w, getString(R.string.unit_mm_));
        Gkl_size.setText(s);
        Result();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is the stored name when there is one, otherwise the calculator's path label.
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Picks sheet and cell sizes, derives area, perimeter and every count, then writes the summary
     * into result. Example with preset 1, single layer, 3 m profiles, l = 5 and w = 4: s = 20, gkl
     * = ceil(20 / (2.5 × 1.2)) = 7, per = 18 and pn = ceil(18 / 3) = 6.
     */
    public void Result() {
        // An empty length or width blanks the output and clears the area; the other counts from
        // the last run stay untouched.
        if (Ftr.et(A) || Ftr.et(B)) {
            result.setText("");
            s = 0;
        } else {
            // Sheet and cell dimensions of the chosen presets; the last sheet entry is the custom size
            gkl_w = new double[]{1.2, 1.2, 1.2, 1.2, 0.6, gkl_w}[var_list];
            gkl_l = new double[]{3, 2.5, 2, 1.5, 1.5, gkl_l}[var_list];
            w_cell = new double[]{0.6, 0.6, 0.4, 0.4, 0.4, 0.5, 0.4}[var_step];
            // Cell height for step 6 is the sheet length.
            h_cell = new double[]{0.5, 0.6, 0.4, 0.5, 0.6, 1.2, gkl_l}[var_step];

            // Parsed as floats, so every product below mixes float inputs with double presets.
            l = Ftr.getF(A);
            w = Ftr.getF(B);
            s = l * w;
            gkl = (int) Math.ceil(s / (gkl_l * gkl_w));
            float per1 = 0.0F;
            // Steps 0..4 lay a crossing grid of ceiling profiles in both directions; steps 5 and 6
            // lay rows only one way, joined once per sheet length.
            if (var_step == 0 | var_step == 1 | var_step == 2 | var_step == 3 | var_step == 4) {
                kol_r_pp_h = Divmod.dm(l, h_cell);
                kol_r_pp_w = Divmod.dm(w, w_cell);
                // Joint count is non-zero only for rooms longer than one profile. At 0, Text()
                // leaves out its line.
                kol_udl = l > len_pp ? Divmod.dm(l, len_pp) * kol_r_pp_w : 0;
                pn = (int) Math.ceil((per = 2 * (l + w)) / len_pn);
                per1 = (kol_r_pp_h * w);
                per1 += (kol_r_pp_w * l);
                pp = (int) Math.ceil(per1 / len_pp);
                pd = kol_r_pp_w * Divmod.dm(l, 0.7F);
                kr = kol_r_pp_h * kol_r_pp_w;
                // With per = 18, the per / 0.4 term is 45, so db = 2 × pd + 47.
                db = (int) Math.ceil(pd * 2 + (per / .4) + 2);
                pw = (int) Math.ceil(pd * 2 + kr * 8 + 2 * (kol_r_pp_h + kol_r_pp_w));
                sm25 = (int) Math.ceil((per + per1) / 0.22);
            } else if (var_step == 5 | var_step == 6) {
                kol_r_pp_w = Divmod.dm(w, w_cell);
                // In these steps the rows along the length are counted per sheet length, not per
                // cell height.
                kol_r_pp_h = Divmod.dm(l, gkl_l);
                kol_udl = l > len_pp ? Divmod.dm(l, len_pp) * kol_r_pp_w : 0;
                pn = (int) Math.ceil((per = 2 * (l + w)) / len_pn);
                // A room longer than one sheet gets one extra run of width w across it, and a
                // second layer adds another w.
                per1 = l > gkl_l ? kol_r_pp_w * l + w : kol_r_pp_w * l;
                per1 = layer == 2 ? per1 + w : per1;
                pp = (int) Math.ceil(per1 / len_pp);
                kr = kol_r_pp_w * kol_r_pp_h;
                pd = kol_r_pp_w * Divmod.dm(l, 0.7F);
                db = (int) Math.ceil(pd * 2 + (per / .4) + 2);
                pw = (int) Math.ceil(pd * 2 + kr * 8 + 2 * (kol_r_pp_w + kol_r_pp_h));
            }

            // A second layer doubles the sheets and brings in a second screw count. Example with
            // per = 18, per1 = 40 and len_pp = 3: single layer gives sm25 = ceil(61 / 0.22) = 278
            // and sm35 = 0. Two layers give sm25 = ceil(61 / 0.7) = 88, and with l = 5 > 2.5 and
            // step 0, sm35 = ceil(61 / 0.22 + 30) = 308.
            if (layer == 2) {
                gkl *= 2;
                sm25 = (int) Math.ceil((per + per1 + len_pp) / 0.7);
                sm35 = l > gkl_l & var_step < 2 ? (int) Math.ceil((per + per1 + len_pp) / 0.22 + l * 6) : (int) Math.ceil((per + per1 + len_pp) / 0.22 + 3 * l);
            } else {
                sm35 = 0;
                sm25 = (int) Math.ceil((per + per1 + len_pp) / 0.22);
            }
            // Tape covers the long joints across the width. When the room is at least one sheet
            // long, it also covers the cross joints along the length.
            len_band = l < gkl_l ? Divmod.dm(w, gkl_w) * l :
                    Divmod.dm(w, gkl_w) * l + w * Divmod.dm(l, gkl_l);
            result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_html_m2))));
            result.append("\n");
            result.append(String.format("%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_)));
            result.append(Text());
        }
    }

    /**
     * Material lines appended under area and perimeter in the on-screen result. Hangers, joints
     * and the second screw type appear only when their counts are non-zero. The sheet unit is a
     * plural chosen by gkl.
     */
    public String Text() {
        Resources res = getResources();
        String mm_txt = res.getQuantityString(R.plurals.plurals_list, gkl, gkl);
        String txt2 = kr > 0 ? String.format("\n%s: %s %s", getString(R.string.gyps_kr), NF.num(kr), getString(R.string.unit_piece)) : "";
        String txt3 = kol_udl == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl), getString(R.string.unit_piece));
        String txt4 = sm35 != 0 ? "" + String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35), getString(R.string.unit_piece)) : "";

        String text = String.format("\n%s: %s %s", getString(R.string.gkl), NF.num(gkl), mm_txt) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_28_27), NF.num(pn), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_60_27), NF.num(pp), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_pod), NF.num(pd), getString(R.string.unit_piece)) +
                txt2 + txt3 +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw), NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25), NF.num(sm25), getString(R.string.unit_piece)) +
                txt4 +
                String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band), getString(R.string.unit_m_));

        return text;
    }

    /**
     * Joins the chosen sheet format, cell size and layer label.
     */
    public String TextPrefs() {
        String kol = layer == 1 ? getString(R.string.one_layer) : getString(R.string.two_layers);
        String txt = String.format("\n%s: %s %s", getString(R.string.gkl_format), format_gkl[var_list],
                getString(R.string.unit_mm_));
        String txt1 = String.format("\n%s: %s %s", getString(R.string.gyps_cell_size), format_cell[var_step],
                getString(R.string.unit_mm_));
        return txt + txt1 + kol;
    }

    /**
     * Full plain-text report for sharing and the journal. It contains the name, the inputs, the
     * area and perimeter, the chosen options, the material list with profile lengths, and a
     * comment block that appears only when the note is non-empty. Labels are read from the
     * buttons, so they show exactly what the screen shows, including a custom size.
     */
    public String TextShare() {
        boolean isSet = !note.isEmpty();
        String fn = filename.equals("") ? "" : filename + "\n\n";
        Resources res = getResources();
        String mm_txt = res.getQuantityString(R.plurals.plurals_list, gkl, gkl);
        String txt4 = String.format("\n%s: %s", getString(R.string.gyps_cell_size), cell_size.getText().toString());
        String txt5 = "\n" + lay.getText().toString();
        String txt2 = kr > 0 ? String.format("\n%s: %s %s", getString(R.string.gyps_kr), NF.num(kr), getString(R.string.unit_piece)) : "";
        String txt3 = kol_udl == 0 ? "" : String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl), getString(R.string.unit_piece));
        String txt6 = sm35 != 0 ? "" + String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35), getString(R.string.unit_piece)) : "";
        String txt7 = !isSet ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);

        String text = String.format("\n%s %s: %s %s", getString(R.string.gkl), "("+ Gkl_size.getText() + ")", NF.num(gkl), mm_txt) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_28_27), len_pn, getString(R.string.unit_m), NF.num(pn), getString(R.string.unit_piece)) +
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_60_27), len_pp,getString(R.string.unit_m), NF.num(pp), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.gkl_pod), NF.num(pd), getString(R.string.unit_piece)) +
                txt2 + txt3 +
                String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(db), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_pw), NF.num(pw), getString(R.string.unit_piece)) +
                String.format("\n%s: %s %s", getString(R.string.screw_25), NF.num(sm25), getString(R.string.unit_piece)) +
                txt6 +
                String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band), getString(R.string.unit_m_));
        String text_gkl = fn + String.format("%s: %s %s", getString(R.string.length), A.getText(), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.width), B.getText(), getString(R.string.unit_m_)) +
                "\n" + ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                NF.num(s), getString(R.string.unit_2_m))) +
                String.format("\n%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_)) +
                txt4 + txt5 + text + txt7;

        return text_gkl;
    }

    /**
     * Two-item list for the journal cache: the calculator path first, then the share text.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> mListTextJ = new ArrayList<>();
        mListTextJ.add(Path);
        mListTextJ.add(TextShare());
        return mListTextJ;
    }

    /**
     * Click handler for the option buttons and the size dialog's OK button. Every branch falls
     * through to a recompute, even the note branch, which only opens another activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gkl_size:
                dialog_list.show();
                break;
            case R.id.cell_size:
                dialog_cell.show();
                break;
            case R.id.layers:
                // The label is set from the old layer before the flip, so it names the new state.
                lay.setText(getString(layer == 1 ? R.string.two_layers : R.string.one_layer));
                layer = layer == 1 ? 2 : 1;
                break;
            case R.id.ok:
                // Copies the custom-size fields into the sheet size. Result() keeps these values
                // only while var_list is 5.
                gkl_l = Double.parseDouble(Gkl_l.getText().toString());
                gkl_w = Double.parseDouble(Gkl_w.getText().toString());
                break;
            case R.id.l_prof:
                L_prof.setText(getString(len_pn == 3 ? R.string._4_m : R.string._3_m));
                // Wall and ceiling profile lengths always toggle together between 3 and 4.
                len_pn = len_pp = len_pn == 3 ? 4 : 3;
                break;
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
        }
        Result();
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
                // The "menu" extra is dropped so that a later cancel from the journal picker no
                // longer closes this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                A.setText(mDBConnector.select(id, tab_name, "d"));
                B.setText(mDBConnector.select(id, tab_name, "w"));
                // Setting A and B above already fired the watcher, which cleared save. Save is set
                // back only after everything is loaded.
                var_step = Integer.parseInt(mDBConnector.select(id, tab_name, "step"));
                cell_size.setText(format_cell[var_step]);
                len_pn = len_pp = Integer.parseInt(mDBConnector.select(id, tab_name, "l_prof"));
                L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
                layer = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
                if (layer == 1) lay.setText(getString(R.string.one_layer));
                else lay.setText(getString(R.string.two_layers));
                gkl_l = Double.parseDouble(mDBConnector.select(id, tab_name, "h_gkl"));
                gkl_w = Double.parseDouble(mDBConnector.select(id, tab_name, "w_gkl"));
                String size = String.format("%s x %s %s", DF.num(gkl_l * 1000), DF.num(gkl_w * 1000), getString(R.string.unit_mm_));
                // Forcing index 5 makes Result() use the stored sheet size as is, rather than
                // replace it with a preset.
                var_list = 5;
                Gkl_size.setText(size);
                note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Result();
                save = true;
                // A journal launch only needs the text: it caches TextJ() and closes without
                // showing the screen.
                if (getIntent().hasExtra("journal")) {
                    MyCache myCache = new MyCache();
                    myCache.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
            finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit of length or width counts as unsaved.
        save = false;
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * requestCode 1 is the save request; saveAsNew 1 always inserts a new row, otherwise a row is
     * inserted only when there is no id yet (-1) and updated when there is.
     */
    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        filename = name;
        setTitle(filename);
        // The row stores inputs as strings: size fields as typed, indices and lengths as numbers,
        // sheet size in metres. The object column is written only when an object id was supplied.
        if (requestCode == 1) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("d", A.getText().toString());
            cv.put("w", B.getText().toString());
            cv.put("step", String.valueOf(var_step));
            cv.put("l_prof", String.valueOf(len_pp));
            cv.put("layer", String.valueOf(layer));
            cv.put("h_gkl", String.valueOf(gkl_l));
            cv.put("w_gkl", String.valueOf(gkl_w));
            cv.put("note", note);
            if (object_id != 0) {
                cv.put("object", object_id);
            }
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
            // Marking saved stops onBackPressed from asking about unsaved changes.
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.pop_menu, menu);
        // Hides the estimate entry when the preference says so.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One name dialog is built per menu tap, whatever item was chosen.
        DialogNameFrag2 dFragment = new DialogNameFrag2(this);
        dFragment.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.save_activity:
                // Save, share and estimate need a non-zero area. A new calculation starts the name
                // dialog with an empty name; a stored one passes its name and the extra argument
                // 1.
                if (s != 0.0) {
                    if (id == -1) {
                        dFragment.setArg("", SAVE);
                        dFragment.show();
                    } else {
                        dFragment.setArg(filename, SAVE, 1);
                        dFragment.show();
                    }
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.share:
                if (s != 0.0) {
                    DialogExpCalc dialogExpCalc = new DialogExpCalc();
                    Bundle bundle = new Bundle();
                    bundle.putLong("object_id", object_id);
                    bundle.putString("path", Path);
                    bundle.putString("filename", filename);
                    bundle.putString("txt", TextShare());
                    dialogExpCalc.setArguments(bundle);
                    dialogExpCalc.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (s != 0.0) {
                    MyCache myCache = new MyCache();
                    // The estimate list reads the cached journal text that is stored just before
                    // it starts.
                    myCache.setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            // Clears name, id and inputs. Emptying A and B recomputes through the watcher, while
            // layer, step, sheet size and profile length keep their current values.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                A.setText("");
                B.setText("");
                // s is cleared by hand as well, alongside the emptied fields.
                s = 0;
                Note.setText("");
                note = "";
                break;
            case R.id.help:
                Intent ih = new Intent(this, Help.class);
                ih.putExtra("text", getString(R.string.gyps_roof_help));
                ih.putExtra("scr", R.drawable.gyps_roof);
                startActivity(ih);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
        }
        // Returns false for every item, including handled ones.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only when there is a result that has not been stored.
        if (s != 0 & !save) {
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper is created in onCreate and closed only here.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("h_gkl", gkl_l);
        outState.putDouble("w_gkl", gkl_w);
        outState.putString("gkl_size", Gkl_size.getText().toString());
        outState.putString("cell_size", cell_size.getText().toString());
        outState.putString("lay", lay.getText().toString());
        outState.putInt("l_prof", len_pn);
        outState.putInt("layer", layer);
        outState.putInt("var_step", var_step);
        outState.putInt("var_list", var_list);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved state is read back after the superclass restore, which puts back the view text
        // and can fire the watcher. This order keeps the restored save flag from being
        // overwritten. Result() then recomputes with the restored choices.
        super.onRestoreInstanceState(savedInstanceState);
        gkl_l = savedInstanceState.getDouble("h_gkl");
        gkl_w = savedInstanceState.getDouble("w_gkl");
        Gkl_size.setText(savedInstanceState.getString("gkl_size"));
        cell_size.setText(savedInstanceState.getString("cell_size"));
        lay.setText(savedInstanceState.getString("lay"));
        len_pp = len_pn = savedInstanceState.getInt("l_prof");
        L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
        layer = savedInstanceState.getInt("layer");
        var_step = savedInstanceState.getInt("var_step");
        var_list = savedInstanceState.getInt("var_list");
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }
}
