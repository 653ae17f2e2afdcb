/*
 * Activity that estimates the tile count, the cost, the glue and the grout for the areas held in
 * the static TileList.arr_tile list and their sum in total_area. Each edit to the five watched
 * fields, each price-unit toggle, each activity result, each restore and each resume runs Result,
 * which rebuilds the whole result text. Grout settings come back from the Grout activity as Intent
 * extras under request 4. Saved records are loaded by id from DBSave under request 1 and written
 * back through the name dialog's onDialogResult. snap holds the row id, or -1 while the estimate
 * is unsaved.
 */
package ru.obvador.foreman_free.calc.tile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.FilterMM;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

public class Tile extends BaseActivityAd implements TextWatcher, OnDialogClickListener {

    /**
     * Database row id of the loaded or saved estimate; -1 means nothing is stored yet, so
     * onDialogResult inserts instead of updating.
     */
    public long snap;
    public Context context;
    public EditText lay_edit, reserve_edit, length_edit, width_edit, price_edit;
    public TextView result, currency_tv;
    public double p, seam, pac;
    public Intent grout_intent, list_tile;
    public Button bMeters, bGrout, bPriceUnit;
    public int th;
    /**
     * Static, so it is shared across instances; it is recomputed from TileList.arr_tile when a
     * record is loaded or state is restored, and Result treats 0 as no estimate.
     */
    public static float total_area;
    /**
     * price_unit is true while the price button shows per_v, where the price multiplies the tile
     * count alone; save marks the data as stored, so back skips the exit dialog.
     */
    public boolean price_unit, save;
    public String currency, filename, per_v;
    public float lay, total_tile, a, b, s, kol, price, price_total, glue_kg, reserve;
    public DBSave dbHelper;
    public String tab_name = "tile";
    public Spanned per_m2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tile);

        context = this;

        // Выбираем БД для сохранения
        dbHelper = new DBSave(this);

        currency = PrefsUtil.currency();
        per_v = getString(R.string.per_v);
        per_m2 = ViewUtils.fromHtml(getString(R.string.per_m2));

        list_tile = new Intent(this, TileList.class);
        length_edit = findViewById(R.id.tile_l);
        width_edit = findViewById(R.id.tile_w);
        reserve_edit = findViewById(R.id.tile_reserve);
        lay_edit = findViewById(R.id.tile_lay);
        price_edit = findViewById(R.id.tile_price);
        result = findViewById(R.id.tile_result);
        currency_tv = findViewById(R.id.tile_cur);
        currency_tv.setText(currency);
        grout_intent = new Intent(this, Grout.class);
        bMeters = findViewById(R.id.count_tile);
        bGrout = findViewById(R.id.grout_b);
        bPriceUnit = findViewById(R.id.tile_price_b);
        bPriceUnit.setText(per_m2);
        TextFieldUtils.attachUnit(length_edit, "cm");
        length_edit.addTextChangedListener(this);
        TextFieldUtils.attachUnit(width_edit, "cm");
        width_edit.addTextChangedListener(this);
        reserve_edit.setFilters(new InputFilter[]{new FilterMM(2, 0)});
        reserve_edit.addTextChangedListener(this);
        lay_edit.setFilters(new InputFilter[]{new FilterMM(2, 0)});
        lay_edit.addTextChangedListener(this);
        TextFieldUtils.attachUnit(price_edit, "m");
        price_edit.addTextChangedListener(this);

        // The defaults apply only on a fresh start; on recreation onRestoreInstanceState supplies
        // these values instead.
        if (savedInstanceState == null) {
            snap = -1;
            filename = "";
            glue_kg = 1.3F;
            th = 8;
            p = 1.8;
            pac = 2;
            // The area list is static, so it is cleared here; otherwise rows from an earlier
            // session would still be counted.
            TileList.arr_tile.clear();
            bPriceUnit.setText(per_m2);
            price_unit = false;
            total_area = 0;
        }
        Intent intent = getIntent();
        // An ID extra is handled as if ListSave had returned it, so that record loads straight
        // away.
        if (intent.hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, intent);
            save = true;
        }
        // menu == 1 opens the saved-record list at once; if that list is cancelled,
        // onActivityResult finishes this activity.
        if (intent.getIntExtra("menu", 0) == 1) {
            Intent list_save = new Intent(this, ListSave.class);
            list_save.putExtra("table", tab_name);
            startActivityForResult(list_save, 1);
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    /**
     * Recomputes the button label and the estimate from the current fields; the setText before the
     * appends resets the text, so nothing accumulates between calls.
     */
    public void Result() {

        if (total_area != 0)
            bMeters.setText(ViewUtils.fromHtml(getString(R.string.everybodyKnowsScriptinHTMLtags,
                    NF.num(total_area))));
        else
            bMeters.setText(getString(R.string.count_tile));

        // An estimate needs a nonzero total_area and Ftr.et false for both size fields; otherwise
        // the result text is cleared.
        if (total_area != 0 && !Ftr.et(length_edit) && !Ftr.et(width_edit)) {
            a = TextFieldUtils.getFloat(length_edit);
            b = TextFieldUtils.getFloat(width_edit);
            price = Ftr.et(price_edit) ? 0 : TextFieldUtils.getFloat(price_edit);
            reserve = reserve_edit.length() == 0 ? 0 : TextFieldUtils.getFloat(reserve_edit);

            // Tile sizes are in cm, so dividing by 10000 gives square metres: 30 by 20 cm gives s
            // = 0.06.
            s = a * b / 10000;
            // The reserve percentage is added before rounding up: total_area 3 and s 0.06 give 50
            // tiles, and a reserve of 10 gives ceil(50 + 5) = 55.
            total_tile = (float) Math.ceil(total_area / s
                    + total_area / s * (reserve / 100));
            result.setText(getString(R.string.result_tile, NF.num(total_tile)));

            if (price != 0){
	            // With per_v shown, the price multiplies the tile count; otherwise it is per
	            // square metre of tiles, so 0.06 * 55 * 500 = 1650 for a price of 500.
	            if (bPriceUnit.getText().equals(per_v)) {
		            price_total = price * total_tile;
		        } else {
		            price_total = s * total_tile * price;
		        }
		        result.append(getString(R.string.price_tile, NF.fin(price_total),
		        	currency));
            }

            if (!Ftr.et(lay_edit)) {
                lay = TextFieldUtils.getFloat(lay_edit);
                // Glue is glue_kg times the lay value times the area, then divided by 25 and
                // rounded up for the pack count: 1.3 * 5 * 3 = 19.5, which gives 1 pack.
                float total = glue_kg * lay * total_area;
                int packs = (int) Math.ceil(total / 25);
                String pkg = getResources().getQuantityString(R.plurals.pkg, packs, packs);
                result.append(getString(R.string.glue_tile, NF.num(total),
                		NF.num(Math.ceil(total / 25)), pkg));
            }

            // Grout is computed only once seam is nonzero, which happens after Grout returns or
            // after a saved record supplies it.
            if (seam != 0) {

                float g = total_area / 10;
                // With a = 30, b = 20, th = 8, seam = 2, p = 1.8 and total_area = 3, g is 0.3 and
                // the volume is 50 * 8 * 2 * 1.8 / 600 * 0.3 = 0.72, which with pac = 2 rounds up
                // to 1 pack.
                double totalVolume = (a + b) * th * seam * p / (a * b) * g;
                kol = (float) totalVolume;

                int packs = (int) Math.ceil(kol / pac);

                String packs_str = getResources().getQuantityString(R.plurals.pkg_grout, packs,
                		(int) Math.ceil(kol / pac));

                result.append(getString(R.string.grout_tile, NF.num(kol),
                		NF.num(Math.ceil(kol / pac)), packs_str));
            }

        } else result.setText("");

    }

    public void S(View v) {
        startActivity(list_tile);
    }

    /**
     * Sends the current grout settings to Grout; its answer returns through onActivityResult with
     * request code 4.
     */
    public void Grout(View v) {

        grout_intent.putExtra("w_seam", seam);
        grout_intent.putExtra("th_tile", th);
        grout_intent.putExtra("p_grout", p);
        grout_intent.putExtra("pac_grout", pac);

        startActivityForResult(grout_intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Request 4 returns grout settings; a zero seam puts back the plain grout button
            // label.
            if (requestCode == 4) {

                seam = data.getDoubleExtra("w_seam", 0);
                th = data.getIntExtra("th_tile", 0);
                p = data.getDoubleExtra("p_grout", 0);
                pac = data.getDoubleExtra("pac_grout", 0);

                bGrout.setText(seam != 0 ? ViewUtils.fromHtml(getString(R.string.grout_property,
                		NF.num(seam), NF.num(th),
                		NF.num(p), NF.num(pac))) : getString(R.string.grout));
            }

            if (requestCode == 1) {
                // Removing the menu extra keeps a later cancelled request from finishing the
                // activity.
                getIntent().removeExtra("menu");
                // Loads each field of the chosen record from DBSave by id, then rebuilds the
                // static area list and total_area from its serialized arr_square.
                snap = data.getLongExtra("ID", 0);

                filename = dbHelper.select(snap, tab_name, "name");
                setTitle(filename);

                length_edit.setText(dbHelper.select(snap, tab_name, "l"));
                width_edit.setText(dbHelper.select(snap, tab_name, "w"));
                lay_edit.setText(dbHelper.select(snap, tab_name, "layer"));

                TileList.arr_tile.clear();
                TileList.arr_tile.addAll(Converter.arr(dbHelper.select(snap, tab_name, "arr_square")));

                total_area = TileList.calcTotal(TileList.arr_tile);

                // These stored strings must parse as numbers; parseDouble and parseInt throw
                // NumberFormatException otherwise.
                seam = Double.parseDouble(dbHelper.select(snap, tab_name, "width_seam"));
                th = Integer.parseInt(dbHelper.select(snap, tab_name, "th_tile"));
                p = Double.parseDouble(dbHelper.select(snap, tab_name, "p_grout"));
                pac = Double.parseDouble(dbHelper.select(snap, tab_name, "pack_grout"));

                price_edit.setText(dbHelper.select(snap, tab_name, "price"));
                // price_pos holds the price button label as it was saved, so a match with per_v
                // restores per_v pricing.
                if (dbHelper.select(snap, tab_name, "price_pos").equals(per_v)) {
                    bPriceUnit.setText(per_v);
                    price_unit = true;
                } else {
                    bPriceUnit.setText(per_m2);
                    price_unit = false;
                }
                reserve_edit.setText(dbHelper.select(snap, tab_name, "reserve"));
                bGrout.setText(seam != 0 ? ViewUtils.fromHtml(getString(R.string.grout_property,
                		NF.num(seam), NF.num(th),
                		NF.num(p), NF.num(pac))) : getString(R.string.grout));

            }
        }

        // Result runs for every outcome, including cancelled ones.
        Result();

        // A cancel while the menu extra is still set means the list opened from onCreate was
        // closed without a choice, so the activity closes too.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
                finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each change in any of the five watched fields reruns the full estimate.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        Result();
    }

    /**
     * Save and email are allowed only under the same condition Result uses to show an estimate;
     * demo, bonus and about all show the same DialogDemo.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final DialogNameFrag2 save_name = new DialogNameFrag2(Tile.this);
        save_name.setOnDialogClickListener(this);

        switch (item.getItemId()) {

            case R.id.save:
                if (total_area != 0 && !Ftr.et(length_edit) && !Ftr.et(width_edit)) {
                    save_name.setArg(filename, 0);
                    save_name.show();
                } else
                    ViewUtils.toastLong(this, R.string.toast_must_fill);
                break;
            case R.id.email:
                Intent email = new Intent(this, ListName.class);
                if (total_area != 0 && !Ftr.et(length_edit) && !Ftr.et(width_edit))
                    startActivity(email);
                else
                    ViewUtils.toastLong(this, R.string.toast_must_fill);
                break;
            case R.id.open:
                Intent open = new Intent(this, ListSave.class);
                open.putExtra("table", tab_name);
                startActivityForResult(open, 1);
                break;
            case R.id.reset:
                // Reset returns to an unsaved state with snap -1, so the next save inserts a new
                // row, and clears both the static list and Cache.
                snap = -1;
                filename = "";
                save = false;
                setTitle(R.string.app_n_tile);
                length_edit.setText("");
                width_edit.setText("");
                lay_edit.setText("");
                price_edit.setText("");
                reserve_edit.setText("");
                bGrout.setText(getString(R.string.grout));
                seam = 0;
                total_area = 0;
                Cache.clear();
                TileList.arr_tile.clear();
                Result();
                break;
            case R.id.help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.help_tile));
                startActivity(help);
                break;
            case R.id.variables:
                new CalcVar(this);
                break;
            case R.id.demo:
	            new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.bonus:
	            new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.about:
	            new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
        }
        return false;
    }

    /**
     * Toggles between per_v and per_m2 pricing; the label and price_unit flip together so they
     * stay in step.
     */
    public void onClick(View v) {

        bPriceUnit.setText(bPriceUnit.getText().equals(per_v) ? per_m2 : per_v);

        price_unit = !price_unit;

        Result();
    }

    public void onBackPressed() {

        // The exit dialog appears only when there is an estimate that has not been saved.
        if ((total_area != 0) & (!save)) {
            DialogExit dialog_exit = new DialogExit();
            dialog_exit.show(getFragmentManager(), "DialogExit");

        } else {
            Cache.clear();
            finish();
        }
    }

    /**
     * Called by the name dialog; arg 0, the value the save menu item passes, writes the record.
     */
    public void onDialogResult(String name, int arg) {

        ContentValues cv;

        filename = name;
        setTitle(filename);

        if (arg == 0) {

            cv = new ContentValues();

            cv.put("date", PrefsUtil.date_format_sec());
            cv.put("name", filename);
            TextFieldUtils.putText(length_edit, cv, "l");
            TextFieldUtils.putText(width_edit, cv, "w");
            TextFieldUtils.putText(lay_edit, cv, "layer");
            // The area list is stored as one Converter string and read back with the matching
            // Converter.arr when the record is opened.
            cv.put("arr_square", Converter.arr(TileList.arr_tile));

            cv.put("width_seam", String.valueOf(seam));
            cv.put("th_tile", String.valueOf(th));
            cv.put("p_grout", String.valueOf(p));
            cv.put("pack_grout", String.valueOf(pac));

            TextFieldUtils.putText(price_edit, cv, "price");
            // The button label itself is stored, and that is what the loading code compares with
            // per_v.
            cv.put("price_pos", bPriceUnit.getText().toString());
            TextFieldUtils.putText(reserve_edit, cv, "reserve");

            // The first save inserts and keeps the new row id in snap; later saves overwrite that
            // row.
            if (snap == -1) {
                snap = dbHelper.insert(cv, tab_name);
                ViewUtils.toastLong(context, R.string.toast_saved);
            } else {

                dbHelper.update(cv, tab_name, snap);
                ViewUtils.toastLong(context, R.string.toast_overwritten);
            }

            save = true;
            new AutoBackup(context, true);
        }
    }

    /**
     * The area list is not put in the bundle; onRestoreInstanceState reloads it from Cache when
     * the static list is empty.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        TextFieldUtils.saveText(length_edit, savedInstanceState, "L");
        TextFieldUtils.saveText(width_edit, savedInstanceState, "W");
        savedInstanceState.putDouble("w_seam", seam);
        savedInstanceState.putFloat("glue_consumption", glue_kg);
        savedInstanceState.putInt("thickness_tile", th);
        savedInstanceState.putDouble("p_grout", p);
        savedInstanceState.putDouble("pac_grout", pac);
        TextFieldUtils.saveText(reserve_edit, savedInstanceState, "Reserve");
        TextFieldUtils.saveText(lay_edit, savedInstanceState, "Layer");
        TextFieldUtils.saveText(price_edit, savedInstanceState, "Price");
        savedInstanceState.putBoolean("price_unit", price_unit);
        savedInstanceState.putString("Grout", bGrout.getText().toString());
        savedInstanceState.putString("filename", filename);
        savedInstanceState.putBoolean("save", save);
        savedInstanceState.putLong("id", snap);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        length_edit.setText(savedInstanceState.getString("L"));
        width_edit.setText(savedInstanceState.getString("W"));
        seam = savedInstanceState.getDouble("w_seam");
        glue_kg = savedInstanceState.getFloat("glue_consumption");
        th = savedInstanceState.getInt("thickness_tile");
        p = savedInstanceState.getDouble("p_grout");
        pac = savedInstanceState.getDouble("pac_grout");
        reserve_edit.setText(savedInstanceState.getString("Reserve"));
        lay_edit.setText(savedInstanceState.getString("Layer"));
        price_edit.setText(savedInstanceState.getString("Price"));
        price_unit = savedInstanceState.getBoolean("price_unit");
        bGrout.setText(savedInstanceState.getString("Grout"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        snap = savedInstanceState.getLong("id");

        // The price button label comes from the restored flag rather than being saved separately.
        bPriceUnit.setText(price_unit ? per_v : per_m2);

        // A non-empty static list is kept as it is; an empty one is rebuilt from the cached
        // "arr_tile" string.
        if (TileList.arr_tile.size() == 0) {
            TileList.arr_tile.addAll(Converter.arr(Cache.getString("arr_tile")));
            total_area = TileList.calcTotal(TileList.arr_tile);
        }
        Result();

    }

    @Override
    public void onResume() {

        // Recomputes on every resume so the result matches the current total_area.
        super.onResume();
        Result();
    }

}
