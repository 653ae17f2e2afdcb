/*
 * Works out drywall materials for a ceiling grid and shows the totals as text. The inputs are a
 * room's width and length, a sheet size, a grid cell size and a layer count. Text edits, picks in
 * the two list dialogs, the layer button, a loaded record and restored state all call Result(),
 * which refreshes the shared count fields and then has Text() format them. Records live in the
 * gyps_roof table through DBSave: the name dialog calls back onDialogResult to insert or update a
 * record, and ListSave returns a record ID to onActivityResult under request code 2.
 */
package ru.obvador.foreman_free.calc.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class GypsRoof extends BaseActivityAd implements TextWatcher,
		OnDialogClickListener {
	/**
	 * Kept so the save callback and its toasts run against this activity.
	 */
	public Context appContext;
	public EditText widthInput, lengthInput;
	public TextView resultView;
	public Dialog gklSizeDialog, cellSizeDialog;
	public Button gklSizeButton, cellSizeButton, layerButton;
	public String[] gklSizes, cellSizes;
	/**
	 * Positions in gklSizes and cellSizes; Result() uses them to index its parallel value arrays,
	 * so they must stay inside those array bounds.
	 */
	public int cellSizeIndex, gklSizeIndex;
	/**
	 * Counts that Result() fills in and Text() reads; they keep their old values until the next
	 * successful Result().
	 */
	public int cellCount, sheetCount, jointCount, sheetRows, stripCount, fixingCount,
			fastenerCount, extraFixing, countLength, countWidth, layerCount,
			trimCount;
	/**
	 * Area also acts as the "has a calculation" flag for saving, the estimate list and the
	 * back-press prompt.
	 */
	public float width, length, area, perimeter, extraLength, sumLengths;
	public String fileName, tab_name;
	public boolean saved;
	/**
	 * Database row of the loaded or saved record; -1 means nothing is stored yet, so the next save
	 * inserts.
	 */
	public long recordId;
	public DBSave db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyps_roof);
		appContext = this;
		db = new DBSave(this);
		tab_name = "gyps_roof";

		// Width is read from d_input and stored as column "d", and length is read from w_input and
		// stored as "w"; the ID names do not match the meaning, so keep this mapping in step with
		// onDialogResult and onActivityResult.
		widthInput = (EditText) findViewById(R.id.d_input);
		lengthInput = (EditText) findViewById(R.id.w_input);
		resultView = (TextView) findViewById(R.id.textView6);
		gklSizeButton = (Button) findViewById(R.id.h_gkl);
		cellSizeButton = (Button) findViewById(R.id.d_gkl);
		layerButton = (Button) findViewById(R.id.layer);
		TextFieldUtils.setUnit(widthInput, "m");

		widthInput.addTextChangedListener(this);
		TextFieldUtils.setUnit(lengthInput, "m");

		lengthInput.addTextChangedListener(this);
		gklSizes = getResources().getStringArray(R.array.vector_gkl);
		cellSizes = getResources().getStringArray(R.array.arr_cell_size);

		getResources().getStringArray(R.array.QUOIN_LENGTHS);

		// Both pickers use the same dialog_list layout, each with its own inflated copy, its own
		// untitled dialog with a transparent background, and its own list.
		LayoutInflater inflate1 = LayoutInflater.from(this);
		View dialogLayout1 = inflate1.inflate(R.layout.dialog_list, null);
		gklSizeDialog = new Dialog(this);

		gklSizeDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		if (gklSizeDialog.getWindow() != null) {
			gklSizeDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
		}
		gklSizeDialog.setContentView(dialogLayout1);

		ListView gklListView = (ListView) dialogLayout1
				.findViewById(R.id.listView);

		ArrayAdapter<String> gklSizeAdapter = new ArrayAdapter<>(this,
				R.layout.xml_view, gklSizes);

		gklListView.setAdapter(gklSizeAdapter);

		gklListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {

				// The chosen position becomes the index into Result()'s sheet-size arrays, so the
				// order of vector_gkl must match those arrays.
				gklSizeIndex = position;
				gklSizeButton.setText(gklSizes[position]);

				gklSizeDialog.dismiss();
				Result();
			}
		});

		LayoutInflater inflate2 = LayoutInflater.from(this);
		View dialogLayout2 = inflate2.inflate(R.layout.dialog_list, null);
		cellSizeDialog = new Dialog(this);
		cellSizeDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);

		if (cellSizeDialog.getWindow() != null) {
			cellSizeDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
		}
		cellSizeDialog.setContentView(dialogLayout2);

		ListView cellSizeListView = (ListView) dialogLayout2
				.findViewById(R.id.listView);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
				R.layout.xml_view, cellSizes);

		cellSizeListView.setAdapter(arrayAdapter);

		cellSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {

				// The chosen position picks the step pair in Result(); position 5 takes the
				// separate sheet-length branch.
				cellSizeIndex = position;

				cellSizeButton.setText(cellSizes[position]);


				cellSizeDialog.dismiss();
				Result();
			}
		});

		// Defaults are set only on a fresh start; after recreation onRestoreInstanceState brings
		// these values back instead.
		if (savedInstanceState == null) {
			recordId = -1;
			fileName = "";

			gklHeight = 2.5;
			gklWidth = 1.2;
			layerCount = 1;

			gklSizeIndex = 1;
			cellSizeIndex = 0;

			gklSizeButton.setText(gklSizes[gklSizeIndex]);
			cellSizeButton.setText(cellSizes[cellSizeIndex]);

			// Prefilled width and length can come in as the intent extras "l" and "w"; a missing
			// extra returns null.
			widthInput.setText(getIntent().getStringExtra("l"));

			lengthInput.setText(getIntent().getStringExtra("w"));

		}

		// An ID extra loads that record at once by calling onActivityResult as if ListSave had
		// returned it, so the title and fields are filled before the screen shows.
		if (getIntent().hasExtra("ID") == true) {
			onActivityResult(2, RESULT_OK, getIntent());
			saved = true;
		}

		// With the "menu" extra set to 1, the saved list opens straight away; cancelling it closes
		// this screen as well (see onActivityResult).
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityForResult(new Intent(this, ListSave.class).putExtra(
					"table", tab_name), 2);
			saved = true;
		}

	}

	/**
	 * Shared click handler for the three buttons; Result() runs after any click, including ones
	 * that only open a dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h_gkl:
			gklSizeDialog.show();
			break;
		case R.id.d_gkl:
			cellSizeDialog.show();
			break;
		case R.id.layer:

			// The label is set from the old count, so going from 1 to 2 shows the two-layer text
			// and going from 2 to 1 shows the one-layer text.
			layerButton.setText(layerCount == 1 ? getString(R.string.layers_2)
					: getString(R.string.layers_1));
			layerCount = layerCount == 1 ? 2 : 1;
			break;
		}

		Result();
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1,
			int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Any edit in either field recalculates at once, including the clearing done by the
		// clear_fields menu item.
		Result();
	}

	/**
	 * Sheet size and the two grid steps, which Result() refreshes from gklSizeIndex and
	 * cellSizeIndex on every run.
	 */
	public double gklWidth, gklHeight, cellFactor, heightStep;

	public void Result() {


		// If either field is empty, the result text is blanked and every count keeps its previous
		// value.
		if ((lengthInput.length() == 0) | (widthInput.length() == 0)) {
			resultView.setText("");
			return;
		}

		// Высота монтажной ячейки.
		double[] cellHeights = { 0.6, 0.6, 0.4, 0.4, 0.4, 0.4 };

		// Вертикальный шаг ГКЛ.
		double[] stepValues = { 0.5, 0.6, 0.4, 0.5, 0.6, gklHeight };

		// Шаг ячейки по длине помещения.
		heightStep = cellHeights[cellSizeIndex];
		// Размер для расчета количества по ширине помещения.
		cellFactor = stepValues[cellSizeIndex];

		// Ширина плиты.
		double[] gklWidths = { 1.2, 1.2, 1.2, 1.2 };

		// Высота плиты.
		double[] gklHeights = { 3, 2.5, 2.0, 1.5 };

		// Sheet area comes from the paired arrays; for example, index 1 gives 2.5 × 1.2 = 3.0 m².
		gklWidth = gklWidths[gklSizeIndex];
		gklHeight = gklHeights[gklSizeIndex];

		width = TextFieldUtils.getFloat(widthInput);

		length = TextFieldUtils.getFloat(lengthInput);

		area = width * length;
		double unitArea = gklHeight * gklWidth;
		// For example, a 4 m by 5 m room has an area of 20 m², and 20 / 3.0 = 6.67 rounds up to 7
		// sheets; with two layers this becomes 14 further down.
		sheetCount = (int) Math.ceil(area / unitArea);

		// Cell options 0 to 4 count grid lines with the paired steps; option 5 counts across the
		// width by sheet length instead.
		if ((cellSizeIndex == 0) | (cellSizeIndex == 1) | (cellSizeIndex == 2)
				| (cellSizeIndex == 3) | (cellSizeIndex == 4)) {

			countWidth = Divmod.dm(width, cellFactor);
			countLength = Divmod.dm(length, heightStep);

			trimCount = width > 3 ? countLength * Divmod.dm(width, 3) : 0;

			perimeter = 2 * (width + length);

			sumLengths = (countWidth * length) + (countLength * width);

			// Edge pieces are counted as perimeter in 3 m lengths; an 18 m perimeter gives 6.
			jointCount = (int) Math.ceil(perimeter / 3);

			sheetRows = (int) Math.ceil(sumLengths / 3);

			stripCount = countLength * Divmod.dm(width, 0.7f);

			cellCount = countLength * countWidth;

			// For example, 10 strips and an 18 m perimeter give 20 + 45 + 2 = 67.
			fixingCount = (int) Math.ceil((stripCount * 2) + perimeter / 0.4
					+ 2);

			fastenerCount = (int) Math.ceil((cellCount * 8)
					+ ((countLength + countWidth) * 2) + stripCount * 2);

		} else if (cellSizeIndex == 5) {
			countLength = Divmod.dm(length, heightStep);
			countWidth = Divmod.dm(width, gklHeight);

			trimCount = width > 3 ? countLength * Divmod.dm(width, 3) : 0;

			perimeter = 2 * (width + length);

			jointCount = (int) Math.ceil(perimeter / 3);
			// Beyond one sheet length of width, one extra run along the length is added, plus a
			// second run when there are two layers.
			float tmp1 = width > gklHeight ? (countLength * width) + length
					: countLength * width;
			sumLengths = layerCount == 2 ? tmp1 + length : tmp1;
			sheetRows = (int) Math.ceil(sumLengths / 3);

			cellCount = countLength * countWidth;
			stripCount = countLength * Divmod.dm(width, 0.7f);
			fixingCount = (int) Math.ceil((stripCount * 2) + perimeter / 0.4
					+ 2);
			fastenerCount = (int) Math.ceil((cellCount * 8)
					+ ((countLength + countWidth) * 2) + stripCount * 2);

		}

		// Two layers double the sheets and switch the tape divisor from 0.22 to 0.7. With
		// perimeter + sumLengths = 40, one layer gives ceil(43 / 0.22) = 196 and two layers give
		// ceil(43 / 0.7) = 62.
		if (layerCount == 2) {
			sheetCount *= 2;
			tapeLength = (int) Math.ceil((perimeter + sumLengths + 3) / 0.7);

			// The second-layer extra uses 6 × width only when the room is wider than the sheet is
			// long and cell option 0 or 1 is chosen; otherwise it uses 3 × width.
			extraFixing = (width > gklHeight) & (cellSizeIndex < 2) ? (int) Math
					.ceil((perimeter + sumLengths + 3) / 0.22 + 6 * width)
					: (int) Math
							.ceil((perimeter + sumLengths + 3) / 0.22 + 3 * width);
		} else {
			tapeLength = (int) Math.ceil((perimeter + sumLengths + 3) / 0.22);
			extraFixing = 0;
		}

		// The extra length grows by one term when the width reaches the sheet length; Text() lists
		// it only when it is above zero.
		extraLength = !(width < gklHeight) ? (Divmod.dm(length, gklWidth) * width) + length * Divmod.dm(width, gklHeight)
				: Divmod.dm(length, gklWidth) * width;

		// Area and perimeter come first; Text() then appends the material list.
		resultView.setText(ViewUtils.fromHtml(getString(R.string.gkl_square, NF.num(area))));
		resultView.append("\n");
		resultView.append(String.format("%s: %s %s", getString(R.string.perimetr), NF.num(perimeter), getString(R.string.meters)));
		resultView.append(Text());
	}

	public int tapeLength;

	/**
	 * Builds the material list from the counts of the last Result(); optional lines become empty
	 * strings so the res_gkl template can still take every argument.
	 */
	public String Text() {

		final Resources res = getResources();
		int nForms = sheetCount;
		// The sheet count drives the plural form of the sheet word.
		String strGkl = res.getQuantityString(R.plurals.listGkl, nForms, nForms);

		String cellText = cellCount > 0 ? getString(R.string.plitka,
				NF.num(cellCount)) : "";
		String trim = trimCount == 0 ? "" : getString(R.string.trim,
				NF.num(trimCount));

		String extraFixingText = extraFixing != 0 ? getString(
				R.string.wheep_self_tapping, NF.num(extraFixing))
				: "";
		String extraLengthText = extraLength > 0 ? getString(R.string.edge,
				NF.num(extraLength)) : "";

		return getString(R.string.res_gkl, "", NF.num(sheetCount), strGkl, NF
                        .num(jointCount), NF.num(sheetRows), NF
                        .num(stripCount), cellText, trim, NF
                        .num(fixingCount), NF.num(fastenerCount),
						NF.num(tapeLength), extraFixingText,
						extraLengthText);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Loads only a record chosen with request code 2. Removing "menu" here stops a later
		// cancel from closing the screen.
		if ((resultCode == RESULT_OK) && (requestCode == 2)) {
			getIntent().removeExtra("menu");
			recordId = data.getLongExtra("ID", 0);
			fileName = db.select(recordId, tab_name, "name");
			setTitle(fileName);

			widthInput.setText(db.select(recordId, tab_name, "d"));

			lengthInput.setText(db.select(recordId, tab_name, "w"));

			// Setting the width and length above already triggered Result(); the indices and layer
			// count are restored after that, so the call to Result() at the end is what uses them.
			cellSizeIndex = Integer.parseInt(db.select(recordId, tab_name,
					"step"));
			cellSizeButton.setText(cellSizes[cellSizeIndex]);

			layerCount = Integer.parseInt(db.select(recordId, tab_name,
					"layer"));

			if (layerCount == 1) {
				layerButton.setText(getString(R.string.layers_1));
			} else {
				layerButton.setText(getString(R.string.layers_2));
			}

			// The stored text is String.valueOf(gklHeight), so a 3 m sheet is saved as "3.0" and
			// is mapped back to index 0 here; any other text leaves the sheet size unchanged.
			switch (db.select(recordId, tab_name, "h_gkl")) {
			case "3.0":
				gklSizeIndex = 0;
				gklSizeButton.setText(gklSizes[0]);
				break;
			case "2.5":
				gklSizeIndex = 1;
				gklSizeButton.setText(gklSizes[1]);
				break;
			case "2.0":
				gklSizeIndex = 2;
				gklSizeButton.setText(gklSizes[2]);
				break;
			case "1.5":
				gklSizeIndex = 3;
				gklSizeButton.setText(gklSizes[3]);
				break;

			}

			Result();
		}

		// When the screen was opened only to pick a record, a cancelled pick closes it.
		if ((resultCode == RESULT_CANCELED) && getIntent().hasExtra("menu")) {
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base1, menu);
		return true;
	}


	@Override
	public void onBackPressed() {
		// Asks for confirmation only when a result exists that has not been saved.
		if ((area != 0f) & !saved)
			new DialogExit().show(getFragmentManager(), "DialogExit");
		else
			finish();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 dName = new DialogNameFrag2(this);
		dName.setOnDialogClickListener(this);
		switch (item.getItemId()) {

            case R.id.calcvar:
                new CalcVar(GypsRoof.this);
                break;
			case R.id.list_save:
				Intent intList = new Intent(this, ListSave.class);
				intList.putExtra("table", tab_name);
				startActivityForResult(intList, 2);
				break;
			case R.id.save_menu:
				// Saving needs a non-zero area; the dialog gets the current name and check value
				// 1, which onDialogResult treats as a save.
				if (area != 0f) {
					dName.setArg(fileName, 1);
					dName.show();
				} else {
					ViewUtils.toastLong(this, R.string.calculate_first);
				}
				break;
			case R.id.clear_fields:
				recordId = -1;
				fileName = "";
				saved = false;
				setTitle(R.string.app_name_card);
				// Clearing the fields blanks the result text through afterTextChanged; area is
				// reset to 0 afterwards so the save and back checks see an empty state.
				widthInput.setText("");
				lengthInput.setText("");
				area = 0f;
				break;
			case R.id.list_est:
				if (area != 0f) {

					startActivity(new Intent(this, ListName.class));
				} else {
					ViewUtils.toastLong(this, R.string.calculate_first);
				}
				break;
			case R.id.help:
				startActivity(new Intent(this, Help.class)
						.putExtra("text", getString(R.string.help_gyps_roof))
						.putExtra("scr", R.drawable.scr_gkl_roof));
				break;
			case R.id.demo1:
			case R.id.demo2:
			case R.id.demo3:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	@Override
	public void onDialogResult(String fn, int check) {
		fileName = fn;
		setTitle(fileName);
		// The title changes whatever the check value is, but only check 1 writes to the database.
		if (check == 1) {

			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.date_format_sec());
			cv.put("name", fileName);

			TextFieldUtils.putValue(widthInput, cv, "d");
			TextFieldUtils.putValue(lengthInput, cv, "w");
			cv.put("step", String.valueOf(cellSizeIndex));
			cv.put("layer", String.valueOf(layerCount));
			// Stores the sheet length of the last Result(); onActivityResult matches this text
			// against "3.0", "2.5", "2.0" and "1.5".
			cv.put("h_gkl", String.valueOf(gklHeight));

			// The first save inserts a row and keeps its ID, so later saves of the same
			// calculation overwrite it.
			if (recordId == -1) {
				recordId = db.insert(cv, tab_name);
				ViewUtils.toastLong(appContext, R.string.save_sucsess);
			} else {
				db.update(cv, tab_name, recordId);
				ViewUtils.toastLong(appContext, R.string.rewrite_sucsess);
			}
			saved = true;
			new AutoBackup(appContext, true);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the selections, button labels and record identity across recreation; the width and
		// length fields are not written into this bundle.
		outState.putDouble("h_gkl", gklHeight);
		outState.putDouble("w_gkl", gklWidth);
		outState.putString("gkl_size", gklSizeButton.getText().toString());
		outState.putString("cell_size", cellSizeButton.getText().toString());
		outState.putString("lay", layerButton.getText().toString());
		outState.putInt("layer", layerCount);
		outState.putInt("var_step", cellSizeIndex);
		outState.putInt("var_list", gklSizeIndex);
		outState.putString("filename", fileName);
		outState.putBoolean("save", saved);
		outState.putLong("id", recordId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		gklHeight = savedInstanceState.getDouble("h_gkl");
		gklWidth = savedInstanceState.getDouble("w_gkl");
		gklSizeButton.setText(savedInstanceState.getString("gkl_size"));
		cellSizeButton.setText(savedInstanceState.getString("cell_size"));
		layerButton.setText(savedInstanceState.getString("lay"));
		layerCount = savedInstanceState.getInt("layer");
		cellSizeIndex = savedInstanceState.getInt("var_step");
		gklSizeIndex = savedInstanceState.getInt("var_list");
		fileName = savedInstanceState.getString("filename");
		saved = savedInstanceState.getBoolean("save");
		recordId = savedInstanceState.getLong("id");
		// Recalculates with the restored selections so the result text matches them.
		Result();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database helper when the activity is destroyed.
		db.close();
	}

}
