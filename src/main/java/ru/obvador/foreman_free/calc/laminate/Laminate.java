/*
 * Computes how many laminate panels cover a rectangular room and what they cost, and redraws the
 * result after every edit, click, restore or setting change. Result subtracts the wall gap from
 * both sides, derives the rows across side B and the panels per row along side A, lets
 * TypeResolver pick a layout type and passes that to Quantity, which counts pieces per group of
 * rows, with kol_obr giving the rows left over. The direction button swaps which input counts as
 * side A, so sideAInput and sideBInput are reassigned wherever the orientation changes. Records
 * are saved to and loaded from the "laminate" table through DBSave, and recordId -1 means not yet
 * inserted.
 */
package ru.obvador.foreman_free.calc.laminate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.Toast;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.FilterMM;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TypeResolver;
import unnamed.TextFieldUtils;

public class Laminate extends BaseActivityAd implements TextWatcher, OnDialogClickListener {

	public EditText sideAInput, sideBInput, panLengthInput,
					 panWidthInput, priceInput;
	public Button directionButton, splitButton, pricePosButton;
	public TextView resultView, currencyView;
	/**
	 * countA is the panel count per row along side A, rowCount the number of rows across side B
	 * (it stays 0 until Result gets past its input checks), quantity the panel total, and type the
	 * layout type that selects a case in Quantity.
	 */
	public int countA, pieceTotal, quantity, type, rowCount;
	/**
	 * All lengths are in millimetres. freeLengthA and freeLengthB are the sides minus gapSum, and
	 * fraction and remainder are the fractional part and the leftover millimetres of side A
	 * divided by the panel length.
	 */
	public float freeLengthA, freeLengthB, panLength,
				  panWidth, fraction, remainder, gapSum,
				  usedLength, unitPrice, totalPrice;
	public SharedPreferences gapPrefs, defaultPrefs;
	/**
	 * sideSwapped is true when edittext_a is side A, priceUnitSwapped is true when the price
	 * button shows unitLabel, and saved lets Back leave without the exit dialog.
	 */
	public boolean sideSwapped, priceUnitSwapped, saved;
	public String tab_name, currency, recordName, unitLabel;
	public Spanned altUnitLabel; 
	/**
	 * Holds -1 until the record is inserted; onDialogResult inserts on -1 and updates that row
	 * otherwise.
	 */
	public long recordId;
	public DBSave database;
	/**
	 * Format strings from R.array.laminate_result; Result uses indexes 0 to 3.
	 */
	public String[] texts;
	public Context context;
	public ImageView schemeImage;
	public Dialog schemeDialog;

	
	/**
	 * Recomputes the result; called after the gap setting changes.
	 */
	public void Update() {
		Result();
	}
	
	@Override
	public void onBackPressed() {
		// Leaves without asking when nothing has been calculated or the current state is saved;
		// otherwise DialogExit asks first.
		if (rowCount == 0 | saved) this.finish();
		else {
			DialogExit exitDialog = new DialogExit();
	        exitDialog.show(getFragmentManager(), "DialogExit");	
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.laminate_layout);
	    context = this;
		database = new DBSave(this);
		tab_name = "laminate";
		currency = PrefsUtil.currency();
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		unitLabel = getString(R.string.price_unit_m2);
		altUnitLabel = ViewUtils.fromHtml(getString(R.string.price_unit_pan));
		gapPrefs = getSharedPreferences(tab_name, 0);	
		splitButton = (Button) findViewById(R.id.button_split);
		sideAInput = (EditText) findViewById(R.id.edittext_a);
		sideBInput = (EditText) findViewById(R.id.edittext_b);
		panLengthInput = (EditText) findViewById(R.id.edittext_l);
		panWidthInput = (EditText) findViewById(R.id.edittext_w_pan);
		directionButton = (Button) findViewById(R.id.direction_button);
		pricePosButton = (Button) findViewById(R.id.position_button);
		pricePosButton.setText(altUnitLabel);
		priceInput = (EditText) findViewById(R.id.price_input);
		resultView = (TextView) findViewById(R.id.result);
		currencyView = (TextView) findViewById(R.id.currency);
		currencyView.setText(currency);
		
		View scheme_laminate = LayoutInflater.from(this).inflate(R.layout.scheme_laminate,null);
		schemeImage = (ImageView) scheme_laminate.findViewById(R.id.scheme_laminate_image);
		
		schemeDialog = new Dialog(this);
		schemeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		schemeDialog.setContentView(scheme_laminate);
		
		// Stays hidden until Result finds side A longer than one panel.
		splitButton.setVisibility(View.GONE);
		// Every dimension field recalculates on each change through afterTextChanged, so the
		// result always follows the typed values.
		sideAInput.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		sideAInput.addTextChangedListener(this);
		sideBInput.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		sideBInput.addTextChangedListener(this);
		panLengthInput.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		panLengthInput.addTextChangedListener(this);
		panWidthInput.setFilters(new InputFilter[] { new FilterMM(5, 0) });
		panWidthInput.addTextChangedListener(this);			
		TextFieldUtils.setMode(priceInput, "m");
		priceInput.addTextChangedListener(this);

		texts = getResources().getStringArray(R.array.laminate_result);
		
		// Defaults for a fresh start: no record, the per-m² price label and edittext_a as side A.
		// On recreation, onRestoreInstanceState sets these instead.
		if (savedInstanceState == null) {
			recordId = -1;
			recordName = "";
			pricePosButton.setText(altUnitLabel);
			priceUnitSwapped = false;
			sideSwapped = true;
		}	
		
		// When opened with a record ID, loads it through the same path as a pick from the list
		// (request code 2).
		if (getIntent().hasExtra("ID")) {
			onActivityResult(2, Activity.RESULT_OK, getIntent());
			saved = true;
		}
		
		// When opened with menu=1, the saved list is shown first. If that pick is cancelled,
		// onActivityResult finishes this activity because the menu extra is still present.
		if (getIntent().getIntExtra("menu", 0) == 1) {	
			Intent intent2 = new Intent(this, ListSave.class).putExtra("table", tab_name);
			startActivityForResult(intent2, 2);
			saved = true;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.laminate_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One dialog serves two uses. The code passed to setArg (5 for the gap, 1 for the record
		// name) comes back as n in onDialogResult.
		DialogNameFrag2 s = new DialogNameFrag2(this);
		s.setOnDialogClickListener(this);
		Intent intent;
		switch (item.getItemId()) {
		case R.id.ad_donate:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.ad_fivestar:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.ad_pro:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.menu_divide:
			new CalcVar(this);
			break;
		case R.id.menu_settings:
			// Edits the same "laminate_gap" value that Result reads; onDialogResult rejects values
			// over 20.
			s.setArg(getString(R.string.gap_settings) + " (мм.)", defaultPrefs.getString("laminate_gap", "9"), 5);
			s.setFilter(Ft.mm(2));	
			s.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			s.show();
			break;
		case R.id.menu_open:
			intent = new Intent(this, ListSave.class);
			intent.putExtra("table", tab_name);
			startActivityForResult(intent, 2);
			break;
		case R.id.menu_new:
			// Clearing the fields fires afterTextChanged, so Result blanks the output. rowCount is
			// zeroed separately because Result does not reset it on empty input.
			recordId = -1;
			recordName = "";
			saved = false;
			setTitle(R.string.app_name);
			sideAInput.setText("");
			sideBInput.setText("");
			panLengthInput.setText("");
			panWidthInput.setText("");
			priceInput.setText("");
			directionButton.setText(getString(R.string.width));	
			sideSwapped = true;
			sideAInput = (EditText) findViewById(R.id.edittext_a);
			sideBInput = (EditText) findViewById(R.id.edittext_b);
			rowCount = 0;
			splitButton.setVisibility(View.GONE);
			break;
		case R.id.gvp_map:
			// A non-zero rowCount means a calculation has been made, which both this item and Save
			// require.
			if (rowCount != 0) startActivity(new Intent(this, ListName.class));
			else ViewUtils.toastLong(this, R.string.error_miss);
			break;

		case R.id.menu_save:
			if (rowCount != 0) {			
				s.setArg(recordName, 1);
				s.show();				
			} else ViewUtils.toastLong(this, R.string.error_miss);		
			break;
		case R.id.menu_help:
			intent = new Intent(this, Help.class);
			intent.putExtra("text", getString(R.string.help_result));
			startActivity(intent);
			break;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys are read back one-for-one in onRestoreInstanceState.
		savedInstanceState.putBoolean("side_a", sideSwapped);
		savedInstanceState.putBoolean("price_unit", priceUnitSwapped);
		savedInstanceState.putString("filename", recordName);
		savedInstanceState.putBoolean("save", saved);
		savedInstanceState.putLong("id", recordId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	
		sideSwapped = savedInstanceState.getBoolean("side_a");
		priceUnitSwapped = savedInstanceState.getBoolean("price_unit");
		
		// Re-points sideAInput and sideBInput to match the restored orientation, because the field
		// references themselves are not in the bundle.
		if (sideSwapped) {
			directionButton.setText(getString(R.string.width));	
			sideSwapped = true;
			sideAInput = (EditText) findViewById(R.id.edittext_a);
			sideBInput = (EditText) findViewById(R.id.edittext_b);						
		} else {
			directionButton.setText(getString(R.string.length));
			sideSwapped = false;
			sideAInput = (EditText) findViewById(R.id.edittext_b);
			sideBInput = (EditText) findViewById(R.id.edittext_a);				
		}
		
		if (priceUnitSwapped) pricePosButton.setText(unitLabel);
		else pricePosButton.setText(altUnitLabel);
			
		recordName = savedInstanceState.getString("filename");	
		saved = savedInstanceState.getBoolean("save");
		recordId = savedInstanceState.getLong("id");
		// Recomputes so the result matches the restored orientation and price unit.
		Result();
	}

	@Override
	public void onDialogResult(String text1, int n) {
		// Code 1 is the save-name dialog.
		if (n == 1) {
			recordName = text1;
			setTitle(recordName);
			// The direction and price-unit labels are stored as button text. onActivityResult
			// compares them with the current strings, so a stored label that matches neither falls
			// back to length and altUnitLabel.
			ContentValues save = new ContentValues();
			save.put("date", PrefsUtil.date_format_sec());
			save.put("name", recordName);
			TextFieldUtils.putValue(sideAInput, save, "l");
			TextFieldUtils.putValue(sideBInput, save, "w");						
			save.put("direction", directionButton.getText().toString());		
			TextFieldUtils.putValue(panLengthInput, save, "l_pan");
			TextFieldUtils.putValue(panWidthInput, save, "w_pan");
			TextFieldUtils.putValue(priceInput, save, "price");
			save.put("price_pos", pricePosButton.getText().toString());
			// insert returns the new row id, which is kept so a later save updates this row.
			if (recordId == -1) {
				recordId = database.insert(save, tab_name);
				ViewUtils.toastLong(context, R.string.toast_save_ok);
			} else {
				database.update(save, tab_name, recordId);			
				 ViewUtils.toastLong(context, R.string.toast_rename_ok);
			}
			saved = true;
			// A backup is started after every save.
			new AutoBackup(context, true);
		}
		// Code 5 is the gap setting. A value over 20 mm shows error_gap and keeps the old value,
		// and Update recomputes in either case.
		if (n == 5) {
			if (Integer.parseInt(text1) > 20) Toast.makeText(this, R.string.error_gap, Toast.LENGTH_LONG).show();
			else defaultPrefs.edit().putString("laminate_gap", text1).apply();
			Update();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 5 only recomputes; request code 2 loads the record whose ID the list
		// returned.
		if (resultCode == RESULT_OK) {
			if (requestCode == 5)
				Update();
			if (requestCode == 2) {
				// Removing the menu extra keeps a later cancelled pick from closing the activity.
				getIntent().removeExtra("menu");
				// Falls back to 0 when the result carries no ID.
				recordId = data.getLongExtra("ID", 0);
				recordName = database.select(recordId, tab_name, "name");
				setTitle(recordName);
				sideAInput.setText(database.select(recordId, tab_name, "l"));
				sideBInput.setText(database.select(recordId, tab_name, "w"));
				// The saved direction label decides which view is side A for the loaded record.
				if (database.select(recordId, tab_name, "direction").equals(getString(R.string.width))) {
					directionButton.setText(getString(R.string.width));
					sideSwapped = true;
					sideAInput = (EditText) findViewById(R.id.edittext_a);
					sideBInput = (EditText) findViewById(R.id.edittext_b);
				} else {
					directionButton.setText(getString(R.string.length));
					sideSwapped = false;
					sideAInput = (EditText) findViewById(R.id.edittext_b);
					sideBInput = (EditText) findViewById(R.id.edittext_a);
				}				
				panLengthInput.setText(database.select(recordId, tab_name, "l_pan"));
				panWidthInput.setText(database.select(recordId, tab_name, "w_pan"));
				priceInput.setText(database.select(recordId, tab_name, "price"));
				if (database.select(recordId, tab_name, "price_pos").equals(unitLabel)) {
					pricePosButton.setText(unitLabel);
					priceUnitSwapped = true;
				} else {
					pricePosButton.setText(altUnitLabel);
					priceUnitSwapped = false;
				}
				Result();
			}
		}
		// A cancel closes the activity only while the menu extra remains, meaning it was opened
		// just to pick a record.
		if (resultCode == RESULT_CANCELED) {
			if (getIntent().hasExtra("menu")) this.finish();
		}
	}
	
	/**========= TextChangedListener ==========*/
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit recalculates the whole result.
		Result();
	}
	
	/**========= Button Click ==========*/
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_button:
			// Flips the label between the two price units, and the flag follows so it can be saved
			// and restored.
			if (pricePosButton.getText().equals(unitLabel))
				pricePosButton.setText(altUnitLabel);
			else
				pricePosButton.setText(unitLabel);
			priceUnitSwapped = !priceUnitSwapped;
			break;
		case R.id.direction_button:
			// Swapping the views changes which typed value runs along the panels without moving
			// any text.
			if (directionButton.getText().equals(getString(R.string.length))) {
				directionButton.setText(getString(R.string.width));
				sideSwapped = true;
				sideAInput = (EditText) findViewById(R.id.edittext_a);
				sideBInput = (EditText) findViewById(R.id.edittext_b);
			} else {
				directionButton.setText(getString(R.string.length));
				sideSwapped = false;
				sideAInput = (EditText) findViewById(R.id.edittext_b);
				sideBInput = (EditText) findViewById(R.id.edittext_a);
			}
			break;
		case R.id.laminate_scheme:
			// The scheme picture follows the current direction label.
			if (directionButton.getText().equals(getString(R.string.length))) schemeImage.setImageResource(R.drawable.scheme_empty_b);
			else schemeImage.setImageResource(R.drawable.scheme_empty_a);
			schemeDialog.show();
			break;
		}
		// Recomputes after any click; type is then resolved again from the fraction and remainder
		// that call left.
		Result();
		type = new TypeResolver().resolve(fraction, remainder);
	}
	
	/**========= Scheme ==========*/
	
	public void Scheme(View v) {
		new DialogDemo().show(getFragmentManager(), "DialogDemo");
	}
	
	/**========= Result ==========*/
	
	public void Result() {
		
		// All four dimensions are required; the price is optional.
		boolean sA = sideAInput.length() == 0;
		boolean sB = sideBInput.length() == 0;
		boolean sPl = panLengthInput.length() == 0;
		boolean sPw = panWidthInput.length() == 0;
		if (sA | sB | sPl | sPw) {
			resultView.setText("");
			splitButton.setVisibility(View.GONE);
			return;
		}
		
		// A panel under 80 mm on either side is treated as incomplete input.
		boolean pL = TextFieldUtils.readFloat(panLengthInput) < 80;
		boolean pW = TextFieldUtils.readFloat(panWidthInput) < 80;	
		if (pL | pW) {
			resultView.setText("");
			splitButton.setVisibility(View.GONE);
			return;
		}
		
		// The gap is read from "laminate_gap" in the default preferences, where the settings
		// dialog stores it. It is doubled to cover both walls. Example: 9
		// -> 18, so a 4000 mm side gives 3982 mm of free length.
		gapSum = Float.parseFloat(defaultPrefs.getString("laminate_gap", "9"))*2;
		
		// Free lengths exclude the gap at both ends.
		freeLengthA = TextFieldUtils.readFloat(sideAInput) - gapSum;
		freeLengthB = TextFieldUtils.readFloat(sideBInput) - gapSum;
		panLength = TextFieldUtils.readFloat(panLengthInput);
		panWidth = TextFieldUtils.readFloat(panWidthInput);
		
		// panFraction ends as the width in mm of the last, partial row. Example: 3982 / 190 =
		// 20.96; subtracting 20 leaves 0.96, and 0.96 × 190 gives 182 mm. rowCount is ceil(20.96)
		// = 21.
		double panFraction = freeLengthB/panWidth;
		double floor = Math.floor(panFraction);
		
		panFraction -= floor;
		panFraction *= panWidth;
		rowCount = (int)Math.ceil(freeLengthB/panWidth);
		
		// A panel at least as long as side A covers each row in one piece, so the count is one
		// panel per row.
		if (panLength >= freeLengthA){
			
			usedLength = freeLengthA;
			this.quantity = rowCount;
			splitButton.setVisibility(View.GONE);
			resultView.append(String.format(texts[2], NF.num(usedLength)));
			
		} else {
			
			splitButton.setVisibility(View.VISIBLE); 
			// Example: 3982 / 1380 = 2.885, giving countA 2, fraction 0.885 and remainder 3982 −
			// 2760 = 1222 mm.
			countA = (int) Math.floor(freeLengthA / panLength);
			fraction = freeLengthA / panLength - countA;
			remainder = freeLengthA - panLength * countA;
	
			// The three adjustments exclude each other. Below 2, countA drops by 1. From 2 with a
			// partial panel, it drops by 1 and freeLengthA keeps what those full panels leave (2
			// becomes 1, and 3982 − 1380 = 2602). From 3 with an exact fit, it drops by 2.
			if (countA < 2) {
				countA--;
			}
			if (countA >= 2 && fraction != 0) {
				countA--;
				String split = getString(R.string.split1);
				freeLengthA = freeLengthA - panLength * countA;
			}
			if (countA >= 3 && fraction == 0) {
				countA = countA - 2;
				String split = getString(R.string.split1);
				freeLengthA = freeLengthA - panLength * countA;
			}
			
			// Quantity reads type, countA and rowCount, all set just above.
			type = new TypeResolver().resolve(fraction, remainder);
			quantity = Quantity();

		}
		
		// The first line sets the room area in m², taken from the raw side inputs without the gap
		// (4000 × 3000 gives 12), beside the area of all panels (a 1380 × 190 mm panel is 0.2622
		// m²).
		resultView.setText(ViewUtils.fromHtml(getString(R.string.result2, NF.num(TextFieldUtils.readFloat(sideAInput)*Float.parseFloat(sideBInput.getText().toString())/1000000), NF.num(panLength * panWidth/1000000*quantity))));

		resultView.append(String.format(texts[0], NF.num(rowCount)));	
		// The last row's width is reported only when it is a strip between 0 and 5 mm.
		if ((float) panFraction < 5 & (float) panFraction > 0) resultView.append(String.format(texts[1], NF.num((float) panFraction)));
		resultView.append(String.format(texts[3], this.quantity));
		
		// An empty price counts as 0, and a zero price adds no cost line.
		unitPrice = (priceInput.length() == 0) ? 0 : TextFieldUtils.readFloat(priceInput);
		if (unitPrice != 0) {

			// unitLabel is the plain-text per-panel label and altUnitLabel the HTML per-m² one
			// (the default), whatever their resource names say, as in the foreman Laminate: per
			// panel multiplies by the panel count, per m² goes through the panel area.
			if (pricePosButton.getText().equals(unitLabel)) totalPrice = unitPrice * quantity;
			else totalPrice = panLength*panWidth/1000000 * quantity * unitPrice;	
			
			resultView.append(getString(R.string.result6, NF.fin(totalPrice), currency));
		}

	}
	
	/**========= Different choices ==========*/
	
	public int Quantity() {
		// pieces for the rows left over after the full groups
		int rest = 0;

		// Each type fixes a group size g (6, 5, 4, 3, 2, 5, 3, 4 and 2 for types 1 to 9). Every
		// full group of g rows takes g × countA pieces plus a fixed extra, and the rows left over,
		// kol_obr(g), add an amount in rest. Example for type 4: 22 rows with countA 1 gives 7 ×
		// (3 + 5) = 56, plus 1 leftover row at 1 + 2 = 3, for 59.
		switch (type) {

		case 1:
			int n6 = (rowCount / 6);
			pieceTotal = (n6 * ((6 * countA) + 7));

			if (kol_obr(6) == 1)
				rest = countA + 2;
			if (kol_obr(6) == 2)
				rest = countA * 2 + 4;
			if (kol_obr(6) == 3)
				rest = countA * 3 + 5;
			if (kol_obr(6) == 4)
				rest = countA * 4 + 6;
			if (kol_obr(6) == 5)
				rest = countA * 5;
			if (kol_obr(6) == 6)
				rest = countA * 6 + 7;
			break;
		case 2:
			int n5 = (rowCount / 5);
			pieceTotal = (n5 * ((5 * countA) + 6));

			if (kol_obr(5) == 1)
				rest = countA + 2;
			if (kol_obr(5) == 2)
				rest = countA * 2 + 4;
			if (kol_obr(5) == 3)
				rest = countA * 3 + 5;
			if (kol_obr(5) == 4)
				rest = countA * 4 + 6;
			if (kol_obr(5) == 5)
				rest = countA * 5;
			break;
		case 3:
			int n4 = (rowCount / 4);
			pieceTotal = (n4 * ((4 * countA) + 5));

			if (kol_obr(4) == 1)
				rest = countA + 2;
			if (kol_obr(4) == 2)
				rest = countA * 2 + 4;
			if (kol_obr(4) == 3)
				rest = countA * 3 + 5;
			if (kol_obr(4) == 4)
				rest = countA * 4 + 6;
			break;
		case 4:
			int n3 = (rowCount / 3);
			pieceTotal = (n3 * ((3 * countA) + 5));

			if (kol_obr(3) == 1)
				rest = countA + 2;
			if (kol_obr(3) == 2)
				rest = countA * 2 + 4;
			if (kol_obr(3) == 3)
				rest = countA * 3 + 5;
			break;
		case 5:
			int n2a = (rowCount / 2);
			pieceTotal = (n2a * ((2 * countA) + 3));

			if (kol_obr(2) == 1)
				rest = countA + 2;
			if (kol_obr(2) == 2)
				rest = countA * 2 + 3;
			break;
		case 6:
			int n5sq = (rowCount / 5);
			pieceTotal = (n5sq * ((5 * countA) + 8));

			if (kol_obr(5) == 1)
				rest = countA + 2;
			if (kol_obr(5) == 2)
				rest = countA * 2 + 4;
			if (kol_obr(5) == 3)
				rest = countA * 3 + 5;
			if (kol_obr(5) == 4)
				rest = countA * 4 + 7;
			if (kol_obr(5) == 5)
				rest = countA * 5 + 8;
			break;
		case 7:
			int n3rev = (rowCount / 3);
			pieceTotal = (n3rev * ((3 * countA) + 5));

			if (kol_obr(3) == 1)
				rest = countA + 2;
			if (kol_obr(3) == 2)
				rest = countA * 2 + 4;
			if (kol_obr(3) == 3)
				rest = countA * 3 + 5;
			break;
		case 8:
			int n4v = (rowCount / 4);
			pieceTotal = (n4v * ((4 * countA) + 7));

			if (kol_obr(4) == 1)
				rest = countA + 2;
			if (kol_obr(4) == 2)
				rest = countA * 2 + 5;
			if (kol_obr(4) == 3)
				rest = countA * 3 + 6;
			if (kol_obr(4) == 4)
				rest = countA * 4 + 7;
			break;
		case 9:
			int n2v = (rowCount / 2);
			pieceTotal = (n2v * ((2 * countA) + 4));

			if (kol_obr(2) == 1)
				rest = countA + 2;
			if (kol_obr(2) == 2)
				rest = countA * 2 + 4;
			break;
		}

		// A type outside 1 to 9 matches no case, so rest stays 0.
		return rest + pieceTotal;
	}
	
	public int kol_obr(int type) {
		// Counts the rows left after whole groups of the given size, that is rowCount modulo type;
		// the parameter hides the type field. Example: 21 rows in groups of 6 leaves 21 − 18 = 3.
		int kol_obr = rowCount;
		kol_obr -= (rowCount / type) * type;
		return kol_obr;
	}
	
}
