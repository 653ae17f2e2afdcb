/*
 * Rebar calculator screen. The chosen diameter gives a mass per metre. With a bar length and a
 * quantity, it works out either a piece count (count mode) or a total mass, plus a total length
 * and an optional cost. The result text is rebuilt on every edit, spinner change or button toggle.
 * Shared fields keep the last computed values: Text builds a report from them, and the name dialog
 * callback writes the inputs to the "armature" table. onActivityResult reloads a record, either
 * picked from ListSave or passed as an ID in the launching intent, and can forward its report to a
 * journal activity.
 */
package ru.obvador.foreman_free.calc.armature;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.filters.NFV;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.ArmatureSizeListener;
import unnamed.FieldUtils;

public class Armature extends BaseActivityAd implements TextWatcher, OnDialogClickListener {
	public String recordName, currency, tab_name, priceUnitLabelA, priceUnitLabelB, modeLabelOn, modeLabelOff, formulaHintOn;
	public long recordId;
	/**
	 * Values from the last Result call. Text, onBackPressed and the menu actions read them, so
	 * they hold old values until Result has run again.
	 */
	public double priceValue, totalCost, quantityValue, sizeValue, weightValue, inputQuantity, pieceCount, totalValue, lengthValue;
	public Button priceUnitButton, modeButton;
	public EditText lengthInput, priceInput, quantityInput;
	public Spinner sizeSpinner;
	public TextView resultView, hintView, currencyView;
	public String[] sizeNames;
	public Context context;
	/**
	 * countMode true means the quantity field is turned into a piece count. priceUnitFlag tracks
	 * whether the price button shows priceUnitLabelA and is saved in the instance bundle. saved
	 * stops the exit dialog.
	 */
	public boolean priceUnitFlag, countMode, saved;
	public DBSave database;
	public AdapterView.OnItemSelectedListener itemSelectedListener = new ArmatureSizeListener(this);

    /**
     * Recomputes all derived values from the current inputs and rewrites the result text. It runs
     * on every text change, button click, reload and restore.
     */
    public void Result() {
		// When either field fails this check, the result text is cleared and the method returns
		// early. The shared fields, totalValue included, keep their previous values.
		if (Ftr.et(lengthInput) || Ftr.et(quantityInput)) {
            resultView.setText("");
            return;
		}
		// mass of one metre of bar for each diameter in the list
		double[] weights = { 0.187, 0.222, 0.395, 0.617, 0.888, 1.21, 1.58, 2.0, 2.47, 2.98, 3.85, 4.83, 6.31, 7.99, 9.87, 12.48, 15.41};
		// The same spinner position indexes both tables. They must keep the same order and length
		// as the spinner entries.
		int i = sizeSpinner.getSelectedItemPosition();
		double[] sizes = new double[]{5.5, 6.0, 8.0, 10.0, 12.0, 14.0, 16.0, 18.0, 20.0, 22.0, 25.0, 28.0, 32.0, 36.0, 40.0, 45.0, 50.0};
		sizeValue = sizes[i];
		lengthValue = FieldUtils.readNumber(lengthInput);
		priceValue = Ftr.et(priceInput) ? 0 : FieldUtils.readNumber(priceInput);
		// Used only as a nonzero flag for saving, exporting and the exit dialog. Every size is
		// positive, so it is nonzero exactly when the length is nonzero.
		totalValue = sizeValue * 3.14 * lengthValue;
		// Mass of one bar, e.g. size index 3 gives 0.617 × 11.7 = 7.2189.
		double length = weights[sizeSpinner.getSelectedItemPosition()] * lengthValue;
		double drob;
		if (this.countMode) {
			quantityValue = FieldUtils.readNumber(quantityInput);
			// Quantity × 1000 divided by one bar's mass gives pieces. For example, quantity 1 with
			// the bar above gives 1000 / 7.2189 ≈ 138.53 pieces.
			drob = quantityValue * 1000.0 / (weights[sizeSpinner.getSelectedItemPosition()] * FieldUtils.readNumber(lengthInput));
			pieceCount = drob;
			// Pieces times bar length, e.g. 138.53 × 11.7 ≈ 1620.8.
			double weight = drob * lengthValue;
			// With priceUnitLabelA the price is charged per piece; otherwise it is charged per
			// unit of the entered quantity.
			totalCost = (priceUnitButton.getText().equals(priceUnitLabelA) ? pieceCount : quantityValue) * priceValue;
			resultView.setText(getString(R.string.result_count, NF.num(pieceCount)));
			resultView.append(getString(R.string.result_single, NFV.fin(length), NF.num(weight)));
		} else {
			inputQuantity = FieldUtils.readNumber(quantityInput);
			// Number of bars times bar mass, e.g. 10 bars of 11.7 at index 3 gives 72.189. drob
			// then holds the total length, 117.
			weightValue = weights[sizeSpinner.getSelectedItemPosition()] * FieldUtils.readNumber(lengthInput) * inputQuantity;
			drob = inputQuantity * lengthValue;
			// With priceUnitLabelA the price is charged per bar; otherwise it is charged on the
			// computed mass.
			totalCost = (priceUnitButton.getText().equals(priceUnitLabelA) ? inputQuantity : weightValue) * priceValue;
			resultView.setText(getString(R.string.result_weight, NFV.fin(weightValue)));
			resultView.append(getString(R.string.result_single, NFV.fin(length), NF.num(drob)));
		}
		// The cost line is shown only for a nonzero cost, so an empty price field (read as 0)
		// hides it.
		if (totalCost != 0) {
			resultView.append(getString(R.string.cost_result, NF.fin(totalCost), currency));
		}
	}

	/**
	 * Builds a plain-text report from the fields Result last set, so Result must run first. The
	 * optional name is followed by a blank line, then the diameter and length, then the mode's
	 * figures. A price line is added only when the cost is nonzero.
	 */
	public String Text() {
		String part1 = recordName.equals("") ? "" : recordName + "\n\n";
		String part2 = "";
		if (totalCost != 0) {
			part2 = "\n" + priceUnitButton.getText().toString() + ": " + priceInput.getText().toString() + " "
					+ currency + getString(R.string.cost_result, NF.fin(totalCost), currency);
		}
		String part3 = countMode
				? getString(R.string.result_count_report, NFV.num(quantityValue), NF.num(pieceCount)) + part2
				: getString(R.string.result_weight_report, NF.num(inputQuantity), NFV.num(weightValue)) + part2;
		return ((part1 + getString(R.string.armature_diameter, sizeNames[sizeSpinner.getSelectedItemPosition()], lengthInput.getText())) + part3);
	}
	
	/**
	 * Wraps the report for the journal cache: a title string first, then the report text.
	 */
	public ArrayList TextJ() {
		ArrayList<String> report = new ArrayList<>();
		report.add(getString(R.string.calculation_tools));
		report.add(Text());
		return report;
	}

	@Override
    public void afterTextChanged(Editable p1) {
		Result();
	}

	@Override
    public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 is the ListSave pick, and onCreate also calls this directly with the
		// launching intent. Removing "menu" keeps a later cancel from closing the screen.
		if (resultCode == RESULT_OK && requestCode == 1) {
			getIntent().removeExtra("menu");
			recordId = intent.getLongExtra("ID", 0);
			recordName = database.select(recordId, tab_name, "name");
			setTitle(recordName);
			lengthInput.setText(database.select(recordId, tab_name, "l"));
			// "d" holds the spinner position as written by onDialogResult, so it must parse as an
			// int.
			sizeSpinner.setSelection(Integer.valueOf(database.select(recordId, tab_name, "d")));
			quantityInput.setText(database.select(recordId, tab_name, "quantity"));
			if (database.select(recordId, tab_name, "rb").equals("1")) {
				modeButton.setText(modeLabelOn);
				countMode = true;
				hintView.setText(formulaHintOn);
			} else {
				modeButton.setText(modeLabelOff);
				countMode = false;
				hintView.setText(getString(R.string.forms_one));
			}
			priceInput.setText(database.select(recordId, tab_name, "price"));
			// price_pos stores the button's label text, so the unit is recognised by comparing
			// labels.
			if (database.select(recordId, tab_name, "price_pos").equals(priceUnitLabelA)) {
				priceUnitButton.setText(priceUnitLabelA);
				priceUnitFlag = true;
			} else {
				priceUnitButton.setText(priceUnitLabelB);
				priceUnitFlag = false;
			}
			// Each setText above already triggered Result. This final call makes sure the restored
			// mode and price unit are applied.
			Result();
			// With "journal" present, the report is cached and the named activity is opened with
			// the passed ids and CLEAR_TOP. This screen then finishes without being shown for
			// editing.
			if (getIntent().hasExtra("journal")) {
				Cache.setArray("journal", TextJ());
				try {
					startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("journal"))).
							putExtra("name_id", getIntent().getLongExtra("name_id", 0)).
							putExtra("id", getIntent().getLongExtra("id", 0)).
							addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}
		}
		// The list was opened straight from the "menu" extra, so cancelling it closes this screen
		// too.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
	}

	@Override
    public void onBackPressed() {
		// The exit dialog appears only when there is a computed length that has not been saved.
		if (totalValue != 0 & !saved) new DialogExit().show(getFragmentManager(), "DialogExit");
		else finish();
	}

    public void onClick(View p1) {
		switch (p1.getId()) {
			case R.id.price_unit:
				// Label and flag are toggled separately. They stay in step because onCreate and
				// onRestoreInstanceState set them together.
				priceUnitButton.setText(priceUnitButton.getText().equals(priceUnitLabelA) ? priceUnitLabelB : priceUnitLabelA);
				priceUnitFlag = !priceUnitFlag;
				break;
			case R.id.mode_button:
				modeButton.setText(modeButton.getText().equals(modeLabelOn) ? modeLabelOff : modeLabelOn);
				// The mode is read back from the new label, so label and flag cannot drift apart.
				countMode = modeButton.getText().equals(modeLabelOn);
				hintView.setText(modeButton.getText().equals(modeLabelOn) ? formulaHintOn : getString(R.string.forms_one));
				break;
		}
		Result();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armature);
		context = this;
		tab_name = "armature";
		database = new DBSave(this);
		currency = PrefsUtil.currency();
		priceUnitLabelA = getString(R.string.arm_one);
		modeLabelOn = getString(R.string.mode_on);
		priceUnitLabelB = getString(R.string.arm_two);
		modeLabelOff = getString(R.string.mode_off);
		formulaHintOn = getString(R.string.armature_forms);
		sizeSpinner = findViewById(R.id.size);
		lengthInput = findViewById(R.id.lenght);
		quantityInput = findViewById(R.id.quantity);
		priceInput = findViewById(R.id.prise);
		modeButton = findViewById(R.id.mode_button);
		priceUnitButton = findViewById(R.id.price_unit);
		hintView = findViewById(R.id.forms);
		resultView = findViewById(R.id.result);
		currencyView = findViewById(R.id.currency);
		currencyView.setText(currency);
		sizeNames = getResources().getStringArray(R.array.armature);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.spinner_text, sizeNames);
		sizeSpinner.setAdapter(spinnerAdapter);
		sizeSpinner.setOnItemSelectedListener(itemSelectedListener);
		// Defaults apply only on a fresh start. After recreation, onRestoreInstanceState supplies
		// the flags, id and name instead.
		if (savedInstanceState == null) {
			recordId = -1;
			recordName = "";
			sizeSpinner.setSelection(3);
			quantityInput.setText("1");
			hintView.setText(formulaHintOn);
			countMode = true;
			priceUnitButton.setText(priceUnitLabelB);
			priceUnitFlag = false;
		}
		// Masks and watchers are attached after the defaults. Setting the quantity to "1"
		// therefore does not run Result before every view is ready.
		FieldUtils.applyMask(lengthInput, "m");
		lengthInput.addTextChangedListener(this);
		FieldUtils.applyMask(priceInput, "m");
		priceInput.addTextChangedListener(this);
		FieldUtils.applyMask(quantityInput, "m");
		quantityInput.addTextChangedListener(this);
		// An ID extra simulates a ListSave pick. The record counts as saved so back does not
		// prompt.
		if (getIntent().hasExtra("ID")) {onActivityResult(1, RESULT_OK, getIntent()); saved = true;}
		if (getIntent().getIntExtra("menu", 0) == 1) {
			// Menu mode opens the saved-record list at once. A cancel there finishes this screen
			// in onActivityResult.
			startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 1);
			saved = true;
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		// Closes the database helper that every load and save on this screen has used.
		database.close();
	}

	@Override
	public void onDialogResult(String name, int label) {
		recordName = name;
		setTitle(name);
		// Label 0 is the value passed by the save menu item. Only then are the inputs written.
		if (label == 0) {
			String rb = countMode ? "1" : "0";
			ContentValues editor = new ContentValues();
			editor.put("date", PrefsUtil.date_format_sec());
			editor.put("name", recordName);
			FieldUtils.putText(lengthInput, editor, "l");
			// Stores the spinner position rather than the diameter, matching how onActivityResult
			// reads "d".
			editor.put("d", sizeSpinner.getSelectedItemPosition());
			editor.put("quantity", quantityInput.getText().toString());
			editor.put("rb", rb);
			FieldUtils.putText(priceInput, editor, "price");
			editor.put("price_pos", priceUnitButton.getText().toString());
			// An id of -1 means no record yet: insert and keep the new row id so later saves
			// update it.
			if (recordId == -1) {
				recordId = database.insert(editor, tab_name);
				Toast.makeText(context, R.string.save_info, Toast.LENGTH_LONG).show();
			} else {
				database.update(editor, tab_name, recordId);
				Toast.makeText(context, R.string.edit_info, Toast.LENGTH_LONG).show();
			}
			saved = true;
			new AutoBackup(context, true);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
		DialogNameFrag2 frag = new DialogNameFrag2(this);
		frag.setOnDialogClickListener(this);
		switch (menuItem.getItemId()) {
		case R.id.clear:
			recordId = -1;
			recordName = "";
			saved = false;
			setTitle(R.string.CalculateStringName);
			lengthInput.setText("");
			quantityInput.setText("1");
			priceInput.setText("");
			// Result returns early on an empty length without touching totalValue, so it is
			// cleared here to disable save, export and the exit prompt.
			totalValue = 0;
			Result();
			break;
		case R.id.restore:
			startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 1);
			break;
		case R.id.save:
			// Saving opens the name dialog with the current name, and onDialogResult does the
			// write.
			if (totalValue != 0) {
				frag.setArg(recordName, 0);
				frag.show();
			} else ViewUtils.toastLong(this, R.string.no_info);
			break;
		case R.id.as:
			if (totalValue != 0) {
				// Caches the report for ListName to read, just as the journal forward in
				// onActivityResult does.
				Cache.setArray("journal", TextJ());
				startActivity(new Intent(this, ListName.class));
			} else ViewUtils.toastLong(this, R.string.no_info);
			break;
		case R.id.vars:
			new CalcVar(this);
			break;
		case R.id.Project1:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.Project3:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.Prices:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		}
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Only flags, name, id and saved state come from the bundle. Labels and hint are rebuilt
        // from them, and Result recomputes with the restored mode.
        countMode = savedInstanceState.getBoolean("ko");
		priceUnitFlag = savedInstanceState.getBoolean("price_unit");
		modeButton.setText(countMode ? modeLabelOn : modeLabelOff);
		priceUnitButton.setText(priceUnitFlag ? priceUnitLabelA : priceUnitLabelB);
		hintView.setText(countMode ? formulaHintOn : getString(R.string.forms_one));
		recordName = savedInstanceState.getString("filename");
		saved = savedInstanceState.getBoolean("save");
		recordId = savedInstanceState.getLong("id");
		Result();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        // The keys must match those read in onRestoreInstanceState.
        outState.putBoolean("ko", countMode);
		outState.putBoolean("price_unit", priceUnitFlag);
		outState.putString("filename", recordName);
		outState.putBoolean("save", saved);
		outState.putLong("id", recordId);
	}

	@Override
    public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {}
}
