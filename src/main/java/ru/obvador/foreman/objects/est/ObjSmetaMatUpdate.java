/*
 * Edits one existing material row of an estimate. onCreate loads the Materials row named by the
 * intent's id, fills the form from it, and computes the total of the other rows, so the title can
 * show the estimate total including the edited line. Edits to quantity, price or percent rerun
 * result(). finish checks the text and unit, may offer to add the entry to the material price
 * list, and then end overwrites the row and closes the screen. The DBSmeta connection is held from
 * onCreate until onDestroy.
 */
package ru.obvador.foreman.objects.est;

import android.app.AlertDialog;
import android.content.Context;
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

import java.util.Objects;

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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * The activity is its own TextWatcher for the quantity, price and percent fields, so each edit
 * recalculates the totals.
 */
public class ObjSmetaMatUpdate extends BaseActivityDL implements TextWatcher {

	DBSmeta mDBConnector;
	EditText Quantity, Smeta_text, Price, Percent;
	TextView items, S, sum_percent;

	double sum, quantity, price;
	private long MyDataID;
	String item, smeta_text, unit;
	/**
	 * The row as loaded; end reuses its price_other value unchanged.
	 */
	MDSmeta md;

	Button ratio_but, text_note;
	private static final int NOTE = 2;
	String note;
	/**
	 * sum_old is the estimate total minus this row's stored sum, so adding the current line sum
	 * gives the updated total.
	 */
	double ratio_l, sum_old;
	boolean raise;
	SpinnerET Measure;
	private static final String tab_BASE_MAT = "Base_materials";
	private static final String tab_MAT = "Materials";
	String currency;
	Context mContext;

	long name_id, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FrameLayout frame = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame.addView(inflater.inflate(R.layout.smeta, null, true));

		mContext = this;
		mDBConnector = new DBSmeta(this);
		Intent i = getIntent();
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
		Smeta_text = findViewById(R.id.text);

		Quantity = findViewById(R.id.quantity);
		Measure = findViewById(R.id.measure);

		Price = findViewById(R.id.price);
		S = findViewById(R.id.s);

		TextView dt_cur = findViewById(R.id.currency);
		dt_cur.setText(currency);

		Percent = findViewById(R.id.percent);
		sum_percent = findViewById(R.id.sum_percent);
		text_note = findViewById(R.id.text_note);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				mDBConnector.list_units());
		Measure.setAdapter(adapter);

		// Loads the existing row. Its id is kept in MyDataID so that end updates this same row.
		md = mDBConnector.selectEst(tab_MAT, id);
		MyDataID = md.getID();
		item = md.getItem();
		smeta_text = md.getText();
		quantity = md.getQuantity();
		price = md.getPrice();
		ratio_l = md.getRatio();
		unit = md.getMeasure();
		note = md.getNote();

		// raise starts true when the ratio is 1 or more, and false when it is below 1.
		raise = ratio_l >= 1;

		items.setText(item);
		Smeta_text.setText(smeta_text);
		// Places the cursor after the loaded text.
		Smeta_text.setSelection(Smeta_text.length());
		text_note.setText(ViewUtils.marquee(note));
		Quantity.setText(DF.v(quantity));
		Measure.setText(unit);
		Price.setText(DF.fin(md.getPrice()));
		Percent.setText(perc1());

		// Watchers are attached after the fields are filled, so the setText calls above do not run
		// result() before sum_old is set.
		Quantity.setOnClickListener(new CalcPaste(Quantity, "v"));
		Quantity.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "fin"));
		Price.addTextChangedListener(this);
		Percent.addTextChangedListener(this);

		// This must be computed before result(). With a stored total of 1000 and this row at 200,
		// sum_old is 800, and a new line sum of 250 makes the title show 1050.
		sum_old = mDBConnector.SumEst(tab_MAT, name_id) - BigD.d(md.getSum());
		result();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.finish:
			// Only finish validates; ratio_but and text_note still work while the fields are
			// empty.
			if (Ftr.et(Smeta_text) || Ftr.et(Measure)) {
				ViewUtils.toastLong(this, R.string.error_no_value);
				return;
			}
			// If the text is already in the price list for this item, the row is saved directly.
			// Otherwise the offer to add it appears only when the save-dialog preference is on.
			if (mDBConnector.duplicatePriceText(tab_BASE_MAT, item,
					Smeta_text.getText().toString())) { // попытка найти
														// повоторения в базе
				end();
			} else {
				if (PrefsUtil.save_dialog()) {
					Dialog();
				} else
					end();
			}
			break;
		case R.id.ratio_but:
			raise = !raise;
			result();
			break;
		case R.id.text_note:
			startActivityIfNeeded(new Intent(ObjSmetaMatUpdate.this, PlastersNotes.class).putExtra("note", note),
					NOTE);
			break;
		}
	}

	/**
	 * Builds an MDSmeta from the current fields with the original id and price_other, writes it to
	 * Materials with updateEst, and always finishes afterwards.
	 */
	void end() {
		price = BigD.getD(Price);
		quantity = BigD.getV(Quantity);
		smeta_text = Smeta_text.getText().toString();
		unit = Objects.requireNonNull(Measure.getText()).toString();
		MDSmeta mdSmetaResult = new MDSmeta(MyDataID, smeta_text, quantity, unit, price, sum, md.getPrice_other(), ratio_l,
				note);

		mDBConnector.updateEst(tab_MAT, mdSmetaResult);
		finish();
	}

	/**
	 * Yes stores the current text, unit and raw price text as a new price-list entry (id -1)
	 * before saving; no only saves. Both answers call end once.
	 */
	void Dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_edit_to_price));
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			MDPrice mdPriceBase = new MDPrice(-1, item, Smeta_text.getText().toString(), Measure.getText().toString(),
					Price.getText().toString());
			mDBConnector.insertBaseMat(mdPriceBase);
			end();
		});

		builder.setNegativeButton(R.string.no, (dialog, which) -> end());
		builder.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate.
		mDBConnector.close();
	}

	/**
	 * Converts the ratio into the percent text shown in the Percent field, so 1.1 shows 10 and
	 * exactly 1 shows "0".
	 */
	String perc1() {
		if (ratio_l == 1)
			return "0";
		else
			return NF.num((ratio_l - 1) * 100);
	}

	void result() {
		quantity = BigD.getV(Quantity);
		price = BigD.getD(Price);
		ratio_l = EstUtil.PercRatio(Percent);

		// The product goes through BigD.d, the same helper applied to the stored sum when sum_old
		// is computed.
		sum = (Quantity.length() > 0 && Price.length() > 0) ? BigD.d(quantity * price * ratio_l) : 0;

		S.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
		// The title adds the edited line to the other rows' total taken from sum_old.
		setTitle(String.format("%s: %s %s", getString(R.string.total), NF.fin(sum_old + sum), currency));
		sum_percent.setText(String.format("= %s", NF.fin(price * ratio_l)));

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		result();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only sum, note, ratio and raise are kept; onCreate reads the ids from the intent again.
		outState.putDouble("sum", sum);
		outState.putString("note", note);
		outState.putDouble("ratio_l", ratio_l);
		outState.putBoolean("raise", raise);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On recreation this runs after onCreate, so the restored note and ratio replace the ones
		// just loaded from the row.
		super.onRestoreInstanceState(savedInstanceState);

		sum = savedInstanceState.getDouble("sum");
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
			startActivity(new Intent(ObjSmetaMatUpdate.this, FileManager.class));
			break;
		case R.id.open_cons:
			// These launches pass no name_id or row ids; JournalName receives only this class
			// name.
			startActivity(new Intent(ObjSmetaMatUpdate.this, ListItemsCons.class));
			break;
		case R.id.open_calc:
			JOURNAL = 1;
			Intent intent = new Intent(ObjSmetaMatUpdate.this, JournalName.class)
					.putExtra("journal", getClass().getName()).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to the NOTE request replaces the note and refreshes its label.
		if (resultCode == RESULT_OK && requestCode == NOTE) {
			note = data.getStringExtra("note");
			text_note.setText(ViewUtils.marquee(note));
		}
	}
}
