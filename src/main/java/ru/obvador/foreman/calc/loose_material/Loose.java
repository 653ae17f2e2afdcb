/*
 * Computes the weight of a loose material for the volume gathered in LooseList. The user picks a
 * material, whose weight per cubic metre comes from resources, may override that weight, and may
 * switch on a compaction coefficient. Volume and area arrive through static fields that LooseList
 * writes, and onResume reruns Result so the screen shows them. Calculations are stored in the
 * loose_materials table through DBSave and reloaded in onActivityResult, which also handles a row
 * id passed in the launching intent. The save flag tracks whether the screen matches a stored row
 * and decides whether leaving asks for confirmation.
 */
package ru.obvador.foreman.calc.loose_material;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.FilterKoef;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Loose extends BaseActivity implements View.OnClickListener, TextWatcher,
        OnDialogClickListener {
    /**
     * Net volume of the LooseList entries, written by LooseList, by loads and by reset. Zero means
     * there is nothing to calculate: Result, share, estimate, save and back all check it.
     */
    static float volume;
    /**
     * Net area from LooseList.TotalS, shown as the first line of the result.
     */
    static float area;
    LinearLayout rammerLayout;
    Button corr, type, Note, addV;
    /**
     * Request code handed to the name dialog and checked again in onDialogResult to decide on
     * writing a row.
     */
    private final static int SAVE = 1;
    private final static int LOAD_ACTIVITY = 2;
    private static final int NOTE = 3;
    TextView result;
    AlertDialog alert_dop, alert;
    EditText ratio, koef;
    CheckBox rammer;
    Context ctx;
    /**
     * type_pos indexes both material arrays and is stored as the "type" column. weight is
     * kilograms per cubic metre, from the array or typed by the user.
     */
    int type_pos, weight;
    float coefficient, totalWeight, cons;
    long object_id, id;
    String note, filename, Path;
    String[] type_loose;
    int[] weight_loose;
    /**
     * True while the screen matches a stored row. Loads and saves set it; text edits, list edits
     * and reset clear it.
     */
    boolean save;
    // Set by LooseList when it adds, edits or deletes a row; onResume then counts the calculation
    // as unsaved.
    static boolean edited;
    DBSave mDBConnector;
    String tab_name;
    Spanned txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loose);
        ctx = this;
        tab_name = "loose_materials";
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.loose_materials.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        addV = findViewById(R.id.addV);
        corr = findViewById(R.id.dop);
        type = findViewById(R.id.mark);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.Result);
        rammer = findViewById(R.id.rammer);
        rammer.setOnClickListener(this);
        koef = findViewById(R.id.koef);
        koef.setFilters(Ft.ratio());
        koef.addTextChangedListener(new FilterKoef());
        koef.addTextChangedListener(this);
        rammerLayout = findViewById(R.id.l);
        // Label prefix reused every time the weight line is rebuilt, followed by " = <weight> kg".
        txt = ViewUtils.fromHtml(String.format("%s %s 1 %s",
                getString(R.string.loose_mat_weight), getString(R.string.in),
                getString(R.string.unit_html_m3)));
        // Names and weights are read with the same position, so the two resource arrays are
        // expected to line up entry for entry.
        type_loose = getResources().getStringArray(R.array.spin_loose_mat);
        weight_loose = getResources().getIntArray(R.array.spin_loose_mat_val);
        View listLayout = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(listLayout);
        alert = adb.create();
        ListView listView = listLayout.findViewById(R.id.listView);
        ArrayAdapter<String> sAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, type_loose);
        listView.setAdapter(sAdapter);
        // Picking a material replaces any weight typed by hand with that material's listed weight.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            weight = weight_loose[position];
            type_pos = position;
            type.setText(type_loose[position]);
            corr.setText(txt);
            corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
            Result();
            alert.dismiss();
        });

        // Fresh start only. The list and volume are static and outlive this activity, so they are
        // cleared here; on recreation they are left for onRestoreInstanceState. Setting koef to
        // 1.3 fires afterTextChanged, which clears save and runs Result.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            LooseList.arr_loose.clear();
            volume = 0;
            edited = false;
            coefficient = 1;
            koef.setText("1.3");
            rammer.setChecked(false);
            rammerLayout.setVisibility(View.GONE);
            weight = weight_loose[0];
            type.setText(type_loose[0]);
            corr.setText(txt);
            corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
        }
        // A row id in the launching intent is loaded by reusing the LOAD_ACTIVITY branch of
        // onActivityResult, with the intent itself as the result data.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // menu 1 opens the saved-calculation list at once. A cancel there finishes this screen,
        // because the extra is still present when onActivityResult runs.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    public void Dialog(View view) {
        alert.show();
    }

    public void V(View view) {
        startActivity(new Intent(this, LooseList.class));
    }

    /**
     * Builds a new dialog on each call, prefilled with the current weight; its ok and cancel
     * buttons are handled in onClick through the ratio and alert_dop fields.
     */
    public void Dop(View view) {
        View d = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(d);
        d.findViewById(R.id.ok).setOnClickListener(this);
        d.findViewById(R.id.cancel).setOnClickListener(this);
        ratio = d.findViewById(R.id.ET);
        ratio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        ratio.setFilters(Ft.mm(7));
        alert_dop = adb.create();
        ratio.setText(String.valueOf(weight));
        alert_dop.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loaded or saved calculation shows its name as the title, otherwise the screen's path
        // name.
        setTitle(filename.isEmpty() ? Path : filename);
        // Consumes the flag LooseList set, so one list change clears save exactly once.
        if (edited) save = false;
        edited = false;
        Result();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // When Ftr.et(ratio) is true, the field is refilled with the old weight before
                // parsing, so the weight stays unchanged.
                if (Ftr.et(ratio)) ratio.setText(String.valueOf(weight));
                weight = Integer.parseInt(ratio.getText().toString());
                corr.setText(txt);
                corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
                alert_dop.dismiss();
                break;
            case R.id.cancel:
                alert_dop.dismiss();
                break;
            case R.id.rammer:
                rammerLayout.setVisibility(rammer.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                        .putExtra("note", note), NOTE);
                break;
        }
        // Runs after every click, so toggling the rammer recalculates at once.
        Result();
    }

    /**
     * With zero volume, only the button label is reset and the result is blanked.
     */
    public void Result() {
        if (volume == 0) {
            addV.setText(R.string.volume);
            result.setText("");
            return;
        }
        addV.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.volume),
                NF.num(volume), getString(R.string.unit_html_m3))));
        // With the rammer off the coefficient is 1. With it on, the coefficient is 1 when
        // Ftr.et(koef) is true, otherwise the value from Ftr.getF(koef).
        coefficient = rammer.isChecked() ? Ftr.et(koef) ? 1 : Ftr.getF(koef) : 1;
        // Example: 2 m3 at 1500 kg per m3 with coefficient 1.3 gives 2 × 1500 × 1.3 = 3900 kg.
        totalWeight = volume * weight * coefficient;
        // Dividing by the weight leaves volume × coefficient, the loose volume needed before
        // compaction: 2 × 1.3 = 2.6 m3 in the example above.
        cons = totalWeight / weight;
        result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.text_loose),
                NF.num(area), getString(R.string.unit_html_m2))));
        result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s",
                getString(R.string.loose_mat_weight), NF.num(totalWeight),
                getString(R.string.unit_kg))));
        // The volume-with-compaction line appears only when the rammer is on.
        if (rammer.isChecked())
            result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.text_loose1), NF.num(cons),
                    getString(R.string.unit_html_m3))));
    }

    /**
     * Builds the plain-text report for sharing: the file name if set, the lines given by the
     * caller, then the type, weight and result labels as they are on screen.
     */
    public String Text(ArrayList<String> TextS) {
        String note1 = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        StringBuilder text = new StringBuilder();
        text.append(!filename.equals("") ? filename + "\n\n" : "");
        for (int i = 0; i < TextS.size(); i++) {
            text.append(TextS.get(i));
            text.append("\n");
        }
        text.append(type.getText());
        text.append("\n");
        text.append(corr.getText().toString());
        text.append("\n");
        text.append(result.getText().toString());
        // Unit abbreviations are rewritten for plain text before the note is appended, so the
        // note's own text is never altered.
        return text.toString().replace("м3", "куб.м.").
                replace("м2", "кв.м.") + note1;
    }

    /**
     * Two-element list of the screen's path name and the full report, the form MyCache.setJournal
     * receives.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> textJ = new ArrayList<>();
        textJ.add(Path);
        textJ.add(Text(LooseText.TextS()));
        return textJ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) {
                // The note is returned from PlastersNotes and is saved only with the next save.
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            if (requestCode == LOAD_ACTIVITY) {
                // Dropping "menu" keeps a later cancel from finishing the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);

                // The stored JSON list replaces the shared list, and volume and area are
                // recomputed from it rather than stored separately.
                LooseList.arr_loose.clear();
                LooseList.arr_loose.addAll(Converter.arrayV(mDBConnector.
                        select(id, tab_name, "arr_volume")));
                volume = Converter.TotalV(LooseList.arr_loose);
                area = LooseList.TotalS(LooseList.arr_loose);
                // Stored columns come back as strings and are parsed; a non-numeric value makes
                // parseInt throw.
                type_pos = Integer.parseInt(mDBConnector.select(id, tab_name, "type"));
                type.setText(type_loose[type_pos]);

                weight = Integer.parseInt(mDBConnector.select(id, tab_name, "weight"));
                corr.setText(txt);
                corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
                // The stored rammer value is the coefficient. Only values above 1 switch the
                // rammer on; otherwise the rammer is switched off.
                if (Float.parseFloat(mDBConnector.select(id, tab_name, "rammer")) > 1) {
                    rammer.setChecked(true);
                    koef.setText(mDBConnector.select(id, tab_name, "rammer"));
                    rammerLayout.setVisibility(View.VISIBLE);
                } else {
                    rammer.setChecked(false);
                    rammerLayout.setVisibility(View.GONE);
                }
                // A missing note is treated as empty so that Text and the note view never receive
                // null.
                note = mDBConnector.select(id, tab_name, "note") == null ? "" :
                        mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Result();
                save = true;
                // When opened from the journal, the loaded report is cached for the caller and the
                // screen closes without being shown.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Only a cancel while "menu" is still present closes the screen; once a load succeeds the
        // extra is removed.
        if (resultCode == RESULT_CANCELED & getIntent().hasExtra("menu")) finish();
    }

    /**
     * Callback from the name dialog. requestCode 1 means save; saveAsNew 1 forces a new row,
     * otherwise an existing id is updated in place.
     */
    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        // The name is applied as the title even when requestCode is not SAVE.
        filename = name;
        setTitle(filename);
        if (requestCode == 1) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("arr_volume", new Gson().toJson(LooseList.arr_loose));
            cv.put("type", type_pos);
            cv.put("weight", weight);
            // The coefficient is stored as text through DF.num. A load reads it back, and only
            // values above 1 switch the rammer on, so a coefficient of 1 or less reloads as rammer
            // off.
            cv.put("rammer", DF.num(coefficient));
            cv.put("note", note);
            // The object link is written only when this screen was opened with an object_id.
            if(object_id != 0)cv.put("object",object_id);
            if (saveAsNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                // Without a stored id, an update has no row to target, so a new row is inserted.
                if (id == -1) {
                    id = mDBConnector.insert(cv, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(cv, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        // The estimate entry is hidden when PrefsUtil.estimate_vis_disable() is true.
        if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog is created for every menu selection but shown only by the save item.
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.share:
                if (volume != 0) {
                    DialogExpCalc dialogView = new DialogExpCalc();
                    Bundle b = new Bundle();
                    b.putLong("object_id", object_id);
                    b.putString("path", Path);
                    b.putString("filename", filename);
                    b.putString("txt", Text(LooseText.TextS()));
                    dialogView.setArguments(b);
                    dialogView.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.est:
                if (volume != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_activity:
                if (volume != 0) {
                    // A first save starts with an empty name; a saved calculation passes its
                    // current name.
                    if (id == -1) dialog.setArg("", SAVE);
                    else dialog.setArg(filename, SAVE, SAVE);
                    dialog.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            // Reset clears the list, note, name and id but keeps the chosen type, weight and
            // rammer settings.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                new MyCache().clear();
                LooseList.arr_loose.clear();
                Note.setText("");
                note = "";
                volume = 0;
                area = 0;
                Result();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Confirmation is needed only when there is a volume and it differs from a stored row.
        if ((volume != 0) & !save) {
            DialogExit dialogExit = new DialogExit();
            dialogExit.show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("V", volume);
        outState.putInt("weight", weight);
        outState.putInt("type_pos", type_pos);
        outState.putFloat("k", coefficient);
        outState.putString("type", type.getText().toString());
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        volume = savedInstanceState.getFloat("V");
        weight = savedInstanceState.getInt("weight");
        type_pos = savedInstanceState.getInt("type_pos");
        coefficient = savedInstanceState.getInt("k");
        type.setText(savedInstanceState.getString("type"));
        corr.setText(txt);
        corr.append(String.format(Locale.getDefault(), " = %d кг.", weight));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        // The checkbox restores its checked state itself, so only the layout visibility is
        // reapplied from it.
        rammerLayout.setVisibility(rammer.isChecked() ? View.VISIBLE : View.GONE);
        // An empty static list here means the process was recreated, so the list is rebuilt from
        // the MyCache copy.
        if (LooseList.arr_loose.size() == 0) {
            LooseList.arr_loose.addAll(Converter.arrayV(new MyCache().getString("arr_loose")));
        }
        note = savedInstanceState.getString("note");
        Note.setText(note);
        // Volume and area are recomputed from the list, overriding the volume read from the
        // bundle.
        volume = Converter.TotalV(LooseList.arr_loose);
        area = LooseList.TotalS(LooseList.arr_loose);
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        save = false;
        Result();
    }
}
