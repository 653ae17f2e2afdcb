/*
 * Works out how much soft insulation to buy for a total area held in the static field
 * insulatedArea, which is rebuilt from the shared InsulantListWall.arr_insulant list. Result
 * reruns after every edit to a watched field, a layer change, a resume or a restore. It turns
 * sheet dimensions in millimetres, the layer count, pieces per pack and a price into piece, pack,
 * thickness and cost lines. onDialogResult inserts or updates a row in the DBSave table
 * "soft_insulant", and onActivityResult loads one picked in ListSave or passed as an "ID" extra.
 * The saved flag tracks unsaved edits, so leaving with a nonzero area and unsaved work opens
 * DialogExit.
 */
package ru.obvador.foreman_free.calc.insulant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TypeItemClickListener;
import unnamed.TextFieldUtils;

public class SoftInsulant extends BaseActivityAd
        implements OnDialogClickListener, TextWatcher {

    /**
     * Static, so it is shared by the class rather than held per screen. Zero means there are no
     * areas, and that blocks the calculation, the save action, the element list and the exit
     * prompt.
     */
    public static float insulatedArea;
    public Context context;
    /**
     * -1 marks a calculation that has no database row yet, so the next save inserts instead of
     * updating.
     */
    public long recordId;
    public String recordName, tab_name, currency;
    public DBSave database;
    public EditText lengthEdit, widthEdit, heightEdit, piecesEdit, priceEdit;
    public Button typeButton, resultButton;
    public TextView layersView, resultView, currencyView;
    public String[] typeNames;
    public ListView typeListView;
    public AlertDialog typeDialog;
    /**
     * Index into typeNames. Result treats 0 and 1 differently for output and pricing, and it is
     * also the value stored in the "type" column.
     */
    public int insulantType;
    /**
     * Kept between 1 and 5 by minus and plus. It multiplies both the piece count and the shown
     * thickness.
     */
    public int layerCount;
    public float lengthValue, widthValue, heightValue;
    public float sheetArea, piecesPerPack, pieceCount, packCount, unitPrice, totalPrice;
    public LinearLayout optionsLayout;
    /**
     * Cleared by every text change and set after a save or load; onBackPressed reads it to decide
     * whether to warn.
     */
    public boolean saved;
    /**
     * Shared with onActivityResult, which replays a loaded type through it as if the row had been
     * tapped.
     */
    public AdapterView.OnItemClickListener typeSelectListener = new TypeItemClickListener(this);

    /**
     * Shows the type picker whose list and listener are set up in onCreate.
     */
    public void Dialog(View v) {
        typeDialog.show();
    }

    public void Result() {

        // The button label shows the current total area when there is one, otherwise a plain
        // label.
        if (insulatedArea != 0) {
            resultButton.setText(ViewUtils.fromHtml(getString(R.string.enter_home_all, NF.num(insulatedArea))));
        } else {
            resultButton.setText(getString(R.string.all));
        }

        // The three dimension fields must pass the Ftr.et checks and an area must exist; otherwise
        // the result text is cleared.
        if (insulatedArea != 0
                && !Ftr.et(lengthEdit)
                && !Ftr.et(widthEdit)
                && !Ftr.et(heightEdit)) {
            lengthValue = TextFieldUtils.getFloat(lengthEdit);
            widthValue = TextFieldUtils.getFloat(widthEdit);
            heightValue = TextFieldUtils.getFloat(heightEdit);
            // With no pieces-per-pack entry the pack size falls back to 1, so packCount equals
            // pieceCount, and the price falls back to 0, which skips the cost line.
            piecesPerPack = Ftr.et(piecesEdit) ? 1 : TextFieldUtils.getFloat(piecesEdit);
            unitPrice = Ftr.et(priceEdit) ? 0 : TextFieldUtils.getFloat(priceEdit);
            // sheet area in m² from dimensions in mm
            sheetArea = (float) (lengthValue * widthValue * 0.000001);
            // Whole sheets per layer are rounded up before multiplying by layers. Example: a 10 m²
            // area with 1000 by 600 sheets gives 0.6 m² per sheet, ceil(16.67) = 17, and two
            // layers give 34 pieces.
            pieceCount = (float) Math.ceil(insulatedArea / sheetArea) * layerCount;
            // Continuing the example with 8 pieces per pack: ceil(34 / 8) = ceil(4.25) = 5 packs.
            packCount = (float) Math.ceil(pieceCount / piecesPerPack);
            // Type 0 reports sheets, plus packs only when a pack size was typed. Other types
            // report pieceCount under the pack label.
            if (insulantType == 0) {
                resultView.setText(getString(R.string.sheets, NF.num(pieceCount)));
                if (!Ftr.et(piecesEdit))
                    resultView.append(getString(R.string.pack, NF.num(packCount)));
            } else {
                resultView.setText(getString(R.string.pack, NF.num(pieceCount)));
            }
            // Total thickness is the entered height times layers, for example 50 × 2 = 100.
            resultView.append(getString(R.string.thick_sheet, (NF.num(heightValue * layerCount))));

            // Type 1 is priced per piece. Every other type is priced per pack, which gives 5 × 100
            // = 500 at a price of 100 in the example. The per-pack branch is skipped when
            // piecesPerPack is zero.
            if (unitPrice != 0) {
                if (insulantType == 1) {
                    totalPrice = unitPrice * pieceCount;
                    resultView.append(getString(R.string.total_price, NF.fin(totalPrice), currency));
                } else {
                    if (piecesPerPack != 0) {
                        totalPrice = unitPrice * packCount;
                        resultView.append(getString(R.string.total_price, NF.fin(totalPrice), currency));
                    }
                }
            }
        } else {
            resultView.setText("");
        }
    }

    /**
     * Opens InsulantListWall, the screen linked to the shared area list.
     */
    public void S(View v) {
        startActivity(new Intent(this, InsulantListWall.class
        ));
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_insulant_);
        context = this;
        // Table name used for every insert, update and select and passed to ListSave.
        tab_name = "soft_insulant";

        database = new DBSave(this);
        currency = PrefsUtil.currency();

        String units = getString(R.string.face);
        String without_part = getString(R.string.without_part);

        typeButton = findViewById(R.id.insulant_spin);
        typeButton.setText(getResources().getTextArray(R.array.insulant_type_array)[0]);
        lengthEdit = findViewById(R.id.edit_L);
        widthEdit = findViewById(R.id.edit_W);
        heightEdit = findViewById(R.id.edit_H);
        layersView = findViewById(R.id.text_insulant_kol);
        optionsLayout = findViewById(R.id.insulant_kol_cal);
        piecesEdit = findViewById(R.id.edit_insulant_kol);
        priceEdit = findViewById(R.id.edit_insulant_price);
        resultView = findViewById(R.id.text_insulant_result);
        currencyView = findViewById(R.id.text_insulant_price);
        currencyView.setText(currency);
        resultButton = findViewById(R.id.button_insulant_all);

        // The watchers are attached before the default texts below are set, so each setText
        // already reruns Result and clears saved.
        lengthEdit.setFilters(Ft.mm(7));
        TextFieldUtils.setFormat(lengthEdit, "mm");
        lengthEdit.addTextChangedListener(this);
        widthEdit.setFilters(Ft.mm(7));
        TextFieldUtils.setFormat(widthEdit, "mm");
        widthEdit.addTextChangedListener(this);
        heightEdit.setFilters(Ft.mm(7));
        TextFieldUtils.setFormat(heightEdit, "mm");
        heightEdit.addTextChangedListener(this);
        piecesEdit.setFilters(Ft.mm(7));
        piecesEdit.addTextChangedListener(this);
        TextFieldUtils.setFormat(priceEdit, "fin");

        priceEdit.addTextChangedListener(this);

        typeNames = getResources().getStringArray(R.array.insulant_type_array);

        AlertDialog.Builder typeBuilder = new AlertDialog.Builder(this);
        View typeView = LayoutInflater.from(this).inflate(R.layout.list_view, null);
        typeBuilder.setView(typeView);
        typeDialog = typeBuilder.create();

        typeListView = typeView.findViewById(R.id.list_view);
        typeListView.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_small, typeNames));
        typeListView.setOnItemClickListener(typeSelectListener);

        // Defaults apply only on a fresh start. A recreated screen gets its values back in
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {

            recordId = -1;
            recordName = "";
            insulantType = 0;
            layerCount = 1;
            lengthEdit.setText("1000");
            widthEdit.setText("600");
            heightEdit.setText("50");
            optionsLayout.setVisibility(View.VISIBLE);
            // Empties the static list and zeroes the area so nothing from an earlier visit carries
            // into a new calculation.
            InsulantListWall.arr_insulant.clear();
            insulatedArea = 0;
        }

        // On a fresh start, an "ID" extra loads that record by going through the same path as
        // picking it from the saved list. A recreated screen keeps the areas as edited.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            saved = true;
        }

        // A "menu" extra of 1 opens the saved-records list straight away. The extra stays on the
        // intent until a record is loaded, and onActivityResult finishes this screen if the list
        // is cancelled while it is still present.
        switch (getIntent().getIntExtra("menu", 0)) {
            case 1:
                startActivityForResult(new Intent(this, ListSave.class
                ).putExtra("table", tab_name), 1);
                saved = true;
                break;
            default:
                break;
        }
    }

    /**
     * Stops at one layer. The label is updated from the pre-decremented value, so it matches
     * layerCount.
     */
    public void minus(View v) {
        if (layerCount == 1) return;
        layersView.setText(String.format("%s", --layerCount));
        Result();
    }

    /**
     * Stops at five layers.
     */
    public void plus(View v) {
        if (layerCount == 5) return;
        layersView.setText(String.format("%s", ++layerCount));
        Result();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu_calc, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DBSave instance opened in onCreate.
        database.close();
    }

    @Override
    public void onBackPressed() {
        // Prompts only when there is an area and unsaved work. Otherwise it clears Cache and
        // closes.
        if (insulatedArea != 0 & !saved) {
            DialogExit dialogExit = new DialogExit();
            dialogExit.show(getFragmentManager(), "DialogExit");
        } else {
            Cache.clear();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes on every return to the foreground so the output follows the current static
        // area.
        Result();
    }

    @Override
    public void onDialogResult(String _result, int flag) {

        // The entered name becomes the title whatever the flag. Only flag 0, which the save menu
        // action passes, writes to the database.
        recordName = _result;
        setTitle(recordName);

        if (flag == 0) {
            ContentValues v = new ContentValues();
            v.put("date", PrefsUtil.date_format_sec());
            v.put("name", recordName);
            // The area list is stored as one converted value in "arr_square", and onActivityResult
            // reads it back with the reverse Converter call.
            v.put("arr_square", Converter.arr(InsulantListWall.arr_insulant));
            v.put("type", String.valueOf(insulantType));
            TextFieldUtils.putValue(lengthEdit, v, "l");
            TextFieldUtils.putValue(widthEdit, v, "w");
            TextFieldUtils.putValue(heightEdit, v, "h");
            v.put("layer", String.valueOf(layerCount));
            TextFieldUtils.putValue(piecesEdit, v, "pieces");
            TextFieldUtils.putValue(priceEdit, v, "price");

            // The first save stores the returned row id, so later saves of the same calculation
            // overwrite that row.
            if (recordId == -1) {
                recordId = database.insert(v, tab_name);
                ViewUtils.toastLong(context, R.string.saved);
            } else {
                database.update(v, tab_name, recordId);
                ViewUtils.toastLong(context, R.string.saved_rewrite);
            }
            saved = true;
            new AutoBackup(context, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        // Built for every menu selection but shown only by the save action.
        DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
        dialogNameFrag.setOnDialogClickListener(this);

        switch (mi.getItemId()) {
            // These three actions share one outcome: the DialogDemo dialog.
            case R.id.action_demo_menu_calc:
            case R.id.action_save_upg_menu_calc:
            case R.id.action_send_menu_calc:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.action_open_base:
                startActivityForResult(new Intent(this, ListSave.class
                ).putExtra("table", tab_name), 1);
                break;
            case R.id.action_save:
                if (insulatedArea != 0) {
                    dialogNameFrag.setArg(recordName, 0);
                    dialogNameFrag.show();
                } else ViewUtils.toastLong(this, R.string.notelems);
                break;
            // Resets the record identity and every field. The area and the list are cleared before
            // Result runs, so the output is blanked.
            case R.id.action_new:
                recordId = -1;
                recordName = "";
                saved = false;
                setTitle(R.string.name_def);
                lengthEdit.setText("");
                widthEdit.setText("");
                heightEdit.setText("");
                layersView.setText("1");
                layerCount = 1;
                piecesEdit.setText("");
                priceEdit.setText("");
                insulatedArea = 0;
                Cache.clear();
                InsulantListWall.arr_insulant.clear();
                Result();
                break;
            case R.id.action_show_elems:
                if (insulatedArea != 0)
                    startActivity(new Intent(this, ListName.class
                    ));
                else ViewUtils.toastLong(this, R.string.notelems);
                break;
            case R.id.action_calc_var:
                new CalcVar(this);
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The type label, the layer label and the numeric fields are saved separately because the
        // views are refilled one by one on restore.
        outState.putString("insulant_spin", typeButton.getText().toString());
        outState.putInt("var", insulantType);
        TextFieldUtils.saveState(lengthEdit, outState, "L");
        TextFieldUtils.saveState(widthEdit, outState, "W");
        TextFieldUtils.saveState(heightEdit, outState, "H");
        outState.putInt("kol", layerCount);
        outState.putString("Kol", layersView.getText().toString());
        TextFieldUtils.saveState(piecesEdit, outState, "quant_pack");
        TextFieldUtils.saveState(priceEdit, outState, "Price");

        outState.putString("filename", recordName);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        typeButton.setText(savedInstanceState.getString("insulant_spin"));
        insulantType = savedInstanceState.getInt("var");
        // Each setText fires afterTextChanged and clears saved. That is why saved is read back
        // only after these lines.
        lengthEdit.setText(savedInstanceState.getString("L"));
        widthEdit.setText(savedInstanceState.getString("W"));
        heightEdit.setText(savedInstanceState.getString("H"));
        layerCount = savedInstanceState.getInt("kol");
        layersView.setText(savedInstanceState.getString("Kol"));
        piecesEdit.setText(savedInstanceState.getString("quant_pack"));
        priceEdit.setText(savedInstanceState.getString("Price"));

        // Shows the pack and price options for every type except 1.
        optionsLayout.setVisibility(insulantType != 1 ? View.VISIBLE : View.GONE);
        recordName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");

        // Refills the static list from Cache only when it is empty, so a list that is still in
        // memory is never duplicated; the area is then recomputed from it.
        if (InsulantListWall.arr_insulant.size() == 0) {
            InsulantListWall.arr_insulant.addAll(Converter.arr(Cache.getString("arr_insulant")));
            insulatedArea = InsulantListWall.calcTotal(InsulantListWall.arr_insulant);
        }

        Result();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used for both ListSave launches. A successful pick removes "menu" so
        // the cancel check below no longer closes the screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            getIntent().removeExtra("menu");

            recordId = data.getLongExtra("ID", 0);
            recordName = database.select(recordId, tab_name, "name");
            setTitle(recordName);

            insulantType = Integer.parseInt(database.select(recordId, tab_name, "type"));
            typeButton.setText(typeNames[insulantType]);
            // Applies the loaded type through the same listener a tap in the picker dialog uses.
            typeSelectListener.onItemClick(null, typeListView, insulantType, insulantType);

            lengthEdit.setText(database.select(recordId, tab_name, "l"));
            widthEdit.setText(database.select(recordId, tab_name, "w"));
            heightEdit.setText(database.select(recordId, tab_name, "h"));

            // The list is replaced rather than appended, and the area is recomputed from it.
            // Result calls fired by the earlier setText lines still saw the previous area, so the
            // final Result below is the one that counts.
            InsulantListWall.arr_insulant.clear();
            InsulantListWall.arr_insulant.addAll(Converter.arr(database.select(recordId, tab_name, "arr_square")));
            insulatedArea = InsulantListWall.calcTotal(InsulantListWall.arr_insulant);

            // The stored "layer" and "type" columns are parsed as integers; a non-numeric value
            // throws NumberFormatException.
            layerCount = Integer.parseInt(database.select(recordId, tab_name, "layer"));
            layersView.setText(String.valueOf(layerCount));

            piecesEdit.setText(database.select(recordId, tab_name, "pieces"));

            priceEdit.setText(database.select(recordId, tab_name, "price"));

            if (insulantType == 0) {
                optionsLayout.setVisibility(View.VISIBLE);
            } else optionsLayout.setVisibility(View.GONE);

            Result();
            // Set last, because the setText calls above each cleared it through the text watcher.
            saved = true;
        }

        // A cancelled list (result code 0) closes this screen only while the "menu" extra from the
        // launch intent is still present.
        switch (resultCode) {
            case 0:
                if (getIntent().hasExtra("menu")) finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change to a watched field marks the calculation unsaved and recomputes it
        // immediately.
        saved = false;
        Result();
    }
}
