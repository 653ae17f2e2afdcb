/*
 * Estimates materials for a gypsum-board partition from its length, height, stud step, layer
 * count, sheet size and number of openings, and shows the totals in a text view. Every edit to the
 * two size fields, the opening counter or the size dialog reruns Result, which recomputes all
 * counts into shared fields and then calls Text to format them. Saving goes through a name dialog
 * that calls back into onDialogResult, which inserts or updates a database row keyed by id.
 * Loading a saved row arrives through onActivityResult with request code 2, which pushes the
 * stored values back into the widgets and recomputes.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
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

import unnamed.StepCheckListener;
import unnamed.LayerCheckListener;
import unnamed.SizeItemClickListener;
import unnamed.TextFieldUtils;

public class GypsPart extends BaseActivityAd implements TextWatcher, OnDialogClickListener {

    /**
     * Calculation state shared by Result, Text, saving and instance-state restore; id is -1 while
     * the entry has no database row yet.
     */
    public Context context;
    public EditText length, height;
    public int step, layer, listSize, kolDoor;
    public DBSave dbSave;
    public float square, h, l, per, stud, stud_dop;
    public int pk, pk1, dowel, gkl, perim_dowel, pk_screws, lentap, lentap_dop;
    public double gkl_w, gkl_h;
    public TextView label, docs;
    public boolean savefile;
    public Button size;
    public String tab_name, filename, sizes[];
    public Dialog dialog0;
    public RadioGroup step_method, layers;
    public long id;

    /**
     * With either field empty the output is cleared and every count keeps its previous value, so
     * square stays as last computed.
     */
    public void Result() {
        if (length.length() == 0 | height.length() == 0)
            docs.setText("");
        else {
            // listSize picks the sheet from parallel arrays and must stay in 0..3; each sheet is
            // 1.2 m wide and 3.0, 2.5, 2.0 or 1.5 m high.
            gkl_w = new double[]{1.2, 1.2, 1.2, 1.2}[listSize];
            gkl_h = new double[]{3.0, 2.5, 2.0, 1.5}[listSize];

            l = TextFieldUtils.getFloat(length);
            h = TextFieldUtils.getFloat(height);
            square = l * h;

            // Both faces are covered, so wall area is doubled per layer; e.g. a 4 m by 2.7 m wall
            // with one layer of 1.2 by 2.5 sheets gives ceil(10.8 * 2 / 3.0) = ceil(7.2) = 8
            // sheets.
            gkl = (int) Math.ceil(square * (layer * 2) / (gkl_h * gkl_w));
            // A step other than 30, 40 or 60 matches no case and leaves pk at its previous value.
            switch (step) {
                case 30:
                    pk = Divmod.dm(l, 0.3f);
                    break;
                case 40:
                    pk = Divmod.dm(l, 0.4f);
                    break;
                case 60:
                    pk = Divmod.dm(l, 0.6f);
                    break;
            }
            per = (l + h) * 2;
            // Each opening adds 0.9 to the perimeter before dividing by 3 and rounding up; the 4
            // by 2.7 wall with no openings gives ceil(13.4 / 3) = 5.
            dowel = (int) Math.ceil(((kolDoor * 0.9) + (per)) / 3);
            // When the wall is taller than the sheet, one extra run of length l is added to the
            // stud length.
            stud = h > gkl_h ? (pk * h) + l : pk * h;
            // With the 60 step and a wall taller than the sheet, each layer adds one more run of
            // length l, so two layers add 2 * l.
            if (layer == 2 & h > gkl_h & step == 60)
                stud += l * 2;
            if (layer == 1 & h > gkl_h & step == 60)
                stud += l;
            pk1 = (int) Math.ceil(stud / 3);
            // Perimeter divided by 0.4 plus 2 and rounded up; for the 13.4 m perimeter this is
            // ceil(33.5 + 2) = 36.
            perim_dowel = (int) Math.ceil(((l + h) * 2) / 0.4 + 2);
            // Four per pk, or seven when the wall is taller than the sheet; the value is already
            // whole, so the ceil does not change it.
            pk_screws = (int) Math.ceil(h > gkl_h ? pk * 7 : pk * 4);
            if (layer == 2) {
                if (h > gkl_h) // если высота больше размеров ГКЛ
                    pk_screws += (int) Math.ceil(pk * 2);
                // With two layers, lentap uses the 0.7 divisor and the 0.22 formula moves into
                // lentap_dop; with one layer that same formula goes into lentap and lentap_dop is
                // 0.
                this.lentap = (int) Math.ceil((per + stud) / 0.7 * 2);
                this.lentap_dop = h > gkl_h & step == 60 ? (int) Math.ceil((per + stud) / 0.22 * 2 + l * 6) : (int) Math.ceil((per + stud) / 0.22 * 2 + l * 3);
            } else {
                this.lentap = h > gkl_h & step == 60 ? (int) Math.ceil((per + stud) / 0.22 * 2 + l * 6) : (int) Math.ceil((per + stud) / 0.22 * 2 + l * 3);
                this.lentap_dop = 0;
            }
            // The h * dm(l, 1.2) term gains l when the wall is taller than the sheet, and the sum
            // is doubled.
            stud_dop = (h > gkl_h ? h * Divmod.dm(l, 1.2f) + l : h * Divmod.dm(l, 1.2f)) * 2;
            // The area line replaces the old output; the perimeter line and the material list are
            // appended after it.
            docs.setText(ViewUtils.fromHtml(getString(R.string.square, NF.num(square))));
            docs.append("\n");
            docs.append(String.format("%s: %s %s", getString(R.string.perim), NF.num(per), getString(R.string.m)));
            docs.append(Text());
        }
    }

    /**
     * Reads the counts that Result has just stored, so it must run only after Result has filled
     * them.
     */
    public String Text() {
        String klist, result, pr, profil_dop;
        // Picks the plural form of the sheet word from the sheet count.
        klist = getResources().getQuantityString(R.plurals.docs, gkl, gkl);
        // The extra fastening line appears only for two layers, and the extra profile line only
        // when stud_dop is above zero; otherwise each is an empty string in the template.
        pr = layer == 2 ? getString(R.string.krepl_perim, NF.num(lentap_dop)) : "";
        profil_dop = stud_dop > 0.0f ? getString(R.string.doсument5, NF.num(stud_dop)) : "";
        result = getString(R.string.doсument4, "", NF.num(gkl), klist, NF.num(dowel), NF.num(pk1), NF.num(perim_dowel), NF.num(pk_screws), NF.num(lentap), pr, profil_dop);
        return result;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyps_part);
        // This table name is used for every insert, update and select, and is also passed to
        // ListSave.
        tab_name = "gyps_part";
        context = this;
        dbSave = new DBSave(this);
        length = (EditText) findViewById(R.id.length);
        height = (EditText) findViewById(R.id.height);
        label = (TextView) findViewById(R.id.door);
        docs = (TextView) findViewById(R.id.result_size);
        size = (Button) findViewById(R.id.size);
        TextFieldUtils.attachUnit(length, "m");
        length.addTextChangedListener(this);
        TextFieldUtils.attachUnit(height, "m");
        height.addTextChangedListener(this);
        sizes = getResources().getStringArray(R.array.g_sizes);
        View view0 = LayoutInflater.from(this).inflate(R.layout.list, null);
        dialog0 = new Dialog(this);
        dialog0.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog0.getWindow() != null)
            dialog0.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog0.setContentView(view0);
        ListView lv = (ListView) view0.findViewById(R.id.listView1);
        lv.setAdapter(new ArrayAdapter<String>(this,
                R.layout.item_list_type_dialog, sizes));
        lv.setOnItemClickListener(sizeClickListener);
        step_method = (RadioGroup) findViewById(R.id.step_method);
        step_method.setOnCheckedChangeListener(new StepCheckListener(this));
        layers = (RadioGroup) findViewById(R.id.layers);
        layers.setOnCheckedChangeListener(new LayerCheckListener(this));
        // Defaults are set only on a fresh start; after recreation the values come from
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            step = 40;
            // listSize 1 matches the 2.5 by 1.2 sheet and the label sizes[1] set below.
            listSize = 1;
            layer = 1;
            // "колличество доборов" обрамления проёмов
            kolDoor = 0;
            //высота выбранного ГКЛ
            gkl_h = 2.5;
            //Ширина выбранного ГКЛ
            gkl_w = 1.2;
            size.setText(sizes[1]);
        }
        // An intent carrying ID loads that row at once by replaying the request-code-2 path of
        // onActivityResult.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            savefile = true;
        }
        // A menu extra of 1 opens the saved-entries list first; if that list is cancelled,
        // onActivityResult finishes this screen.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 2);
            savefile = true;
        }
    }

    /**
     * Runs as a field initializer, so it exists before onCreate attaches it to the sheet-size
     * list.
     */
    public AdapterView.OnItemClickListener sizeClickListener = new SizeItemClickListener(this);

    public void plus(View v) {
        kolDoor = kolDoor + 1;
        // Only the label and kolDoor change here; the count reaches the database through the label
        // text when saving.
        label.setText(String.format("%s", kolDoor));
        Result();
    }

    @Override
    public void onDialogResult(String str, int type) {
        filename = str;
        setTitle(filename);
        // Only type 1 writes to the database; any other type only renames the title.
        if (type == 1) {
            ContentValues args = new ContentValues();
            args.put("date", PrefsUtil.date_format_sec());
            args.put("name", filename);
            TextFieldUtils.putValue(length, args, "l");
            args.put("h", this.height.getText().toString());
            // All values are stored as strings, and h_gkl becomes text such as 2.5 for a double,
            // which the switch in onActivityResult compares against.
            args.put("step", step + "");
            args.put("layer", layer + "");
            args.put("doorway", label.getText().toString());
            args.put("h_gkl", gkl_h + "");
            // The first save inserts and keeps the new row id, so later saves update that same
            // row.
            if (id == -1) {
                id = dbSave.insert(args, tab_name);
                ViewUtils.toastLong(context, R.string.dialog7);
            } else {
                dbSave.update(args, tab_name, id);
                ViewUtils.toastLong(context, R.string.dialog6);
            }
            savefile = true;
            new AutoBackup(context, true);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode == RESULT_OK) {
            if (reqCode == 2) {
                // Removing menu keeps a later cancelled list from closing this screen once an
                // entry has been loaded.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = dbSave.select(id, tab_name, "name");
                setTitle(filename);
                length.setText(dbSave.select(id, tab_name, "l"));
                height.setText(dbSave.select(id, tab_name, "h"));
                // Step is restored by checking the matching radio button; a stored value other
                // than 30, 40 or 60 checks none.
                switch (dbSave.select(id, tab_name, "step")) {
                    case "30":
                        step_method.check(R.id.st_method1);
                        break;
                    case "40":
                        step_method.check(R.id.st_method2);
                        break;
                    case "60":
                        step_method.check(R.id.st_method3);
                        break;
                }
                layers.check(dbSave.select(id, tab_name, "layer").equals("1") ? R.id.one_layer : R
                        .id.two_layer);
                // колличество проёмов
                label.setText(dbSave.select(id, tab_name, "doorway"));
                // The doorway column holds the label text, so it parses back to an integer; a
                // non-numeric value would throw NumberFormatException.
                kolDoor = Integer.parseInt(dbSave.select(id, tab_name, "doorway"));
                // The stored sheet height picks listSize and the button label; an unmatched value
                // leaves both unchanged.
                switch (dbSave.select(id, tab_name, "h_gkl")) {
                    case "3.0":
                        listSize = 0;
                        size.setText(sizes[0]);
                        break;
                    case "2.5":
                        listSize = 1;
                        size.setText(sizes[1]);
                        break;
                    case "2.0":
                        listSize = 2;
                        size.setText(sizes[2]);
                        break;
                    case "1.5":
                        listSize = 3;
                        size.setText(sizes[3]);
                        break;
                }
                // Recomputes once every restored value is in place.
                Result();
            }
        }
        if (resCode == RESULT_CANCELED)
            if (getIntent().hasExtra("menu"))
                finish();
    }

    public void onBackPressed() {
        // The exit dialog appears only when a result exists and has not been saved.
        if (square != 0 & !savefile)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else
            finish();
    }

    public void minus(View v) {
        // Keeps the opening count from going below zero.
        if (kolDoor > 0) {
            kolDoor = kolDoor - 1;
            label.setText(String.format("%s", kolDoor));
            Result();
        }
    }

    /**
     * Saves the calculation settings and file identity so a recreated screen keeps the same entry
     * and save state.
     */
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putDouble("h_gkl", gkl_h);
        b.putDouble("w_gkl", gkl_w);
        b.putInt("step", step);
        b.putInt("var_list", listSize);
        b.putInt("layer", layer);
        b.putInt("kol_doors", kolDoor);
        b.putString("size", size.getText().toString());
        b.putString("filename", filename);
        b.putBoolean("save", savefile);
        b.putLong("id", id);
    }

    public void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        gkl_h = b.getDouble("h_gkl");
        gkl_w = b.getDouble("w_gkl");
        step = b.getInt("step");
        listSize = b.getInt("var_list");
        layer = b.getInt("layer");
        kolDoor = b.getInt("kol_doors");
        label.setText(String.valueOf(kolDoor));
        filename = b.getString("filename");
        savefile = b.getBoolean("save");
        size.setText(b.getString("size"));
        id = b.getLong("id");
        // Recomputes after all fields are restored so the output matches the restored settings.
        Result();
    }

    public void afterTextChanged(Editable editable) {
        Result();
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                  int i3) {

    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    public void onClick(View v) {
        if (v.getId() == R.id.size)
            dialog0.show();
        // Recomputes on every click, not only for the size button.
        Result();
    }

    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper created in onCreate.
        dbSave.close();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 dlg = new DialogNameFrag2(this);
        dlg.setOnDialogClickListener(this);
        // Save and the estimate list both need square to be non-zero; otherwise a toast asks for
        // input first.
        switch (item.getItemId()) {
            case R.id.save_bd:
                if (square != 0) {
                    dlg.setArg(filename, 1);
                    dlg.show();
                } else
                    ViewUtils.toastLong(this, R.string.first);
                break;
            case R.id.save_bd_as:
                // Resets to a new unsaved entry with id -1, so the next save inserts a new row;
                // clearing the fields fires afterTextChanged, which blanks the output.
                id = -1;
                filename = "";
                savefile = false;
                setTitle(R.string.new_file);
                length.setText("");
                height.setText("");
                label.setText("0");
                kolDoor = 0;
                square = 0;
                break;
            case R.id.path_bd:
                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            case R.id.to_est:
                if (square != 0)
                    startActivity(new Intent(this, ListName.class));
                else
                    ViewUtils.toastLong(this, R.string.first);
                break;
            case R.id.demo:
            case R.id.demo1:
            case R.id.demo2:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.install:
                Intent i1 = new Intent(this, Help.class);
                i1.putExtra("text", getString(R.string.gyps_part));
                i1.putExtra("scr", R.drawable.part);
                startActivity(i1);
                break;
            case R.id.calc_edit:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, including handled ones.
        return false;
    }

}
