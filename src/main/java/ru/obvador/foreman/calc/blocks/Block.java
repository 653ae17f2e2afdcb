/*
 * Calculates how many blocks a wall area needs, their volume, the mortar in the seams and an
 * optional cost, and saves or loads these calculations in the "blocks" table. The area S is static
 * and comes from BlockList's shared wall list, which BlockList edits on its own screen. On return,
 * onResume calls Result, which reads the size, wall variant, seam and price fields and rewrites
 * the result text. Size and wall variant come from two list dialogs built in onCreate. Seam and
 * price edits reach Result through the TextWatcher, which is attached only between onResume and
 * onPause. A saved record is reloaded through onActivityResult with request code 2, and saving
 * goes through the name dialog to onDialogResult.
 */
package ru.obvador.foreman.calc.blocks;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.brick.BrickSize;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.tools.DialogDemo;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;

import unnamed.TextFieldUtils;

/**
 * Класс Расчет блоков
 */
public class Block extends BaseActivity implements View.OnClickListener,
		TextWatcher, OnDialogClickListener {

	public TextView resultView;

	public TextView currencyView;

	public Button wallButton, sizeButton, priceButton, squareButton;

	public EditText priceEdit, seamEdit;

	public Intent brickSizeIntent;

	public String[] wallNames, sizeNames;

	public ListView wallList, sizeList;

	/**
	 * Net wall area in square metres, taken from BlockList.arr_block; zero blanks the result and
	 * blocks saving and export.
	 */
	public static float S;

	/**
	 * totalCost holds the block count times one block's volume in cubic metres, not money;
	 * extraCost is the priced result; coefficient scales the bed-seam mortar and is 1 on a fresh
	 * start.
	 */
	public double totalCost, blockArea, extraCost, coefficient;

	/**
	 * Block sides in millimetres; wallIndex is the 1-based position in the wall list and
	 * multiplies the block count.
	 */
	public int length, wallIndex, width, height;

	/**
	 * blockId is -1 until the calculation is inserted into the database; object_id comes from the
	 * intent and is stored with the record only when not zero.
	 */
	public long blockId, object_id;

	/**
	 * seamWidth is in metres after Result divides the typed millimetres by 1000.
	 */
	public float seamWidth, price, blockCount, seamCost;

	public Context context;

	/**
	 * The price button text is compared with unitLabelOn and stored as "price_pos"; Path becomes
	 * the first element of the TextJ list.
	 */
	public String unitLabelOn, itemName, currency, tab_name, Path;

	/**
	 * saved turns false after any edit; priceUnitFlag true prices per block, false per volume.
	 */
	public boolean saved, priceUnitFlag;
	// Set by BlockList when it adds, edits or deletes a row; onResume then counts the calculation
	// as unsaved.
	static boolean edited;

	public DBSave database;

	public Spanned priceUnitLabelOff;

	/**
	 * Код блока параметров
	 **/
	public AdapterView.OnItemClickListener wallItemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> p1, View p2, int p3, long id) {

			// Position 0 gives multiplier 1, position 1 gives 2, and so on; the listener is also
			// called directly with a null parent to apply a variant without the dialog being open.
			wallIndex = p3 + 1;
			wallButton.setText(wallNames[p3]);

			wallDialog.dismiss();

			Result();

		}

	};
	public AlertDialog sizeDialog, wallDialog;

	public AdapterView.OnItemClickListener sizeItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
			// кирпич одинарный
			if (p3 == 0) {
				// Only positions 0 to 2 are handled; any other position leaves the size unchanged
				// and the dialog open.
				length = 250;
				width = 120;
				height = 65;

				sizeButton.setText(getString(R.string.text_a_b_s,
						NF.num(length), NF.num(width),
						NF.num(height)));
				sizeDialog.dismiss();
				Result();
			}
			// кирпич евро
			if (p3 == 1) {
				length = 250;
				width = 120;
				height = 88;
				sizeButton.setText(getString(R.string.text_a_b_s,
						NF.num(length), NF.num(width),
						NF.num(height)));
				sizeDialog.dismiss();
				Result();
			}
			// шлакоблок
			if (p3 == 2) {
				length = 390;
				width = 190;
				height = 188;
				sizeButton.setText(getString(R.string.text_a_b_s,
						NF.num(length), NF.num(width),
						NF.num(height)));
				sizeDialog.dismiss();
				Result();
			}

		}
	};

	// Результат
	public void Result() {
		// Every output is recomputed from the current fields on each call, so empty edits and a
		// zero area must both be tolerated.
		float square = S;

		if (square == 0) {
			squareButton.setText(R.string.text_all);
			resultView.setText(null);
		} else {
			
			squareButton.setText(ViewUtils.fromHtml(getString(R.string.text_square,
					NF.num(square))));

			// A field judged empty by Ftr.et counts as zero.
			price = Ftr.et(priceEdit) ? 0 : Float.valueOf(priceEdit
					.getText().toString());

			// Typed in millimetres: 10 becomes 0.01 m.
			seamWidth = Ftr.et(seamEdit) ? 0 : Float
					.valueOf(seamEdit.getText().toString()) / 1000;

			// The seam is in metres here, so a seam over 20 mm is refused.
			if (seamWidth > 0.02) {
				resultView.setText(R.string.error_size_seam);
				return;
			}

			// Sides in metres; with the default block, a = 0.39, b = 0.188, c = 0.19.
			double a = (double) (length) / (double) 1000;
			double b = (double) (height) / (double) 1000;
			double c = (double) (width) / (double) 1000;

			// Each block covers its length and height plus one seam each: 0.40 × 0.198 = 0.0792 m²
			// for a 10 mm seam.
			double col_green_x = seamWidth + a;
			double col_green_y = seamWidth + b;

			blockArea = col_green_x * col_green_y;

			// Rounded up per face, then multiplied by the wall variant: S = 10 gives 10 / 0.0792 =
			// 126.3, so 127 blocks for variant 1 and 254 for variant 2.
			blockCount = (float) (Math.ceil((double) S / blockArea) * wallIndex);

			// Block volume: 127 × 0.39 × 0.19 × 0.188 ≈ 1.769 m³.
			totalCost = blockCount * (a * c * b);

			// seamA and seamB cover one block's end face and front face; only seamC, on the bed
			// face, is scaled by the count, 1.8 and coefficient. Example: 0.000357 + 0.000733 +
			// 0.01 × 0.0741 × 127 × 1.8 ≈ 0.1705 m³.
			double seamA = seamWidth * (b * c), seamB = seamWidth * (a * b);

			double seamC = seamWidth * (a * c) * blockCount * 1.8 * coefficient;

			seamCost = (float) (seamA + seamB + seamC);

			// A zero count clears the text, so the appends below start from empty.
			if (blockCount != 0) {
				resultView.setText(ViewUtils.fromHtml(getString(R.string.text_result_brick_no,
						NF.num(blockCount), NF.num(totalCost))));
			} else {
				resultView.setText(null);
			}

			// The mortar line appears only when a seam is entered.
			if (seamWidth != 0) {
				resultView.append(ViewUtils.fromHtml(getString(R.string.text_result_seam_no,
						NF.num(seamCost))));
			}

			if (price != 0) {
				// Per piece, 127 blocks at price 50 give 6350; otherwise the price applies to the
				// volume, 50 × 1.769 ≈ 88.5.
				extraCost = priceUnitFlag ? price * blockCount : price * totalCost;

				resultView.append(getString(R.string.text_result_price,
						NF.fin(extraCost), currency));
			}

		}
	}

	@Override
	public void afterTextChanged(Editable p1) {
		// Any seam or price edit marks the calculation unsaved before recomputing.
		saved = false;
		Result();
	}

	@Override
	public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				// Request code 0 returns the three sides as strings in millimetres.
				length = Integer.parseInt(data.getStringExtra("l"));
				width = Integer.parseInt(data.getStringExtra("w"));
				height = Integer.parseInt(data.getStringExtra("h"));
				sizeButton.setText(getString(R.string.text_a_b_s,
						NF.num(length), NF.num(width),
						NF.num(height)));
				Result();
			}
			// Request code 2 loads a saved record by its "ID". It runs before onResume attaches
			// the text watchers, so the setText calls below do not reset saved.
			if (requestCode == 2) {
				saved = true;
				// Removed so that a later cancel from the list no longer closes this screen.
				getIntent().removeExtra("menu");

				blockId = data.getLongExtra("ID", 0);

				itemName = database.select(blockId, tab_name, "name");
				setTitle(itemName);

				priceEdit.setText(database
						.select(blockId, tab_name, "price"));
				seamEdit.setText(database.select(blockId, tab_name, "seam"));

				// Parsed as float and truncated, so stored text such as "250.0" also loads.
				length = Float
						.valueOf(
								database.select(blockId, tab_name, "l"))
						.intValue();

				width = Float
						.valueOf(
								database.select(blockId, tab_name, "w"))
						.intValue();

				height = Float
						.valueOf(
								database.select(blockId, tab_name, "h"))
						.intValue();

				sizeButton.setText(getString(R.string.text_a_b_s,
						NF.num(length), NF.num(width),
						NF.num(height)));

				wallIndex = Integer.parseInt(database.select(blockId, tab_name, "t_wall"));

				wallButton.setText(wallNames[wallIndex - 1]);
				// Reapplies the variant through the listener, which also dismisses the dialog and
				// runs Result.
				wallItemListener.onItemClick(null, wallList, wallIndex - 1, 0);

				// The stored button text decides the unit; anything other than the per-piece label
				// means per volume.
				if (database.select(blockId, tab_name, "price_pos").equals(
						unitLabelOn)) {

					priceButton.setText(unitLabelOn);
					priceUnitFlag = true;
				} else {
					priceButton.setText(priceUnitLabelOff);
					priceUnitFlag = false;
				}

				// The shared list is refilled in place, because BlockList's adapter is bound to
				// this same list object.
				BlockList.arr_block.clear();
				BlockList.arr_block.addAll(Converter.arrayS(database.select(
						blockId, tab_name, "arr_wall")));

				// S is static and shared with BlockList, which also updates it. It is
				// recomputed from the freshly loaded wall list before Result() reads it.
				S = Converter.TotalS(BlockList.arr_block);

				Result();
				// Opened for the journal: the text goes to the cache and the screen closes.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}

			}
		}
		// When the screen was opened straight into the saved list through the "menu" extra,
		// backing out of that list closes this calculator too.
		if ((resultCode == Activity.RESULT_CANCELED)
				&& (getIntent().hasExtra("menu"))) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving only when there is an area and it is unsaved; otherwise the cache is
		// cleared on exit.
		if (S != 0 & !saved)
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		else {
			new MyCache().clear();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.price_button:
			// Toggles between the per-piece and per-volume labels, flipping the flag in step with
			// the text.
			priceButton.setText(priceButton.getText().equals(unitLabelOn) ? priceUnitLabelOff
					: unitLabelOn);

			priceUnitFlag = !priceUnitFlag;

			Result();
			break;
		case R.id.t_walls:
			wallDialog.show();
			break;
		case R.id.SWall:
			// Walls are edited in BlockList; onResume recalculates when this screen returns.
			startActivity(new Intent(this, BlockList.class));
			break;
		case R.id.sizeBrick:
			sizeDialog.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brick);

		// Table name used for every database read and write and for the saved list.
		tab_name = "blocks";

		context = this;
		Path = getString(Names_num.blocks.getName());
		// Zero means no owning object, and then none is stored.
		object_id = getIntent().getLongExtra("object_id", 0);

		currency = PrefsUtil.currency();

		brickSizeIntent = new Intent(this, BrickSize.class);

		squareButton = (Button) findViewById(R.id.SWall);
		sizeButton = (Button) findViewById(R.id.sizeBrick);
		priceButton = (Button) findViewById(R.id.price_button);
		seamEdit = (EditText) findViewById(R.id.shov);
		wallButton = (Button) findViewById(R.id.t_walls);
		priceEdit = (EditText) findViewById(R.id.price_brick);
		resultView = (TextView) findViewById(R.id.res);
		currencyView = (TextView) findViewById(R.id.currency);
		currencyView.setText(currency);

		// База данных
		database = new DBSave(this);

		// Labels for the price unit button; the first is also what gets saved and compared as
		// "price_pos".
		unitLabelOn = getString(R.string.text_pcs);
		priceUnitLabelOff = ViewUtils.fromHtml(getString(R.string.text_meters));

		// Параметры блока
		View viewBrickParam = LayoutInflater.from(this).inflate(
				R.layout.list, null);

		AlertDialog.Builder builderBrickParam = new AlertDialog.Builder(this);

		builderBrickParam.setView(viewBrickParam);

		sizeDialog = builderBrickParam.create();

		sizeNames = getResources().getStringArray(R.array.block_size_list);

		sizeList = (ListView) viewBrickParam.findViewById(R.id.listView);
		sizeList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.spinner_list_item, sizeNames));

		sizeList.setOnItemClickListener(sizeItemListener);

		// Варианты кладки
		View viewBrickWall = LayoutInflater.from(this).inflate(
				R.layout.list, null);

		AlertDialog.Builder builderBrickWall = new AlertDialog.Builder(this);

		builderBrickWall.setView(viewBrickWall);

		wallDialog = builderBrickWall.create();

		wallNames = getResources().getStringArray(R.array.wall_list);

		wallList = (ListView) viewBrickWall.findViewById(R.id.listView);
		wallList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.spinner_list_item, wallNames));

		wallList.setOnItemClickListener(wallItemListener);

		// Устанавливаем фильтры
		seamEdit.setFilters(Ft.mm(2));
		TextFieldUtils.applyFilter(priceEdit, "m");

		// Fresh start: the shared static list, the edited flag and S outlive this screen, so they
		// are reset here.
		if (savedInstanceState == null) {
			itemName = "";
			blockId = -1;
			BlockList.arr_block.clear();
			edited = false;
			S = 0;

			// Шлакоблок
			length = 390;
			width = 190;
			height = 188;

			wallIndex = 1;

			coefficient = 1;

			sizeButton.setText(getString(R.string.text_a_b_s,
					NF.num(length), NF.num(width),
					NF.num(height)));

			wallButton.setText(wallNames[0]);
			// Applies variant 1 through the listener; with S at 0, its Result call only resets the
			// area button.
			wallItemListener.onItemClick(null, wallList, 0, wallIndex - 1);

			priceButton.setText(unitLabelOn);
			priceUnitFlag = true;

		}

		// On a fresh start, an "ID" extra reuses the load path with request code 2, as if a record
		// had been picked from the saved list. A recreated screen keeps the walls as edited.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			onActivityResult(2, Activity.RESULT_OK, getIntent());
			saved = true;
		}

		// The "menu" extra with value 1 opens the saved list first, and its pick comes back with
		// request code 2.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityForResult(
					new Intent(this, ListSave.class).putExtra("table",
							tab_name), 2);
			saved = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_calc, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the DBSave opened in onCreate.
		database.close();
	}

	@Override
	public void onDialogResult(String name, int requestCode, int saveAsNew) {
		// Called with the chosen name; request code 1 is the one the save-as menu item passes to
		// the dialog.
		itemName = name;

		setTitle(itemName);

		if (requestCode == 1) {
			ContentValues values = new ContentValues();

			values.put("date", PrefsUtil.currentTime());
			values.put("name", itemName);
			// Stored as strings; onActivityResult parses them back.
			values.put("l", String.valueOf(length));
			values.put("w", String.valueOf(width));
			values.put("h", String.valueOf(height));
			TextFieldUtils.putText(seamEdit, values, "seam");
			values.put("t_wall", String.valueOf(wallIndex));
			// The wall list is stored as JSON in "arr_wall" and read back with Converter.arrayS.
			values.put("arr_wall", new Gson().toJson(BlockList.arr_block));
			TextFieldUtils.putText(priceEdit, values, "price");
			values.put("price_pos", priceButton.getText().toString());
			if (object_id != 0) values.put("object", object_id);

			// The first save inserts and keeps the new row id, so later saves update that row.
			if (blockId == -1) {
				blockId = database.insert(values, tab_name);
				Toast.makeText(context, R.string.text_saved, Toast.LENGTH_LONG)
						.show();
			} else {
				database.update(values, tab_name, blockId);
				Toast.makeText(context, R.string.text_updated,
						Toast.LENGTH_LONG).show();
			}
			saved = true;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Built on each menu click, though only the save-as branch shows it.
		DialogNameFrag2 dialog = new DialogNameFrag2(this);
		dialog.setOnDialogClickListener(this);

		switch (item.getItemId()) {
		case R.id.menu_plus:
		case R.id.menu_star:
		case R.id.menu_like:
			new DialogDemo().show(getSupportFragmentManager(), "DialogDemo");
			break;
		case R.id.menu_new:
			// New calculation: forget the record and clear the cache, walls and fields; while
			// resumed, the setText calls also fire the watcher.
			itemName = "";
			blockId = -1;
			saved = false;

			setTitle(R.string.calc_brick);

			new MyCache().clear();
			BlockList.arr_block.clear();
			seamEdit.setText("");
			priceEdit.setText("");

			S = 0;

			Result();

			break;

		case R.id.menu_save_as:

			// Saving and export both need a nonzero area.
			if (S != 0) {
				dialog.setArg(itemName, 1);
				dialog.show();
			} else
				ViewUtils.toastLong(this, R.string.calc_list_empty);
			break;
		case R.id.menu_open:
			Intent save = new Intent(this, ListSave.class);
			save.putExtra("table", tab_name);
			startActivityForResult(save, 2);
			break;
		case R.id.menu_in_smeta:

			if (S != 0) {
				// The journal text goes to the cache before the estimate list opens.
				new MyCache().setJournal("journal", TextJ());
				startActivity(new Intent(this, ListName.class));
			} else
				ViewUtils.toastLong(this, R.string.calc_list_empty);
			break;
		case R.id.menu_help:
			Intent help = new Intent(this, Help.class);
			help.putExtra("text", getString(R.string.help_brick));
			startActivity(help);

			break;
		case R.id.menu_calc_var:
			new CalcVar(this);
			break;
		default:
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Watchers are detached while paused, so text restored or loaded before onResume does not
		// mark the calculation unsaved.
		seamEdit.removeTextChangedListener(this);
		priceEdit.removeTextChangedListener(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores what onSaveInstanceState wrote; coefficient must come back too, or it would be
		// 0 and drop the seamC term.
		length = savedInstanceState.getInt("l");
		width = savedInstanceState.getInt("w");
		height = savedInstanceState.getInt("h");
		sizeButton.setText(getString(R.string.text_a_b_s,
				NF.num(length), NF.num(width),
				NF.num(height)));

		coefficient = savedInstanceState.getDouble("koef");

		wallIndex = savedInstanceState.getInt("varWall");
		wallButton.setText(savedInstanceState.getString("thick_walls"));
		// The saved button text replaces the text just built from the sides.
		sizeButton.setText(savedInstanceState.getString("size"));
		priceUnitFlag = savedInstanceState.getBoolean("price_unit");
		priceButton.setText(priceUnitFlag ? unitLabelOn : priceUnitLabelOff);
		itemName = savedInstanceState.getString("filename");
		saved = savedInstanceState.getBoolean("save");
		blockId = savedInstanceState.getLong("id");

		// After the process was killed, the static list is empty, so it is reloaded from the
		// "arr_block" cache entry before S is recomputed.
		if (BlockList.arr_block.size() == 0)
			BlockList.arr_block
					.addAll(Converter.arrayS(new MyCache().getString("arr_block")));

		S = Converter.TotalS(BlockList.arr_block);

		Result();

	}

	@Override
	public void onResume() {
		super.onResume();
		seamEdit.addTextChangedListener(this);
		priceEdit.addTextChangedListener(this);
		// edited is set by BlockList, and clearing it here counts each change once.
		if (edited) saved = false;
		edited = false;

		Result();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// S is not saved here; it is recomputed from the wall list on restore.
		outState.putInt("l", length);
		outState.putInt("w", width);
		outState.putInt("h", height);
		outState.putDouble("koef", coefficient);
		outState.putInt("varWall", wallIndex);
		outState.putString("thick_walls", wallButton.getText().toString());
		outState.putString("size", sizeButton.getText().toString());
		outState.putBoolean("price_unit", priceUnitFlag);
		outState.putString("filename", itemName);
		outState.putBoolean("save", saved);
		outState.putLong("id", blockId);
	}

	@Override
	public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
	}

	/**
	 * Journal and estimate entry: the folder name, then the walls, the block size and the result.
	 */
	public ArrayList<String> TextJ() {
		// The name heads the text only when one is set; the lines from BlockText.TextS follow it.
		StringBuilder text = new StringBuilder(itemName.isEmpty() ? "" : itemName + "\n\n");
		for (String line : BlockText.TextS()) text.append(line).append("\n");
		text.append(sizeButton.getText()).append("\n").append(wallButton.getText()).append("\n")
				.append(resultView.getText());
		// Two items: Path first, then the text.
		ArrayList<String> j = new ArrayList<>();
		j.add(Path);
		j.add(text.toString());
		return j;
	}

}
