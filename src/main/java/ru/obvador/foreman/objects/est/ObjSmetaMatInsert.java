/*
 * Adds one material line to an estimate. onCreate takes ids from the launching intent, fills the
 * name, description, unit and price from a price-list record, and reruns result() whenever
 * quantity, price or percent changes. Tapping next or finish checks the text and unit, may offer
 * to copy the entry into the Base_materials price list, and then end writes a new Materials row
 * and either closes or returns to the estimate list. One DBSmeta connection is opened in onCreate
 * and closed in onDestroy, and a separate notes screen supplies the note stored with the row.
 */
package ru.obvador.foreman.objects.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * The activity registers itself as the TextWatcher on the quantity, price and percent fields, so
 * every edit there recalculates the totals.
 */
public class ObjSmetaMatInsert extends BaseActivityDL implements TextWatcher {

	DBSmeta mDBConnector;
	EditText Quantity, Smeta_text, Price, Percent;
	TextView S, sum_percent;
	TextView items;

	/**
	 * These hold the last values computed by result(). sum is quantity times price times ratio_l,
	 * or 0 while quantity or price is empty.
	 */
	double sum, quantity, price;

	/**
	 * This field is set only to -1 and is passed as the id of the new MDSmeta built in end.
	 */
	private long MyDataID;
	String item, smeta_text, unit, note;

	Button next, ratio_but, text_note;
	/**
	 * Request code for the notes screen, checked in onActivityResult.
	 */
	private static final int NOTE = 2;

	long object_id, main_id, id, name_id;
	/**
	 * Flipped by the ratio_but button and kept across recreation.
	 */
	boolean raise;
	/**
	 * Multiplier applied to the price: 1 means no change, and perc1() shows it as a percent, so
	 * 1.2 appears as 20.
	 */
	double ratio_l;
	SpinnerET Measure;
	private static final String tab_BASE_MAT = "Base_materials";
	private static final String tab_MAT = "Materials";
	MDPrice mdBase;
	String currency;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FrameLayout frame = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame.addView(inflater.inflate(R.layout.smeta, null, true));
		// Only a fresh start sets the ratio to 1, so perc1() below shows 0. On recreation the
		// saved ratio is written by onRestoreInstanceState, which runs after onCreate.
		if (savedInstanceState == null)
			ratio_l = 1;
		mContext = this;

		mDBConnector = new DBSmeta(this);
		Intent i = getIntent();
		// Each id defaults to 0 when the caller omits it. Here id selects a price-list record
		// through selectBASE, not an estimate row.
		object_id = i.getLongExtra("object_id", 0);
		main_id = i.getLongExtra("main_id", 0);
		name_id = i.getLongExtra("name_id", 0);
		id = i.getLongExtra("id", 0);

		currency = mDBConnector.Cur(name_id);
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName()); // установка
		// текста
		// в
		// поле
		// заголовка

		TextInputLayout to = findViewById(R.id.name_hint);
		to.setHint(getString(R.string.name_mat));

		items = findViewById(R.id.item);

		next = findViewById(R.id.next);
		next.setVisibility(View.VISIBLE);
		Smeta_text = findViewById(R.id.text);

		Quantity = findViewById(R.id.quantity);
		Quantity.requestFocus();
		Measure = findViewById(R.id.measure);

		Price = findViewById(R.id.price);
		S = findViewById(R.id.s);

		TextView dt_cur = findViewById(R.id.currency);
		dt_cur.setText(currency);

		Percent = findViewById(R.id.percent);
		sum_percent = findViewById(R.id.sum_percent);
		text_note = findViewById(R.id.text_note);

		/* UNITS */ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,
				mDBConnector.list_units());
		Measure.setAdapter(adapter);

		// The form is prefilled from the chosen price-list record, while MyDataID -1 marks the row
		// that end will build as a new one.
		mdBase = mDBConnector.selectBASE(id);
		MyDataID = -1;
		item = mdBase.getItems();
		items.setText(item);

		unit = mdBase.getMeasure();
		Smeta_text.setText(mdBase.getText());
		Measure.setText(unit);
		Price.setText(mdBase.getPrice());
		Percent.setText(perc1());
		S.setText(String.format("%s: %s %s",
				getString(R.string.sum),
				NF.fin(sum),
				currency));

		raise = true;
		note = "";

		// Listeners are attached only after the fields are filled, so the prefill does not run
		// result(). result() is then called once below.
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);

		result();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate, after the base class teardown.
		mDBConnector.close();
	}

	public void onClick(View v) {
		// This check runs before the switch, so ratio_but and text_note are also blocked while the
		// text is empty or Ftr.et flags the unit field.
		if (Smeta_text.length() == 0 ||Ftr.et(Measure))
		{
			ViewUtils.toastLong(this, R.string.error_no_value);
			return;
		}		switch (v.getId()) {

		case R.id.next:
			// If the same text already exists for this item in the price list, the row is saved
			// directly with no offer. Otherwise the add-to-price question appears only when the
			// save-dialog preference is on.
			if (mDBConnector.duplicatePriceText(
					tab_BASE_MAT,
					item,
					Smeta_text.getText()
							.toString())) { // попытка найти повоторения в базе
				end(false);
			} else {
				if (PrefsUtil.save_dialog()) {
					Dialog(false);
				} else
					end(false);
			}

			break;

		case R.id.finish:

			// Same flow as next, but end(true) then opens the estimate list instead of only
			// finishing.
			if (mDBConnector.duplicatePriceText(
					tab_BASE_MAT,
					item,
					Smeta_text.getText()
							.toString())) { // попытка найти повоторения в базе
				end(true);
			} else {
				if (PrefsUtil.save_dialog()) {
					Dialog(true);
				} else
					end(true);
			}

			break;
		case R.id.ratio_but:
			// Toggles raise and refreshes the sums and titles.
			raise = !raise;
			result();
			break;
		case R.id.text_note:
			// Opens the notes editor with the current note; its reply arrives in onActivityResult
			// under the NOTE request code.
			startActivityIfNeeded(new Intent(ObjSmetaMatInsert.this,
					PlastersNotes.class).putExtra("note", note),
					NOTE);
			break;

		}
	}

	/**
	 * Rereads every field rather than relying on cached values, looks up the group and estimate
	 * positions for this item in Materials, and inserts one row carrying the current sum, ratio
	 * and note. With exit true it starts ObjListEst with FLAG_ACTIVITY_CLEAR_TOP, so an ObjListEst
	 * already in the task comes back with the screens above it closed; with exit false it only
	 * finishes.
	 */
	void end(boolean exit) {
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Measure.getText().toString();
		int pos_group = mDBConnector.PosGroup(tab_MAT, name_id, item);
		int pos_est = mDBConnector.PosEst(tab_MAT, name_id, item);

		MDSmeta md = new MDSmeta(MyDataID,pos_est, smeta_text, quantity, unit, price,
				sum, item, name_id,0,0,pos_group, ratio_l, note, main_id, object_id);

		mDBConnector.insertMat(md);

		if (exit) {
			Intent intent_clc = new Intent(ObjSmetaMatInsert.this,
					ObjListEst.class).putExtra("object_id", object_id)
					.putExtra("main_id", main_id)
					.putExtra("name_id", name_id)
					.putExtra("materials", "")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_clc);
		} else {
			finish();
		}

	}

	/**
	 * Asks whether to also store the entry in the material price list. Yes inserts an MDPrice with
	 * id -1 that uses the raw price text, no skips that step, and either answer then calls
	 * end(exit) once.
	 */
	void Dialog(final boolean exit) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_edit_to_price));
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MDPrice mdPriceBase = new MDPrice(-1, item, Smeta_text
								.getText().toString(), Measure.getText()
								.toString(), Price.getText().toString());
						mDBConnector.insertBaseMat(mdPriceBase);
						end(exit);
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						end(exit);
					}
				});
		builder.show();

	}

	/**
	 * Converts the ratio back into the percent shown in the Percent field: 1.15 gives 15, 0.9
	 * gives -10, and exactly 1 gives the literal "0".
	 */
	String perc1() {
		if (ratio_l == 1)
			return  "0";
		else
			return NF.num((ratio_l - 1) * 100);
	}

	/**
	 * Recomputes the line from the current field texts. For example, quantity 3, price 200 and
	 * ratio 1.1 give a sum of 660, and sum_percent shows the adjusted unit price 220.
	 */
	void result() {
		quantity = BigD.getV(Quantity);
		price = BigD.getD(Price);
		ratio_l = EstUtil.PercRatio(Percent);

		// If either field is empty the sum is 0, whatever values the parsers returned.
		sum = (Quantity.length() > 0 && Price.length() > 0) ? quantity * price * ratio_l
				: 0;

		S.setText(String.format("%s: %s %s",
				getString(R.string.sum), NF.fin(sum),
				currency));
		// The title adds this unsaved line sum to the value SumEstR returns for the Materials rows
		// of name_id.
		setTitle(String.format("%s: %s %s",
				getString(R.string.total),
				NF.fin(mDBConnector.SumEstR(tab_MAT, name_id) + sum),
				currency));
		sum_percent
				.setText(String.format("= %s", NF.fin(price * ratio_l)));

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
		// Any edit in the three watched fields recalculates the sum, the title and the adjusted
		// price.
		result();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the ids, texts, ratio and raise; the edit fields are not written here.
		super.onSaveInstanceState(outState);

		outState.putLong("object_id", object_id);
		outState.putLong("main_id", main_id);
		outState.putLong("name_id", name_id);
		outState.putLong("id", id);
		outState.putString("currency", currency);
		outState.putString("item", item);
		outState.putString("unit", unit);
		outState.putString("note", note);
		outState.putDouble("ratio_l", ratio_l);
		outState.putBoolean("raise", raise);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On recreation this runs after onCreate, so these values replace the ones onCreate read
		// from the intent and the database, and the note label is redrawn.
		super.onRestoreInstanceState(savedInstanceState);

		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
		name_id = savedInstanceState.getLong("name_id");
		id = savedInstanceState.getLong("id");

		currency = savedInstanceState.getString("currency");
		item = savedInstanceState.getString("item");
		unit = savedInstanceState.getString("unit");
		note = savedInstanceState.getString("note");
		text_note.setText(ViewUtils.marquee(note));
		ratio_l = savedInstanceState.getDouble("ratio_l");
		raise = savedInstanceState.getBoolean("raise");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_menu_smeta, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.open_files:
				startActivity(new Intent(ObjSmetaMatInsert.this,
						FileManager.class));
				break;
			case R.id.open_cons:
				startActivity(new Intent(ObjSmetaMatInsert.this,
						ListItemsCons.class).putExtra("name_id", name_id));
				break;
			case R.id.open_calc:
				// Sets the inherited JOURNAL field, then opens JournalName with this class name
				// and the ids. NO_HISTORY keeps JournalName out of the back stack once the user
				// leaves it.
				JOURNAL = 1;
				Intent intent = new Intent(ObjSmetaMatInsert.this,
						JournalName.class)
								.putExtra("journal", getClass().getName())
								.putExtra("name_id", name_id).putExtra("id", id)
								.putExtra("main_id", main_id)
								.putExtra("object_id", object_id)
								.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				break;

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to the NOTE request replaces the note and its label.
		if (resultCode == RESULT_OK && requestCode == NOTE) {
			note = data.getStringExtra("note");
			text_note.setText(ViewUtils.marquee(note));
		}
	}
}
