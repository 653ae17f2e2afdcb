/*
 * Wallpaper calculator screen: it takes wall perimeter, height, an optional pattern repeat, roll
 * size and roll price, and works out area, sheet count, rolls needed, offcuts and cost, then shows
 * them in a text view. Every edit of the four inputs goes through afterTextChanged into Result.
 * Result rewrites the output and the shared fields (s, kol_rul, sum, length_list) that Text, save,
 * share and the estimate menu read afterwards. Roll size comes from a preset list dialog or from
 * WallpaperCustom. Saved calculations are written to and read from the "wallpaper" table through
 * DBSave by record id, which is -1 while nothing is saved.
 */
package ru.obvador.foreman.calc.wallpaper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Wallpaper extends BaseActivity implements TextWatcher, OnDialogClickListener{
	/**
	 * Request codes for startActivityIfNeeded, matched in onActivityResult; SAVE is instead passed
	 * to the name dialog and checked in onDialogResult.
	 */
	private static final int CUSTOM = 0;
	private static final int SAVE = 1, LOAD_ACTIVITY = 2, NOTE = 3;
	/**
	 * Values from the last Result run, in metres: length_list is the cut sheet length, ost the
	 * remainder of the last partly used roll, ost1 the count of full-roll offcuts, ost2 surplus
	 * width, ost3 the offcut length left on each full roll, obrl the extra length added by the
	 * pattern repeat.
	 */
	double p, h, s, kol_list, ost, ost1, ost2, ost3, length_list, kol_rul, width_rul, length_rul, price, sum, step, obrl, ll;
	/**
	 * False while the shown result has edits that are not stored; onBackPressed asks before
	 * leaving in that case.
	 */
	boolean save;
	EditText P, H, Step, Price;
	TextView result, Curr;
	ListView list;
	String[] size;
	AlertDialog alert;
	DBSave mDBConnector;
	Button wallpaper_list, Note;
	Intent custom;
	/**
	 * The id is the row of the loaded or saved record, -1 when none; object_id is 0 when no object
	 * was passed, and then no object column is written.
	 */
	long object_id, id;
	String currency, filename, note, Path;
	public String tab_name;
	double c;
	Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper);
		ctx = this;
		tab_name = "wallpaper";
		mDBConnector = new DBSave(this);
		currency = PrefsUtil.currency();
		Path = getString(Names_num.wallpaper.getName());
		object_id = getIntent().getLongExtra("object_id", 0);
		P = findViewById(R.id.p);
		H = findViewById(R.id.h);
        Step = findViewById(R.id.step);
		Price = findViewById(R.id.price);
		wallpaper_list = findViewById(R.id.wp_list);
		Note = findViewById(R.id.text_note);
		result = findViewById(R.id.res);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);
		P.setOnClickListener(new CalcPaste(P, "m"));
		P.addTextChangedListener(this);
		H.setOnClickListener(new CalcPaste(H, "m"));
		H.addTextChangedListener(this);
		Step.setOnClickListener(new CalcPaste(Step, "cm"));
		Step.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);
		// Setting these texts fires afterTextChanged, so Result runs before the default roll size
		// below is set; onResume runs Result again afterwards.
		P.setText(getIntent().getStringExtra("l"));
		H.setText(getIntent().getStringExtra("h"));
		custom = new Intent(this, WallpaperCustom.class);
		View list_dialog = View.inflate(this,R.layout.list,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(list_dialog);
		alert = builder.create();
		size = getResources().getStringArray(R.array.size_wallpaper);
		list = list_dialog.findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<>(this,R.layout.spinner_list_item, size));
		// The first five rows are presets (width x length in metres); any later row opens
		// WallpaperCustom prefilled with the current size, and the size it returns replaces the
		// button label in onActivityResult.
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (position < 5){
				width_rul = new double[] {0.53, 1.06, 0.53, 1.06, 0.7}[position];
				length_rul = new double[] {10, 10, 15, 25, 10}[position];
			}
			else {
				custom.putExtra("l", DF.num(length_rul));
				custom.putExtra("w", DF.num(width_rul));
				startActivityIfNeeded(custom,CUSTOM);
			}
			wallpaper_list.setText(size[position]);
			Result();
			alert.dismiss();
		});
		// On a fresh start the fields get defaults matching the first preset; after recreation
		// onRestoreInstanceState restores them instead.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			note = "";
			wallpaper_list.setText(size[0]);
			width_rul = 0.53;
			length_rul = 10;
		}
		// An "ID" extra loads that record at once by treating the launching intent as a
		// LOAD_ACTIVITY result.
		if (getIntent().hasExtra("ID")){
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// Opens the saved-list picker straight away; the "menu" extra stays on the intent until a
		// load succeeds, so a cancel there closes this screen.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty filename means nothing is saved, so the title shows the calculator name.
		setTitle(filename.isEmpty() ? Path : filename);
		Result();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.text_note)
			startActivityIfNeeded(new Intent(this, PlastersNotes.class)
					.putExtra("note", note), NOTE);
	}

	public void Dialog(View v) {
		alert.show();
	}

	public void Result() {
		// The single | runs the check on both fields; without perimeter and height there is
		// nothing to compute.
		if (Ftr.et(P) | Ftr.et(H)) {
			result.setText("");
			return;
		} 
		p = Ftr.getD(P);
		h = Ftr.getD(H);
		step = Ftr.getD(Step);
		price = Ftr.getD(Price);
		// Heights over 10 m show an error text instead of a result.
		if (h > 10) {
			result.setText(R.string.error_h_wall);
			return;
		}
		s = p * h;
		length_list = h;
		// Step is entered in cm; each sheet is rounded up to whole pattern repeats, e.g. h 2.5 m,
		// step 64 cm: ceil(2.5 / 0.64) = 4, length_list = 2.56, obrl = 0.06.
		if (step != 0)	{
			step = step / 100;
			length_list = Math.ceil(h / step) * step;
			obrl = length_list - h;
		}
		// Whole sheets per roll, e.g. 10 m / 2.56 m = 3.9, truncated to 3; a sheet longer than the
		// roll gives c = 0, and the result is cleared (s = 0, so save, share and the estimate
		// refuse it as empty).
		c = (int) (length_rul / length_list);
		if (c == 0) {
			result.setText("");
			s = 0;
			return;
		}
		// Sheets needed across the perimeter, rounded up, e.g. 10 m / 0.53 = 18.87 gives 19; ll is
		// the count of sheets left over after whole rolls of c sheets.
		double sheets = Math.ceil(p / width_rul);
		kol_list = sheets;
		ll = sheets % c;
		// With 19 sheets and c = 3: ll = 1, kol_rul = (int)(6.33 + 1) = 7, the last roll keeps ost
		// = 10 - 1 x 2.56 = 7.44 m, and the other 6 rolls each leave an offcut.
		if (ll > 0) {
			kol_rul = (int) (sheets / c + 1);
			ost = length_rul - ((sheets % c) * length_list);
			ost1 = kol_rul - 1;
		} else {
			// An exact fit, e.g. 18 sheets at 3 per roll, uses 6 whole rolls, each leaving an
			// offcut, and no partly used roll.
			ost1 = kol_rul = (int) (sheets / c);
			ost = 0;
		}
		// Surplus width of the last sheet, e.g. 19 x 0.53 - 10 = 0.07 m; ost3 is the offcut per
		// roll, 10 % 2.56 = 2.32 m, and when it is 0 the full rolls leave no offcuts.
		ost2 = sheets * width_rul - p;
		ost3 = length_rul % length_list;
		if (ost3 == 0) ost1 = 0;
		sum = price * kol_rul;  
		// Plural forms chosen by the whole counts of rolls and sheets.
		String kol_rolls = getResources().getQuantityString(R.plurals.plurals_roll, (int) kol_rul, (int) kol_rul);
		String kol_list = getResources().getQuantityString(R.plurals.plurals_list, (int) this.kol_list, (int) this.kol_list);

		result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
				NF.num(s), getString(R.string.unit_html_m2))));
		result.append(String.format("\n%s: %s %s (%s %s)",
				getString(R.string.wallpaper),NF.num(kol_rul), kol_rolls, NF.num(this.kol_list), kol_list));
		result.append(String.format("\n%s: %s %s", getString(R.string.length_list),
				NF.num(length_list), getString(R.string.unit_m_)));
		// The pattern trim is listed only above 0.1 m and is shown in cm (obrl / 0.01).
		if (obrl > 0.1)
			result.append("\n" + String.format("(%s: %s %s)",
				getString(R.string.wallpaper_text2), NF.num(obrl / 0.01), getString(R.string.unit_cm_)));
		// The offcut section appears when a pattern step is set or any leftover is nonzero, and
		// each line is added only for its own nonzero value.
		if (step != 0 | ost != 0 | ost1 != 0 | ost2 != 0) {
			result.append("\n" + getString(R.string.wallpaper_text3));
			if (ost1 != 0)
				result.append(String.format("\n%s %s - %s \u0445 %s %s", NF.num(ost1),
						getString(R.string.unit_piece), NF.num(width_rul),
						NF.num(ost3), getString(R.string.unit_m_)));
			if (step != 0 & obrl != 0 & obrl > 0.1)
				result.append(String.format("\n%s %s - %s \u0445 %s %s", NF.num(this.kol_list),
						getString(R.string.unit_piece), NF.num(width_rul),
						NF.num(obrl), getString(R.string.unit_m_)));
			if (ost2 != 0)
				result.append(String.format("\n%s: %s \u0445 %s %s", getString(R.string.wallpaper_text7),
					NF.num(ost2), NF.num(length_list), getString(R.string.unit_m_)));
			if (ost != 0)
				result.append(String.format("\n%s: %s \u0445 %s %s", getString(R.string.wallpaper_text5),
						NF.num(width_rul), NF.num(ost), getString(R.string.unit_m_)));
			if (sum != 0)
				result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
		}
	}
	/**
	 * Plain-text summary for sharing and the journal; it reads the raw input texts together with
	 * s, kol_rul and sum from the last Result run. The step and price lines are left out when step
	 * or sum is 0, and the file name and comment are added only when not empty.
	 */
	public String Text() {
        String fn = filename.equals("") ? "" : filename + "\n\n";
        String kol_rolls = getResources().getQuantityString(R.plurals.plurals_roll, (int) kol_rul, (int) kol_rul);
		String step_txt = step == 0 ? "" : String.format("\n%s: %s %s",
				getString(R.string.step_pattern), Step.getText(), getString(R.string.unit_cm_));
		String price_txt = sum == 0 ? "" :
				(String.format("\n%s: %s %s", getString(R.string.price_roll), Price.getText(), currency) +
				String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
		String comment = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
		String txt = String.format("%s: %s %s", getString(R.string.length_walls), P.getText(), getString(R.string.unit_m_)) +
        String.format("\n%s: %s %s", getString(R.string.height_walls), H.getText(), getString(R.string.unit_m_)) +
        String.format("\n%s: %s %s", getString(R.string.square), NF.num(s), getString(R.string.unit_2_m)) +
        String.format("\n%s: %s", getString(R.string.size_wallpaper), wallpaper_list.getText()) +
        step_txt +
        String.format("\n%s: %s %s", getString(R.string.wallpaper), NF.num(kol_rul), kol_rolls) +
        price_txt;
        return fn + txt + comment;
	}

	/**
	 * Two entries, the calculator name then the summary, in the form handed to MyCache.setJournal.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> list = new ArrayList<>();
		list.add(Path);
		list.add(Text());
		return list;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied; each request code restores its own part of the
		// state.
		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				Note.setText(note);
			}
			if (requestCode == CUSTOM) {
				width_rul = Double.parseDouble(data.getStringExtra("w"));
				length_rul = Double.parseDouble(data.getStringExtra("l"));
				String txt = String.format("%s x %s %s", NF.num(width_rul), NF.num(length_rul), getString(R.string.unit_m_));
				wallpaper_list.setText(txt);
				Result();
			}
			if (requestCode == LOAD_ACTIVITY) {
				// Drops "menu" so a later cancel in another request no longer closes the screen.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				P.setText(mDBConnector.select(id, tab_name, "per"));
				H.setText(mDBConnector.select(id, tab_name, "h"));
				Step.setText(mDBConnector.select(id, tab_name, "step"));
				// Roll sizes are stored as decimal strings by onDialogResult, so they parse back
				// with Double.parseDouble.
				width_rul = Double.parseDouble(mDBConnector.select(id, tab_name, "w_roll"));
				length_rul = Double.parseDouble(mDBConnector.select(id, tab_name,"l_roll"));
				wallpaper_list.setText(String.format("%1$s x %2$s %3$s",
						NF.num(width_rul), NF.num(length_rul), getString(R.string.unit_m_)));
				Price.setText(mDBConnector.select(id, tab_name, "price"));
				// A record without a note reads as null here and is kept as an empty string.
				note = mDBConnector.select(id, tab_name, "note") == null ? "" : mDBConnector.select(id, tab_name, "note");
				Note.setText(note);
				Result();
				save = true;
				// When opened from the journal, the loaded summary is handed over and the screen
				// closes without being shown.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}
		// A cancelled picker opened through the "menu" extra closes the screen.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
	}

	@Override
	public void onDialogResult(String filename, int requestCode, int saveAsNew) {
		// The name chosen in the dialog becomes the title for any request code; only SAVE writes
		// to the database.
		this.filename = filename;
		setTitle(this.filename);
		if (requestCode == SAVE) {
			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.currentTime());
			cv.put("name", this.filename);
			cv.put("per", P.getText().toString());
			cv.put("h", H.getText().toString());
			cv.put("step", Step.getText().toString());
			cv.put("w_roll", width_rul+"");
			cv.put("l_roll", length_rul+"");
			cv.put("price", Price.getText().toString());
			cv.put("note", note);
			// The object link is stored only when this screen was opened for an object.
			if (object_id != 0) cv.put("object", object_id);
			// A saveAsNew of 1 always inserts a new row; otherwise the row is updated only
			// when a record id exists (id != -1).
			if (saveAsNew == 1){
				id = mDBConnector.insert(cv, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			}
			else {
				if (id == -1){
					id = mDBConnector.insert(cv, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				}
				else{
					mDBConnector.update(cv, tab_name, id);
					ViewUtils.toastLong(ctx, R.string.file_updated);
				}
			}
			save = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Created for every menu item but shown only by the save item, which passes its own
		// callback back to onDialogResult.
		DialogNameFrag2 save_dialog = new DialogNameFrag2(this);
		save_dialog.setOnDialogClickListener(this);
		Intent itn;
		switch (item.getItemId()) {
		case R.id.calc:
			 new CalcVar(this);
			 break;
		case R.id.files:
			startActivity(new Intent(this, FileManager.class));
			break;
		case R.id.est:
			// Estimate, save and share all need a computed area; s is 0 whenever Result cleared
			// the output.
			if (s != 0) {
				new MyCache().setJournal("journal",TextJ());
				startActivity(new Intent(this, ListName.class));
			}
			else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.journal:
			startActivityIfNeeded(new Intent(this,ListSave.class)
					.putExtra("table", tab_name), LOAD_ACTIVITY);
			break;
		case R.id.save_activity:
			if (s != 0) {
				// An unsaved calculation opens the dialog with an empty name; an existing record
				// opens it with its current name and the extra argument.
				if (id == -1) save_dialog.setArg("", SAVE);
				 else save_dialog.setArg(filename, SAVE, 1);
			save_dialog.show();
			}
			else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.help:
			itn = new Intent(this, Help.class);
			itn.putExtra("text", getString(R.string.wallpaper_help));
			startActivity(itn);
			break;

		case R.id.share:
			if (s != 0){
				DialogExpCalc calc = new DialogExpCalc();
				Bundle args = new Bundle();
				args.putLong("object_id", object_id);
				args.putString("path", Path);
				args.putString("filename", filename);
				args.putString("txt", Text());
				calc.setArguments(args);
				calc.show(getSupportFragmentManager(), getClass().getSimpleName());
			}
			else ViewUtils.toastLong(this, R.string.error_no_value);
			break;
		case R.id.reset:
			// Clears the record link and inputs; each setText also triggers Result, and s = 0
			// stops the exit prompt.
			id = -1;
			filename = "";
			save = false;
			setTitle(Path);
			P.setText("");
			H.setText("");
			Step.setText("");
			Price.setText("");
			Note.setText("");
			note = "";
			s = 0;
			Result();
			break;
		}
		// Returns false for every item, after handling it.
		return false;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Roll size, its label, note, file name, save flag and record id are kept across
        // recreation; the EditText contents are kept by the views themselves.
        outState.putString("wallpaper_list", wallpaper_list.getText().toString());
        outState.putDouble("width_rul", width_rul);
        outState.putDouble("length_rul", length_rul);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored values replace the ones set in onCreate, then Result redraws the output with
        // them.
        width_rul = savedInstanceState.getDouble("width_rul");
        length_rul = savedInstanceState.getDouble("length_rul");
        wallpaper_list.setText(savedInstanceState.getString("wallpaper_list"));
        note = savedInstanceState.getString("note");
        Note.setText(note);
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

	@Override
	public void onBackPressed() {
		// Leaving with a result that has unsaved edits opens the exit dialog; otherwise the screen
		// closes.
		if (s != 0 & !save) new DialogExit().show(getSupportFragmentManager(),"DialogExit");
		else finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database connector opened in onCreate is closed with the activity.
		mDBConnector.close();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit of the four inputs marks the calculation unsaved and recomputes it.
		save = false;
		Result();
	}
}
