/*
 * A linoleum calculator screen that takes a room's two sides and computes the area, the perimeter,
 * the roll size to buy and that roll's area, plus an optional cost; it can also store, load, share
 * and export these values. Each edit of the three inputs, and each tap on the side or price-unit
 * toggle, runs Result. Result rewrites the summary and the fields s, w_roll, l_roll, wL, sR and
 * sum, which saving and TextShare later read. The save flag turns false on every text edit and
 * true after a load or a database write, and onBackPressed checks it together with s. Records live
 * in DBSave under the table named by tab_name, and a record picked in ListSave comes back through
 * onActivityResult.
 */
package ru.obvador.foreman.calc.linoleum;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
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
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Linoleum extends BaseActivity implements TextWatcher, OnDialogClickListener {

	public String tab_name;

	/**
	 * SAVE is passed to the name dialog and returns in onDialogResult. LOAD_ACTIVITY and NOTE are
	 * activity request codes that onActivityResult checks.
	 */
	private static final int SAVE = 1;
	private static final int LOAD_ACTIVITY = 2;
	private static final int NOTE = 3;

	Context ctx;

	Button checkButton;
	Button priceButton;
	Button Note;

	/**
	 * When side_a is true, A holds the width and B the length. When false, they swap.
	 */
	boolean side_a;
	/**
	 * When true, the price is per running metre and multiplies l_roll. When false, it is per
	 * square metre and multiplies s_l.
	 */
	boolean price_unit;

	EditText A;
	EditText B;
	EditText Price;
	TextView result;
	TextView Curr;

	float w, l;
	float p;
	float s;
	/**
	 * Roll area w_roll * l_roll, which is at least the room area s for the same sides.
	 */
	float s_l;
	float l_roll;
	float w_roll;
	float price;
	float sum;

	/**
	 * The roll-size line and the roll-area line, kept by Result so TextShare can reuse them.
	 */
	String wL;
	Spanned sR;

	String note;
	String filename;
	String Path;
	String currency;
	String txt_price_pm;

	Spanned txt_price_m2;

	Dialog item_dialog;
	ImageView scr;


	DBSave mDBConnector;
	/**
	 * object_id is 0 when no object was passed. id is -1 while no stored record is loaded. save
	 * tells onBackPressed that the current values are stored.
	 */
	long object_id;
	long id;
	boolean save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linoleum);
		ctx = this;
		tab_name = "linoleum";
		mDBConnector = new DBSave(this);
		currency = PrefsUtil.currency();
		Path = getString(Names_num.linoleum.getName());
		// A missing extra gives 0, and onDialogResult then writes no "object" column.
		object_id = getIntent().getLongExtra("object_id", 0);
		txt_price_pm = getString(R.string.price_pm);
		txt_price_m2 = ViewUtils.fromHtml(getString(R.string.price_kv_m));

		A = (EditText) findViewById(R.id.a);
		B = (EditText) findViewById(R.id.b);
		checkButton = (Button) findViewById(R.id.check_button);
		priceButton = (Button) findViewById(R.id.price_button);
		Price = (EditText) findViewById(R.id.price);
		Note = (Button) findViewById(R.id.text_note);
		result = (TextView) findViewById(R.id.result);
		Curr = (TextView) findViewById(R.id.currency);

		Curr.setText(currency);
		A.setOnClickListener(new CalcPaste(A, "m"));
		A.addTextChangedListener(this);
		B.setOnClickListener(new CalcPaste(B, "m"));
		B.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);

		// Prefill from the launching intent: "l" goes into A and "w" into B. Each setText fires
		// afterTextChanged and Result.
		A.setText(getIntent().getStringExtra("l"));
		B.setText(getIntent().getStringExtra("w"));


		View layout = LayoutInflater.from(
				this).inflate(R.layout.dialog_image, null);
		scr = (ImageView) layout.findViewById(R.id.scr);


		item_dialog = new Dialog(this);
		item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		item_dialog.setContentView(layout);

		// These defaults apply only on a fresh start. After recreation, onRestoreInstanceState
		// sets them before onResume reads filename.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			note = "";
			priceButton.setText(txt_price_m2);
			price_unit = false;
			side_a = true;
		}
		// An "ID" extra loads that record at once, by calling onActivityResult with the launch
		// intent as its data.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, Activity.RESULT_OK, getIntent());
			save = true;
		}
		// With menu == 1 the saved-record list opens first. A cancel there finishes this screen,
		// because the "menu" extra is still present.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(
					new Intent(this, ListSave.class).putExtra("table",
							tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(filename.isEmpty() ? Path : filename);
		Result();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iButton:
			// The picture shown matches the side currently chosen as the width.
			scr.setImageResource(side_a ? R.drawable.lin_a : R.drawable.lin_b);
			item_dialog.show();
			break;
		case R.id.check_button:
			// The label is picked from the old side_a value before it flips, so it names the new
			// state. The Result call after the switch recomputes with width and length swapped.
			checkButton.setText(getString(side_a ? R.string.ot_side_b: R.string.ot_side_a));
			side_a = !side_a;
			break;
		case R.id.price_button:
			priceButton.setText(price_unit ? txt_price_m2 : txt_price_pm);
			price_unit = !price_unit;
			Result();
			break;
		case R.id.text_note:
			startActivityIfNeeded(
					new Intent(this, PlastersNotes.class).putExtra("note",
							note), NOTE);
			break;
		}
		Result();
	}

	/**
	 * Recomputes the summary from the fields and clears it when the first or second field is
	 * empty. side_a decides which field counts as the width w and which as the length l. Widths
	 * over 5 show a warning and keep the earlier roll values; s goes to 0 in both cases.
	 */
	public void Result() {
		if (Ftr.et(A) || Ftr.et(B)) {
			result.setText("");
			s = 0f;
			return;
		}
		w = Ftr.getF(side_a ? A : B);
		l = Ftr.getF(side_a ? B : A);
		// Only widths up to 5 go on, so Width always sees w of at most 5.
		if (w > 5) {
			result.setText("Ширина комнаты больше возможной ширины линолеума!");
			s = 0f;
			return;
		}

		s = w * l;
		p = (w + l) * 2;
		// The roll is cut 0.1 longer than the room; for example l = 4 gives l_roll = 4.1.
		l_roll = (float) (l + 0.1);
		Width();
		// Example: w = 3.2 and l = 4 give s = 12.8, p = 14.4, w_roll = 3.5 and s_l = 3.5 * 4.1 =
		// 14.35.
		s_l = w_roll * l_roll;
		result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
				NF.num(s), getString(R.string.unit_html_m2))));
		result.append(String.format("\n%s: %s %s", getString(R.string.perimetr),
				NF.num(p), getString(R.string.unit_m)));
		// The roll and sheet lines are kept in wL and sR for the shared text.
		result.append(wL = String.format("\n%s: %s x %s %s", getString(R.string.linoleum),
				NF.num(w_roll), NF.num(l_roll), getString(R.string.unit_m)));
		result.append(sR = ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.linoleum_square),
				NF.num(s_l), getString(R.string.unit_html_m2))));

		// An empty price field counts as 0. In that case no sum line is added and sum is not
		// changed here.
		price = Ftr.et(Price) ? 0 : Float.parseFloat(Price
				.getText().toString());

		if (price != 0) {
			// Example: a price of 500 per square metre with s_l = 14.35 gives a sum of 7175.
			sum = (price * (price_unit ? l_roll : s_l));
			result.append(String.format("\n%s: %s %s",
					getString(R.string.sum),NF.fin(sum), currency));
		}
	}

	/**
	 * Rounds the width w up to the roll width w_roll. A whole number stays as it is, a fraction up
	 * to .5 goes to the next half, and a fraction above .5 goes to the next whole number. Any
	 * width over 4 then becomes 5, so 3 stays 3, 3.2 gives 3.5, 3.7 gives 4 and 4.2 gives 5. For w
	 * of 5.01 or more, w_roll is left unchanged.
	 */
	public void Width() {
		if (w < 5.01) {
			if ((int) w == w) {
				w_roll = w;
			} else {
				if ((w - (int) w) <= 0.5) {
					w_roll = (float) ((int) w + 0.5);
				}
				if ((w - (int) w) > 0.5) {
					w_roll = (int) w + 1;
				}
			}
			if (w > 4){
				w_roll = 5;
			}
		}
	}

	/**
	 * Builds plain text from these parts: an optional filename header, A as room length and B as
	 * room width, the area, the wL and sR lines from Result, the price and sum when sum is
	 * non-zero, and the note. "м2" becomes "кв.м." everywhere except the note. Joining the Spanned
	 * parts into a String keeps only their text.
	 */
	public String TextShare() {
		String t = filename.equals("") ? "" : filename + "\n\n",
				p = sum == 0 ? "" : String.format("\n%s: %s %s",
				priceButton.getText(), Price.getText(), currency
						+ String.format("\n%s: %s %s", getString(R.string.sum),
						NF.fin(sum), currency)),
				No = note.isEmpty() ? "" : "\n"
						+ String.format("\n%s: %s", getString(R.string.comment), note);

		t = t
				+ (String.format("%s: %s %s", getString(R.string.length_room),
						A.getText(), getString(R.string.unit_m_))
				+ String.format("\n%s: %s %s", getString(R.string.width_room),
						B.getText(), getString(R.string.unit_m_))
				+ "\n" + ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
						NF.num(s), getString(R.string.unit_2_m)))
				+ wL + sR + p).replace("м2", "кв.м.");
		t = t + No;
		return t;
	}

	/**
	 * Pairs the screen title Path with the shared text. This two-item list is what MyCache stores
	 * under "journal".
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> data = new ArrayList<>();
		data.add(Path);
		data.add(TextShare());
		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				Note.setText(note);
			}
			if (requestCode == LOAD_ACTIVITY) {
				// Removing "menu" means a later cancelled pick from the list no longer closes the
				// screen.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				
				// Column "w" refills A and "l" refills B, matching how onDialogResult stores them.
				// Each setText fires afterTextChanged, which clears save and reruns Result.
				A.setText(mDBConnector.select(id, tab_name, "w"));
				B.setText(mDBConnector.select(id, tab_name, "l"));

				if (mDBConnector.select(id, tab_name, "direction").equals("A")) {
					checkButton.setText(getString(R.string.ot_side_a));
					side_a = true;
				} else {
					checkButton.setText(getString(R.string.ot_side_b));
					side_a = false;
				}
				// The Result call below overwrites these stored roll sizes whenever the loaded
				// sides give an area.
				w_roll = Float.parseFloat(mDBConnector.select(id, tab_name, "w_roll"));
				l_roll = Float.parseFloat(mDBConnector.select(id, tab_name, "l_roll"));
				
				Price.setText(mDBConnector.select(id, tab_name, "price"));
				if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
					priceButton.setText(txt_price_pm);
					price_unit = true;
				} else {
					priceButton.setText(txt_price_m2);
					price_unit = false;
				}
				note = mDBConnector.select(id, tab_name, "note") == null ? ""
						: mDBConnector.select(id, tab_name, "note");
				Note.setText(note);
				Result();
				// save is set only after all the setText calls, since each of them had reset it.
				save = true;
				// When opened with a "journal" extra, the screen only caches the record's text for
				// the journal and then closes.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			if (getIntent().hasExtra("menu")) {
				finish();
			}
		}
	}

	@Override
	public void onDialogResult(String input, int requestCode, int saveAsNew) {
		filename = input;
		setTitle(input);
		// Only SAVE writes to the database. Any other code only renames the title.
		if (requestCode == SAVE) {
			ContentValues values = new ContentValues();
			values.put("date", PrefsUtil.currentTime());
			values.put("name", filename);
			// A's text is stored as "w" and B's as "l" whatever side_a is. "direction" records
			// which of the two is the width.
			values.put("w", A.getText().toString());
			values.put("l", B.getText().toString());
			values.put("direction", side_a ? "A" : "B");

			// These are the roll sizes from the last Result that produced an area.
			values.put("w_roll", w_roll);
			values.put("l_roll", l_roll);
			
			values.put("price", Price.getText().toString());

			values.put("price_pos", price_unit ? "1" : "0");
			values.put("note", note);
			if ( object_id != 0 )
				values.put("object", object_id);
			// With saveAsNew == 1, a new row is always inserted, even when a record is already loaded.
			// Otherwise a new row is inserted only when no record exists (id == -1), and the
			// loaded row is updated in all other cases.
			if (saveAsNew == 1) {
				id = mDBConnector.insert(values, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else if (id == -1) {
				id = mDBConnector.insert(values, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				mDBConnector.update(values, tab_name, id);
				ViewUtils.toastLong(ctx, R.string.file_updated);
			}
			save = true;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		// A preference can hide the estimate item.
		if (PrefsUtil.estimate_vis_disable()) {
			menu.findItem(R.id.est).setVisible(false);
		}
		return true;
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// A name dialog is built for every menu pick, though only save_activity shows it.
		DialogNameFrag2 myDiag = new DialogNameFrag2(this);
		myDiag.setOnDialogClickListener(this);
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;
		case R.id.share:
			// Share, save and estimate all need the area s. Share passes object_id, Path, filename
			// and the text to DialogExpCalc.
			if (s != 0) {
				DialogExpCalc calc = new DialogExpCalc();
				Bundle bundle = new Bundle();
				bundle.putLong("object_id", object_id);
				bundle.putString("path", Path);
				bundle.putString("filename", filename);
				bundle.putString("txt", TextShare());
				calc.setArguments(bundle);
				calc.show(getSupportFragmentManager(), getClass().getSimpleName());
			} else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.journal:
			startActivityIfNeeded(
					new Intent(this, ListSave.class).putExtra("table",
							tab_name), LOAD_ACTIVITY);
			break;
		case R.id.save_activity:
			// Saving, sharing and the estimate all require a computed area. s stays 0 until Result
			// succeeds and is set back to 0 when Result shows no area and on reset.
			if (s != 0) {
				// A new record opens the dialog with an empty name. A loaded record passes its
				// filename and an extra 1.
				if (id == -1)
					myDiag.setArg("", SAVE);
				else
					myDiag.setArg(filename, SAVE, 1);
				myDiag.show();
			} else {
				ViewUtils.toastLong(this, R.string.error_no_value);
			}
			break;
		case R.id.help:
			Intent viewIntent = new Intent(this, Help.class);
			viewIntent.putExtra("text", getString(R.string.lin_help));
			startActivity(viewIntent);
			break;
		case R.id.est:
			if (s != 0) {
				// The text is cached under "journal" before ListName opens.
				new MyCache().setJournal("journal", TextJ());
				startActivity(new Intent(this, ListName.class));
			}
			else
				ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.files:
			startActivity(new Intent(this, FileManager.class));
			break;
		case R.id.reset:
			// Clearing the fields fires afterTextChanged, so Result also empties the summary.
			// price_unit and the price button label are left as they are.
			id = -1;
			filename = "";
			save = false;
			setTitle(Path);
			A.setText("");
			B.setText("");
			Price.setText("");
			Note.setText("");
			note = "";
			s = 0f;
			checkButton.setText(getString(R.string.ot_side_a));
			side_a = true;
			A = (EditText) findViewById(R.id.a);
			B = (EditText) findViewById(R.id.b);
			break;
		default:
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}


	@Override
	public void afterTextChanged(Editable text) {
		// Any edit of A, B or Price marks the values unsaved and recomputes them.
		save = false;
		Result();
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
	}

	@Override
	public void onBackPressed() {
		// DialogExit appears only when an area exists that has not been saved since the last edit.
		// & on two booleans gives the same result as && here.
		if (s != 0 & save == false) {
			DialogExit dialog = new DialogExit();
			dialog.show(getSupportFragmentManager(), "DialogExit");
		} else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The field texts are not put here, because EditText views keep their own text across
		// recreation. The flags and ids saved here are read back in onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		outState.putBoolean("side_a", side_a);
		outState.putBoolean("price_unit", price_unit);
		outState.putString("note", note);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// super restores the EditText texts, which fires afterTextChanged and clears save. That is
		// why save is read back afterwards.
		super.onRestoreInstanceState(savedInstanceState);
		side_a = savedInstanceState.getBoolean("side_a");
		price_unit = savedInstanceState.getBoolean("price_unit");
		// The A and B references always point to their own views. Result uses side_a to choose
		// which view gives the width.
		if (side_a) {
			checkButton.setText(getString(R.string.ot_side_a));
			side_a = true;
			A = (EditText) findViewById(R.id.a);
			B = (EditText) findViewById(R.id.b);
		} else {
			checkButton.setText(getString(R.string.ot_side_b));
			side_a = false;
			A = (EditText) findViewById(R.id.a);
			B = (EditText) findViewById(R.id.b);
		}
		priceButton.setText(price_unit ? txt_price_pm : txt_price_m2);
		note = savedInstanceState.getString("note");
		Note.setText(note);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		// Result recomputes with the restored side_a and price_unit.
		Result();
	}
}
