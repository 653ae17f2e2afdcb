/*
 * Rebar calculator screen: the user picks a bar diameter, enters one bar's length, a quantity and
 * an optional price, and Result turns these into piece count, weight, total length and cost.
 * Result runs again after every text edit, button click, spinner change and state restore, and it
 * stores its figures in fields that addV, Text, the menu and the back button read later. Inputs
 * are written to a DBSave table on save and read back in onActivityResult when ListSave returns a
 * record id. Results are exported as plain text (Text, TextJ) and as label/value rows (addV),
 * which go to MyCache for the journal and the estimate screen.
 */
package ru.obvador.foreman.calc.armature;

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

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.TRes;
import ru.obvador.foreman.calc.adapters.TypeRes;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Armature extends BaseActivity implements TextWatcher,
		OnDialogClickListener {
	/**
	 * Request code passed to DialogNameFrag2. Only this code makes onDialogResult write to the
	 * database.
	 */
	private static final int SAVE = 0;
	/**
	 * Request code for ListSave. onCreate also reuses it to load a record directly from the
	 * launching intent.
	 */
	private static final int LOAD_ACTIVITY = 1;
	private static final int NOTE = 2;
	/**
	 * Results from the last Result run. inputTons and pieceCount are set only in quantity mode,
	 * and quantityInput and weightTons only in the other mode, so each pair keeps stale values
	 * while the other mode is active.
	 */
	double length, inputTons, sum, pieceCount, volume, weightKg, weightTons,
			diameter, price, totalLength, quantityInput;
	EditText lengthView, quantityView, Price;
	Spinner d_arm;
	String[] arr_d;
	Button checkButton1, priceButton, Note;
	/**
	 * quantityMode true means the quantity field holds tons and pieces are computed; false means
	 * it holds pieces and tons are computed. price_unit true means the price is per piece, false
	 * means per ton.
	 */
	boolean quantityMode, price_unit;
	TextView result, Curr, text_var;
	Context ctx;
	String Path, filename, note, tab_name, currency;
	/**
	 * True after a load or save. Any edit clears it, and onBackPressed checks it before leaving.
	 */
	boolean save;
	/**
	 * id -1 marks a record not yet in the database; object_id 0 means no linked object.
	 */
	long id, object_id;
	DBSave mDBConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armature);
		ctx = this;
		tab_name = "armature";
		Path = getString(Names_num.armature.getName());
		object_id = getIntent().getLongExtra("object_id", 0);
		mDBConnector = new DBSave(this);
		currency = PrefsUtil.currency();
		d_arm = findViewById(R.id.d_arm_spin);
		lengthView = findViewById(R.id.l);
		quantityView = findViewById(R.id.kol);
		Price = findViewById(R.id.price);
		checkButton1 = findViewById(R.id.check_button1);
		priceButton = findViewById(R.id.price_button);
		text_var = findViewById(R.id.text_var);
		Note = findViewById(R.id.text_note);
		result = findViewById(R.id.res);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);

		arr_d = getResources().getStringArray(R.array.spin_d_arm);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.spinner_list_item, R.id.text_spin, arr_d);
		d_arm.setAdapter(adapter);
		d_arm.setOnItemSelectedListener(itemListener);
		// Defaults apply only on a fresh start; on recreation onRestoreInstanceState sets the mode
		// flags and labels. Spinner position 3 is diameter 10 in the tables used by Result.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			note = "";
			d_arm.setSelection(3);
			quantityView.setText("1");
			text_var.setText(getString(R.string.unit_t_));
			quantityMode = true;
			priceButton.setText(getString(R.string.price_tonna));
			price_unit = false;
		}
		lengthView.setOnClickListener(new CalcPaste(lengthView, "m"));
		lengthView.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);
		quantityView.setOnClickListener(new CalcPaste(quantityView, "m"));
		quantityView.addTextChangedListener(this);

		// The launching intent is fed into the load branch as if ListSave had returned it; -1
		// equals RESULT_OK. save is set afterwards because loading edits the text fields, and the
		// watcher clears save.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, -1, getIntent());
			save = true;
		}
		// menu=1 opens the saved list straight away. onActivityResult removes this extra after a
		// load, and finishes the screen if the list is cancelled while the extra is still present.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(
					new Intent(Armature.this, ListSave.class).putExtra("table",
							tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	/**
	 * Each toggle flips its flag after relabelling, so the label always names the new state. This
	 * matches onRestoreInstanceState: "quantity" with tons when quantityMode is true, "weight"
	 * with pieces when it is false. Result runs after every click, including the note button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_button1:
			checkButton1.setText(getString(quantityMode ? R.string.weight : R.string.quantity));
			text_var.setText(getString(quantityMode ? R.string.unit_piece : R.string.unit_t_));
			quantityMode = !quantityMode;
			break;
		case R.id.price_button:
			priceButton.setText(getString(price_unit ? R.string.price_tonna : R.string.price_piece));
			price_unit = !price_unit;
			break;
		case R.id.text_note:
			startActivityIfNeeded(new Intent(Armature.this, PlastersNotes.class)
					.putExtra("note", note), NOTE);
			break;
		}
		Result();
	}

	AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int itemPosition, long id) {
			// Diameters indexed by spinner position. The table must stay aligned with the
			// spin_d_arm resource and with both tables in Result. Result reads the selection
			// again, so the diameter set here is recomputed there anyway.
			double[] arr = new double[] { 5.5, 6, 8, 10, 12, 14, 16, 18, 20, 22,
					25, 28, 32, 36, 40, 45, 50 };
			diameter = arr[itemPosition];
			Result();

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	public void Result() {
		// While Ftr.et flags the length or quantity field, the output is blanked and all computed
		// fields keep their previous values.
		if (Ftr.et(lengthView) || Ftr.et(quantityView)) {
			result.setText("");
		} else {
			// Per-metre mass in kilograms for each diameter index, parallel to the diameter table.
			// A bar's weight is this factor times its length.
			double[] arr_k = new double[] { 0.187, 0.222, 0.395, 0.617, 0.888,
					1.21, 1.58, 2.0, 2.47, 2.98, 3.85, 4.83, 6.31, 7.99, 9.87,
					12.48, 15.41 };
			double[] arr = new double[] { 5.5, 6, 8, 10, 12, 14, 16, 18, 20, 22,
					25, 28, 32, 36, 40, 45, 50 };
			int spin_item = d_arm.getSelectedItemPosition();
			diameter = arr[spin_item];

			length = Ftr.getF(lengthView);
			price = Ftr.getF(Price);
			// volume is read only as a nonzero test that gates save, share, estimate and the exit
			// dialog. Diameter is never zero, so the test depends on length.
			volume = 3.14 * diameter * length;
			// Mass of one bar. Example: diameter 10 (factor 0.617) and length 11.7 gives 7.2189
			// kg.
			weightKg = arr_k[d_arm.getSelectedItemPosition()] * length;
			if (quantityMode) {
				inputTons = Ftr.getF(quantityView);
				// Tons are converted to kilograms and divided by one bar's mass. Example: 1 t /
				// 7.2189 kg ≈ 138.52 pieces, and a total length of ≈ 1620.7 m.
				pieceCount = inputTons * 1000
						/ (arr_k[d_arm.getSelectedItemPosition()] * length);
				totalLength = pieceCount * length;

				// The price basis is chosen by comparing the button label text, not by reading
				// price_unit. Both are always changed together.
				sum = (priceButton.getText().equals(getString(R.string.price_piece))
						? pieceCount : inputTons) * price;
				result.setText(String.format("%s: %s %s", getString(R.string.quant),
						NF.num(pieceCount), getString(R.string.unit_piece)));
				result.append(
						String.format("\n%s: %s %s", getString(R.string.weight_arm),
								NFV.fin(weightKg), getString(R.string.unit_kg)));
				result.append(
						String.format("\n%s: %s %s", getString(R.string.p_arm),
								NFV.fin(totalLength), getString(R.string.unit_m_)));

			} else {
				quantityInput = Ftr.getF(quantityView);
				// Example: 10 bars of 11.7 m at factor 0.617 gives 72.189 kg, which is ≈ 0.0722 t.
				weightTons = arr_k[d_arm.getSelectedItemPosition()] * length
						* quantityInput / 1000;
				totalLength = length * quantityInput;
				sum = (priceButton.getText().equals(getString(R.string.price_piece))
						? quantityInput : weightTons) * price;
				result.setText(String.format("%s: %s %s", getString(R.string.weight),
						NFV.fin(weightTons), getString(R.string.unit_t_)));
				result.append(String.format("\n%s: %s %s", getString(R.string.p_arm),
						NFV.fin(totalLength), getString(R.string.unit_m_)));
			}
			// The sum line appears only for a nonzero sum, so an empty or zero price adds nothing.
			// addV and Text use the same test.
			if (sum != 0)
				result.append(String.format("\n%s: %s %s", getString(R.string.sum),
						NF.fin(sum), currency));
		}
	}

	/**
	 * Builds export rows from the fields Result last filled, so it must run after Result. The
	 * first row is the calculator title, then the filename if one is set, then each value row with
	 * its label suffixed by ": ".
	 */
	public ArrayList<TRes> addV() {
		ArrayList<TypeRes> values = new ArrayList<>();
		if (quantityMode) {
			values.add(new TypeRes(String.format("%s %s %s =", getString(R.string.in_),
					NFV.num(inputTons), getString(R.string.unit_t_)),
					ViewUtils.fromHtml(String.format("%s %s", NF.num(pieceCount),
							getString(R.string.unit_piece)))));
			values.add(new TypeRes(getString(R.string.weight_arm), ViewUtils.fromHtml(
					String.format("%s %s", NF.num(weightKg), getString(R.string.unit_kg)))));
			values.add(new TypeRes(getString(R.string.p_arm), ViewUtils.fromHtml(
					String.format("%s %s", NF.num(totalLength), getString(R.string.unit_m_)))));
		} else {
			values.add(new TypeRes(String.format("%s %s %s =", getString(R.string.in_),
					NFV.num(quantityInput), getString(R.string.unit_piece)),
					ViewUtils.fromHtml(String.format("%s %s", NF.num(weightTons),
							getString(R.string.unit_t_)))));
			values.add(new TypeRes(getString(R.string.weight_arm), ViewUtils.fromHtml(
					String.format("%s %s", NF.num(weightKg), getString(R.string.unit_kg)))));
			values.add(new TypeRes(getString(R.string.p_arm), ViewUtils.fromHtml(
					String.format("%s %s", NF.num(totalLength), getString(R.string.unit_m_)))));
		}
		if (sum != 0) {
			// The price row repeats the raw text of the price field, not a reformatted number.
			values.add(new TypeRes(priceButton.getText().toString(),
					ViewUtils.fromHtml(String.format("%s %s", Price.getText().toString(), currency))));
			values.add(new TypeRes(getString(R.string.sum),
					ViewUtils.fromHtml(String.format("%s %s", NF.fin(sum), currency))));
		}
		ArrayList<TRes> jsonArr = new ArrayList<>();
		jsonArr.add(new TRes(getString(R.string.armature), ""));
		if (!filename.isEmpty())
			jsonArr.add(new TRes(filename, ""));
		for (TypeRes ve : values) {
			jsonArr.add(new TRes(String.format("%s: ", ve.getName()), ve.getRes().toString()));
		}
		return jsonArr;
	}

	/**
	 * Plain-text report for sharing and the journal. Its order is filename, diameter label from
	 * spin_d_arm, entered length, the mode-specific conversion line with optional price and sum,
	 * then the comment if the note is not empty.
	 */
	public String Text() {
		String fileView = "";
		if (!filename.equals(""))
			fileView = filename + "\n\n";
		String price = "";
		if (sum != 0)
			price = "\n" + priceButton.getText().toString() + ": " + Price.getText().toString()
					+ " " + currency + String.format("\n%s: %s %s", getString(R.string.sum),
					NF.fin(sum), currency);
		String rec = quantityMode ? String.format("%s %s %s = %s %s", getString(R.string.in_),
				NFV.num(inputTons), getString(R.string.unit_t_), NF.num(pieceCount),
				getString(R.string.unit_piece)) + price : String.format("%s %s %s = %s %s",
				getString(R.string.in_), NF.num(quantityInput), getString(R.string.unit_piece),
				NFV.num(weightTons), getString(R.string.unit_t_)) + price;
		String com = "";
		if (!note.isEmpty())
			com = "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
		return fileView + String.format("%s: %s", getString(R.string.d_arm),
				arr_d[d_arm.getSelectedItemPosition()])
				+ String.format("\n%s: %s %s", getString(R.string.length_arm),
				lengthView.getText(), getString(R.string.unit_m_)) + "\n" + rec + com;
	}

	/**
	 * Two entries: the calculator title first, then the full report from Text.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> jour = new ArrayList<>();
		jour.add(getString(R.string.armature));
		jour.add(Text());
		return jour;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				Note.setText(note);
			}
			// Each column is read back by record id. "d" holds the spinner position as text, and
			// "rb" and "price_pos" hold "1" or "0" for the two flags. The explicit Result call
			// refreshes the fields before the journal export below.
			if (requestCode == LOAD_ACTIVITY) {
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				lengthView.setText(mDBConnector.select(id, tab_name, "l"));
				d_arm.setSelection(Integer.parseInt(mDBConnector.select(id, tab_name, "d")));
				quantityView.setText(mDBConnector.select(id, tab_name, "quantity"));
				if (mDBConnector.select(id, tab_name, "rb").equals("1")) {
					checkButton1.setText(getString(R.string.quantity));
					quantityMode = true;
					text_var.setText(getString(R.string.unit_t_));
				} else {
					checkButton1.setText(getString(R.string.weight));
					quantityMode = false;
					text_var.setText(getString(R.string.unit_piece));
				}
				Price.setText(mDBConnector.select(id, tab_name, "price"));
				if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
					priceButton.setText(getString(R.string.price_piece));
					price_unit = true;
				} else {
					priceButton.setText(getString(R.string.price_tonna));
					price_unit = false;
				}
				// A null note column becomes an empty string, because Text and addV call isEmpty
				// on note.
				note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
				Note.setText(note);
				Result();
				save = true;
				// Launched for the journal: the report and rows are cached, and the screen closes
				// without being shown.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					new MyCache().setJson("journal_", new Gson().toJson(addV()));
					finish();
				}
			}
		}
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
			finish();
		}
	}

	@Override
	public void onDialogResult(String title, int requestCode, int saveAsNew) {
		filename = title;
		setTitle(filename);
		// Only SAVE writes to the database. Any other code just renames the title and filename.
		if (requestCode == SAVE) {
			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.currentTime());
			cv.put("name", filename);
			cv.put("l", lengthView.getText().toString());
			cv.put("d", d_arm.getSelectedItemPosition());
			cv.put("quantity", quantityView.getText().toString());
			cv.put("rb", quantityMode ? "1" : "0");
			cv.put("price", Price.getText().toString());
			cv.put("price_pos", price_unit ? "1" : "0");
			cv.put("note", note);
			// The object link is stored only when an object id came in with the intent.
			if (object_id != 0)
				cv.put("object", object_id);
			// saveAsNew 1 always inserts a new row even when a record is loaded, so the current id
			// moves to the copy.
			if (saveAsNew == 1) {
				id = mDBConnector.insert(cv, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else if (id == -1) {
				id = mDBConnector.insert(cv, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				mDBConnector.update(cv, tab_name, id);
				ViewUtils.toastLong(ctx, R.string.file_updated);
			}
			save = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 frag = new DialogNameFrag2(this);
		frag.setOnDialogClickListener(this);
		switch (item.getItemId()) {
		case R.id.save_activity:
			// A new record gets an empty suggested name. A loaded one gets its filename plus an
			// extra argument of 1.
			if (volume != 0) {
				if (id == -1)
					frag.setArg("", SAVE);
				else
					frag.setArg(filename, SAVE, 1);
				frag.show();
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.journal:
			startActivityIfNeeded(new Intent(Armature.this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			break;
		case R.id.files:
			startActivity(new Intent(Armature.this, FileManager.class));
			break;
		// Reset clears the inputs, identity and note. Mode, price unit and diameter are left as
		// they are. Each setText fires afterTextChanged and so recalculates.
		case R.id.reset:
			id = -1;
			filename = "";
			save = false;
			setTitle(Path);
			lengthView.setText("");
			quantityView.setText("1");
			Price.setText("");
			Note.setText("");
			note = "";
			volume = 0;
			Result();
			break;
		case R.id.share:
			if (volume != 0) {
				DialogExpCalc exp = new DialogExpCalc();
				Bundle args = new Bundle();
				args.putLong("object_id", object_id);
				args.putString("path", Path);
				args.putString("filename", filename);
				args.putString("txt", Text());
				exp.setArguments(args);
				exp.show(getSupportFragmentManager(), getClass().getSimpleName());
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.est:
			if (volume != 0) {
				new MyCache().setJournal("journal", TextJ());
				startActivity(new Intent(this, ListName.class));
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.calc:
			new CalcVar(this);
			break;
		}
		// Returning false lets the platform continue its own handling of the item.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The exit dialog appears only when there is a computed length and it has not been saved.
		// Both operands are always evaluated, which gives the same result here.
		if ((volume != 0) & (!save))
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A loaded or saved record's name replaces the title; otherwise the current title stays.
		setTitle(filename.isEmpty() ? getTitle() : filename);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSave connection opened in onCreate.
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "ko" holds quantityMode; onRestoreInstanceState reads the same keys.
		outState.putBoolean("ko", quantityMode);
		outState.putBoolean("price_unit", price_unit);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
		outState.putLong("object_id", object_id);
		outState.putString("note", note);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has skipped the defaults. It restores the flags, reapplies the
		// labels, then recomputes so the export and gate fields are filled again.
		quantityMode = savedInstanceState.getBoolean("ko");
		price_unit = savedInstanceState.getBoolean("price_unit");
		checkButton1.setText(getString(quantityMode? R.string.quantity : R.string.weight));
		priceButton.setText(getString(price_unit? R.string.price_piece : R.string.price_tonna));
		text_var.setText(getString(quantityMode? R.string.unit_t_ : R.string.unit_piece));
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		object_id = savedInstanceState.getLong("object_id");
		note = savedInstanceState.getString("note");
		Note.setText(note);
		Result();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires for user edits and for programmatic setText during load and reset alike, so
		// callers that set fields must set save afterwards.
		save = false;
		Result();
	}

}
