/*
 * Computes the materials and costs for insulating a wall area with foam panels: panel and pack
 * counts, total layer thickness, dowels, plaster bags, mesh rolls and primer containers, with a
 * grand total. The area is the static square, summed from the shared InsulantListWall.arr_insulant
 * list. The material settings are a TypPps object, loaded from the "settings" row named "pps" or
 * from a saved "pps" record. Read copies those settings into fields and calls Result, which fills
 * the result view and leaves the computed counts and sums in fields. Text and TextJ then build
 * export and journal text from those fields. Records are saved through a name dialog and loaded
 * back through ListSave.
 */
package ru.obvador.foreman.calc.insulant;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

public class PpsInsulant extends BaseActivity implements TextWatcher, OnDialogClickListener{
    /**
     * Request codes for startActivityIfNeeded; onActivityResult tells the returning screen apart
     * by them.
     */
    private static final int
            PREF = 0,
            SAVE = 1,
            LOAD_ACTIVITY = 2,
            NOTE = 3;
    DBSave mDBConnector;
    public String tab_name;
    /**
     * Total wall area in square metres. It is static, so it belongs to the class rather than to
     * one screen instance. onCreate zeroes it only on a fresh start, while loading and restoring
     * recompute it from arr_insulant.
     */
    static float square;
    String filename, Path, note;
    /**
     * object_id comes from the launching intent and is 0 when absent. id is the loaded "pps" row,
     * with -1 meaning no record is loaded yet.
     */
    long object_id, id;
    Context ctx;
    TextView result;
    int pps_var_price, pps_pack, pps_q_layers,
            dowel_var_price, dowel_pack, dowel_cons,
            plaster, grid, primer, primer_q_layers;
    float s_pps, kol_pack, kol_pan, sum_pps, dowel_price, sum_dowel,
            plaster_cons, plaster_price, sum_plaster, sum_grid, grid_l, grid_price,
            primer_cons, primer_v, primer_price, sum_primer,
            pps_price, price_job;
    Button addS, Note, Pref;
    /**
     * True when the current area and settings match a stored record; onBackPressed asks before
     * leaving only when this is false and the area is non-zero.
     */
    boolean save;
    // Set by InsulantListWall when it adds, edits or deletes a row; onResume then counts the
    // calculation as unsaved.
    static boolean edited;
    String txt_price_sht;
    String txt_price_pack;
    String currency;
    /**
     * Current settings object; every numeric field below is copied from it by Read.
     */
    TypPps pps;
    int pps_l, pps_w, pps_h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps);
        ctx = this;
        mDBConnector = new DBSave(this);
        tab_name = "pps";
        Path = getString(Names_num.pps.getName());
        object_id = getIntent().getLongExtra("object_id",0);
        txt_price_sht = getString(R.string.price_piece);
        txt_price_pack = getString(R.string.price_pack);
        currency = PrefsUtil.currency();
        // The views must be looked up before getData, because getData ends in Result, which writes
        // to addS and result.
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);
        addS = findViewById(R.id.addSWall);
        Pref = findViewById(R.id.pref);
        // Only a fresh start resets the record, the area list and the settings; a recreated screen
        // gets them back in onRestoreInstanceState.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            InsulantListWall.arr_insulant.clear();
            square = 0;
            edited = false;
            getData();
        }
        // When opened with a saved record ID, this reuses the same path as picking a record from
        // the list, and marks the state as saved so leaving does not prompt. A recreated screen
        // keeps the areas as edited instead of reloading them.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, Activity.RESULT_OK, getIntent());
            save = true;
        }
        // menu == 1 opens the saved-record list at once. Cancelling it finishes this screen, and
        // picking a record removes the "menu" extra in onActivityResult.
        if (getIntent().getIntExtra("menu",0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table",tab_name),LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Reads the default settings JSON from the "settings" table. The row named "pps" must exist,
     * because the cursor is read straight after moveToFirst with no check.
     */
    void getData() {
        Cursor cursor = mDBConnector.mDB.query("settings", null, "name = ?",
                new String[]{"pps"}, null, null, null);
        cursor.moveToFirst();
        String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
        pps = new Gson().fromJson(json, TypPps.class);
        cursor.close();
        Read();
    }

    /**
     * Loads the settings JSON stored with saved record id into the pps field, recalculates with
     * them and returns them.
     */
    public TypPps select(long id) {
        // The row is looked up by _id in the "pps" table, and its "json" column holds the settings
        // saved with that calculation.
        Cursor cursor = mDBConnector.mDB.query("pps",
                null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
        pps = new Gson().fromJson(json, TypPps.class);
        cursor.close();
        Read();
        return pps;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading again here recalculates with the current static square, which can have changed
        // while InsulantListWall was open.
        Read();
        Pref.setText(TextPref());
        setTitle(!filename.isEmpty() ? filename : Path);
        // A change made in the area list marks the calculation unsaved. The flag is then cleared
        // so it takes effect once per change.
        if (edited) save = false;
        edited = false;
        Result();
    }

    /**
     * Opens the area list editor; the new total reaches this screen through onResume.
     */
    public void S(View v) {
        startActivity(new Intent(this,InsulantListWall.class));
    }

    /**
     * Copies every setting from pps into the fields that Result and Text use. pps must be
     * non-null, because on a recreated screen it is set in onRestoreInstanceState before onResume
     * calls this.
     */
    void Read() {
        pps_l = pps.pps_l;
        pps_w = pps.pps_w;
        pps_h = pps.pps_h;
        pps_pack = pps.pps_pack;
        pps_q_layers = pps.pps_q_layers;
        pps_var_price = pps.pps_var_price;
        pps_price = pps.pps_price;
        dowel_cons = pps.dowel_cons;
        dowel_pack = pps.dowel_pack;
        dowel_var_price = pps.dowel_var_price;
        dowel_price = pps.dowel_price;
        plaster_cons = pps.plaster_cons;
        plaster_price = pps.plaster_price;
        grid_l = pps.grid_l;
        grid_price = pps.grid_price;
        primer_cons = pps.primer_cons;
        primer_v = pps.primer_v;
        primer_q_layers = pps.primer_q_layers;
        primer_price = pps.primer_price;


        // Recalculates straight away, so the displayed result always matches the settings just
        // copied.
        Result();
    }

    /**
     * Sends the current settings as JSON to the preferences screen; the edited JSON comes back
     * under the PREF request code.
     */
    public void pref(View view) {
        startActivityIfNeeded(new Intent(this, PpsPrefs.class)
                .putExtra("json",new Gson().toJson(pps)),PREF);
    }

    /**
     * Only the note view is handled. It opens the note editor with the current text, and the
     * result comes back under NOTE.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.text_note) {
            startActivityIfNeeded(new Intent(this,PlastersNotes.class)
                    .putExtra("note",note),NOTE);
        }
    }

    /**
     * Recomputes every quantity and sum from square and the setting fields and writes them to the
     * result view. The fields it sets (kol_pan, kol_pack, plaster, grid, primer and the sums) are
     * read later by Text, so Text reflects the most recent call of this method.
     */
    public void Result() {
        // With no area, the button shows only its label and the result text is cleared; the
        // computed fields keep their previous values.
        if (square == 0) {
            addS.setText(getString(R.string.square));
            result.setText("");

        } else {
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
                    getString(R.string.square), NF.num(square), getString(R.string.unit_html_m2))));
            // Panel sides are in millimetres, so multiplying by 0.000001 gives square metres. For
            // example, 1000 × 500 mm gives 0.5 m².
            s_pps = (float) (pps_l * pps_w * 0.000001);
            // Panels per layer are rounded up before being multiplied by the layer count. For
            // example, 12.3 m² / 0.5 = 24.6, which rounds up to 25, and with 2 layers that gives
            // 50 panels.
            kol_pan = (float) Math.ceil(square / s_pps) * pps_q_layers;
            // Packs are rounded up as well; 50 panels at 10 per pack gives 5 packs. With pps_pack
            // at 0 this division is not finite, and the pack sum below is then not shown.
            kol_pack = (float) Math.ceil(kol_pan / pps_pack);
            result.setText((String.format("%s: %s %s",
                    getString(R.string.quant_ins), NF.num(kol_pan), getString(R.string.unit_piece))));

            // A non-zero pps_var_price means the price is per pack, so the pack count is listed
            // only in that mode.
            if (pps_var_price != 0) {
                result.append(String.format("\n%s: %s %s", getString(R.string.quant_pack),
                        NF.num(kol_pack), getString(R.string.unit_piece)));
            }

            // The total thickness is the panel thickness times the layer count, for example 50 mm
            // × 2 = 100 mm.
            result.append(String.format("\n%s: %s %s", getString(R.string.ins_thick_text)
                            , NF.num(pps_h * pps_q_layers), getString(R.string.unit_mm_)));



            // The price applies to panels or to packs, depending on pps_var_price. With 50 panels
            // at 3 per piece the sum is 150, and with 5 packs at 30 per pack it is also 150.
            sum_pps = pps_price * ((pps_var_price == 0) ? kol_pan : kol_pack);
            if (pps_price != 0) {
                if (pps_var_price == 0)
                    result.append(String.format("\n%s: %s %s",
                            getString(R.string.sum), NF.fin(sum_pps), currency));
                else if (pps_pack != 0)
                    result.append(String.format("\n%s: %s %s",
                            getString(R.string.sum), NF.fin(sum_pps), currency));
            }



            // The dowel count is dowel_cons per panel; 50 panels × 5 gives 250 dowels.
            result.append(String.format("\n%s: %s %s", getString(R.string.dowel_grib),
                    NF.num(kol_pan * dowel_cons),
                    getString(R.string.unit_piece)));
            // sum_dowel is reset to 0 first, so with a zero dowel price it adds nothing to the
            // grand total.
            sum_dowel = 0;
            if (dowel_price != 0) {
                if (dowel_var_price == 0) {
                    sum_dowel = kol_pan * dowel_cons * dowel_price;
                } else {
                    // In per-pack mode the dowels are rounded up to whole packs. For example, 250
                    // / 200 = 1.25 becomes 2 packs, and the sum is 2 × dowel_price.
                    sum_dowel = (float) (Math.ceil(kol_pan * dowel_cons / dowel_pack) * dowel_price);
                    result.append(String.format("\n%s: %s %s", getString(R.string.quant_pack),
                            NF.fin(Math.ceil(kol_pan * dowel_cons / dowel_pack)),
                            getString(R.string.unit_piece)));
                }
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.sum), NF.fin(sum_dowel), currency));
            }




            // The plaster weight in kilograms is divided by 25 and rounded up to a whole count
            // shown with the bag plural. For example, 6 × 12.3 = 73.8, and 73.8 / 25 = 2.95, which
            // gives 3.
            plaster = (int) Math.ceil(plaster_cons * square / 25);
            String plural_plaster =  getResources().getQuantityString(R.plurals.plurals_bag
                    , plaster, plaster);
            result.append(String.format("\n%s: %s %s - %s %s", getString(R.string.plaster_pps),
                    NF.num(plaster_cons * square), getString(R.string.unit_kg),
                    NF.num(plaster), plural_plaster));
            sum_plaster = plaster * plaster_price;
            if (plaster_price != 0) {
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.sum), NF.fin(sum_plaster), currency));
            }

            // Each roll counts for 0.9 of grid_l, rounded up. For example, 12.3 / (50 × 0.9) =
            // 0.27 gives 1 roll, while the listed mesh area is the square plus 10%, which is
            // 13.53.
            grid = (int) Math.ceil(square / (grid_l * 0.9));
            String plural_grid =  getResources().getQuantityString(R.plurals.plurals_roll,
                    grid, grid);
            // This line is built as HTML so the m² unit markup renders, which is why it starts
            // with <br> rather than a newline.
            result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s - %s %s", getString(R.string.grid_plaster),
                    NF.num(square + (square * 0.1)),
                    getString(R.string.unit_html_m2), NF.num(grid), plural_grid)));
            sum_grid = grid * grid_price;
            if (grid_price != 0) {
                result.append(String.format("\n%s: %s %s",
                        getString(R.string.sum), NF.fin(sum_grid), currency));
            }

            // Consumption times area times layers, divided by 1000, gives the litres shown;
            // dividing that by primer_v and rounding up gives the containers. For example, 150 ×
            // 12.3 × 2 / 1000 = 3.69 L, and with 10 L containers that is 1.
            primer = (int)Math.ceil(primer_cons * square * primer_q_layers / 1000 / primer_v);
            String plural_primer =  getResources().getQuantityString(R.plurals.plurals_tara, primer, primer);
            result.append(String.format("\n%s: %s %s - %s %s",
                    getString(R.string.grunt),
                    NF.num(primer_cons * square * primer_q_layers / 1000),
                    getString(R.string.unit_litre),
                    NF.num(primer), plural_primer));
            sum_primer = primer * primer_price;
            if(primer_price != 0) {
                result.append(String.format("\n%s: %s %s", getString(R.string.sum),
                        NF.fin(sum_primer), currency));
            }


            // The grand total adds all five sums. Any material with a zero price contributes 0,
            // because each sum is a product with that price.
            result.append(String.format("\n%s: %s %s", getString(R.string.all_sum),
                    NF.fin(sum_pps + sum_dowel + sum_plaster + sum_grid + sum_primer), currency));
        }
    }

    /**
     * Builds the short panel size summary shown on the settings button.
     */
    public String TextPref() {
        String txt = "";
        txt += getString(R.string.pps) + "\n" +
                String.format("%s: %s %s", getString(R.string.length), pps_l, getString(R.string.unit_mm_))+
                String.format("\n%s: %s %s", getString(R.string.width), pps_w, getString(R.string.unit_mm_))+
                String.format("\n%s: %s %s", getString(R.string.thickness), pps_h, getString(R.string.unit_mm_));

        return txt;
    }

    /**
     * Builds the full text for export and the journal. It starts with the record name when there
     * is one and then the given lines. After that come blocks for panels, dowels, plaster, mesh
     * and primer, then the total and the note. It calls no calculation itself, so Result must have
     * run for the current data first.
     */
    public String Text(ArrayList<String> list) {
        String txt = "";
        // The plurals are chosen from the counts left by the last Result call, so they agree with
        // the numbers printed beside them.
        String plural_plaster =  getResources().getQuantityString(R.plurals.plurals_bag
                , plaster, plaster);
        String plural_grid =  getResources().getQuantityString(R.plurals.plurals_roll, grid, grid);
        String plural_primer =  getResources().getQuantityString(R.plurals.plurals_tara, primer
                , primer);
        String plural_layers = getResources().getQuantityString(R.plurals.plurals_layers,
                primer_q_layers, primer_q_layers);

        // The price line is labelled per piece or per pack, following the same pps_var_price
        // choice that Result used to compute sum_pps.
        String txt_pps_sum = pps_var_price == 0 ?
                String.format("%s: %s %s", getString(R.string.price_piece), NF.fin(pps_price), currency)
                        + String.format("\n%s: %s %s",
                        getString(R.string.sum),NF.fin(sum_pps), currency) :

                String.format("%s: %s %s", getString(R.string.price_pack),
                        NF.fin(pps_price), currency)
                        + String.format("\n%s: %s %s",
                        getString(R.string.sum),NF.fin(sum_pps), currency);
        String pps_pack_txt = pps_var_price == 0 ? "" : String.format("\n%s: %s %s",
                getString(R.string.quant_pack), NF.num(kol_pack),
                getString(R.string.unit_piece));
        // The dowel pack count uses the same rounded-up formula as Result and is omitted in
        // per-piece mode.
        String dowel_pack_txt = dowel_var_price == 0 ? "" : String.format("\n%s: %s %s",
                getString(R.string.quant_pack), NF.num(Math.ceil(kol_pan * dowel_cons / dowel_pack)),
                getString(R.string.unit_piece));
        // A non-empty note is added after a blank line, labelled as a comment.
        String note_b = note.isEmpty() ? "" :
                "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        txt += !filename.equals("") ? filename + "\n\n" : "";
        // Each entry of the list becomes its own line ahead of the material blocks. Unlike the
        // screen, the dowel price and sum lines appear here even when the price is zero.
        for (int i = 0; i < list.size(); i++) {
            txt += list.get(i) + "\n";
        } txt += getString(R.string.pps) + "\n" +
                String.format("%s: %s %s",
                getString(R.string.length), pps_l, getString(R.string.unit_mm_))+
                String.format("\n%s: %s %s",
                        getString(R.string.width), pps_w, getString(R.string.unit_mm_))+
                String.format("\n%s: %s %s",
                        getString(R.string.thickness), pps_h, getString(R.string.unit_mm_))+
                String.format("\n%s: %s %s",
                        getString(R.string.ins_thick_text), NF.num(pps_h * pps_q_layers),
                        getString(R.string.unit_mm_)) +
                String.format("\n%s: %s %s", getString(R.string.quant_ins), NF.num(kol_pan),
                        getString(R.string.unit_piece)) +
                        pps_pack_txt +
                        "\n" +
                        txt_pps_sum + "\n\n" +
                          getString(R.string.dowel_grib) +
                        String.format("\n%s: %s %s",
                                getString(R.string.quantity), NF.num(kol_pan * dowel_cons),
                                getString(R.string.unit_piece)) +
                                String.format("\n%s: %s %s", getString(R.string.quant_dubel),
                                        dowel_cons, getString(R.string.unit_piece)) +
                        dowel_pack_txt +
                        String.format("\n%s: %s %s",
                                getString(R.string.price_value), NF.fin(dowel_price), currency) +
                        String.format("\n%s: %s %s",
                                getString(R.string.sum), NF.fin(sum_dowel), currency)
                + "\n\n" +
                getString(R.string.plaster_pps)+
                String.format("\n%s: %s %s - %s %s",
                getString(R.string.quantity), NF.num(plaster_cons * square), getString(R.string.unit_kg),
                NF.num(plaster), plural_plaster) +
                String.format("\n%s: %s %s",
                        getString(R.string.price_value), NF.fin(plaster_price), currency) +
                String.format("\n%s: %s %s",
                        getString(R.string.sum), NF.fin(sum_plaster), currency) + "\n\n" + getString(R.string.grid_plaster)
                +String.format("\n%s: %s %s - %s %s (%s %s)",
                getString(R.string.quantity),
                NF.num(square + (square * 0.1)), getString(R.string.unit_2_m)
                , NF.num(grid), plural_grid, NF.num(grid_l), getString(R.string.unit_m_))
                +
                String.format("\n%s: %s %s",
                        getString(R.string.price_value), NF.fin(grid_price), currency) +
                String.format("\n%s: %s %s",
                        getString(R.string.sum), NF.fin(sum_grid), currency) + "\n\n" + getString(R.string.grunt)
                +String.format("\n%s: %s %s - %s %s (%s %s)", getString(R.string.quantity),
                NF.num(primer_cons * square * primer_q_layers / 1000), getString(R.string.unit_litre),
                NF.num(primer), plural_primer, NF.num(primer_v),
                getString(R.string.unit_litre))
                +
                String.format("\n%s: %s %s",
                getString(R.string.quant_layers), primer_q_layers, plural_layers)
                +
                String.format("\n%s: %s %s",
                        getString(R.string.price_value), NF.fin(primer_price), currency) +
                String.format("\n%s: %s %s",
                        getString(R.string.sum), NF.fin(sum_primer), currency) +
                "\n\n" + String.format("%s: %s %s",
                        getString(R.string.all_sum), NF.fin(sum_pps + sum_dowel + sum_plaster + sum_grid + sum_primer), currency) + note_b;


        return txt;
    }

    /**
     * Returns a two-item list, the calculator title and then the full text, which is the form
     * stored in the journal cache.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> ttl = new ArrayList<>();
        ttl.add(Path);
        ttl.add(Text(InsulantText.TextSPps()));
        return ttl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // New settings are applied at once and then written back to the "settings" row, so the
            // next fresh start reads them in getData.
            if (requestCode == PREF) {
                Gson gson = new Gson();
                pps = gson.fromJson(data.getStringExtra("json"), TypPps.class);
                Read();
                Pref.setText(TextPref());
                ContentValues cv = new ContentValues();
                cv.put("json",new Gson().toJson(pps));
                mDBConnector.mDB.update("settings",cv,"name = ?",new String[]{"pps"});
            }
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            // A record was picked, either from the list or from the launching intent in onCreate.
            // Its name, area list, settings and note replace the current ones.
            if (requestCode == LOAD_ACTIVITY) {
                // Removing "menu" keeps a later cancelled list from finishing this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                InsulantListWall.arr_insulant.clear();
                // The area list is refilled in place rather than replaced, so InsulantListWall
                // keeps working on the same list object, and the total is recomputed from it.
                InsulantListWall.arr_insulant.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));
                square = Converter.TotalS(InsulantListWall.arr_insulant);
                // select() sets pps to the record's settings before its Read(), so the journal text
                // below uses them too.
                pps = select(id);
                // A stored null note becomes an empty string, because Text and the note view
                // expect a non-null value.
                note = mDBConnector.select(id,tab_name,"note") == null ? "" :
                        mDBConnector.select(id,tab_name,"note");
                Note.setText(note);
                // When launched for the journal, the loaded calculation is written to the cache as
                // journal text and the screen closes without being shown for editing.
                if (getIntent().hasExtra("journal")) {
                    MyCache cache = new MyCache();
                    cache.setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled result closes the screen only while the "menu" extra is still present, which
        // is when it was opened just to pick a record.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public void onDialogResult(String result, int requestCode, int saveAsNew) {
        filename = result;
        setTitle(filename);
        // Only request code 1, the one the save menu passes, writes the database. The name alone
        // is applied in every case.
        if (requestCode == 1) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("arr_square", new Gson().toJson(InsulantListWall.arr_insulant));
            cv.put("json",new Gson().toJson(pps));
            cv.put("note", note);

            // The record is linked to an object only when an object_id was passed in.
            if (object_id != 0) {
                cv.put("object",object_id);
            }

            // saveAsNew == 1 always inserts a new row, keeping the loaded record unchanged; otherwise a
            // row is inserted only when none is loaded yet.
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
            // After an insert or an update the data counts as saved, so leaving no longer prompts.
            this.save = true;
        }
    }

    //Меню---------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // The estimate item is hidden when the preference disables it.
        if (PrefsUtil.estimate_vis_disable()) {
            MenuItem mi_est = menu.findItem(R.id.est);
            mi_est.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 dlg_name = new DialogNameFrag2(this);
        dlg_name.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.save_activity:
                // Saving needs a non-zero area. With no loaded record the dialog starts with an
                // empty name, otherwise it gets the current name and an extra argument of 1.
                if (square != 0) {
                    if (id == -1)
                        dlg_name.setArg("", 1);
                    else
                        dlg_name.setArg(filename, 1, 1);
                    dlg_name.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            // Reset clears the record, the name, the note, the area and the cache, but it keeps
            // the current material settings.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                Note.setText("");
                note = "";
                square = 0;
                new MyCache().clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;

            case R.id.journal:
                startActivityIfNeeded( new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;

            case R.id.help:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.insulant_help));
                startActivity(intent);
                break;

            case R.id.share:
                if (square != 0) {
                    DialogExpCalc export = new DialogExpCalc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putString("path", Path);
                    args.putString("filename", filename);
                    args.putString("txt", Text(InsulantText.TextSPps()));
                    export.setArguments(args);
                    export.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;

            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;

            case R.id.calc:
                new CalcVar(this);
                break;

            // The estimate screen takes its input from the journal cache, so the text is stored
            // there before that screen is started.
            case R.id.est:
                if (square != 0) {
                    MyCache cache = new MyCache();
                    cache.setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                }
                else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        // Returns false even after an item has been handled.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Both operands are booleans, so & gives the same result as &&. The exit dialog shows only
        // when there is an area and it is unsaved.
        if ((square != 0) & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else {
            new MyCache().clear();
            finish();
        }
    }

    // Конец меню------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // The database helper opened in onCreate is closed together with the screen.
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Any text change recomputes the result, using the current square and settings.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Result();
    }

    /**
     * Only the settings, the note, the name, the saved flag and the id are saved. The area list is
     * static, and the square is recomputed from it on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("json",new Gson().toJson(pps));
        outState.putString("note",note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id",id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        pps = new Gson().fromJson(outState.getString("json"),TypPps.class);
        note = outState.getString("note");
        Note.setText(note);
        filename = outState.getString("filename");
        save = outState.getBoolean("save");
        id = outState.getLong("id");
        // An empty static list, for example after the process was recreated, is refilled from the
        // "arr_insulant" cache entry before the total is recomputed.
        if(InsulantListWall.arr_insulant.size() == 0)
            InsulantListWall.arr_insulant.addAll(Converter.arrayS(new MyCache().getString("arr_insulant")));
        square = Converter.TotalS(InsulantListWall.arr_insulant);
        // Read needs the pps that was restored just above. It also recalculates the result for the
        // restored area.
        Read();
    }
}
