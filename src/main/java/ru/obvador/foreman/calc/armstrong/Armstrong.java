/*
 * Turns the two dimensions typed into A and B into ceiling-grid material counts and redisplays
 * them on every edit. The same results are saved, reloaded, shared, or handed to the journal and
 * estimate screens. Each edit reaches afterTextChanged, which clears the save flag and calls
 * Result. Result fills the shared numeric fields, and addV turns them into labelled rows; Text2,
 * TextJ and J then format those rows for the screen, the journal cache and JSON. Records are
 * stored through DBSave as Gson-serialized TArm objects in the armstrong table, keyed by id.
 * Together, s and save decide whether leaving the screen asks for confirmation.
 */
package ru.obvador.foreman.calc.armstrong;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Implements TextWatcher for both dimension fields and OnDialogClickListener so the name dialog
 * can report back before a save is written.
 */
public class Armstrong extends BaseActivity implements TextWatcher, OnDialogClickListener{

	/**
	 * Request codes given to child activities and the name dialog, matched again in
	 * onActivityResult and onDialogResult.
	 */
	private static final int SAVE = 0, LOAD_ACTIVITY = 1, SEND_TO_PDF = 2, SAVE_TO_PDF = 3, NOTE = 4;
	/**
	 * Path is the calculator's title, used as the title after a reset and sent with exports;
	 * tab_name names the table for DBSave and ListSave.
	 */
	public String Path, filename, tab_name, note;
	EditText A, B;
	DBSave mDBConnector;
	/**
	 * Counts written by Result and read by addV, Text and the save, share and estimate paths.
	 */
	int plt, pu, pr, pd, p_1_2, p_0_6, dg;
	/**
	 * s doubles as the "has a result" flag: every menu action that needs data checks s != 0.
	 */
	double a, b, p, s;
	TextView result;
	/**
	 * True while the shown values match a stored or just-loaded record; any text change sets it
	 * back to false.
	 */
	boolean save;
	/**
	 * id is -1 for a record not yet stored; object_id comes from the launching intent and is
	 * written to the row only when non-zero.
	 */
	long id, object_id;
	Button Note, cell_size;
	/**
	 * Either 0 or 1: it indexes format_cell for the button label and picks the branch in Result.
	 */
	int var_cell;
	String[] format_cell;
	Context ctx;
	/**
	 * Holds the last loaded TArm; onDialogResult refills it from the fields before serializing it.
	 */
	TArm json;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armstrong);

		tab_name = "armstrong";
		ctx = this;
		json = new TArm();
		mDBConnector = new DBSave(this);
		Path = getString(Names_num.armstrong.getName());
		object_id = getIntent().getLongExtra("object_id", 0);
		A = findViewById(R.id.a);
		B = findViewById(R.id.b);
		cell_size = findViewById(R.id.cell_size);
		result = findViewById(R.id.res);
		A.setOnClickListener(new CalcPaste(A, "m"));
		A.addTextChangedListener(this);
		B.setOnClickListener(new CalcPaste(B, "m"));
		B.addTextChangedListener(this);
		format_cell = getResources().getStringArray(R.array.armstrong_cell_size);
		Note = findViewById(R.id.text_note);
		// Defaults are set only on a fresh start; after recreation, onRestoreInstanceState
		// supplies these values instead.
		if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            var_cell = 0;
            cell_size.setText(format_cell[0]);
        }

		// An ID extra is routed through the LOAD_ACTIVITY branch of onActivityResult, so a record
		// opened from elsewhere loads exactly as one picked from the list.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// menu == 1 opens the saved list at once; if the user cancels there, onActivityResult
		// closes this screen because the menu extra is still present.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a file name, the current title is kept.
		setTitle(filename.isEmpty() ? getTitle() : filename);
		Result();
	}

	/**
	 * Recomputes every quantity from A, B and var_cell. If either field fails Ftr.et, the result
	 * text is cleared and s is set to 0, so save, share and estimate report that there is no value.
	 */
	public void Result() {
		if (Ftr.et(A) || Ftr.et(B)) {
			result.setText("");
			s = 0;
			return;
		}

		a = Ftr.getF(A);
		b = Ftr.getF(B);

		// For a = 6 and b = 4: s = 24, p = 20 and pu = ceil(20 / 3.0) = 7.
		s = a * b;
		p = (a + b) * 2;
		pu = (int) Math.ceil(p / 3.0);

		// The two branches differ only in the plt divisor and in p_0_6, which is zero for var_cell
		// 1 and so left out of addV's rows.
		if (var_cell == 0) {
			// For the 6 x 4 example, plt = ceil(24 / 0.36) = 67.
			plt = (int) Math.ceil(s / 0.36);
			int izDelo = Divmod.dm(a, 3.7);
			// ost is the length left in a row after the whole 3.7 m profiles counted in izDelo.
			// For a = 6 that gives 6 - 3.7 = 2.3, which is greater than 1.85, so the first branch
			// is taken.
			double ost = a - izDelo * 3.7;
			int aizDlb = Divmod.dm(b, 1.2);
			// Above 1.85 the per-row count a / 3.7 is rounded up for each row; otherwise the
			// leftover ost from every row is pooled and rounded up once on top of the whole
			// pieces.
			if (ost > 1.85) {
				// Worked example: a = 6, b = 4 gives ceil(6 / 3.7) = 2 profiles per row times
				// Divmod.dm(4, 1.2) rows.
				pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
			} else pr = (int) ((izDelo * aizDlb) + (Math.ceil((aizDlb * ost) / 3.7)));

			p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));
			p_0_6 = (int) (Math.ceil(a / 0.6) * Math.ceil(b / 1.2));

		} else if (var_cell == 1) {
			// For the 6 x 4 example, plt = ceil(24 / 0.72) = 34.
			plt = (int) Math.ceil(s / 0.72);
			int izDelo = Divmod.dm(a, 3.7);
			double ost = a - izDelo * 3.7;
			int aizDlb = Divmod.dm(b, 1.2);
			if (ost > 1.85) {
				pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
			} else pr = (int) ((izDelo * aizDlb) + (Math.ceil((aizDlb * ost) / 3.7)));

			p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));
			p_0_6 = 0;
		}

		// Both casts truncate rather than round: for pr = 3 and pu = 7, pd = (int) 10.09 = 10 and
		// dg = (int) (10 + 17.5) = 27.
		pd = (int) (pr * 3.7 / 1.1);
		dg = (int) (pd + (pu / 0.4));

		Logger.L(Math.ceil(b / 1.2) * Divmod.dm(a, 0.6));
		addV();
		// Text2 calls addV again, so the text always reflects the fields just computed.
		result.setText(Text2());
	}

	/**
	 * Builds one "name: value" line per addV row, keeping the formatting that fromHtml put into
	 * each value.
	 */
	public Spanned Text2() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (TypeRes res : addV())
			text.append(String.format("%s: ", res.getName())).append(res.getRes()).append("\n");
		return text;
	}
	/**
	 * Rows come in a fixed order, area and perimeter first; the p_0_6 row is added only when that
	 * count is non-zero.
	 */
	public ArrayList<TypeRes> addV() {
		ArrayList<TypeRes> arr = new ArrayList<>();
		arr.add(new TypeRes(ctx.getString(R.string.square), ViewUtils.fromHtml(String.format("%s %s", NF.num(s), getString(R.string.unit_html_m2)))));
		arr.add(new TypeRes(ctx.getString(R.string.perimeter_roof), ViewUtils.fromHtml(String.format("%s %s", NF.num(p), getString(R.string.unit_m)))));
		arr.add(new TypeRes(ctx.getString(R.string.plt_text), ViewUtils.fromHtml(String.format("%s %s", NF.num(plt), getString(R.string.unit_piece)))));
		arr.add(new TypeRes(ctx.getString(R.string.prof_ugl), ViewUtils.fromHtml(String.format("%s %s", NF.num(pu), getString(R.string.unit_piece)))));
		arr.add(new TypeRes(ctx.getString(R.string.prof_pr), ViewUtils.fromHtml(String.format("%s %s", NF.num(pr), getString(R.string.unit_piece)))));
		arr.add(new TypeRes(ctx.getString(R.string.prof_1_2), ViewUtils.fromHtml(String.format("%s %s", NF.num(p_1_2), getString(R.string.unit_piece)))));
		if (p_0_6 != 0) arr.add(new TypeRes(ctx.getString(R.string.prof_0_6), ViewUtils.fromHtml(String.format("%s %s", NF.num(p_0_6), getString(R.string.unit_piece)))));
		arr.add(new TypeRes(ctx.getString(R.string.gkl_pod), ViewUtils.fromHtml(String.format("%s %s", NF.num(pd), getString(R.string.unit_piece)))));
		arr.add(new TypeRes(ctx.getString(R.string.dowel_nail), ViewUtils.fromHtml(String.format("%s %s", NF.num(dg), getString(R.string.unit_piece)))));
		return arr;
	}
	/**
	 * Plain-string variant: it omits area and perimeter and always includes the p_0_6 line, even
	 * when the count is 0.
	 */
	public String Text() {
		return String.format("\n%s: %s %s", getString(R.string.plt_text), NF.num(plt), getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.prof_ugl), NF.num(pu), getString(R.string.unit_piece))
				+ String.format("\n%s: %s %s", getString(R.string.prof_pr), NF.num(pr), getString(R.string.unit_piece))
				+ String.format("\n%s: %s %s", getString(R.string.prof_1_2), NF.num(p_1_2), getString(R.string.unit_piece))
				+ String.format("\n%s: %s %s", getString(R.string.prof_0_6), NF.num(p_0_6), getString(R.string.unit_piece))
				+ String.format("\n%s: %s %s", getString(R.string.gkl_pod), NF.num(pd), getString(R.string.unit_piece))
				+ String.format("\n%s: %s %s", getString(R.string.dowel_nail), NF.num(dg), getString(R.string.unit_piece));
	}

	/**
	 * Two entries, the calculator title and the result text; a non-empty note follows the results
	 * after a blank line.
	 */
	public ArrayList<String> TextJ() {
        String n = note.isEmpty() ? "" : "\n"+ String.format("\n%s: %s", getString(R.string.comment), note);
        ArrayList<String> a = new ArrayList<>();
		a.add(Path);
        a.add(Text2()+n);
        return a;
	}

	public String J() {

		ArrayList<TRes> t = new ArrayList<>();

		// The first entry is a header with an empty value, followed by one entry per addV row.
		t.add(new TRes(getString(R.string.armstrong),""));

		for (TypeRes res : addV()) {
			t.add(new TRes(String.format("%s: ", res.getName()), res.getRes().toString()));
		}

		String n = note.isEmpty() ? "" : "\n"+ String.format("\n%s: %s", getString(R.string.comment), note);

		return new Gson().toJson(t+n);
	}

	/**
	 * After either button, Result runs so a changed cell size is reflected at once.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cell_size:
				var_cell = var_cell == 0 ? 1 : 0;
				cell_size.setText(format_cell[var_cell]);
				break;
			case R.id.text_note:
				// The edited note comes back to onActivityResult under the NOTE request code.
				startActivityIfNeeded(new Intent(ctx, PlastersNotes.class).putExtra("note", note), NOTE);
				break;
		}
		Result();
	}

	/**
	 * Reads the json column of the row whose _id matches and parses it as TArm; if no row matches,
	 * moveToFirst fails and getString throws.
	 */
	public TArm select(long id) {
		String row = "SELECT * FROM " + tab_name + " WHERE _id=?;";
		String[] args = new String[]{String.valueOf(id)};
		Cursor cursor = mDBConnector.mDB.rawQuery(row, args);
		cursor.moveToFirst();
		Gson gson = new Gson();

		String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
		TArm t = gson.fromJson(json, TArm.class);
		cursor.close();
		return t;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				Note.setText(note);
			}
			if (requestCode == LOAD_ACTIVITY) {

				// Removing the menu extra stops a later cancelled list from closing this screen.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				json = select(id);
				// setText fires afterTextChanged, which clears save, so save is set to true again
				// only after the fields are filled.
				A.setText(NF.num(json.getA()));
				B.setText(NF.num(json.getB()));
				var_cell = json.getVar_cell();
				cell_size.setText(format_cell[var_cell]);
				note = json.getNote();
				Note.setText(note);
				Result();
				save = true;
				// Opened for the journal: results go to the cache under "journal" and "journal_",
				// and the screen closes without being shown.
				if (getIntent().hasExtra("journal")) {
					MyCache c = new MyCache();
					c.setJournal("journal", TextJ());
					c.setJson("journal_", J());
					finish();
				}
			}
		}
		// A cancelled list closes the screen only when it was opened straight from the menu.
		if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu"))
			finish();
		}
	}

	/**
	 * Called by DialogNameFrag2 after a name is chosen. saveAsNew == 1 forces a new row even when
	 * this record already has an id. Otherwise id == -1 decides between insert and update.
	 */
	public void onDialogResult(String filename, int requestCode, int saveAsNew) {
		this.filename = filename;
		this.setTitle(this.filename);
		// The dimensions are read from the fields now, not taken from the last Result.
		json.setA(A);
		json.setB(B);
		json.setVar_cell(var_cell);
		json.setNote(note);

		// Only the SAVE request writes to the database; the name and title above are set for any
		// request code.
		if (requestCode == SAVE) {
			ContentValues c = new ContentValues();
			c.put("date", PrefsUtil.currentTime());
			c.put("name", this.filename);
			c.put("json", new Gson().toJson(json));
			if (object_id != 0) c.put("object", this.object_id);
			if (saveAsNew == 1) {
				id = mDBConnector.insert(c, tab_name);
                ViewUtils.toastLong(this, R.string.file_written);
			} else {
				if (id == -1) {
					id = mDBConnector.insert(c, tab_name);
                    ViewUtils.toastLong(this, R.string.file_written);
				} else {
					mDBConnector.update(c, tab_name, id);
                    ViewUtils.toastLong(this, R.string.file_updated);
				}
			}
			save = true;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater i = getMenuInflater();
		i.inflate(R.menu.pop_menu, menu);
        // The estimate item is hidden when the preference says so.
        if (PrefsUtil.estimate_vis_disable())menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The dialog is built for every item but shown only by the save action.
		DialogNameFrag2 d = new DialogNameFrag2(this);
		d.setOnDialogClickListener(this);

		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.reset:
				// Clearing A and B also triggers afterTextChanged and Result; var_cell keeps its
				// current value.
				id = -1;
				filename = "";
				save = false;
				setTitle(Path);
				A.setText("");
				B.setText("");
				Note.setText("");
				note = "";
				s = 0;
				Result();
				break;
			case R.id.save_activity:
				// s != 0 is the test for "there is a result". Result sets s to 0 when the inputs are
				// invalid.
				if (s != 0) {
					// An unsaved record opens the dialog with an empty name; a stored one opens it
					// with its current name and the extra argument 1.
					if (id == -1) d.setArg("", SAVE);
					else d.setArg(filename, SAVE, 1);
					d.show();
				} else Toast.makeText(Armstrong.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.share:
				if (s != 0) {
					DialogExpCalc Exp = new DialogExpCalc();
					Bundle args = new Bundle();
					args.putLong("object_id", object_id);
					args.putString("path", Path);
					args.putString("filename", filename);
					// The export receives the plain text of the result lines; the note is not
					// included.
					args.putString("txt", Text2().toString());
					Exp.setArguments(args);
					Exp.show(getSupportFragmentManager(), this.getClass().getSimpleName());
				} else Toast.makeText(Armstrong.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.journal:
				startActivityIfNeeded(new Intent(ctx, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
				break;
			case R.id.help:
				Intent intent = new Intent(ctx, Help.class);
				intent.putExtra("text",getString(R.string.armstrong_help));
				startActivity(intent);
				break;
			case R.id.est:
				if (s != 0) {
					// The estimate list reads the result from the journal cache that is filled
					// just before it starts.
					new MyCache().setJournal("journal", TextJ());
					startActivity(new Intent(ctx, ListName.class));
				} else Toast.makeText(Armstrong.this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				break;
			case R.id.files:
				startActivity(new Intent(ctx, FileManager.class));
				break;
		}
		// Returning false leaves the menu event unconsumed for every item.
		return false;
	}

	public void onBackPressed() {
		// Confirmation is asked only when a result exists and is not saved; the single & evaluates
		// both sides, with no effect here.
		if ((s != 0) & !save) {
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		} else finish();
	}

	/**
	 * Every change, including programmatic setText during load and reset, marks the record unsaved
	 * and recomputes.
	 */
	public void afterTextChanged(Editable s) {
		save = false;
		Result();

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSave connection opened in onCreate.
		mDBConnector.close();
	}

	/**
	 * The field texts are not stored here; the EditTexts restore their own text, and Result runs
	 * again on restore.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
		outState.putString("cell_size", cell_size.getText().toString());
		outState.putInt("var_cell", var_cell);
		outState.putString("note", note);
	}

	/**
	 * Runs after onCreate on recreation, filling the values that onCreate skipped and recomputing
	 * the display.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		cell_size.setText(savedInstanceState.getString("cell_size"));
		var_cell = savedInstanceState.getInt("var_cell");
		note = savedInstanceState.getString("note");
		Note.setText(note);
		Result();
	}

	/**
	 * Rebuilds the R.id.tab table from scratch, inflating one result_item row per addV entry.
	 */
	private void addRow() {
		TableLayout tl;
		tl = findViewById(R.id.tab);
		tl.removeAllViews();

		for (TypeRes res : addV()) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			View row = inflater.inflate(R.layout.result_item, null, false);
			TextView text1 = (TextView) row.findViewById(R.id.text1);
			TextView text2 = (TextView) row.findViewById(R.id.text2);

			text1.setText(res.getName());
			text2.setText(res.getRes());
			tl.addView(row);
		}
	}
}
