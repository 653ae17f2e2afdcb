/*
 * Calculates how many pieces of a given length are needed to cover a total length, with an
 * optional cost and a warning when the last piece leaves only a small offcut. Every edit to the
 * three input fields runs Result, which recomputes the figures and rewrites the result text.
 * Calculations are stored as rows of the "plinth" table in DBSave, through a name dialog for
 * saving and the ListSave screen for loading. The fields recordId, saveName and saved carry the
 * identity and saved state of the current calculation across saving, loading, clearing and
 * restoring.
 */
package ru.obvador.foreman_free.calc.plinth;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
 * Serves as its own TextWatcher for all three input fields and as the listener that receives the
 * name chosen in the save dialog.
 */
public class Plinth extends BaseActivityAd implements TextWatcher, OnDialogClickListener {
    public EditText lengthField, priceField, perField;
    public Button unitButton;
    public TextView resultView, currencyView;
    public String tab_name, saveName, currency, unitLabelTwo, unitLabelOne;
    public Context context;
    public DBSave database;

    /**
     * True goes with unitLabelOne on the unit button and false with unitLabelTwo; onClick,
     * onRestoreInstanceState and onActivityResult change the flag and the label together.
     */
    public boolean priceUnitFlag=false;
    /**
     * Set to false by any edit and to true after a save or a load; onBackPressed reads it to
     * decide whether to ask before leaving.
     */
    public boolean saved;

    /**
     * Filled in by Result; a portionCount of 0 means nothing has been computed, and the save,
     * estimate and back actions check for it.
     */
    public double length, totalLength, portionCount, wasteRatio=0.0, price, cost = 0;
    /**
     * -1 means the calculation has no database row yet, so the next save inserts a row instead of
     * updating one.
     */
    public long recordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plinth);
        context = this;
        tab_name="plinth";
        currency= PrefsUtil.currency();
        database= new DBSave(this);
        unitLabelOne = getString(R.string.ln);
        unitLabelTwo = getString(R.string.sq);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        lengthField=findViewById(R.id.plinthLengthInput);
        perField=findViewById(R.id.plinthPerInput);
        priceField=findViewById(R.id.plinthPriceInput);
        resultView=findViewById(R.id.plinthResult);
        unitButton=findViewById(R.id.plinthUnit);
        currencyView=findViewById(R.id.plinthCurrency);
        currencyView.setText(currency);
        unitButton.setText(getString(R.string.ln));

        TextFieldUtils.applyFormat(lengthField,"m");
        lengthField.addTextChangedListener(this);

        TextFieldUtils.applyFormat(perField,"m");
        perField.addTextChangedListener(this);

        TextFieldUtils.applyFormat(priceField,"m");
        priceField.addTextChangedListener(this);


        // Defaults are set only on a fresh start; after recreation, onRestoreInstanceState puts
        // the previous values back.
        if (savedInstanceState == null){
            recordId=-1;
            saveName = "";
            unitButton.setText(getString(R.string.ln));
            priceUnitFlag=true;

            // Prefills the total length from the "l" extra; setText fires afterTextChanged, so
            // Result runs at once.
            perField.setText(getIntent().getStringExtra("l"));
        }
        // When an "ID" extra is present, that record is loaded by passing the launching intent
        // straight to onActivityResult as request code 1.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(1, RESULT_OK, getIntent());
            saved = true;
        }
        // With "menu" set to 1, the saved list opens immediately; if it is cancelled,
        // onActivityResult finishes this activity.
        if (getIntent().getIntExtra("menu",0)==1){
            Intent tabsSave= new Intent(this, ListSave.class).putExtra("table",tab_name);
            startActivityForResult(tabsSave,1);
            saved=true;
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
        // Any edit in any watched field marks the calculation unsaved and recomputes it.
        saved = false;
        Result();
    }


    /**
     * Switches the button between the two unit labels, flips the flag with it, and recomputes so
     * the cost uses the new basis.
     */
    public void onClick(View v){
        unitButton.setText(unitButton.getText().equals(unitLabelOne) ? unitLabelTwo : unitLabelOne);
        priceUnitFlag = !priceUnitFlag;
        Result();
    }

    /**
     * Needs both the piece length and the total length, and clears the result if either is empty;
     * portionCount keeps its old value in that case.
     */
    public void Result(){
        if (lengthField.length()==0 || perField.length() == 0) {
            resultView.setText("");
        } else {
            length = TextFieldUtils.parseValue(lengthField);
            totalLength = TextFieldUtils.parseValue(perField);
            // An empty price counts as 0, which leaves out the cost line below.
            price = priceField.length() == 0 ? 0 : TextFieldUtils.parseValue(priceField);
            // Rounds up so the pieces always cover the total, e.g. total 10.5 with pieces of 2.5
            // gives ceil(4.2) = 5 pieces.
            portionCount = Math.ceil(totalLength/length);
            // piece length relative to the leftover of the last piece
            wasteRatio = length/(((length*portionCount) - totalLength));
            resultView.setText(getString(R.string.portions,NF.num(portionCount)));

            if (price!=0) {
                // With the linear label, the price is per piece; otherwise it is per unit of
                // length, e.g. 5 pieces of 2.5 at 100 cost 500 or 1250.
                cost = unitButton.getText().equals(getString(R.string.ln)) ? price * portionCount : portionCount * length * price;
                resultView.append(getString(R.string.cost, NF.fin(cost), currency));
            }

            // A ratio above 4 means the leftover is under a quarter of a piece; an exact fit
            // leaves none and gives an infinite ratio, so no warning.
            if (wasteRatio >4 && !Double.isInfinite(wasteRatio)) resultView.append(getString(R.string.many));
        }
    }


    /**
     * Restores the length and price text, the unit flag and label, the save name, the saved state
     * and the record id, then recomputes.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lengthField.setText(savedInstanceState.getString("L"));
        priceField.setText(savedInstanceState.getString("Price"));
        priceUnitFlag = savedInstanceState.getBoolean("price_unit");
        unitButton.setText(priceUnitFlag ? unitLabelOne : unitLabelTwo);
        saveName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calculation, menu);
        return true;
    }


    @Override
    public void onBackPressed() {
        // The exit dialog appears only when a result exists that has not been saved since the last
        // edit.
        if((portionCount!=0) & !saved) {
            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else finish();
    }

    /**
     * The switch handles the chosen item and the method always returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 saveDialog = new DialogNameFrag2(this);
        saveDialog.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case 2131296745:
            case 2131296771:
            case 2131296772:
                new DialogDemo().show(getFragmentManager(),"DialogDemo");
                break;

            case R.id.action_clear:
                // Resetting recordId to -1 and saveName to empty means the next save creates a new
                // row instead of overwriting the loaded one.
                recordId=-1;
                saveName="";
                saved=false;
                setTitle(R.string.title_activity_plinth);
                lengthField.setText("");
                perField.setText("");
                priceField.setText("");

                // Result leaves portionCount alone when fields are empty, so it is zeroed here to
                // make the save and back checks treat the screen as empty.
                portionCount=0;
                Result();
                break;

            case R.id.plinth_help:
                Intent showHelpPlinth= new Intent(this, Help.class);
                showHelpPlinth.putExtra("text", getString(R.string.help_plinth));
                startActivity(showHelpPlinth);
                break;

            case R.id.load_calc:
                Intent tabsSave= new Intent(this, ListSave.class);
                tabsSave.putExtra("table", tab_name);
                startActivityForResult(tabsSave,1);

                break;
            case R.id.save:
                // Saving is offered only after a result exists; the 0 passed to the dialog matches
                // the who == 0 branch in onDialogResult.
                if( portionCount !=0) {
                    saveDialog.setArg(saveName,0);
                    saveDialog.show();
                } else ViewUtils.toastLong(this, R.string.no_save);
                break;

            case R.id.menu_add_est:
                // Adding to an estimate also needs a computed result.
                if( portionCount !=0) startActivity(new Intent(this, ListName.class));
                else ViewUtils.toastLong(this, R.string.no_save);
                break;

            case R.id.calc_var:
                new CalcVar(this);
                break;

        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        TextFieldUtils.saveToBundle(lengthField,savedInstanceState,"L");
        TextFieldUtils.saveToBundle(priceField,savedInstanceState,"Price");
        savedInstanceState.putBoolean("price_unit",priceUnitFlag);
        savedInstanceState.putString("filename",saveName);
        savedInstanceState.putBoolean("save",saved);
        savedInstanceState.putLong("id",recordId);
    }

    @Override
    public void onDialogResult(String name, int who) {
        // The chosen name becomes the title, and the row is written only when who is 0.
        saveName=name;
        setTitle(name);

        if (who==0){
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", PrefsUtil.date_format_sec());
            contentValues.put("name", saveName);
            TextFieldUtils.putValue(lengthField, contentValues, "len");
            TextFieldUtils.putValue(perField, contentValues, "per");
            TextFieldUtils.putValue(priceField, contentValues, "price");
            // Stores the button's label text; onActivityResult compares it with unitLabelTwo to
            // restore the unit.
            contentValues.put("price_pos", unitButton.getText().toString());

            // The first save inserts a row and keeps its id, so every later save of this
            // calculation updates that same row.
            if (recordId == -1) {
                recordId = database.insert(contentValues, tab_name);
                ViewUtils.toastLong(context, R.string.save_ok);
            } else {
                database.update(contentValues, tab_name, recordId);
                ViewUtils.toastLong(context, R.string.upd_ok);
            }
            saved = true;
            new AutoBackup(context, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers both ListSave launches and the direct call from onCreate.
        if ((resultCode == RESULT_OK) & (requestCode == 1)) {
            // Dropping "menu" stops a later cancel of the list from closing this activity.
            getIntent().removeExtra("menu");

            // recordId is assigned inside the call, so the fields below and later saves refer to
            // the loaded row.
            saveName=database.select((recordId=data.getLongExtra("ID",0)),tab_name,"name");
            setTitle(saveName);
            lengthField.setText(database.select(recordId,tab_name, "len"));
            perField.setText(database.select(recordId,tab_name, "per"));
            priceField.setText(database.select(recordId,tab_name, "price"));
            String switchPosition = database.select(recordId, tab_name, "price_pos");
            // Any stored text other than unitLabelTwo restores the linear unit with the flag set
            // to true.
            if (switchPosition.equals(unitLabelTwo)) {
                unitButton.setText(unitLabelTwo);
                priceUnitFlag = false;
            } else {
                unitButton.setText(unitLabelOne);
                priceUnitFlag = true;
            }
            Result();
            // Set after the fields are filled, because each setText triggers afterTextChanged,
            // which sets saved to false.
            saved = true;
        }
        // Closes the activity when it was opened straight into the saved list and the user left
        // without choosing a record.
        if ((resultCode == RESULT_CANCELED) & (getIntent().hasExtra("menu"))) finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database helper opened in onCreate.
        database.close();
    }
}
