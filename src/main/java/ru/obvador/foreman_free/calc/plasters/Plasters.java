/*
 * Works out plaster use from a thickness typed in millimetres and the net wall area. The wall rows
 * are edited in PlastersListWall, and Result multiplies the thickness in metres by that area. The
 * wall list and totalArea are static and shared with PlastersListWall and PlastersText, so a fresh
 * start clears them and onResume redraws from them. PlastersListWall sets edited, and onResume
 * turns that into saved = false. Request code 4 brings the note back from PlastersNotes and
 * request code 1 loads a stored row picked in ListSave. onDialogResult writes the "plasters"
 * table, and onBackPressed uses saved to decide whether to ask before leaving.
 */
package ru.obvador.foreman_free.calc.plasters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.converter.Converter;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.Send;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

public class Plasters extends BaseActivityAd implements TextWatcher, OnDialogClickListener {

    public Button noteButton;
    public EditText dischargeField;
    public Context context;
    public DBSave db;
    /**
     * -1 means this calculation has no database row yet. onDialogResult inserts when it is -1 and
     * otherwise updates the row with this id.
     */
    public long id;
    /**
     * Cleared by any change to the thickness field or to the wall list. Set after a successful
     * store or load, and read by onBackPressed to decide whether to warn.
     */
    public boolean saved;
    // Set by PlastersListWall when it adds, edits or deletes a row; onResume then counts the
    // calculation as unsaved.
    public static boolean edited;
    public String name, note,currency,tab_name;
    /**
     * Net area of PlastersListWall.arr_plasters, walls minus deductions. It is written both here
     * and by PlastersListWall after each row change, so both screens agree without passing
     * results.
     */
    static public float totalArea;
    public float mass, thickness;
    public TextView massView;
    public Button areaButton;

    /**
     * Redraws the area button and the mass line from totalArea and the thickness field. It is
     * called after every thickness edit, on resume, after a load, after restore and on reset.
     */
    public void Result() {
        if (totalArea != 0f)
// Площадь стен
            areaButton.setText(ViewUtils.fromHtml(getString(R.string.a6, NF.num(totalArea))));
        else
            areaButton.setText(getString(R.string.wall));
// Расход гипсы
        if (totalArea != 0f && !Ftr.et(dischargeField))  {
            thickness = Ftr.et(dischargeField) ? 0f : TextFieldUtils.toFloat(dischargeField);
            // The thickness is in millimetres, so dividing by 1000 gives metres. For example 15 mm
            // over 20 gives 0.015 * 20 = 0.3.
            mass = (thickness / 1000f) * totalArea;
            massView.setText(getString(R.string.a9, NF.num(mass)));
        }
        else massView.setText("");
    }

    /**
     * Started without a request code, so the new rows come back through the static list and
     * totalArea, which onResume then shows.
     */
    public void S(View view) {
        startActivity(new Intent(this, PlastersListWall.class));
    }

    /**
     * Assembles the share text: an optional name header, the lines from PlastersText.TextS, then
     * thickness, mass and an optional note. Every "м2" in the result is replaced with "кв.м.".
     */
    public String TextShare(ArrayList arr) {
        StringBuilder sb = new StringBuilder();
        // An empty name adds no header and no blank line.
        if (!name.equals(""))
            sb.append(name).append("\n\n");
        for (int i = 0; i < arr.size(); i++)
            sb.append(arr.get(i)).append("\n");
// Тольщина штукатурки
        sb.append(getString(R.string.snp, dischargeField.getText().toString()));
        sb.append("\n");
// Расход
        sb.append(getString(R.string.a9, NF.num(mass)));
        sb.append("\n");
// Заметка
        if (!note.equals("")) {
            sb.append(getString(R.string.note));
            sb.append(": ");
            sb.append(note);
        }
        return sb.toString().replace("м2","кв.м.");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Setting the field in code also comes through here, so a load or restore clears saved.
        // Callers set saved again afterwards.
        saved = false;
        Result();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
// Заметка
            if (requestCode == 4) {
                note = data.getStringExtra("note");
                if (note.equals(""))
                    noteButton.setText(getString(R.string.note));
                else
                    noteButton.setText(note);
            }
// Загрузка из базы
            if (requestCode == 1) {
                // Once a load succeeds, the "menu" extra is dropped, so cancelling ListSave later
                // no longer closes this screen through the RESULT_CANCELED branch below.
                getIntent().removeExtra("menu");
                // Called with ListSave's result or, from onCreate, with this activity's own
                // intent. Both carry the row id under "ID".
                id = data.getLongExtra("ID", 0);
                name = db.select(id, tab_name, "name");
                setTitle(name);
                // The shared list is cleared and refilled in place rather than replaced, so
                // PlastersListWall's adapter, which holds this same object, sees the loaded rows.
                PlastersListWall.arr_plasters.clear();
                PlastersListWall.arr_plasters.addAll(Converter.arr(db.select(id, tab_name, "arr_square")));
                // The total is not stored in the table; it is recomputed from the loaded rows.
                totalArea = PlastersListWall.totalArea(PlastersListWall.arr_plasters);
                dischargeField.setText(db.select(id, tab_name, "discharge"));
                note = db.select(id, tab_name, "note");
                noteButton.setText(note.equals("") ? getString(R.string.note) : note);
                Result();
            }
        }
        // When the screen was opened straight into ListSave with "menu", backing out of that list
        // closes this screen too.
        if (resultCode == RESULT_CANCELED)
            if (getIntent().hasExtra("menu"))
                finish();
    }

    @Override
    public void onBackPressed() {
        // The warning dialog appears only when there is an area and the work is unsaved. Otherwise
        // the cached wall list is dropped before finishing.
        if (totalArea != 0f & !saved)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else {
            Cache.clear();
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void onClick(View v) {
// Заметка
        startActivityForResult(new Intent(this, PlastersNotes.class).putExtra("note", note), 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_plasters);
        context = this;
        tab_name = "plasters";
        currency = PrefsUtil.currency();
        db = new DBSave(this);
        dischargeField = findViewById(R.id.discharge);
        massView = findViewById(R.id.mass);
        areaButton = findViewById(R.id.area);//Площадь стен
        noteButton = findViewById(R.id.note);//Заметка
// Проверка текстовых полей
        dischargeField.setFilters(Ft.mm(5));
        // Registering this activity as watcher makes every thickness edit run afterTextChanged,
        // which clears saved and recalculates.
        dischargeField.addTextChangedListener(this);
// При первом запуске
        if (savedInstanceState == null) {
            id = -1;
            name = "";
            note = "";
            PlastersListWall.arr_plasters.clear();
            edited = false;
            totalArea = 0f;
        }
// Определяем сохранён данный раунд или нет
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            // Reuses the load branch of onActivityResult, since the intent carries "ID" just like
            // a ListSave result.
            onActivityResult(1, RESULT_OK, getIntent());
            // Must follow the load, because the setText inside it fires afterTextChanged and
            // clears saved.
            saved = true;
        }
// Открываем его из списка
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class).
                    putExtra("table", tab_name), 1);
            saved = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calc_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onDialogResult(String result, int mode) {
        // The chosen name is applied in every mode, but only mode 0 writes the database.
        name = result;
        setTitle(result);
        if (mode == 0) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.date_format_sec());
            values.put("name", name);
            // The wall rows are stored as one value made by Converter.arr, and the same helper
            // turns it back into rows on load.
            values.put("arr_square", Converter.arr(PlastersListWall.arr_plasters));
            TextFieldUtils.textToValues(dischargeField, values, "discharge");
            values.put("note", note);
            if (id == -1) {
                // Keeps the new row id, so a later save of the same calculation updates this row
                // instead of inserting another.
                id = db.insert(values, tab_name);
                ViewUtils.toastLong(context, R.string.saved);
            } else {
                db.update(values, tab_name, id);
                ViewUtils.toastLong(context, R.string.update);
            }
            saved = true;
            // Triggers AutoBackup after each store.
            new AutoBackup(context, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
        dialogNameFrag.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.share:
                // Share, save and estimate all need both a non-zero area and a thickness;
                // otherwise only a toast is shown.
                if (totalArea == 0f || Ftr.et(dischargeField)) {
                    ViewUtils.toastLong(this, R.string.pust);
                } else {
                    new Send(this, TextShare(PlastersText.TextS(this)),
                            getString(R.string.a7));
                }
                break;
            case R.id.open:
                Intent ii = new Intent(this, ListSave.class);
                ii.putExtra("table", tab_name);
                startActivityForResult(ii, 1);
                break;
            case R.id.save:
                if (totalArea == 0f || Ftr.et(dischargeField))
                    ViewUtils.toastLong(this, R.string.pust);
                else {
                    dialogNameFrag.setArg(name, 0);
                    dialogNameFrag.show();
                }
                break;
            case R.id.up:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.count:
                new CalcVar(this);
                break;
            case R.id.estimate:
                if (totalArea == 0f || Ftr.et(dischargeField))
                    ViewUtils.toastLong(this, R.string.pust);
                else
                    startActivity(new Intent(this, ListName.class));
                break;
            case R.id.new_calc:
                // Resets the same state as a fresh onCreate. It also clears Cache, so the wall
                // list is not brought back from the cached copy later.
                id = -1;
                name = "";
                saved = false;
                note = "";
                noteButton.setText(getString(R.string.note));
                setTitle(R.string.plasr);
                dischargeField.setText("");
                totalArea = 0f;
                Cache.clear();
                PlastersListWall.arr_plasters.clear();
                Result();
                break;
            case R.id.about:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Setting the field fires afterTextChanged, which clears saved, so saved has to be read
        // back after this line.
        dischargeField.setText(savedInstanceState.getString("Dis"));
        note = savedInstanceState.getString("note");
        currency = savedInstanceState.getString("currency");
        // The button text is saved under "Note", separately from the note value under "note".
        noteButton.setText(savedInstanceState.getString("Note"));
        name = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
// Восстанавливаем arr_plasters если пустой
        if (PlastersListWall.arr_plasters.size() == 0) {
            PlastersListWall.arr_plasters.addAll(Converter.arr(Cache.getString("arr_plasters")));
            totalArea = PlastersListWall.totalArea(PlastersListWall.arr_plasters);
        }
        Result();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads edited once and resets it, so a single list change marks the calculation unsaved
        // only once.
        if (edited) saved = false;
        edited = false;
        Result();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.textToBundle(dischargeField, outState, "Dis");
        outState.putString("note", note);
        outState.putString("currency", currency);
        outState.putString("Note", noteButton.getText().toString());
        outState.putString("filename", name);
        outState.putBoolean("save", saved);
        outState.putLong("id", id);
    }
}
