/*
 * An Android screen that estimates the materials for covering a wall with boards. The user enters
 * width and height, picks a board size from a dialog list, and toggles a step of 60 or 40 and a
 * layer count of 1 or 2. Every text change, button click and list choice ends in Result, which
 * recomputes the shared numeric fields from the current inputs and rewrites text_calc. Inputs are
 * saved to the "gyps_wall" table through DBSave and reloaded from ListSave through
 * onActivityResult with request code 2. A "menu" extra opens that load list at once and closes the
 * screen if the list is cancelled.
 */
package ru.obvador.foreman_free.calc.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.Divmod;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

public class GypsWall extends BaseActivityAd implements TextWatcher,
        OnDialogClickListener {
    // Board width and height for each entry of the size list
    private static final double[] width_var = {1.2, 1.2, 1.2, 1.2};
    /**
     * Positions must match the order of the wall_name string array and the "h_gkl" strings matched
     * in onActivityResult, since var_list indexes all three.
     */
    private static final double[] height_var = {3.0, 2.5, 2.0, 1.5};
    public EditText width_edit, height_edit;
    public TextView text_calc;
    public Button building_btn, step_btn, scope_btn;
    public Context context;
    public long _id;
    public Dialog building_dialog;
    public String[] building_list;
    public String filename, tab_name;
    public boolean save;
    /**
     * var_list is an index into the size arrays, step is 60 or 40, and scope is the layer count
     * saved under "layer", 1 or 2, as toggled in onClick.
     */
    public int var_list, step, scope;
    /**
     * s is the wall area and p the perimeter. The rest are quantities derived in Result and read
     * by Text, onBackPressed and the menu checks.
     */
    public float width, height, s, p, metal, bulk;
    public int lag, kroc, casing, cv, crossbar;
    public int anchor, fixing, bolt, btn, met_v;
    public double h_gkl, w_gkl;
    public int cube, met_w;
    public DBSave dbHelper;

    public void Result() {
        // If either field is empty, only the output is cleared. s and every other derived field
        // keep their last values.
        boolean text = width_edit.length() == 0 | height_edit.length() == 0;
        if (text) {
            text_calc.setText("");
        } else {
            w_gkl = width_var[var_list];
            h_gkl = height_var[var_list];
            width = TextFieldUtils.parseValue(width_edit);
            height = TextFieldUtils.parseValue(height_edit);
            s = height * width;

            // Example with the default 2.5 × 1.2 board, a 3 m by 2.5 m wall and two layers: s is
            // 7.5, gypsumSquare is 15, boardSquare is 3, so cube is 5.
            double gypsumSquare = s * scope;
            double boardSquare = h_gkl * w_gkl;
            cube = (int) Math.ceil(gypsumSquare / boardSquare);

            // Only 60 and 40 are handled, and those are the only values onClick and the defaults
            // produce. Any other step would leave cv from the previous run.
            switch (step) {
                case 60:
                    cv = Divmod.dm(width, .6f);
                    break;
                case 40:
                    cv = Divmod.dm(width, .4f);
                    break;
            }

            // With a 3 by 2.5 wall, p is 11 and met_w is ceil(11 / 3), which is 4.
            p = (height + width) * 2;
            met_w = (int) Math.ceil(p / 3f);

            kroc = Divmod.dm(width, h_gkl);

            // metal starts as cv times the height. It gains one extra width when the wall is
            // taller than the board and another for a second layer. met_v then rounds metal / 3
            // up.
            metal = cv * height;

            if (height > h_gkl) {
                metal += width;
            }
            if (scope == 2) {
                metal += width;
            }

            met_v = (int) Math.ceil(metal / 3f);

            // casing is set here and is doubled further down for tall two-layer walls. That
            // happens after sam has used it, so the bolt count uses the undoubled value.
            casing = kroc * cv;

            crossbar = Divmod.dm(height, .7f) * cv;
            // lag combines the perimeter at one per 0.4 m, two per crossbar, and two more. For p =
            // 11 and crossbar = 0 it gives ceil(27.5 + 2), which is 30.
            lag = (int) Math.ceil(p / .4 + crossbar * 2 + 2);
            int cas = crossbar * 2;

            int sam = casing * 8 + cas;
            bolt = (int) Math.ceil((cv + kroc) * 2 + sam);

            // For two layers, a wall taller than the board adds cv * 4 bolts. fixing spreads metal
            // + p + 3 at 0.7 spacing, and anchor spreads it at 0.22 plus width × 6, or width × 3
            // when the wall fits the board height or the step is 40.
            if (scope == 2) {
                if (height > h_gkl) {
                    int top = (int) Math.ceil((cv * 4));
                    bolt += top;
                    casing *= 2;
                }
                double fix = metal + p + 3f;
                fixing = (int) Math.ceil(fix / .7);
                if (height > h_gkl & step == 60) {
                    double l = metal + p + 3f;
                    anchor = (int) Math.ceil(l / .22 + (width * 6f));
                } else {
                    double l = metal + p + 3f;
                    anchor = (int) Math.ceil(l / .22 + (width * 3f));
                }
            } else {
                double l = metal + p + 3f;
                fixing = (int) Math.ceil(l / .22);
                anchor = 0;
            }
            // btn is truncated, not rounded. For a height of 4.5 and cv of 5: 4.5 / 3 × 5 = 7.5,
            // so btn is 7. Walls of 3 m or less give 0.
            btn = height > 3 ? (int) (height / 3f * cv) : 0;
            // bulk adds one width when the wall is taller than the board.
            bulk = height > h_gkl ? Divmod.dm(width, 1.2f) * height + width : Divmod.dm(width, 1.2f) * height;
            // Area and perimeter lines come first, then the materials paragraph built by Text.
            text_calc.setText(ViewUtils.fromHtml(getString(R.string.area, NF.num(s))));
            text_calc.append("\n");
            text_calc.append(String.format("%s: %s %s", getString(R.string.perimeter),
                    NF.num(p),
                    getString(R.string.meter)));
            text_calc.append(Text());
        }
    }

    /**
     * Reads the fields last set by Result, so it must run after them. Optional parts become empty
     * strings when their count is zero, so the gypsum_concrete format always receives its
     * arguments in the same positions. The board plural uses cube both to choose the form and as
     * its argument.
     */
    public String Text() {
        String cube_num = getResources().getQuantityString(R.plurals.board, cube, cube);

        String save_bolt = casing > 0 ? getString(R.string.bolt, NF.num(casing)) : "";

        String kroc_num = btn == 0 ? "" : getString(R.string.kroc, NF.num(btn));

        String anchor_fixing = anchor == 0 ? "" : getString(R.string.anchor, NF.num(anchor));

        String water = bulk > 0 ? getString(R.string.water, NF.num(bulk)) : "";

        return getString(R.string.gypsum_concrete, "", NF.num(cube), cube_num, NF.num(met_w), NF.num(met_v),
                NF.num(crossbar), save_bolt, kroc_num, NF.num(lag), NF.num(bolt), NF.num(fixing), anchor_fixing, water);
    }

    /**
     * Any edit to width or height recomputes the whole output.
     */
    public void afterTextChanged(Editable paramEditable) {
        Result();
    }

    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1,
                                  int paramInt2, int paramInt3) {
    }

    /**
     * Loads a saved row by its ID and pushes each column back into the views. Setting the edit
     * texts already fires Result through the text watcher, and the final call makes sure step,
     * scope and var_list are applied.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK & requestCode == 2) {
            // Dropping "menu" here keeps the cancelled check at the end from closing the screen
            // after a later load is cancelled.
            getIntent().removeExtra("menu");
            _id = data.getLongExtra("ID", 0);
            filename = dbHelper.select(_id, tab_name, "name");
            setTitle(filename);
            width_edit.setText(dbHelper.select(_id, tab_name, "l"));
            height_edit.setText(dbHelper.select(_id, tab_name, "h"));
            // The stored text must be an integer, or parseInt throws NumberFormatException.
            step = Integer.parseInt(dbHelper.select(_id, tab_name, "step"));
            // Labels follow the same pairing as onClick: step 40 with scope_30, and layer 2 with
            // scope1.
            step_btn.setText(getString(step == 40 ? R.string.scope_30 : R.string.scope_40));
            scope = Integer.parseInt(dbHelper.select(_id, tab_name, "layer"));
            scope_btn.setText(getString(scope == 2 ? R.string.scope1 : R.string.scope2));
            // h_gkl was saved with String.valueOf(double), so it reads back as "3.0", "2.5" and so
            // on. A value not listed leaves var_list and the button unchanged.
            switch (dbHelper.select(_id, tab_name, "h_gkl")) {
                case "3.0":
                    var_list = 0;
                    building_btn.setText(building_list[0]);
                    break;
                case "2.5":
                    var_list = 1;
                    building_btn.setText(building_list[1]);
                    break;
                case "2.0":
                    var_list = 2;
                    building_btn.setText(building_list[2]);
                    break;
                case "1.5":
                    var_list = 3;
                    building_btn.setText(building_list[3]);
                    break;
            }
            Result();
        }
        // This case is a screen opened straight into the load list whose user then backed out
        // without picking a row.
        if (resultCode == RESULT_CANCELED & getIntent().hasExtra("menu")) finish();
    }

    public void onBackPressed() {
        // The exit dialog appears only when a nonzero area exists and nothing has been saved or
        // loaded.
        if (s != 0 & !save) (new DialogExit()).show(getFragmentManager(), "DialogExit");
        else finish();
    }

    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.block_btn:
                building_dialog.show();
                break;
            case R.id.scope_btn:
                // The label is set from the old value before the toggle.
                scope_btn.setText(getString(scope == 1 ? R.string.scope1 : R.string.scope2));
                scope = scope == 1 ? 2 : 1;
                break;
            case R.id.step_btn:
                step_btn.setText(getString(step == 60 ? R.string.scope_30 : R.string.scope_40));
                step = step == 60 ? 40 : 60;
                break;
        }
        // Runs for every button, including block_btn, whose list choice later calls Result again.
        Result();
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.gyps_wall);
        context = this;
        dbHelper = new DBSave(this);
        tab_name = "gyps_wall";
        width_edit = findViewById(R.id.l);
        height_edit = findViewById(R.id.h);
        text_calc = findViewById(R.id.text_calc);
        building_btn = findViewById(R.id.block_btn);
        step_btn = findViewById(R.id.step_btn);
        scope_btn = findViewById(R.id.scope_btn);
        TextFieldUtils.setUnit(width_edit, "m");
        width_edit.addTextChangedListener(this);
        TextFieldUtils.setUnit(height_edit, "m");
        height_edit.addTextChangedListener(this);
        building_list = getResources().getStringArray(R.array.wall_name);
        // Only wall_name feeds the dialog list.
        getResources().getStringArray(R.array.wall_name2);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_content = inflater.inflate(R.layout.one_list, null);
        building_dialog = new Dialog(this);
        building_dialog.requestWindowFeature(1);
        if (building_dialog.getWindow() != null)
            building_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        building_dialog.setContentView(dialog_content);
        ListView dialog_list = dialog_content.findViewById(R.id.one_listview);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this,
                R.layout.row_list, building_list);
        dialog_list.setAdapter(mAdapter);
        dialog_list.setOnItemClickListener(itemClickListener);
        // The first launch defaults to the 2.5 × 1.2 board at index 1, one layer and step 60.
        // After recreation these fields come from onRestoreInstanceState instead.
        if (paramBundle == null) {
            _id = -1;
            filename = "";
            h_gkl = 2.5;
            w_gkl = 1.2;
            scope = 1;
            var_list = 1;
            step = 60;
            building_btn.setText(building_list[1]);
            step_btn.setText(getString(R.string.scope_40));
        }
        // Reuses the load path with the launching intent, which must carry "ID". save becomes true
        // so leaving does not prompt.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            save = true;
        }
        // A menu value of 1 opens the saved list at once. Its result comes back through
        // onActivityResult with request code 2.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 2);
            save = true;
        }
    }

    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.main, paramMenu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Closes the DBSave helper opened in onCreate.
        dbHelper.close();
    }

    /**
     * The name always updates the title, but only a paramInt of 1 writes a row. An _id of -1
     * inserts and keeps the new id, so later saves update that same row. An AutoBackup is created
     * after each write.
     */
    public void onDialogResult(String paramString, int paramInt) {
        filename = paramString;
        setTitle(filename);
        if (paramInt == 1) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.date_format_sec());
            values.put("name", filename);
            TextFieldUtils.putValue(width_edit, values, "l");
            TextFieldUtils.putValue(height_edit, values, "h");
            values.put("step", String.valueOf(step));
            values.put("layer", String.valueOf(scope));
            // The board height is stored instead of var_list, and onActivityResult maps it back to
            // an index.
            values.put("h_gkl", String.valueOf(h_gkl));
            if (_id == -1) {
                _id = dbHelper.insert(values, tab_name);
                ViewUtils.toastLong(context, R.string.insert_h4);
            } else {
                dbHelper.update(values, tab_name, _id);
                ViewUtils.toastLong(context, R.string.insert_h3);
            }
            save = true;
            new AutoBackup(context, true);
        }
    }

    /**
     * new_file clears both fields, which empties the output through the text watcher. It also
     * resets s, so the save, estimate and back checks treat the screen as empty. The save item
     * opens a naming dialog with argument 1, and its answer arrives in onDialogResult. The method
     * always returns false.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        DialogNameFrag2 dlg = new DialogNameFrag2(this);
        dlg.setOnDialogClickListener(this);
        switch (menuItem.getItemId()) {
            case R.id.new_file:
                _id = -1;
                filename = "";
                save = false;
                setTitle(R.string.filename);
                width_edit.setText("");
                height_edit.setText("");
                s = 0;
                break;
            case R.id.menu_load:
                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            case R.id.demo:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.save:
                if (s != 0) {
                    dlg.setArg(filename, 1);
                    dlg.show();
                } else {
                    ViewUtils.toastLong(this, R.string.toast_calc);
                }
                break;
            case R.id.delete:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.dialog_demo:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.help_gypsum_fix));
                help.putExtra("scr", R.drawable.memo4);
                startActivity(help);
                break;
            case R.id.est:
                if (s != 0) {
                    startActivity(new Intent(this, ListName.class));
                } else {
                    ViewUtils.toastLong(this, R.string.toast_calc);
                }
                break;
            case R.id.var:
                new CalcVar(this);
                break;
        }
        return false;
    }

    /**
     * Button labels are restored from their saved text rather than rebuilt from scope and step.
     * Result then recomputes the output from the restored fields.
     */
    public void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);
        h_gkl = paramBundle.getDouble("h_gkl");
        w_gkl = paramBundle.getDouble("w_gkl");
        building_btn.setText(paramBundle.getString("gkl_size"));
        step_btn.setText(paramBundle.getString("cell_size"));
        scope_btn.setText(paramBundle.getString("lay"));
        scope = paramBundle.getInt("layer");
        step = paramBundle.getInt("step");
        var_list = paramBundle.getInt("var_list");
        filename = paramBundle.getString("filename");
        save = paramBundle.getBoolean("save");
        _id = paramBundle.getLong("id");
        Result();
    }

    /**
     * Both the indices and the visible labels are saved, because onRestoreInstanceState restores
     * the labels directly.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putDouble("h_gkl", h_gkl);
        bundle.putDouble("w_gkl", w_gkl);
        bundle.putString("gkl_size", building_btn.getText().toString());
        bundle.putString("cell_size", step_btn.getText().toString());
        bundle.putString("lay", scope_btn.getText().toString());
        bundle.putInt("layer", scope);
        bundle.putInt("step", step);
        bundle.putInt("var_list", var_list);
        bundle.putString("filename", filename);
        bundle.putBoolean("save", save);
        bundle.putLong("id", _id);
    }

    public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
                              int paramInt2, int paramInt3) {
    }

    /**
     * The list position becomes var_list. Because it indexes width_var and height_var in Result,
     * the wall_name array may have at most four entries.
     */
    public AdapterView.OnItemClickListener itemClickListener = (adapterView, view, position, l) -> {
        var_list = position;
        building_btn.setText(building_list[position]);
        building_dialog.dismiss();
        Result();
    };
}
