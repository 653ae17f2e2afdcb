/*
 * Estimates the materials and costs for insulating walls with sheets: sheet count and packs,
 * dowels, plaster bags, mesh rolls and primer containers, each with an optional price and a grand
 * total. Parameters come from three places: default preferences in onCreate, the PpsPrefs screen
 * (request 0), or a saved database record (request 2). The wall area is the static area field,
 * computed by InsulantListWall.calcTotal from the static InsulantListWall.arr_insulant list. Every
 * path that changes parameters or area ends by calling Result, which rebuilds all output text from
 * the fields. Parameters are written to preferences in onDestroy, to the bundle on recreation, and
 * to the database through the name dialog.
 */
package ru.obvador.foreman_free.calc.insulant;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.converter.Converter;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

public class PpsInsulant extends BaseActivityAd implements
        TextWatcher, OnDialogClickListener {
    /**
     * Static, so the area outlives this activity instance and is shared with whatever else reads
     * it; 0 means no walls yet, and most actions (save, count, output) check for 0.
     */
    public static float area;
    public int length;
    public int width;
    public int height;
    /**
     * Sheet thickness; the output shows it multiplied by the layer count as the total thickness.
     */
    public int pack_pps;
    /**
     * 0 means the sheet price is per sheet; any other value means it is per pack of pack_pps
     * sheets. price_pos_dowel works the same way with pack_dowel.
     */
    public int price_pos_pps;
    public int q_layers_pps;
    public int cons_dowel;
    public int pack_dowel;
    public int price_pos_dowel;
    public int q_layers_primer;
    public float price_pps;
    public float cons_plaster;
    public float price_plaster;
    public float price_dowel;
    public float l_grid;
    public float price_grid;
    public float cons_primer;
    public float v_primer;
    public float price_primer;
    public float job_price;
    public float square_sheet;
    public float layer_pps;
    public float layer_pps1;
    public float arg_pps;
    /**
     * True once the current estimate matches a stored record; onBackPressed asks before leaving
     * only while it is false and area is non-zero.
     */
    public boolean save;
    /**
     * Database row of the open record, or -1 when nothing has been stored yet; onDialogResult
     * inserts on -1 and updates otherwise.
     */
    public long id;
    public String filename, currency, tab_name;
    public SharedPreferences arg;
    public DBSave db;
    public TextView result;
    public Button but_result, pref;
    public Context con;

    /**
     * Recomputes everything from the fields and replaces the output text, so it is safe to call
     * repeatedly. With area 0 it only resets the button label and clears the result. Each
     * material's cost goes into an arg_ field, and the final line sums them.
     */
    public void Result() {
        if (area != 0) {
            but_result.setText(ViewUtils.fromHtml(getString(R.string.pps_area, NF.num(area))));
            // Sheet size is in millimetres, so the product times 0.000001 gives square metres:
            // 1200 x 600 gives 0.72.
            square_sheet = (float) ((length * width) * 0.000001);
            // Whole sheets per layer: area 10 / 0.72 = 13.9, rounded up to 14.
            float ss = (float) Math.ceil(area / square_sheet);
            layer_pps1 = ss * q_layers_pps;
            // Packs are rounded up: 14 sheets in packs of 6 gives ceil(2.33) = 3.
            layer_pps = (float) Math.ceil(layer_pps1 / pack_pps);
            result.setText(getString(R.string.res_pps_sheet, NF.num(layer_pps1)
            ));
            if (price_pos_pps != 0)
                result.append(getString(R.string.res_pps_sheet_pn, NF.num(layer_pps)));
            result.append(getString(R.string.res_pps_h, NF.num(q_layers_pps * height)));
            float cost_pps;
            // Per-sheet pricing multiplies by the exact sheet count; per-pack pricing uses the
            // rounded-up pack count. At price 180, that is 14 x 180 = 2520 or 3 x 180 = 540.
            if (price_pos_pps == 0) {
                cost_pps = price_pps * layer_pps1;
            } else {
                cost_pps = price_pps * layer_pps;
            }
            arg_pps = cost_pps;
            if (price_pps != 0) {
                if (price_pos_pps == 0)
                    result.append(getString(R.string.all_price_piece, NF.fin(cost_pps), currency));
                else {
                    // In per-pack mode the line is shown only for a non-zero pack size.
                    if (pack_pps != 0)
                        result.append(getString(R.string.all_price_piece, NF.fin(cost_pps), currency));
                }
            }
            // Dowels scale with sheets across all layers: 14 sheets x 2 = 28.
            result.append(getString(R.string.res_pps_dowel, NF.num(cons_dowel * layer_pps1)));
            arg_dowel = 0;
            if (price_dowel != 0) {
                if (price_pos_dowel == 0) {
                    float d = layer_pps1 * cons_dowel * price_dowel;
                    // arg_dowel is reset to 0 above, so a price of 0 adds nothing to the grand
                    // total.
                    arg_dowel = d;
                    result.append(getString(R.string.all_price_piece, NF.num(d), currency));
                } else {
                    // Packs of dowels are rounded up: 28 / 50 gives ceil(0.56) = 1 pack, costing 1
                    // x price_dowel.
                    double pl = Math.ceil((layer_pps1 * cons_dowel) / pack_dowel);
                    float pack_dow = (float) (pl * price_dowel);
                    arg_dowel = pack_dow;
                    result.append(getString(R.string.res_pps_sheet_pn, NF.num((Math.ceil(layer_pps1 * cons_dowel / pack_dowel)))));
                    result.append(getString(R.string.all_price_piece, NF.fin(pack_dow), currency));
                }
            }
            // Total plaster is cons_plaster x area, split into units of 25 and rounded up: 5.1 x
            // 10 = 51, and 51 / 25 = 2.04, so 3 bags. The int is needed for the plural lookup.
            plaster = (int) Math.ceil(cons_plaster * area / 25);
            String plast_t = getResources().getQuantityString(R.plurals.res_many_bag, plaster, plaster);
            result.append(getString(R.string.res_amount_bag, NF.num((cons_plaster * area)), NF.num(plaster), plast_t));
            float cost_plaster = plaster * price_plaster;
            arg_plaster = cost_plaster;
            if (price_plaster != 0)
                result.append(getString(R.string.all_price_piece, NF.fin(cost_plaster), currency));

            // mesh length with a 10% margin; rolls counted with a 0.9 overlap factor
            double grid_a = (area + (area * 0.1));
            // With l_grid 50, one roll covers 45 of area, so area 10 gives ceil(0.22) = 1 roll.
            // grid_a is shown as the amount but does not feed the roll count.
            double e = area / (l_grid * 0.9);
            grid = (int) Math.ceil(e);
            String grid_t = getResources().getQuantityString(R.plurals.res_many_grid, grid, grid);
            result.append(getString(R.string.res_amount_grid, NF.num(grid_a), NF.num(grid), grid_t));
            float cost_grid = grid * price_grid;
            arg_grid = cost_grid;
            if (price_grid != 0)
                result.append(getString(R.string.all_price_piece, NF.fin(cost_grid), currency));
            // Consumption x area x layers / 1000: 120 x 10 x 2 / 1000 = 2.4. It is then divided by
            // the container volume and rounded up, so 2.4 / 10 gives 1 container.
            float v_pr = ((cons_primer * area) * q_layers_primer) / 1000;
            primer = (int) Math.ceil(((cons_primer * area) * q_layers_primer) / 1000 / v_primer);
            String primerT = getResources().getQuantityString(R.plurals.res_many_primer_100, primer, primer);
            result.append(getString(R.string.res_amount_primer, NF.num(v_pr), NF.num(primer), primerT));
            float cost_primer = primer * price_primer;
            arg_primer = cost_primer;
            if (price_primer != 0)
                result.append(getString(R.string.all_price_piece, NF.fin(cost_primer), currency));

            // The grand total adds the five arg_ fields. Each one is the cost stored earlier in
            // this pass.
            result.append(getString(R.string.all_price, NF.fin((arg_pps) + (arg_dowel) +
                    (arg_plaster) + (arg_grid) + (arg_primer)), currency));
        } else {
            // Empty state, reached after menu_clear or before any walls are entered.
            but_result.setText(getString(R.string.btn_result_pps));
            result.setText("");
        }
    }

    /**
     * Fields below are written by Result and read only for the total, except plaster, grid and
     * primer, which hold the rounded counts used for plural selection.
     */
    public float arg_plaster;
    public int primer;
    public int plaster;
    public int grid;


    public float arg_grid;
    public float arg_primer;
    public float arg_dowel;

    /**
     * Click handler that opens the wall list, where the walls behind area are edited.
     */
    public void S(View v) {
        Intent intent = new Intent(PpsInsulant.this, InsulantListWall.class);
        startActivity(intent);
    }

    /**
     * Four-line summary of the sheet dimensions shown on the settings button. It is refreshed in
     * onResume and after PpsPrefs returns.
     */
    public String TextPref() {
        String t = String.format("%s\n%s\n%s\n%s",
                getString(R.string.welcome),
                getString(R.string.pps_l, String.valueOf(length)),
                getString(R.string.pps_w, String.valueOf(width)),
                getString(R.string.pps_h, String.valueOf(height)));
        return t;
    }

    /**
     * Request 0 returns from PpsPrefs with every parameter as an extra; the defaults here apply
     * only if an extra is missing. Request 2 returns from ListSave, or is called directly from
     * onCreate with the launch intent, and loads the record whose row id is in "ID".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // Keys match the extras put in pref(View), so each edited value comes back under
                // the name it was sent with.
                length = data.getIntExtra("pps_l", 1200);
                width = data.getIntExtra("pps_w", 600);
                height = data.getIntExtra("pps_h", 50);
                pack_pps = data.getIntExtra("pps_pack_pps", 6);
                price_pos_pps = data.getIntExtra("pps_price_pos_pps", 0);
                price_pps = data.getFloatExtra("pps_price_pps", 0F);
                q_layers_pps = data.getIntExtra("pps_q_layers_pps", 1);
                cons_dowel = data.getIntExtra("pps_cons_dowel", 2);
                price_dowel = data.getFloatExtra("pps_price_dowel", 5F);

                pack_dowel = data.getIntExtra("pps_pack_dowel", 50);
                price_pos_dowel = data.getIntExtra("pps_price_pos_dowel", 0);
                cons_plaster = data.getFloatExtra("pps_cons_plaster", 5.1f);
                price_plaster = data.getFloatExtra("pps_price_plaster", 0f);

                l_grid = data.getFloatExtra("pps_l_grid", 50f);
                price_grid = data.getFloatExtra("pps_price_grid", 0f);
                cons_primer = data.getFloatExtra("pps_cons_primer", 120f);
                v_primer = data.getFloatExtra("pps_v_primer", 10f);
                q_layers_primer = data.getIntExtra("pps_q_layers_primer", 2);
                price_primer = data.getFloatExtra("pps_price_primer", 0f);
                pref.setText(TextPref());
                Result();
            }
            if (requestCode == 2) {
                // Dropping "menu" means a later cancelled result no longer closes the screen
                // through the RESULT_CANCELED check below.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = db.select(id, tab_name, "name");
                setTitle(filename);
                // The static wall list is replaced, not merged, so walls from a previous estimate
                // do not leak into the loaded one.
                InsulantListWall.arr_insulant.clear();
                InsulantListWall.arr_insulant.addAll(Converter.arr(db.select(id, tab_name, "arr_square")));
                float length2;
                // The record's "json" column is parsed into key/value pairs under the same key
                // names onDialogResult wrote. Each key must be present, because get returns null
                // for an absent key and toString on it would throw.
                HashMap<Object, Object> obj = new HashMap<>(Convert_base.arr(db.select(id, tab_name, "json")));
                // Area is recomputed from the loaded walls rather than stored, so it always
                // matches arr_square.
                area = InsulantListWall.calcTotal(InsulantListWall.arr_insulant);
                length = Integer.parseInt(obj.get("pps_l").toString());
                width = Integer.parseInt(obj.get("pps_w").toString());
                height = Integer.parseInt(obj.get("pps_h").toString());
                pack_pps = Integer.parseInt(obj.get("pps_pack_pps").toString());
                price_pos_pps = Integer.parseInt(obj.get("pps_price_pos_pps").toString());
                price_pps = Float.parseFloat(obj.get("pps_price_pps").toString());
                q_layers_pps = Integer.parseInt(obj.get("pps_q_layers_pps").toString());

                //DOWEL
                cons_dowel = Integer.parseInt(obj.get("pps_cons_dowel").toString());
                price_dowel = Float.parseFloat(obj.get("pps_price_dowel").toString());
                pack_dowel = Integer.parseInt(obj.get("pps_pack_dowel").toString());
                price_pos_dowel = Integer.parseInt(obj.get("pps_price_pos_dowel").toString());

                //PLASTER
                cons_plaster = Float.parseFloat(obj.get("pps_cons_plaster").toString());
                price_plaster = Float.parseFloat(obj.get("pps_price_plaster").toString());

                //GRID
                length2 = Float.parseFloat(obj.get("pps_l_grid").toString());
                l_grid = length2;
                price_grid = Float.parseFloat(obj.get("pps_price_grid").toString());

                //PRIMER
                cons_primer = Float.parseFloat(obj.get("pps_cons_primer").toString());
                v_primer = Float.parseFloat(obj.get("pps_v_primer").toString());
                q_layers_primer = Integer.parseInt(obj.get("pps_q_layers_primer").toString());
                price_primer = Float.parseFloat(obj.get("pps_price_primer").toString());
                // job_price is only read back from a record. It is written to the record on save,
                // but is not kept in preferences.
                job_price = Float.parseFloat(obj.get("pps_price_job").toString());
                Result();
            }
        }
        // When the screen was opened only to pick a record ("menu" extra) and the picker was
        // cancelled, there is nothing to show, so the activity closes.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with an unsaved non-zero estimate shows the exit dialog; otherwise the cache
        // holding the wall list is cleared before finishing.
        if (area != 0 & !save) {
            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else {
            Cache.clear();
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


    }

    /**
     * Of the three TextWatcher callbacks only this one acts, rerunning the whole calculation after
     * each edit of a watched field.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        Result();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pps);
        con = this;
        // Table name used for every database call and passed to ListSave, so records of this
        // calculator stay separate.
        tab_name = "pps";

        currency = PrefsUtil.currency();
        getString(R.string.price_plaster_text);
        getString(R.string.price_primer_text);
        currency = PrefsUtil.currency();
        arg = PreferenceManager.getDefaultSharedPreferences(this);
        result = findViewById(R.id.result);
        but_result = findViewById(R.id.btn_result);
        pref = findViewById(R.id.pref);
        db = new DBSave(this);
        // A fresh start loads the last used parameters from preferences and empties the static
        // wall list. After recreation these are instead restored in onRestoreInstanceState.
        if (savedInstanceState == null) {

            id = -1;
            filename = "";

            length = arg.getInt("pps_l", 1200);
            width = arg.getInt("pps_w", 600);
            height = arg.getInt("pps_h", 50);
            pack_pps = arg.getInt("pps_pack_pps", 6);
            price_pos_pps = arg.getInt("pps_price_pos_pps", 0);
            price_pps = arg.getFloat("pps_price_pps", 180F);
            q_layers_pps = arg.getInt("pps_q_layers_pps", 1);
            cons_dowel = arg.getInt("pps_cons_dowel", 2);
            price_dowel = arg.getFloat("pps_price_dowel", 5F);

            pack_dowel = arg.getInt("pps_pack_dowel", 50);
            price_pos_dowel = arg.getInt("pps_price_pos_dowel", 0);
            cons_plaster = arg.getFloat("pps_cons_plaster", 5.1F);
            price_plaster = arg.getFloat("pps_price_plaster", 480F);

            l_grid = arg.getFloat("pps_l_grid", 50F);
            price_grid = arg.getFloat("pps_price_grid", 1200F);
            cons_primer = arg.getFloat("pps_cons_primer", 120F);
            v_primer = arg.getFloat("pps_v_primer", 10F);
            q_layers_primer = arg.getInt("pps_q_layers_primer", 2);
            price_primer = arg.getFloat("pps_price_primer", 510F);
            InsulantListWall.arr_insulant.clear();
            area = 0;
        }
        // Opening with an "ID" extra reuses the request-2 branch of onActivityResult to load that
        // record, then marks it as saved.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            save = true;
        }
        // Menu value 1 opens the saved-records list at once, and its result comes back through
        // request 2.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            Intent i = new Intent(this, ListSave.class).putExtra("table", tab_name);
            startActivityForResult(i, 2);
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_pipe, menu);
        return true;
    }

    /**
     * Stores the current parameters, so the next fresh onCreate starts from them. Each value gets
     * its own editor and apply call. job_price is not among them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
        arg.edit().putInt("pps_l", length).apply();
        arg.edit().putInt("pps_w", width).apply();
        arg.edit().putInt("pps_h", height).apply();
        arg.edit().putInt("pps_pack_pps", pack_pps).apply();
        arg.edit().putInt("pps_price_pos_pps", price_pos_pps).apply();
        arg.edit().putFloat("pps_price_pps", price_pps).apply();
        arg.edit().putFloat("pps_cons_plaster", cons_plaster).apply();

        arg.edit().putFloat("pps_price_dowel", price_dowel).apply();
        arg.edit().putInt("pps_pack_dowel", pack_dowel).apply();
        arg.edit().putInt("pps_price_pos_dowel", price_pos_dowel).apply();
        arg.edit().putInt("pps_q_layers_pps", q_layers_pps).apply();
        arg.edit().putInt("pps_cons_dowel", cons_dowel).apply();
        arg.edit().putInt("pps_q_layers_primer", q_layers_primer).apply();
        arg.edit().putFloat("pps_price_plaster", price_plaster).apply();
        arg.edit().putFloat("pps_l_grid", l_grid).apply();
        arg.edit().putFloat("pps_price_grid", price_grid).apply();
        arg.edit().putFloat("pps_cons_primer", cons_primer).apply();
        arg.edit().putFloat("pps_v_primer", v_primer).apply();
        arg.edit().putFloat("pps_price_primer", price_primer).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The name dialog is built for every item, but only menu_save shows it; its result arrives
        // in onDialogResult with id 1.
        DialogNameFrag2 df = new DialogNameFrag2(this);
        df.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.menu_paper_size:
                new CalcVar(this);
                break;
            case R.id.menu_open:
                Intent i = new Intent(this, ListSave.class).putExtra("table", tab_name);
                startActivityForResult(i, 2);
                break;
            case R.id.menu_clear:
                // Clearing starts a new unsaved estimate: no row id, no name, empty walls and area
                // 0, so Result shows the empty state.
                id = -1;
                filename = "";
                save = false;
                setTitle(R.string.fab_calc_string);
                area = 0;
                Cache.clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;
            case R.id.menu_save:
                // Saving and counting need a non-zero area; otherwise a toast is shown.
                if (area != 0) {
                    df.setArg(filename, 1);
                    df.show();
                } else
                    ViewUtils.toastLong(this, R.string.toast_result_error);

                break;
            case R.id.menu_count:
                if (area != 0) {
                    Intent i2 = new Intent(PpsInsulant.this, ListName.class);
                    startActivity(i2);
                } else
                    ViewUtils.toastLong(this, R.string.toast_result_error);

                break;
            // All three purchase-related items show the same DialogDemo.
            case R.id.del_ad:
                DialogDemo demo = new DialogDemo();
                demo.show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.enabled_all:
                DialogDemo demo2 = new DialogDemo();
                demo2.show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.restore_buy:
                DialogDemo demo3 = new DialogDemo();
                demo3.show(getFragmentManager(), "DialogDemo");
                break;
            default:
                break;
        }
        // Returns false for every item, including handled ones.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        length = savedInstanceState.getInt("pps_l");
        width = savedInstanceState.getInt("pps_w");
        height = savedInstanceState.getInt("pps_h");
        pack_pps = savedInstanceState.getInt("pps_pack_pps");
        price_pps = savedInstanceState.getFloat("pps_price_pps");
        cons_plaster = savedInstanceState.getFloat("pps_cons_plaster");
        price_pos_pps = savedInstanceState.getInt("pps_price_pos_pps");
        q_layers_pps = savedInstanceState.getInt("pps_q_layers_pps");
        cons_dowel = savedInstanceState.getInt("pps_cons_dowel");
        price_dowel = savedInstanceState.getFloat("pps_price_dowel");
        pack_dowel = savedInstanceState.getInt("pps_pack_dowel");
        price_pos_dowel = savedInstanceState.getInt("pps_price_pos_dowel");
        q_layers_primer = savedInstanceState.getInt("pps_q_layers_primer");
        price_plaster = savedInstanceState.getFloat("pps_price_plaster");

        l_grid = savedInstanceState.getFloat("pps_l_grid");
        price_grid = savedInstanceState.getFloat("pps_price_grid");
        cons_primer = savedInstanceState.getFloat("pps_cons_primer");
        v_primer = savedInstanceState.getFloat("pps_v_primer");

        price_primer = savedInstanceState.getFloat("pps_price_primer");
        job_price = savedInstanceState.getFloat("pps_price_job");
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        if (InsulantListWall.arr_insulant.size() == 0) {
            InsulantListWall.arr_insulant.addAll(Converter.arr(Cache.getString("arr_insulant")));
            area = InsulantListWall.calcTotal(InsulantListWall.arr_insulant);
        }
        Result();
    }


    @Override
    public void onResume() {
        // Refreshes the summary and result each time the screen returns, for instance after walls
        // were edited in InsulantListWall and area changed.
        super.onResume();
        pref.setText(TextPref());
        Result();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read in onRestoreInstanceState.
        outState.putInt("pps_l", length);
        outState.putInt("pps_w", width);
        outState.putInt("pps_h", height);
        outState.putInt("pps_pack_pps", pack_pps);
        outState.putInt("pps_price_pos_pps", price_pos_pps);
        outState.putFloat("pps_price_pps", price_pps);
        outState.putFloat("pps_cons_plaster", cons_plaster);
        outState.putInt("pps_q_layers_pps", q_layers_pps);
        outState.putInt("pps_cons_dowel", cons_dowel);
        outState.putFloat("pps_price_dowel", price_dowel);
        outState.putInt("pps_pack_dowel", pack_dowel);
        outState.putInt("pps_price_pos_dowel", price_pos_dowel);
        outState.putInt("pps_q_layers_primer", q_layers_primer);
        outState.putFloat("pps_price_plaster", price_plaster);
        outState.putFloat("pps_l_grid", l_grid);
        outState.putFloat("pps_price_grid", price_grid);
        outState.putFloat("pps_cons_primer", cons_primer);
        outState.putFloat("pps_v_primer", v_primer);
        outState.putFloat("pps_price_primer", price_primer);
        outState.putFloat("pps_price_job", job_price);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    /**
     * Sends all current parameters to PpsPrefs under the same keys onActivityResult request 0
     * reads, then waits for the result as request 0.
     */
    public void pref(View view) {
        Intent intent = new Intent(this, PpsPrefs.class);
        intent.putExtra("pps_l", length);
        intent.putExtra("pps_w", width);
        intent.putExtra("pps_h", height);
        intent.putExtra("pps_pack_pps", pack_pps);
        intent.putExtra("pps_price_pos_pps", price_pos_pps);
        intent.putExtra("pps_price_pps", price_pps);
        intent.putExtra("pps_q_layers_pps", q_layers_pps);
        intent.putExtra("pps_cons_dowel", cons_dowel);
        intent.putExtra("pps_price_dowel", price_dowel);

        intent.putExtra("pps_pack_dowel", pack_dowel);
        intent.putExtra("pps_price_pos_dowel", price_pos_dowel);
        intent.putExtra("pps_cons_plaster", cons_plaster);
        intent.putExtra("pps_price_plaster", price_plaster);

        intent.putExtra("pps_l_grid", l_grid);
        intent.putExtra("pps_price_grid", price_grid);
        intent.putExtra("pps_cons_primer", cons_primer);
        intent.putExtra("pps_v_primer", v_primer);
        intent.putExtra("pps_q_layers_primer", q_layers_primer);
        intent.putExtra("pps_price_primer", price_primer);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDialogResult(String name, int id) {
        filename = name;
        setTitle(name);
        if (id == 1) {
            // Each entry joins a key to its value with a fixed separator character. The keys are
            // the ones request 2 of onActivityResult parses back, including pps_price_job, which
            // exists only in records.
            String[] ar = new String[]{("pps_l\uffeb" + String.valueOf(length)),
                    ("pps_w\uffeb" + String.valueOf(width)),
                    ("pps_h\uffeb" + String.valueOf(height)),
                    ("pps_pack_pps\uffeb" + String.valueOf(pack_pps)),
                    ("pps_price_pos_pps\uffeb" + String.valueOf(price_pos_pps)),
                    ("pps_price_pps\uffeb" + String.valueOf(price_pps)),
                    ("pps_q_layers_pps\uffeb" + String.valueOf(q_layers_pps)),
                    ("pps_cons_dowel\uffeb" + String.valueOf(cons_dowel)),
                    ("pps_price_dowel\uffeb" + String.valueOf(price_dowel)),
                    ("pps_pack_dowel\uffeb" + String.valueOf(pack_dowel)),
                    ("pps_price_pos_dowel\uffeb" + String.valueOf(price_pos_dowel)),
                    ("pps_cons_plaster\uffeb" + String.valueOf(cons_plaster)),
                    ("pps_price_plaster\uffeb" + String.valueOf(price_plaster)),
                    ("pps_l_grid\uffeb" + String.valueOf(l_grid)),
                    ("pps_price_grid\uffeb" + String.valueOf(price_grid)),
                    ("pps_cons_primer\uffeb" + String.valueOf(cons_primer)),
                    ("pps_v_primer\uffeb" + String.valueOf(v_primer)),
                    ("pps_q_layers_primer\uffeb" + String.valueOf(q_layers_primer)),
                    ("pps_price_primer\uffeb" + String.valueOf(price_primer)),
                    ("pps_price_job\uffeb" + String.valueOf(job_price))};

            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.date_format_sec());
            cv.put("name", filename);
            // Walls are stored separately from parameters, because loading recomputes area from
            // them.
            cv.put("arr_square", Converter.arr(InsulantListWall.arr_insulant));
            cv.put("json", Convert_base.arr(ar));

            // The first save inserts and keeps the new row id, so later saves of the same estimate
            // update that row instead of creating another.
            if (this.id == -1) {
                this.id = db.insert(cv, tab_name);
                ViewUtils.toastLong(con, R.string.toast_new_save_file);
            } else {
                db.update(cv, tab_name, this.id);
                ViewUtils.toastLong(con, R.string.toast_update_save_file);
            }

            // Marks the estimate as saved, so back no longer prompts, then starts an automatic
            // backup.
            save = true;
            new AutoBackup(con, true);
        }
    }
}
