/*
 * Computes sheet, profile, fastener and tape quantities for a framed sheet wall from its length
 * and height, and keeps each calculation as a row in a saved-records table. Edits to length and
 * height, the toggle buttons routed through onClick, and the sheet-size list all end in Result.
 * Result fills the count fields that Text renders on screen and that TextShare turns into the
 * report used for sharing, the journal and estimates. onDialogResult writes the inputs as strings
 * to the gyps_wall table, and the LOAD_ACTIVITY branch of onActivityResult reads them back. The
 * save flag is cleared by any text change and set again after a save or load; onBackPressed reads
 * it to decide whether to ask before leaving.
 */
package ru.obvador.foreman.calc.gyps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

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

public class GypsWall extends BaseActivity implements TextWatcher, OnDialogClickListener {
    EditText editLength, editHeight;
    TextView result;
    Button Note, Gkl_size, L_prof,cell_size, lay;
    String[] k_lay, format_gkl;
    Context ctx;
    DBSave mDBConnector;
    long id, object_id;
    /**
     * Request codes: LOAD_ACTIVITY gets a record ID back from ListSave and NOTE gets edited note
     * text back; SAVE is handed to the name dialog.
     */
    private static final int LOAD_ACTIVITY = 2, NOTE=3,SAVE=1;
    /**
     * Sheet length and width in metres. Result overwrites them from its size table unless var_list
     * is 5, so values set elsewhere last only for the custom size.
     */
    double gkl_l, gkl_w;
    /**
     * True while the inputs match a saved or loaded record; afterTextChanged clears it and
     * onBackPressed reads it.
     */
    boolean save;
    /**
     * Geometry in metres written by Result. square is the area, and 0 means no valid input, which
     * blocks save, share and estimate. per is the perimeter and len_band the tape length.
     */
    float width, height, square, per, len_band;
    /**
     * Counts written by Result and read by Text and TextShare. step is the cell spacing in
     * centimetres (40 or 60). len_pp and len_pn are the bar length in metres (3 or 4) and are kept
     * equal. var_list indexes the sheet-size list, where 5 is the custom size.
     */
    int gkl, layer, step, len_pp, len_pn, pp, pn, pd, db, kr, kol_r_pp_w, kol_r_pp_h, pw, sm25, sm35, var_list, kol_udl;
    /**
     * Default title, used when there is no record name; it is also the first element of the
     * journal list.
     */
    String Path;
    /**
     * Table used for every DBSave query and passed to ListSave as the table extra.
     */
    public String tab_name;
    String filename, note;
    /**
     * Sheet-size picker built in onCreate from format_gkl; itemListener dismisses it.
     */
    Dialog dialog_list;

    /**
     * Stores the picked index and recomputes. For index 5 it then relabels the button with the
     * current size in millimetres and opens DialogCustom prefilled with that size, because Result
     * keeps gkl_l and gkl_w for that index. Example: after choosing 2.5 x 1.2, picking custom
     * prefills 2500 x 1200.
     */
    AdapterView.OnItemClickListener itemListener = (parent, view, position, id) -> {
        var_list = position;
        Gkl_size.setText(format_gkl[position]);
        dialog_list.dismiss();
        Result();
        if (position==5){
            Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l*1000),
                    DF.num(gkl_w*1000),getString(R.string.unit_mm_)));
            DialogCustom fl = new DialogCustom();
            Bundle arg = new Bundle();
            arg.putDouble("l",gkl_l*1000);
            arg.putDouble("w",gkl_w*1000);
            fl.setArguments(arg);
            fl.show(getSupportFragmentManager(), getClass().getSimpleName());
        }


    };

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_wall);
        ctx=this;
        mDBConnector = new DBSave(this);
        tab_name = "gyps_wall";
        Path = getString(Names_num.gyps_wall.getName());
        // object_id 0 means no object, and onDialogResult then leaves out the object column.
        object_id = getIntent().getLongExtra("object_id",0);

        editLength=findViewById(R.id.l);
        editHeight =findViewById(R.id.h);
        result=findViewById(R.id.gkl);
        Note=findViewById(R.id.text_note);
        Gkl_size=findViewById(R.id.gkl_size);
        cell_size=findViewById(R.id.cell_size);
        L_prof=findViewById(R.id.l_prof);
        lay=findViewById(R.id.layers);

        // Each field gets a CalcPaste click listener and this activity as its text watcher, so
        // every edit runs afterTextChanged.
        editLength.setOnClickListener(new CalcPaste(editLength, "m"));
        editLength.addTextChangedListener(this);
        editHeight.setOnClickListener(new CalcPaste(editHeight, "m"));
        editHeight.addTextChangedListener(this);
        format_gkl= getResources().getStringArray(R.array.gyps_format_arr);
        k_lay=getResources().getStringArray(R.array.gyps_layers);

        // List dialog with no title and a transparent window, holding the format_gkl entries.
        View inflate = LayoutInflater.from(this).inflate(R.layout.list, null);
        dialog_list = new Dialog(this);
        dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_list.getWindow() != null) dialog_list.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_list.setContentView(inflate);
        ListView list = inflate.findViewById(R.id.listView);
        ArrayAdapter<String> gkl = new ArrayAdapter(this, R.layout.spinner_list_item, format_gkl);
        list.setAdapter(gkl);
        list.setOnItemClickListener(itemListener);

        // Defaults apply only on a fresh start; after recreation onRestoreInstanceState sets these
        // fields instead. var_list 1 is the 2.5 x 1.2 m entry of Result's table, which matches
        // gkl_l and gkl_w here.
        if (savedInstanceState==null){
            id=-1;
            filename="";
            note="";
            gkl_l=2.5;
            gkl_w=1.2;
            layer=1;
            var_list=1;
            step=60;
            len_pp=len_pn=3;
            L_prof.setText(getString(R.string._3_m));
            Gkl_size.setText(format_gkl[var_list]);
            cell_size.setText(getString(R.string._60_cm));
        }

        // An ID extra loads that record by passing this same intent to onActivityResult as if it
        // were a result.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY,RESULT_OK,getIntent());
            save = true;
        }
        // menu 1 opens the saved list at once. The LOAD branch removes this extra, so a recreated
        // activity does not open the list again.
        if (getIntent().getIntExtra("menu",0)==1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Takes a custom size in millimetres, stores it in metres and recomputes. It does not change
     * var_list, so the size survives Result only when var_list is already 5. Example: 2700 x 1200
     * gives gkl_l 2.7 and gkl_w 1.2; the label cast truncates, so 2700.6 shows as 2700.
     */
    @SuppressLint("SetTextI18n")
    public void onAttached(double l, double w){
        gkl_l=l/1000;
        gkl_w=w/1000;
        String str=String.format("%s x %s %s",(int)l,(int)w,getString(R.string.unit_mm_));
        Gkl_size.setText(str);
        Result();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        // Recomputes on every return to the screen, so state changed while another screen was open
        // is shown.
        super.onResume();
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    @SuppressLint("SetTextI18n")
    public void Result() {
        // Either field empty or rejected by Ftr.et clears the output and the area; the other
        // counts keep their previous values.
        if (Ftr.et(editLength)| Ftr.et(editHeight)) {
            result.setText("");
            square=0;
        } else {
            // Sheet sizes by var_list, length and width in metres. The last entry is the current
            // size itself, so the custom choice keeps what onAttached or a load put there.
            // var_list must stay within 0 to 5.
            double[] w_list = {1.2, 1.2, 1.2, 1.2, 0.6, gkl_w};
            double[] l_list = {3, 2.5, 2, 1.5, 1.5, gkl_l};
            gkl_w=w_list[var_list];
            gkl_l=l_list[var_list];

            width = Ftr.getF(editLength);
            height =Ftr.getF(editHeight);
            square=width*height;
            // Sheets cover area times layers, rounded up. A 3 x 2.7 wall with 2.5 x 1.2 sheets
            // needs ceil(8.1 / 3) = 3 sheets in one layer and ceil(16.2 / 3) = 6 in two.
            gkl = (int) Math.ceil(square *layer / (gkl_l * gkl_w));

            // Stud spacing comes from step. A step other than 40 or 60 leaves kol_r_pp_w at its
            // previous value.
            if (step==40) kol_r_pp_w = Divmod.dm(width, 0.4f);
            if (step==60) kol_r_pp_w = Divmod.dm(width, 0.6f);
            per=(width+ height)*2;
            // Perimeter profile is counted in len_pn metre lengths: a 3 x 2.7 wall with 3 m bars
            // has per 11.4 and pn = 4.
            pn=(int)Math.ceil(per/len_pn);

            kol_r_pp_h = Divmod.dm(width, gkl_l);

            float len_pp_all;
            // A wall taller than a sheet adds one horizontal run the width of the wall. With
            // kol_r_pp_w 5, height 2.7, width 3 and 2.5 m sheets, that is 5 × 2.7 + 3 = 16.5 m.
            if (height >gkl_l){
                len_pp_all=(kol_r_pp_w* height +width);
            } else {
                len_pp_all=kol_r_pp_w* height;
            }

            // A second layer adds another run the width of the wall.
            if (layer==2) len_pp_all+=width;

            // The total run length is rounded up to whole bars: 16.5 m in 3 m bars gives 6.
            pp=(int)Math.ceil(len_pp_all/ len_pp);
            kr=kol_r_pp_w*kol_r_pp_h;
            pd=kol_r_pp_w*Divmod.dm(height, 0.7f);
            // Dowels are two per pd item, one per 0.4 m of perimeter, plus two. With pd 8 and per
            // 11.4 that is ceil(16 + 28.5 + 2) = 47.
            db=(int) Math.ceil(pd * 2 + per / 0.4 + 2);
            // pw is computed before the two-layer branch doubles kr, so the doubled kr does not
            // feed into this count.
            pw=(int) Math.ceil(pd * 2 + kr * 8 + (kol_r_pp_w+ kol_r_pp_h) * 2);

            if (layer==2){
                if (height >gkl_l){
                    pw+=(int)Math.ceil(kol_r_pp_w*4);
                    kr*=2;
                }
                // With two layers, sm25 uses a 0.7 m pitch over perimeter, stud runs and one spare
                // bar. sm35 uses a 0.22 m pitch plus 6 per metre of width for a tall wall on 60 cm
                // cells, or plus 3 otherwise.
                sm25=(int)Math.ceil((per+len_pp_all+len_pp)/0.7);
                if (height >gkl_l & step==60) {
                    sm35 = (int) Math.ceil((per + len_pp_all + len_pp) / 0.22+ width*6);
                } else {
                    sm35 = (int) Math.ceil((per + len_pp_all + len_pp) / 0.22+ width*3);
                }
            } else {
                // With one layer, sm25 takes the 0.22 m pitch: (11.4 + 16.5 + 3) / 0.22 = 140.45,
                // which rounds up to 141. sm35 is zeroed so Text hides its line.
                sm25=(int)Math.ceil((per+len_pp_all+len_pp)/0.22);
                sm35 = 0;
            }

            // Extenders are counted only when the wall is taller than a bar, and the product is
            // truncated rather than rounded. Height 3.5, 3 m bars and 5 studs give 3.5 / 3 × 5 =
            // 5.83, so 5.
            if (height > len_pp) {
                kol_udl = (int) (height / len_pp * kol_r_pp_w);
            } else {
                kol_udl = 0;
            }

            // Tape runs the wall height once per dm(width, gkl_w), plus one wall width when the
            // wall is taller than a sheet.
            if (height > gkl_l){
                 len_band=width+height *Divmod.dm(width, gkl_w);
            } else {
                len_band=height *Divmod.dm(width, gkl_w);
            }
            // Area and perimeter come first; Text appends the material lines.
            result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",getString(R.string.square),NF.num(square),getString(R.string.unit_html_m2))));
            result.append("\n");
            result.append(String.format("%s: %s %s",getString(R.string.perimetr),NF.num(per),getString(R.string.unit_m_)));
            result.append(Text());
        }
    }

    /**
     * Builds the material lines from the counts Result left. The kr, kol_udl and sm35 lines appear
     * only when nonzero, and the two profile lines show the bar length in brackets. The unit word
     * for sheets comes from a plural resource chosen by gkl.
     */
    public String Text(){
        Resources res = getResources();
        String gkl_txt=res.getQuantityString(R.plurals.plurals_list, gkl, gkl);
        String kr_txt= kr >0?String.format("\n%s: %s %s", getString(R.string.gyps_kr), NF.num(kr),getString(R.string.unit_piece)) :"";
        String udl_txt= kol_udl ==0 ? "" :String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl),getString(R.string.unit_piece));
        String sm35_txt= sm35 ==0 ? "" :String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35),getString(R.string.unit_piece));
        return String.format("\n%s: %s %s", getString(R.string.gkl),NF.num(gkl),gkl_txt)+
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_28_27),len_pn,getString(R.string.unit_m), NF.num(pn),getString(R.string.unit_piece))+
                String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_60_27),len_pp,getString(R.string.unit_m), NF.num(pp),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.gkl_pod),NF.num(pd),getString(R.string.unit_piece))+
                kr_txt+
                udl_txt+
                String.format("\n%s: %s %s", getString(R.string.dowel_nail),NF.num(db),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.screw_pw),NF.num(pw),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.screw_25),NF.num(sm25),getString(R.string.unit_piece))+
                sm35_txt +
                String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band),getString(R.string.unit_m_));
    }

    /**
     * Builds the full report: record name and a blank line, the raw input text, area, perimeter,
     * spacing, layer count, and the sheet size as shown on the button. The material lines and, if
     * there is one, the note follow. It reads fields as Result last left them, which is why
     * callers check square first.
     */
    public String TextShare() {
        String file = filename.equals("") ? "" : filename + "\n\n";
        Resources res = getResources();
        String layer_txt=res.getQuantityString(R.plurals.plurals_layers, layer, layer);
        String gkl_txt=res.getQuantityString(R.plurals.plurals_list, gkl, gkl);
        String kr_txt= kr >0?String.format("\n%s: %s %s", getString(R.string.gyps_kr), NF.num(kr),getString(R.string.unit_piece)):"";
        String udl_txt= kol_udl ==0 ? "" :String.format("\n%s: %s %s", getString(R.string.gyps_udl), NF.num(kol_udl),getString(R.string.unit_piece));
        String sm35_txt= sm35 ==0 ? "" :String.format("\n%s: %s %s", getString(R.string.screw_35), NF.num(sm35),getString(R.string.unit_piece));
        String layer_size=String.format("\n%s %s", layer, layer_txt);
        String nt = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        String list_txt=String.format("\n%s %s: %s %s",getString(R.string.gkl),"("+Gkl_size.getText()+")",NF.num(gkl),gkl_txt) +
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_28_27),NF.num(pn),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.gkl_prof_60_27),NF.num(pp),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.gkl_pod),NF.num(pd),getString(R.string.unit_piece))+
                kr_txt+
                udl_txt+
                String.format("\n%s: %s %s", getString(R.string.dowel_nail),NF.num(db),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.screw_pw),NF.num(pw),getString(R.string.unit_piece))+
                String.format("\n%s: %s %s", getString(R.string.screw_25),NF.num(sm25),getString(R.string.unit_piece))+
                sm35_txt +
                String.format("\n%s: %s %s", getString(R.string.band), NF.num(len_band),getString(R.string.unit_m_));

        return file +
                String.format("%s: %s %s", getString(R.string.length), editLength.getText(),getString(R.string.unit_m_))+
                String.format("\n%s: %s %s", getString(R.string.width), editHeight.getText(),getString(R.string.unit_m_))+
                "\n"+
                ViewUtils.fromHtml(String.format("%s: %s %s",getString(R.string.square),NF.num(square),getString(R.string.unit_2_m)))+
                String.format("\n%s: %s %s",getString(R.string.perimetr),NF.num(per),getString(R.string.unit_m_))+
                String.format("\n%s: %s %s",getString(R.string.int_profile),60,getString(R.string.unit_cm_))+
                layer_size+
                list_txt+
                nt;
    }

    /**
     * Two-element list, Path then the report, that is stored in MyCache under journal for the
     * estimate screen and for the export done on load.
     */
    public ArrayList<String> TextJ(){
        ArrayList<String> journal = new ArrayList<>();
        journal.add(Path);
        journal.add(TextShare());
        return journal;
    }


    /**
     * Each toggle sets its label from the old value before flipping it, so the label names the new
     * state: len_pn 3 shows 4 m and then becomes 4. Every click ends in Result, including the note
     * and size buttons, which change nothing here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_note:
                Intent in_note = new Intent(this, PlastersNotes.class)
                        .putExtra("note", note);
                startActivityIfNeeded(in_note,NOTE);
                break;

            case R.id.gkl_size:
                dialog_list.show();
                break;

            case R.id.l_prof:
                // Bar length alternates between 3 and 4 m, and len_pp follows len_pn so both
                // profile counts use the same length.
                L_prof.setText(getString(len_pn ==3 ? R.string._4_m : R.string._3_m));
                len_pn = len_pn ==3?4:3;
                len_pp = len_pn;
                break;

            case R.id.cell_size:
                cell_size.setText(getString(step==60? R.string._40_cm : R.string._60_cm));
                step=step==60? 40 : 60;
                break;

            case R.id.layers:
                lay.setText(getString(layer ==1? R.string.two_layers : R.string.one_layer));
                layer = layer ==1? 2 : 1;
                break;
        }
        Result();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK. NOTE stores the edited note, and LOAD_ACTIVITY reads every
        // column of the chosen row; onCreate also calls this directly with its starting intent.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case NOTE:
                    note = data.getStringExtra("note");
                    Note.setText(note);
                    break;

                case LOAD_ACTIVITY:
                    getIntent().removeExtra("menu");
                    id = data.getLongExtra("ID", 0);
                    setTitle(filename = mDBConnector.select(id, tab_name,"name"));
                    // Setting the edit texts fires afterTextChanged, which clears save and runs
                    // Result; save is set back to true once all fields are filled.
                    editLength.setText(mDBConnector.select(id, tab_name,"l"));
                    editHeight.setText(mDBConnector.select(id, tab_name,"h"));
                    step=Integer.parseInt(mDBConnector.select(id, tab_name,"step"));
                    cell_size.setText(getString(step==40? R.string._40_cm : R.string._60_cm));
                    len_pp = len_pn=Integer.parseInt(mDBConnector.select(id, tab_name,"l_prof"));
                    L_prof.setText(getString(len_pn==3 ? R.string._3_m : R.string._4_m));
                    layer=Integer.parseInt(mDBConnector.select(id, tab_name,"layer"));
                    lay.setText(getString(layer==2 ? R.string.two_layers : R.string.one_layer));
                    gkl_l = Double.parseDouble(mDBConnector.select(id, tab_name, "h_gkl"));
                    gkl_w = Double.parseDouble(mDBConnector.select(id, tab_name, "w_gkl"));
                    // Loaded sizes always go in the custom slot, so Result keeps gkl_l and gkl_w
                    // as stored in h_gkl and w_gkl.
                    var_list=5;
                    Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l*1000),
                            DF.num(gkl_w*1000),getString(R.string.unit_mm_)));
                    // A null note becomes empty, so the isEmpty check in TextShare and the note
                    // button get a string.
                    note= mDBConnector.select(id, tab_name,"note")==null? "" : mDBConnector.select(id, tab_name,"note");
                    Note.setText(note);
                    Result();
                    save = true;
                    // With a journal extra the screen only loads the record, caches the report and
                    // closes.
                    if (getIntent().hasExtra("journal")) {
                        new MyCache().setJournal("journal", TextJ());
                        finish();
                    }
                    break;
            }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDialogResult(String filename, int requestCode, int saveAsNew) {
        // Registered on DialogNameFrag2 in onOptionsItemSelected; it receives the chosen name,
        // which also becomes the title.
        this.filename = filename;
        setTitle(filename);
        // requestCode == 1 writes to the database; otherwise only the name and title change.
        if (requestCode == 1) {
            // Every value is stored as a string, which matches the Integer and Double parsing in
            // the LOAD branch. l_prof takes len_pp, which equals len_pn.
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", this.filename);
            cv.put("l", editLength.getText().toString());
            cv.put("h", editHeight.getText().toString());
            cv.put("step", String.valueOf(step));
            cv.put("l_prof", String.valueOf(len_pp));
            cv.put("layer", String.valueOf(layer));
            cv.put("h_gkl", String.valueOf(gkl_l));
            cv.put("w_gkl", String.valueOf(gkl_w));
            cv.put("note", note);
            if (object_id!=0) cv.put("object",object_id);
            // saveAsNew 1 always inserts a new row (save as); otherwise a new record is inserted
            // and an existing one updated.
            if (saveAsNew == 1) {
                // The returned row id becomes id, so later saves of this record take the update
                // branch.
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx,R.string.file_written);
            } else {
                if (id ==-1) {
                    id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx,R.string.file_written);
                } else {
                    mDBConnector.update(cv,tab_name,id);
                    ViewUtils.toastLong(ctx,R.string.file_updated);
                }
            }
            this.save=true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // Hides the estimate item when the preference disables it.
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The name dialog is built for every item but shown only for save.
        DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.files: // пункт меню файл
                Intent in_open = new Intent(this, FileManager.class);
                startActivity(in_open);
                break;
            case R.id.reset:
                // Reset clears the name, inputs and note. Emptying the edit texts triggers Result,
                // which blanks the output; the toggles, sheet size and object id keep their
                // values.
                id= -1; filename=""; save=false;
                setTitle(Path);
                editLength.setText(""); editHeight.setText(""); Note.setText("");note ="";
                square=0;
                break;
            case R.id.save_activity:
                // Save, share and estimate all require a computed area, with square 0 meaning
                // there is nothing to use.
                if (square!=0) {
                    // A new record opens the dialog with an empty name; an existing one passes its
                    // current name and an extra argument of 1.
                    if (id == -1) {
                        frag.setArg("", SAVE);
                    } else {
                        frag.setArg(filename, 1, SAVE);
                    }
                    frag.show();
                } else ViewUtils.toastLong(this,R.string.error_no_value);
                break;
            case R.id.share: // пункт меню поделиться
                if (square!=0) {
                    // The export dialog gets the object id, Path, record name and the TextShare
                    // report.
                    DialogExpCalc dialog_exp = new DialogExpCalc();
                    Bundle arg = new Bundle();
                    arg.putLong("object_id",object_id);
                    arg.putString("path", Path);
                    arg.putString("filename", this.filename);
                    arg.putString("txt", TextShare());
                    dialog_exp.setArguments(arg);
                    dialog_exp.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this,R.string.error_no_value);
                break;
            case R.id.help: // пункт меню посмотреть
                Intent in_pr = new Intent(this, Help.class)
                        .putExtra("text", getString(R.string.gyps_wall_help))
                        .putExtra("scr", (R.drawable.gyps_wall));
                startActivity(in_pr);
                break;
            case R.id.calc: // пункт меню калькулятор
                new CalcVar(this);
                break;
            case R.id.journal: // загрузить файл
                startActivityIfNeeded(new Intent(this,
                        ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.est: // смета
                if (square!=0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this,R.string.error_no_value);
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }


    @Override
    public void onBackPressed() {
        // Shows DialogExit only when there is a result that no saved record matches; otherwise it
        // closes at once.
        if (square!=0 & !save) {
            DialogExit dialog = new DialogExit();
            dialog.show(getSupportFragmentManager(), "DialogExit");
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave connection opened in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the state the edit texts don't hold: sheet size, toggle labels and values, note,
        // name, save flag and id. The h_gkl key holds gkl_l, the same pairing as the database
        // column.
        super.onSaveInstanceState(outState);
        outState.putDouble("h_gkl", gkl_l);
        outState.putDouble("w_gkl", gkl_w);
        outState.putString("gkl_size",Gkl_size.getText().toString());
        outState.putString("cell_size",cell_size.getText().toString());
        outState.putString("lay",lay.getText().toString());
        outState.putInt("l_prof",len_pn);
        outState.putInt("layer",layer);
        outState.putInt("step",step);
        outState.putInt("var_list",var_list);
        outState.putString("note",note);
        outState.putString("filename",filename);
        outState.putBoolean("save",save);
        outState.putLong("id",id);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Mirrors onSaveInstanceState. onCreate skipped its defaults because the bundle was not
        // null, so every field set there is read back here before Result recomputes; the
        // bar-length label is rebuilt from its number rather than from saved text.
        super.onRestoreInstanceState(savedInstanceState);
        gkl_l = savedInstanceState.getDouble("h_gkl");
        gkl_w = savedInstanceState.getDouble("w_gkl");
        Gkl_size.setText(savedInstanceState.getString("gkl_size"));
        cell_size.setText(savedInstanceState.getString("cell_size"));
        lay.setText(savedInstanceState.getString("lay"));
        len_pp=len_pn=savedInstanceState.getInt("l_prof");
        L_prof.setText(getString(len_pn==3 ? R.string._3_m : R.string._4_m));
        layer=savedInstanceState.getInt("layer");
        step=savedInstanceState.getInt("step");
        var_list=savedInstanceState.getInt("var_list");
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename=savedInstanceState.getString("filename");
        save=savedInstanceState.getBoolean("save");
        id=savedInstanceState.getLong("id");
        Result();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        // Any edit of length or height marks the work unsaved and recomputes.
        save = false;
        Result();
    }
}
