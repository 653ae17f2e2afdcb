/*
 * Tile-laying calculator screen: it takes tile length and width in centimetres, a reserve
 * percentage, a glue layer thickness and a price, and combines them with the total area S, built
 * from the list in TileList, to show tile, glue, grout and extra piece counts. Every watched text
 * edit, checkbox tap and returned sub-screen result ends in Result(), which rewrites the output
 * and the computed fields that Text() later reads to build the shareable report. Grout settings
 * come back from TileGrout, notes from PlastersNotes, and stored calculations from ListSave by
 * record ID, read from and written to the DBSave table "tile". The save flag tracks whether the
 * screen matches the stored record and decides whether leaving asks first.
 */
package ru.obvador.foreman.calc.tile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.converter.Converter;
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
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Tile extends BaseActivity implements TextWatcher, OnDialogClickListener, View.OnClickListener {
	/**
	 * Request codes matched in onActivityResult; onDialogResult writes to the database only when
	 * it receives SAVE.
	 */
	private final static int GROUT = 4;
	private final static int NOTE = 2;
	private final static int LOAD_ACTIVITY = 1;
	private final static int SAVE = 0;

	public String tab_name;
	Button Grout, priceButton, addS, Note;
	EditText L, W, Reserve, Layer, Price;
	TextView Curr, result;
	/**
	 * Total area in square metres, recomputed from TileList.arr_tile by Converter.TotalS. Being
	 * static it is shared by every instance of this screen; zero blanks the result and blocks
	 * saving, sharing and sending to an estimate.
	 */
	static float S;
	CheckBox SVP;
	String Path, note, currency, filename;
	String txt_price_sht;
	Spanned txt_price_m2;
	Context ctx;
	DBSave mDBConnector;
	Intent act_grout;
	/**
	 * thickness_tile is in millimetres and feeds the grout formula; svp keeps the last extra piece
	 * count so Text() can repeat it.
	 */
	int svp, thickness_tile;
	/**
	 * price_unit true means the price is per piece, false per square metre. save is true while the
	 * screen matches what was last loaded or written, and every watched text edit clears it.
	 */
	boolean price_unit, save;
	// Set by TileList when it adds, edits or deletes a row; onResume then counts the calculation
	// as unsaved.
	static boolean edited;
	/**
	 * These are written by Result() and read back by Text(), so a report reflects the last
	 * calculation rather than the current field text.
	 */
	float s_tile, reserve, sum, l, w, price, kol_tile, kol_glue, kol_grout, glue_consumption, thickness_glue;
	/**
	 * Grout inputs: seam width in mm, grout density in kg/dm³ and package size in kg. A seam width
	 * of 0 turns the grout section off.
	 */
	double w_seam, p_grout, pac_grout;
	/**
	 * id stays -1 until the calculation is first inserted, which decides insert versus update in
	 * onDialogResult. object_id 0 means no object column is written.
	 */
	long object_id, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tile);
		ctx = this;
		tab_name = "tile";
		currency = PrefsUtil.currency();
		mDBConnector = new DBSave(this);
		Path = getString(Names_num.tile.getName());
		object_id = getIntent().getLongExtra("object_id", 0);
		txt_price_sht = getString(R.string.price_piece);
		txt_price_m2 = ViewUtils.fromHtml(getString(R.string.price_kv_m));
		act_grout = new Intent(this, TileGrout.class);

		L = (EditText) findViewById(R.id.l);
		W = (EditText) findViewById(R.id.w);
		Reserve = (EditText) findViewById(R.id.reserve);
		Layer = (EditText) findViewById(R.id.layer);
		Price = (EditText) findViewById(R.id.price);
		Note = (Button) findViewById(R.id.text_note);
		result = (TextView) findViewById(R.id.res);
		Curr = (TextView) findViewById(R.id.currency);
		Curr.setText(currency);
		addS = (Button) findViewById(R.id.addS);
		Grout = (Button) findViewById(R.id.grout);
		priceButton = (Button) findViewById(R.id.price_button);
		SVP = (CheckBox) findViewById(R.id.svp);
		SVP.setOnClickListener(this);

		L.setOnClickListener(new CalcPaste(L, "cm"));
		L.addTextChangedListener(this);

		W.setOnClickListener(new CalcPaste(W, "cm"));
		W.addTextChangedListener(this);

		Reserve.setFilters(new InputFilter[]{new FilterMM(2, 0)});
		Reserve.addTextChangedListener(this);

		Layer.setFilters(new InputFilter[]{new FilterMM(2, 0)});
		Layer.addTextChangedListener(this);

		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);

		// Defaults apply only on a fresh start; a recreated screen gets its values back in
		// onRestoreInstanceState instead. The static area list and S are cleared here because
		// otherwise they would carry over from an earlier visit.
		if (savedInstanceState == null) {
			id = -1;
			filename = note = "";
			glue_consumption = 1.3F;
			thickness_tile = 8;
			p_grout = 1.8;
			pac_grout = 2;
			TileList.arr_tile.clear();
			edited = false;
			priceButton.setText(txt_price_m2);
			price_unit = false;
			S = 0;
			SVP.setChecked(false);
		}
		// On a fresh start, a record ID passed in loads that record directly through the same path
		// as a journal pick. The record counts as saved, so back does not prompt. A recreated
		// screen keeps the areas as edited.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// Opened with "menu" set to 1, the screen goes straight to the saved-calculations list;
		// onActivityResult drops that extra once a record loads, and cancelling while it is still
		// present closes this screen.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class)
					.putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title falls back to the calculator name until a file name is set. Result() runs here
		// because the areas may have changed while TileList was on top.
		setTitle(filename.isEmpty() ? Path : filename);
		if (edited) save = false;
		edited = false;
		Result();
	}

	public void S(View v) {
		startActivity(new Intent(this, TileList.class));
	}

	/**
	 * Hands the current grout settings to TileGrout so it opens prefilled; the edited values come
	 * back under GROUT.
	 */
	public void Grout(View v) {
		act_grout.putExtra("w_seam", w_seam);
		act_grout.putExtra("th_tile", thickness_tile);
		act_grout.putExtra("p_grout", p_grout);
		act_grout.putExtra("pac_grout", pac_grout);
		startActivityIfNeeded(act_grout, GROUT);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.price_button) {
			// The label is picked from the old value, before price_unit flips, so it names the
			// unit being switched to.
			priceButton.setText(price_unit ? txt_price_m2 : txt_price_sht);
			price_unit = !price_unit;
			Result();
		}
		if (v.getId() == R.id.text_note) {
			startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
		}
		if (v.getId() == R.id.svp) {
			Result();
		}
	}

	public void Result() {
		// The area button shows the total once there is one, otherwise only its caption.
		if (S != 0)
			addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S), getString(R.string.unit_html_m2))));
		else addS.setText(getString(R.string.square));
		// Without an area or both tile sides there is nothing to compute, so the output is cleared
		// and the method stops.
		if (S == 0 || Ftr.et(L) || Ftr.et(W)) {
			result.setText("");
			return;
		}
		l = Ftr.getF(L);
		w = Ftr.getF(W);
		price = Ftr.getF(Price);
		reserve = Ftr.getF(Reserve);
		// Tile sides are in cm, so dividing by 10000 gives square metres: a 50 × 50 cm tile is
		// 0.25 m².
		s_tile = l * w / 10000;
		// Tiles are area over tile area plus the reserve percentage of that, rounded up: S = 10
		// m², 0.25 m² tiles and a 10 % reserve give 40 + 4 = 44.
		kol_tile = (float) Math.ceil((S / s_tile) + reserve / 100 * (S / s_tile));
		result.setText(String.format("\n%s: %s %s", getString(R.string.quantity_tile), NF.num(kol_tile),
				getString(R.string.unit_piece)));
		if (price != 0) {
			// A per-piece price multiplies the tile count; a per-m² price multiplies the area of
			// the whole tiles bought, so 44 tiles of 0.25 m² at 1000 per m² come to 11000.
			sum = price * (price_unit ? kol_tile : kol_tile * s_tile);
			result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
		}

		kol_glue = 0;
		// Glue is layer thickness × glue_consumption × area, and the bag count is that weight over
		// 25 rounded up: a 3 mm layer on 10 m² at the default 1.3 gives about 39 kg, 2 bags.
		if (!Ftr.et(Layer)) {
			thickness_glue = Ftr.getF(Layer);
			kol_glue = thickness_glue * glue_consumption * S;
			String plur_glue = getResources().getQuantityString(R.plurals.plurals_bag,
					(int) Math.ceil(kol_glue / 25), (int) Math.ceil(kol_glue / 25));
			result.append(String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_glue), NF.num(kol_glue),
					getString(R.string.unit_kg), NF.num(Math.ceil(kol_glue / 25)), plur_glue));
		}

		kol_grout = 0;
		if (w_seam != 0) {
			// Grout weight is (l + w) × tile thickness × seam × density / (l × w) × S/10: 50 × 50
			// cm tiles, 8 mm thick, a 2 mm seam and density 1.8 on 10 m² give 100·8·2·1.8/2500 =
			// 1.152 kg, one 2 kg package.
			kol_grout = (float) ((l + w) * thickness_tile * w_seam * p_grout / (l * w) * (S / 10));
			String n_grout = getResources().getQuantityString(R.plurals.plurals_packing,
					(int) Math.ceil(kol_grout / pac_grout), (int) Math.ceil(kol_grout / pac_grout));
			result.append(String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_grout),
					NF.num(kol_grout), getString(R.string.unit_kg), NF.num(Math.ceil(kol_grout / pac_grout)), n_grout));
		}
		if (SVP.isChecked()) {
			// The extra count is 3.9 per tile rounded up, so 44 tiles give 172.
			svp = (int) Math.ceil(3.9 * kol_tile);
			result.append(String.format("\n%s: %s %s", getString(R.string.tls), svp, getString(R.string.unit_piece)));
		}
	}

	/**
	 * Builds the plain-text report from the fields the last Result() set, so Result() must already
	 * have run on the current input. Reserve, price, glue, grout, extra pieces and note are left
	 * out when zero, unchecked or empty, and the p_str lines follow the file name.
	 */
	public String Text(ArrayList<String> p_str) {
		String p_t = (price == 0) ? "" : String.format("%s: %s %s", priceButton.getText(), Price.getText(), currency)
				+ String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
		String r_t = (reserve == 0) ? "" : String.format("%s: %s %s", getString(R.string.reserve), Reserve.getText(), " %");
		String n_glue = getResources().getQuantityString(R.plurals.plurals_bag,
				(int) Math.ceil(kol_glue / 25), (int) Math.ceil(kol_glue / 25));
		String exp_glue = (kol_glue == 0) ? "" : String.format("\n%1$s: %2$s %3$s",
				getString(R.string.thickness_layer_gue), Layer.getText(), getString(R.string.unit_mm_))
				+ String.format("\n%1$s: %2$s %3$s (%4$s %5$s)", getString(R.string.expense_glue), NF.num(kol_glue),
				getString(R.string.unit_kg), NF.num(Math.ceil(kol_glue / 25)), n_glue);
		String n_grout = getResources().getQuantityString(R.plurals.plurals_packing,
				(int) Math.ceil(kol_grout / pac_grout), (int) Math.ceil(kol_grout / pac_grout));
		String exp_grout = (kol_grout == 0) ? "" : String.format("\n%1$s: %2$s %3$s", getString(R.string.width_seam),
				NF.num(w_seam), getString(R.string.unit_mm_)) + String.format("\n%1$s: %2$s %3$s (%4$s %5$s)",
				getString(R.string.expense_grout), NF.num(kol_grout), getString(R.string.unit_kg),
				NF.num(Math.ceil(kol_grout / pac_grout)), n_grout);
		String a_svp = !SVP.isChecked() ? "" : String.format("\n%s: %s %s", getString(R.string.tls), svp,
				getString(R.string.unit_piece));
		String a_note = note.isEmpty() ? "" : "\n"
				+ String.format("\n%s: %s", getString(R.string.comment), note);

		// A header with the file name appears only once the calculation has a name.
		String a_name = filename.equals("") ? "" : filename + "\n\n";
		StringBuilder sb = new StringBuilder();
		sb.append(a_name);
		for (int i = 0; i < p_str.size(); i++) {
			sb.append(p_str.get(i));
			sb.append("\n");
		}
		sb.append(String.format("%s: %s %s", getString(R.string.length_tile), L.getText(), getString(R.string.unit_cm_))).append("\n")
				.append(String.format("%s: %s %s", getString(R.string.width_tile), W.getText(), getString(R.string.unit_cm_))).append("\n")
				.append(r_t).append(String.format("\n%s: %s %s", getString(R.string.quantity_tile), NF.num(kol_tile), getString(R.string.unit_piece))).append("\n")
				.append(p_t).append("\n").append(exp_glue).append(exp_grout).append(a_svp);
		// The note is appended after the replacement so it stays exactly as typed; the replacement
		// swaps one unit spelling for another in the rest of the text.
		return sb.toString().replace("м2", "кв.м.") + a_note;
	}

	/**
	 * Returns two items, the calculator name and the full report; this list is what gets cached
	 * under "journal" for the estimate screen and for journal loads.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> p_str = new ArrayList<>();
		p_str.add(Path);
		p_str.add(Text(TileText.TextS()));
		return p_str;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is applied; a cancelled sub-screen leaves every value as it
		// was.
		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				Note.setText(note);
			}
			// The returned grout settings replace the current ones, the button shows them as a
			// summary or its plain caption when the seam is 0, and the result is recalculated.
			if (requestCode == GROUT) {
				w_seam = data.getDoubleExtra("w_seam", 0);
				thickness_tile = data.getIntExtra("th_tile", 0);
				p_grout = data.getDoubleExtra("p_grout", 0);
				pac_grout = data.getDoubleExtra("pac_grout", 0);
				Grout.setText(w_seam != 0 ? ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<br>%4$s: %5$s %6$s<br>%7$s: %8$s %9$s<sup><small>3</small></sup><br>%10$s: %11$s %12$s",
						getString(R.string.width_seam), NF.num(w_seam), getString(R.string.unit_mm_), getString(R.string.thickness_tile),
						NF.num(thickness_tile), getString(R.string.unit_mm_), getString(R.string.p_grout), NF.num(p_grout),
						getString(R.string.unit_kg_dm), getString(R.string.packing), NF.num(pac_grout),
						getString(R.string.unit_kg))) : getString(R.string.expense_grout));
				Result();
			}
			if (requestCode == LOAD_ACTIVITY) {
				// Dropping "menu" stops a later cancel from closing the screen now that a record
				// is shown.
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				L.setText(mDBConnector.select(id, tab_name, "l"));
				W.setText(mDBConnector.select(id, tab_name, "w"));
				Layer.setText(mDBConnector.select(id, tab_name, "layer"));
				TileList.arr_tile.clear();
				// The area list is rebuilt from the stored JSON and S is recomputed from it.
				TileList.arr_tile.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_square")));
				S = Converter.TotalS(TileList.arr_tile);
				// Stored numbers are parsed directly, so a null or non-numeric column throws here.
				w_seam = Double.parseDouble(mDBConnector.select(id, tab_name, "width_seam"));
				thickness_tile = Integer.parseInt(mDBConnector.select(id, tab_name, "th_tile"));
				p_grout = Double.parseDouble(mDBConnector.select(id, tab_name, "p_grout"));
				pac_grout = Double.parseDouble(mDBConnector.select(id, tab_name, "pack_grout"));
				Price.setText(mDBConnector.select(id, tab_name, "price"));
				if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
					priceButton.setText(txt_price_sht);
					price_unit = true;
				} else {
					priceButton.setText(txt_price_m2);
					price_unit = false;
				}
				Reserve.setText(mDBConnector.select(id, tab_name, "reserve"));
				SVP.setChecked(mDBConnector.select(id, tab_name, "svp").equals("1"));

				Grout.setText(w_seam != 0 ? ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<br>%4$s: %5$s %6$s<br>%7$s: %8$s %9$s<sup><small>3</small></sup><br>%10$s: %11$s %12$s",
						getString(R.string.width_seam), NF.num(w_seam), getString(R.string.unit_mm_), getString(R.string.thickness_tile),
						NF.num(thickness_tile), getString(R.string.unit_mm_), getString(R.string.p_grout), NF.num(p_grout),
						getString(R.string.unit_kg_dm), getString(R.string.packing), NF.num(pac_grout),
						getString(R.string.unit_kg))) : getString(R.string.expense_grout));
				// A null note column becomes an empty string so the isEmpty checks in Text() hold.
				note = (mDBConnector.select(id, tab_name, "note") == null) ? "" : mDBConnector.select(id, tab_name, "note");
				Note.setText(note);
				Result();
				// Set after all the setText calls above, since each one fires afterTextChanged and
				// clears save.
				save = true;
				// When started with "journal", the report is cached for the caller and the screen
				// closes without being shown.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}
		// With "menu" still present, a cancel means no record was picked from the list, so the
		// screen closes.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
	}

	/**
	 * saveAsNew 1 always inserts a new row (save as copy). Otherwise a row is inserted when id is
	 * -1 and updated in place when it is not. Only requestCode SAVE writes. Any other code just
	 * renames the title.
	 */
	@Override
	public void onDialogResult(String filename, int requestCode, int saveAsNew) {
		this.filename = filename;
		setTitle(filename);
		if (requestCode == SAVE) {
			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.currentTime());
			cv.put("name", this.filename);
			cv.put("l", L.getText().toString());
			cv.put("w", W.getText().toString());
			cv.put("layer", Layer.getText().toString());
			cv.put("arr_square", new Gson().toJson(TileList.arr_tile));
			cv.put("width_seam", String.valueOf(w_seam));
			cv.put("th_tile", String.valueOf(thickness_tile));
			cv.put("p_grout", String.valueOf(p_grout));
			cv.put("pack_grout", String.valueOf(pac_grout));
			cv.put("price", Price.getText().toString());
			cv.put("price_pos", price_unit ? "1" : "0");
			cv.put("reserve", Reserve.getText().toString());
			cv.put("svp", !SVP.isChecked() ? "0" : "1");
			cv.put("note", note);
			// The object column is filled only when the screen was opened with a nonzero
			// object_id.
			if (object_id != 0) cv.put("object", object_id);

			if (saveAsNew == 1) {
				id = mDBConnector.insert(cv, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				if (id == -1) {
					id = mDBConnector.insert(cv, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				} else {
					mDBConnector.update(cv, tab_name, id);
					ViewUtils.toastLong(ctx, R.string.file_updated);
				}
			}
			// The stored row now matches the screen, so back no longer prompts.
			save = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu, menu);
		// The estimate item is hidden when the preference turns it off.
		if (PrefsUtil.estimate_vis_disable()) {
			menu.findItem(R.id.est).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 fm = new DialogNameFrag2(this);
		fm.setOnDialogClickListener(this);
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.est:
				// Estimate, save and share need an area and both tile sides, the same as Result();
				// otherwise a no-value toast is shown.
				if (S != 0 && !Ftr.et(L) && !Ftr.et(W)) {
					// The report is cached under "journal" before ListName opens.
					new MyCache().setJournal("journal", TextJ());
					startActivity(new Intent(this, ListName.class));
				} else ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.files:
				startActivity(new Intent(this, FileManager.class));
				break;
			case R.id.help:
				Intent intent_help = new Intent(this, Help.class);
				intent_help.putExtra("text", getString(R.string.tile_help));
				startActivity(intent_help);
				break;
			case R.id.journal:
				startActivityIfNeeded(new Intent(this, ListSave.class)
						.putExtra("table", tab_name), LOAD_ACTIVITY);
				break;
			case R.id.reset:
				// Returns to a new, unsaved calculation and clears the cache; tile thickness,
				// grout density, package size, the glue rate and the price unit keep their current
				// values.
				id = -1;
				filename = "";
				save = false;
				setTitle(Path);
				L.setText("");
				W.setText("");
				Layer.setText("");
				Price.setText("");
				Reserve.setText("");
				SVP.setChecked(false);
				Grout.setText(getString(R.string.expense_grout));
				Note.setText("");
				note = "";
				w_seam = 0;
				S = 0;
				new MyCache().clear();
				TileList.arr_tile.clear();
				Result();
				break;
			case R.id.save_activity:
				if (S != 0 && !Ftr.et(L) && !Ftr.et(W)) {
					// A new calculation opens the name dialog empty; a stored one prefills its
					// name and passes 1, and the chosen name comes back through onDialogResult.
					if (id == -1) fm.setArg("", 0);
					else fm.setArg(filename, 0, 1);
					fm.show();
				} else ViewUtils.toastLong(this, R.string.error_no_value);
				break;
			case R.id.share:
				if (S != 0 && !Ftr.et(L) && !Ftr.et(W)) {
					// The report text, title, file name and object ID go to DialogExpCalc in a
					// Bundle.
					DialogExpCalc de = new DialogExpCalc();
					Bundle args = new Bundle();
					args.putLong("object_id", object_id);
					args.putString("path", Path);
					args.putString("filename", filename);
					args.putString("txt", Text(TileText.TextS()));
					de.setArguments(args);
					de.show(getSupportFragmentManager(), getClass().getSimpleName());
				} else ViewUtils.toastLong(this, R.string.error_no_value);
				break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Leaving with an area and unsaved changes asks first through DialogExit; otherwise the
		// cache is cleared and the screen closes.
		if ((S != 0) & !save) {
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		} else {
			new MyCache().clear();
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit to the watched fields marks the calculation unsaved and recalculates.
		save = false;
		Result();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("L", L.getText().toString());
		outState.putString("W", W.getText().toString());
		outState.putDouble("w_seam", w_seam);
		outState.putFloat("glue_consumption", glue_consumption);
		outState.putInt("thickness_tile", thickness_tile);
		outState.putDouble("p_grout", p_grout);
		outState.putDouble("pac_grout", pac_grout);
		outState.putString("Reserve", Reserve.getText().toString());
		outState.putString("Layer", Layer.getText().toString());
		outState.putString("Price", Price.getText().toString());
		outState.putString("Grout", Grout.getText().toString());
		outState.putString("note", note);
		outState.putBoolean("price_unit", price_unit);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		L.setText(savedInstanceState.getString("L"));
		W.setText(savedInstanceState.getString("W"));
		w_seam = savedInstanceState.getDouble("w_seam");
		glue_consumption = savedInstanceState.getFloat("glue_consumption");
		thickness_tile = savedInstanceState.getInt("thickness_tile");
		p_grout = savedInstanceState.getDouble("p_grout");
		pac_grout = savedInstanceState.getDouble("pac_grout");
		Reserve.setText(savedInstanceState.getString("Reserve"));
		Layer.setText(savedInstanceState.getString("Layer"));
		Price.setText(savedInstanceState.getString("Price"));
		Grout.setText(savedInstanceState.getString("Grout"));
		price_unit = savedInstanceState.getBoolean("price_unit");
		priceButton.setText(price_unit ? txt_price_sht : txt_price_m2);
		note = savedInstanceState.getString("note");
		Note.setText(note);

		filename = savedInstanceState.getString("filename");
		// save and id are restored after the setText calls above, because those fire
		// afterTextChanged and would otherwise leave save false.
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");

		// The static list lasts while the process does; when it is empty it is refilled from the
		// string cached under "arr_tile", and S is then recomputed from it.
		if (TileList.arr_tile.size() == 0)
			TileList.arr_tile.addAll(Converter.arrayS(new MyCache().getString("arr_tile")));
		S = Converter.TotalS(TileList.arr_tile);
		Result();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database helper opened in onCreate.
		mDBConnector.close();
	}
}
