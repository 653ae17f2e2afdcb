/*
 * Computes how much linoleum a rectangular floor needs. Room width and length from two inputs give
 * the floor area, the width rounded up to a roll width and the length plus 0.1 give the cut size,
 * and an optional price gives a total. Edits to the three inputs, the side and price-unit toggles,
 * a load and a state restore all end in Result(), which calls Width() and writes the result view.
 * Rows in the DBSave table named by tab_name are written by onDialogResult and read back by
 * onActivityResult with request code 2, while recordId, name and saved track the shown row across
 * recreation.
 */
package ru.obvador.foreman_free.calc.linoleum;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

/**
 * Listens to its own inputs as a TextWatcher and receives the save-name dialog's answer as an
 * OnDialogClickListener.
 */
public class Linoleum extends BaseActivityAd
        implements TextWatcher, OnDialogClickListener {
    /**
     * Width source; points at et_1 or et_2 depending on the side toggle, so it is reassigned at
     * runtime instead of staying bound to one view.
     */
    public EditText firstInput;
    /**
     * Length source, always the view that firstInput is not.
     */
    public EditText secondInput;
    public EditText priceInput;
    public TextView resultView;
    public DBSave db;
    public Context context;
    public ImageView image;
    public Dialog imageDialog;
    public TextView currencyView;
    /**
     * Its label, the width or length string, is the direction state that onClick and
     * onActivityResult compare by text.
     */
    public Button sideButton;
    /**
     * Label is either unitSquare or unitLinear; Result compares this label, not priceUnitArea.
     */
    public Button priceUnitButton;
    public String currency;
    public String unitSquare;
    public Spanned unitLinear;
    public Spanned areaText;
    public String dimensionsText;
    public String tab_name;
    /**
     * Width last read by Result; the only input to Width().
     */
    public float rawWidth;
    public float inputLength;
    /**
     * Output of Width(): the room width rounded up to a half metre step, with anything above 4
     * forced to 5.
     */
    public float rollWidth;
    public float rollLength;
    /**
     * Floor area; a nonzero value is the "has a result" test for leaving, saving and adding to an
     * estimate.
     */
    public float area;
    /**
     * Roll width times roll length, the area of linoleum to buy.
     */
    public float neededArea;
    public float price;
    public float totalPrice;
    /**
     * True when et_1 holds the width and et_2 the length.
     */
    public boolean sideA;
    /**
     * Mirrors the price unit label so it can go into the state bundle.
     */
    public boolean priceUnitArea;
    public String name;
    /**
     * -1 means the calculation is not stored yet, so the next save inserts instead of updating.
     */
    public long recordId;
    /**
     * True when the shown values match the stored row; controls the exit confirmation.
     */
    public boolean saved;
    // --Start Result--

    public void Result() {
        float w, l;
        // Either field empty clears the output, so partial input shows nothing and leaves earlier
        // fields unchanged.
        if ((firstInput.length() == 0) | (secondInput.length() == 0)) {
            resultView.setText("");
            return;
        }
        w = TextFieldUtils.readFloat(firstInput);
        rawWidth = w;
        inputLength = TextFieldUtils.readFloat(secondInput);
        l = inputLength;
        // Widths above 5 are rejected; area and roll values then keep their previous values.
        if (w > 5) {
            resultView.setText("Ширина комнаты больше возможной " +
                    "ширины линолеума!");
            return;
        } else {
            area = w * l;
            // Adds a 0.1 margin to the length, e.g. 4 becomes 4.1.
            rollLength = (float) (l + 0.1);
        }
        // Must run after rawWidth is set and before neededArea. Example: 3.2 by 4 gives area 12.8,
        // roll 3.5 by 4.1, needed area 14.35.
        Width();
        neededArea = rollWidth * rollLength;
        areaText = ViewUtils.fromHtml(getString(R.string.desc_linoleum_area, NF.num(neededArea)));
        dimensionsText = getString(R.string.desc_linoleum_dimensions, NF.num(rollWidth), NF.num(rollLength));

        resultView.setText(ViewUtils.fromHtml(getString(R.string.desc_area_floor, NF.num(area))));
        resultView.append(dimensionsText);
        resultView.append(areaText);
        // An empty price counts as 0 and skips the total line.
        price = priceInput.length() == 0 ? 0 : TextFieldUtils.readFloat(priceInput);
        if (price != 0) {
            if (priceUnitButton.getText().equals(unitSquare)) {
                totalPrice = price * rollLength;
            }
            else {
                totalPrice = price * neededArea;
            }
            resultView.append(getString(R.string.desc_price_full, NF.fin(totalPrice), currency));
        }
    }

    /**
     * Only Result calls it, after the width check, so rawWidth is at most 5. Traces: 3 stays 3,
     * 3.2 becomes 3.5, 2.5 stays 2.5, 3.7 becomes 4, 4.2 becomes 5.
     */
    public void Width() {
        // For rawWidth of 5.01 or more rollWidth would keep its previous value.
        if (rawWidth < 5.01) {
            if ((int) rawWidth == rawWidth) {
                rollWidth = rawWidth;
            } else {
                // A fraction up to one half rounds up to the next half metre.
                if (rawWidth - ((int) rawWidth) <= 0.5) {
                    rollWidth = (float) ((int) rawWidth + 0.5);
                }
                if (rawWidth - ((int) rawWidth) > 0.5) {
                    rollWidth = (int) rawWidth + 1;
                }
            }
            // Overrides the rounding above 4, so 4.2 first becomes 4.5 and then 5, while exactly 4
            // stays 4.
            if (rawWidth > 4) {
                rollWidth = 5;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 2 is used when opening ListSave and when onCreate replays an intent
            // carrying an ID.
            if (requestCode == 2) {
                // Dropping the extra keeps a later cancelled load from closing the screen.
                getIntent().removeExtra("menu");
                recordId = data.getLongExtra("ID", 0);
                name = db.select(recordId, tab_name, "name");
                setTitle(name);
                // Each setText fires afterTextChanged and so Result. The texts go to the views
                // firstInput and secondInput point at before the swap below.
                firstInput.setText(db.select(recordId, tab_name, "w"));
                secondInput.setText(db.select(recordId, tab_name, "l"));
                if (db.select(recordId, tab_name, "l").equals(getString(R.string.width))) {
                    sideButton.setText(getString(R.string.width));
                    sideA = true;
                    firstInput = (EditText) findViewById(R.id.et_1);
                    secondInput = (EditText) findViewById(R.id.et_2);
                } else {
                    sideButton.setText(getString(R.string.length));
                    sideA = false;
                    firstInput = (EditText) findViewById(R.id.et_2);
                    secondInput = (EditText) findViewById(R.id.et_1);
                }
                // Float.parseFloat throws on a non-numeric stored value. Result at the end
                // recomputes both roll values when the inputs are filled.
                rollWidth = Float.parseFloat(db.select(recordId, tab_name, "w_roll"));
                rollLength = Float.parseFloat(db.select(recordId, tab_name, "l_roll"));
                priceInput.setText(db.select(recordId, tab_name, "price"));
                if (db.select(recordId, tab_name, "price_pos").
                        equals(unitSquare)) {
                    priceUnitButton.setText(unitSquare);
                    priceUnitArea = true;
                } else {
                    priceUnitButton.setText(unitLinear);
                    priceUnitArea = false;
                }
                Result();
            }
        }
        if (resultCode == RESULT_CANCELED) {
            // An activity opened only to show the load list closes when the list is cancelled.
            if (getIntent().hasExtra("menu")) finish();
        }
    }

    // --Start Back Button Pressed--
    @Override
    public void onBackPressed() {
        if (area != 0 & !saved) {
            DialogExit dialog = new DialogExit();
            dialog.show(getFragmentManager(), "DialogExit");
        } else {
            finish();
        }
    }

    // --Start Button Clicked--
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_price_pos: // Единица измерения цены
                // Flips the label between the two units, then keeps the boolean in step for state
                // saving.
                priceUnitButton.setText(priceUnitButton.
                        getText().equals(unitSquare) ? unitLinear :
                        unitSquare);
                priceUnitArea = !priceUnitArea;
                Result();
                break;
            case R.id.iv_linoleum:
                // Shows the picture matching the current direction label.
                if (sideButton.getText().equals(getString(R.string.length))) {
                    image.setImageResource(R.drawable.linoleum_length);
                } else {
                    image.setImageResource(R.drawable.linoleum_width);
                }
                imageDialog.show();
                break;
            case R.id.button_side: // Кнопка выравнивания
                // Swaps which view is read as width, so the same two numbers give a different roll
                // width.
                if (sideButton.getText().equals(getString(R.string.length))) {
                    sideA = true;
                    sideButton.setText(getString(R.string.width));
                    firstInput = (EditText) findViewById(R.id.et_1);
                    secondInput = (EditText) findViewById(R.id.et_2);
                } else {
                    sideA = false;
                    sideButton.setText(getString(R.string.length));
                    firstInput = (EditText) findViewById(R.id.et_2);
                    secondInput = (EditText) findViewById(R.id.et_1);
                }
                Result();
                break;
        }
    }

    // --Start Create Activity--
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.linoleum);
        context = this;
        tab_name = "linoleum";
        db = new DBSave(this);
        currency = PrefsUtil.currency();
        unitSquare = getString(R.string.unit_square);
        // The linear unit comes from HTML, so it is held as Spanned rather than String.
        unitLinear = ViewUtils.fromHtml(getString(R.string.unit_linear));

        firstInput = (EditText) findViewById(R.id.et_1);
        secondInput = (EditText) findViewById(R.id.et_2);
        sideButton = (Button) findViewById(R.id.button_side);
        priceUnitButton = (Button) findViewById(R.id.button_price_pos);
        priceUnitButton.setText(unitLinear);
        priceInput = (EditText) findViewById(R.id.et_pr);
        resultView = (TextView) findViewById(R.id.tv_linoleum_result);
        currencyView = (TextView) findViewById(R.id.tv_linoleum_currency);
        currencyView.setText(currency);
        // Text field setup and listeners
        TextFieldUtils.setupField(firstInput, "m");
        firstInput.addTextChangedListener(this);
        TextFieldUtils.setupField(secondInput, "m");
        secondInput.addTextChangedListener(this);
        TextFieldUtils.setupField(priceInput, "m");
        priceInput.addTextChangedListener(this);
        // Listeners are already attached, so text from the extras is calculated at once.
        firstInput.setText(getIntent().getStringExtra("l"));
        secondInput.setText(getIntent().getStringExtra("w"));

        // Диалог с опциональной картинкой
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog becomes its container.
        View imgView = inflater.inflate(R.layout.dialog_image, null);
        image = (ImageView) imgView.findViewById(R.id.iv_image);
        imageDialog = new Dialog(this);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(imgView);

        // Defaults only for a fresh start; on recreation onRestoreInstanceState supplies these
        // values.
        if (savedInstanceState == null) {
            recordId = -1;
            name = "";
            priceUnitButton.setText(unitLinear);
            priceUnitArea = false;
            sideA = true;
        }
        if (getIntent().hasExtra("ID")) {
            // Reuses the load path with the launching intent as result data; the shown row then
            // matches the store.
            onActivityResult(2, RESULT_OK, getIntent());
            saved = true;
        }
        if (getIntent().getIntExtra("menu", 0) == 1) {
            // Opens the saved list straight away; the "menu" extra makes a cancel there finish
            // this activity.
            startActivityForResult(new Intent(this, ListSave.
                    class).putExtra("table", tab_name), 2);
            saved = true;
        }
    }

    // --Start Create Option Menu--
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    // --Start Close DB--
    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    // --Start DialogResult--
    @Override
    public void onDialogResult(String s, int r) {
        // The title changes even when r is not 1 and nothing is stored.
        name = s;
        setTitle(name);
        if (r == 1) {
            ContentValues cv = new ContentValues();
            // Row columns: the date, name, both inputs, direction label, roll size, price and
            // price unit label.
            cv.put("date", PrefsUtil.date_format_sec());
            cv.put("name", name);
            TextFieldUtils.putField(firstInput, cv, "w");
            TextFieldUtils.putField(secondInput, cv, "l");
            cv.put("direction", sideButton.getText().toString());
            cv.put("w_roll", rollWidth);
            cv.put("l_roll", rollLength);
            TextFieldUtils.putField(priceInput, cv, "price");
            cv.put("price_pos", priceUnitButton.getText().toString());
            // The first save stores the new row id, so later saves of the same calculation update
            // it.
            if (recordId == -1) {
                recordId = db.insert(cv, tab_name);
                ViewUtils.toastLong(context, R.string.toast_add);
            } else {
                db.update(cv, tab_name, recordId);
                ViewUtils.toastLong(context, R.string.toast_update);
            }
            saved = true;
            // Starts an automatic backup after each save.
            new AutoBackup(context, true);
        }
    }

    // --Start Item Selected--
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built on every menu selection, though only save_new shows it.
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.variables:
                new CalcVar(this);
                break;
            case R.id.save_new:
                // Saving needs a nonzero floor area; otherwise a toast explains why nothing
                // happened.
                if (area != 0) {
                    dialog.setArg(name, 1);
                    dialog.show();
                } else
                    ViewUtils.toastLong(this, R.string.toast_result_zero);
                break;
            case R.id.load:
                Intent intent = new Intent(this, ListSave.class).
                        putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            case R.id.add_est:
                if (area != 0) startActivity(new Intent(Linoleum.this,
                        ListName.class));
                else
                    ViewUtils.toastLong(this, R.string.toast_result_zero);
                break;
            case R.id.help:
                intent = new Intent(Linoleum.this, Help.class).
                        putExtra("text", getString(R.string.floor));
                startActivity(intent);
                break;
            case R.id.calc_new:
                // Clearing the inputs fires Result, which empties the result view. The price unit
                // is not reset.
                recordId = -1;
                name = "";
                saved = false;
                setTitle(R.string.title_new_save_calc);
                firstInput.setText("");
                secondInput.setText("");
                priceInput.setText("");
                area = 0;
                sideButton.setText(getString(R.string.width));
                // Restores the default mapping of et_1 to width to match the label.
                firstInput = (EditText) findViewById(R.id.et_1);
                secondInput = (EditText) findViewById(R.id.et_2);
                break;
            case R.id.ads_dialog:
                DialogDemo alert = new DialogDemo();
                alert.show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.privacy_menu:
                DialogDemo alert4 = new DialogDemo();
                alert4.show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.eula_menu:
                DialogDemo alert3 = new DialogDemo();
                alert3.show(getFragmentManager(), "DialogDemo");
                break;
        }
        // Returns false for every item, including handled ones.
        return false;
    }

    // --Start Restore Saved State--
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState.
        sideA = savedInstanceState.getBoolean("side_a");
        priceUnitArea = savedInstanceState.getBoolean("price_unit");
        if (sideA) {
            sideButton.setText(getString(R.string.width));
            sideA = true;
            firstInput = (EditText) findViewById(R.id.et_1);
            secondInput = (EditText) findViewById(R.id.et_2);
        } else {
            sideButton.setText(getString(R.string.length));
            sideA = false;
            firstInput = (EditText) findViewById(R.id.et_2);
            secondInput = (EditText) findViewById(R.id.et_1);
        }
        priceUnitButton.setText(priceUnitArea ? unitSquare :
                unitLinear);
        name = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");
        // Derived values such as area are not in the bundle, so Result rebuilds them from the
        // restored input texts.
        Result();
    }

    // --Start Save State--
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only toggles and record identity are saved; the input texts are restored by the views
        // themselves.
        outState.putBoolean("side_a", sideA);
        outState.putBoolean("price_unit", priceUnitArea);
        outState.putString("filename", name);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change to width, length or price recalculates the whole result.
        Result();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
// --END--
