/*
 * Works out how much laminate a rectangular room needs from room and panel sizes in millimetres,
 * and redisplays the result after every edit or toggle. It also saves, loads and exports those
 * inputs. Every text field and button leads into Result, which derives the row count, panels per
 * row and total panels (through Quantity and the var chosen by LamCalc), then the floor and
 * laminate areas and an optional cost. The results stay in fields such as kol_r, kol_lam and sum,
 * which Text, saving and the menu read back; a kol_r of 0 means there is no result and blocks
 * save, share and estimate. Saved rows hold the raw field text and load back through the
 * LOAD_ACTIVITY branch of onActivityResult.
 */
package ru.obvador.foreman.calc.laminate;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.DialogDemo;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Laminate extends BaseActivity implements TextWatcher, OnDialogClickListener {

	/**
	 * Table name passed to DBSave and ListSave; it is set once in onCreate.
	 */
	public String tab_name;
	EditText A, B, LPan, WPan;
	Dialog item_dialog;
	Button Laminate, checkButton, priceButton;
	EditText Price;
	ImageView scr;
	Button Note;
	TextView result;
	String note, filename;
	String x, Path;
	String txt_price_sht, currency;
	/**
	 * kol_r is the number of rows across the room and also serves as the has-a-result flag, being
	 * 0 when inputs are missing or too small. kol_cel is whole panels per row, which Result later
	 * reduces. kol_lam is the panel total, and var picks the layout case in Quantity.
	 */
	int kol_r, kol_lam, kol_cel, lam_o, var;
	Intent schema;
	/**
	 * side_a means panels run along field A when true and along B otherwise. price_unit means the
	 * price is per piece when true and per square metre when false. save means the current inputs
	 * match what is stored, and every edit clears it.
	 */
	boolean side_a, save, price_unit;
	Spanned txt_price_m2;
	/**
	 * Lengths are in millimetres. otstup is the preference gap counted on both walls, residue is
	 * the fractional part of run length over panel length, and ost_pan is the leftover run length
	 * in mm.
	 */
	float l_pan, w_pan, l_kom, w_kom, l, sum, price, ost_pan, otstup, residue;
	SharedPreferences prefs;
	TextView Curr;
	ImageButton iButton;
    DBSave mDBConnector;
	long object_id;
	/**
	 * Row id of the loaded or last saved calculation; -1 means not yet stored, which makes a plain
	 * save insert rather than update.
	 */
	long id;
	Context ctx = this;

	/**
	 * SAVE and PREFS come back through onDialogResult, while LOAD_ACTIVITY and NOTE come back
	 * through onActivityResult.
	 */
	private final static int SAVE = 1, LOAD_ACTIVITY = 2, NOTE = 3, PREFS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laminate);

        mDBConnector = new DBSave(this);
		tab_name = "laminate";
        Path = getString(Names_num.laminate.getName());
		txt_price_sht = getString(R.string.price_piece);
		txt_price_m2 = ViewUtils.fromHtml(getString(R.string.price_kv_m));
		object_id = getIntent().getLongExtra("object_id", 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		currency = PrefsUtil.currency();

		schema = new Intent(this, Laminate_outline.class);

		Laminate = findViewById(R.id.schema);
		A = findViewById(R.id.l_room);
		B = findViewById(R.id.w_room);
		LPan = findViewById(R.id.l_pan);
		WPan = findViewById(R.id.w_pan);
		checkButton = findViewById(R.id.check_button);
		iButton = findViewById(R.id.iButton);
		priceButton = findViewById(R.id.price_button);
		Price = findViewById(R.id.price);
		Note = findViewById(R.id.text_note);
		result = findViewById(R.id.result);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);

		View dialog_scr = LayoutInflater.from(this).inflate(R.layout.dialog_image, null);
		scr = dialog_scr.findViewById(R.id.scr);

		item_dialog = new Dialog(this);
		item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		item_dialog.setContentView(dialog_scr);

		Laminate.setVisibility(View.GONE);

		// All four size fields share a FilterMM(5,0) filter and report to afterTextChanged, so any
		// edit recomputes.
		A.setFilters(new InputFilter[]{new FilterMM(5,0)});
		A.addTextChangedListener(this);
		B.setFilters(new InputFilter[]{new FilterMM(5,0)});
		B.addTextChangedListener(this);
		LPan.setFilters(new InputFilter[]{new FilterMM(5,0)});
		LPan.addTextChangedListener(this);
		WPan.setFilters(new InputFilter[]{new FilterMM(5,0)});
		WPan.addTextChangedListener(this);

		Price.setOnClickListener(new CalcPaste(Price, "m"));
		Price.addTextChangedListener(this);

		// Defaults are set only on a fresh start; after recreation these fields come back in
		// onRestoreInstanceState.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			note = "";
			priceButton.setText(txt_price_m2);
			price_unit = false;
			side_a = true;
		}

		// An ID extra loads that row at once by reusing the LOAD_ACTIVITY branch, with the
		// launching Intent as the data.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// menu=1 opens the saved list immediately; cancelling that list finishes this activity,
		// because the extra is still present when the result arrives.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(
					new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title shows the loaded file name, or the calculator name when nothing is loaded.
		setTitle(filename.isEmpty() ? Path : filename);
		Result();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_button:
				// Each toggle sets the label for the new state before flipping the flag, so the
				// label matches the value Result will use.
				checkButton.setText(side_a ? getString(R.string.ot_side_b) : getString(R.string.ot_side_a));
				side_a = !side_a;
				break;
			case R.id.price_button:
				priceButton.setText(price_unit ? txt_price_m2 : txt_price_sht);
				price_unit = !price_unit;
				break;
			case R.id.iButton:
				scr.setImageResource(side_a ? R.drawable.lam_a : R.drawable.lam_b);
				item_dialog.show();
				break;
			case R.id.text_note:
				startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
				break;
		}
		// Recompute so the new direction or price unit shows immediately.
		Result();
		var = new LamCalc().var(residue, ost_pan);
    }

	public void Result() {
		// Any empty field clears the output and zeroes kol_r, so the menu actions and back
		// handling treat it as no result.
		boolean cond1 = A.length()== 0 | B.length()== 0 | LPan.length()== 0 | WPan.length()== 0;
		if (cond1){
			kol_r = 0;
			result.setText("");
			Laminate.setVisibility(View.GONE);
			return;
		}
		// Panels shorter or narrower than 80 mm are rejected the same way.
		cond1 =Ftr.getF(LPan) < 80 | Ftr.getF(WPan) < 80;
		if (cond1){
			kol_r = 0;
			result.setText("");
			Laminate.setVisibility(View.GONE);
			return;
		}

		// The gap preference is stored as text (default 9) and doubled for both walls, so 9 gives
		// an otstup of 18.
		otstup = Float.parseFloat(
				Objects.requireNonNull(prefs.getString("laminate_gap", "9"))) * 2;

        // side_a picks which room side the panels run along; l_kom is the run length and w_kom the
        // span the rows cover.
        l_kom = Ftr.getF(side_a ? A : B) - otstup;
        w_kom = Ftr.getF(side_a ? B : A) - otstup;
        l_pan = Ftr.getF(LPan);
		w_pan = Ftr.getF(WPan);

        // odn_r is the width of the last, partial row. For example, w_kom 2982 and w_pan 193 give
        // 2982/193 = 15.45, so 15 full rows, odn_r of 87 mm and kol_r of 16.
        float odn_r = (float) ((w_kom / w_pan - Math.floor(w_kom / w_pan)) * w_pan);
		kol_r = (int) Math.ceil(w_kom / w_pan);
		// A panel at least as long as the run means one panel per row, so the panel count equals
		// the row count.
		cond1 = l_pan >= l_kom;
		if (cond1) {
			l = l_kom;
			kol_lam = kol_r;
			Laminate.setVisibility(View.GONE);
			result.append(String.format("\n%s: %s %s", getString(R.string.laminate_cuting),
					NF.num(l), getString(R.string.unit_cm_)));
		} else {
			Laminate.setVisibility(View.VISIBLE);
			// For example, l_kom 4982 and l_pan 1380 give kol_cel 3, residue about 0.61 and
			// ost_pan 842 mm.
			kol_cel = (int) Math.floor(l_kom / l_pan);
			residue = l_kom / l_pan - kol_cel;
			ost_pan = l_kom - l_pan * kol_cel;
			// These three checks run in order on kol_cel, each seeing what the earlier ones left.
			// A value of 0 or 1 drops by one, and 2 or more with a remainder drops by one (3
			// becomes 2 in the example, leaving l_kom at 2222). A value of 3 or more with no
			// remainder drops by two, while 2 with no remainder stays as it is.
			if (kol_cel < 2) {
				kol_cel = kol_cel - 1;
				x = "";
			}
			if (kol_cel >= 2 & residue != 0) {
				kol_cel = kol_cel - 1;
				x = kol_cel + getString(R.string.laminate_ceil);
				l_kom = l_kom - l_pan * kol_cel;
			}
			if (kol_cel >= 3 & residue == 0) {
				kol_cel = kol_cel - 2;
				x = kol_cel + 1 + getString(R.string.laminate_ceil);
				l_kom = l_kom - l_pan * kol_cel;
			}
			// LamCalc decides var from the leftover fraction and length, and var selects the case
			// used in Quantity.
			var = new LamCalc().var(residue,ost_pan);
			kol_lam = Quantity();
		}

		// Areas convert mm² to m² by dividing by 1,000,000; the floor area uses the full room
		// sides, not the gap-reduced ones.
		double square = (Ftr.getF(A) * Ftr.getF(B)) / 1000000f;
		double laminate = kol_lam * (l_pan * w_pan / 1000000f);

        // setText replaces all earlier output; the lines after it only append.
        result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_floor),
				NF.num(square), getString(R.string.unit_html_m2))));
		result.append(ViewUtils.fromHtml(String.format("<br>%s: %s %s", getString(R.string.square_laminate),
				NF.num(laminate), getString(R.string.unit_html_m2))));
		result.append(String.format("\n%s: %s", getString(R.string.laminate_rows), NF.num(kol_r)));

		// A last row narrower than 5 mm, but not zero, gets an extra note.
		cond1 = (odn_r < 5) & (odn_r > 0);
        if (cond1) {
            result.append(String.format("\n(%s %s %s: %s)", getString(R.string.last_row),
					NF.num(odn_r), getString(R.string.unit_mm_),
					getString(R.string.laminate_first)));
		}
		result.append(String.format("\n%s: %s %s", getString(R.string.laminate), kol_lam, getString(R.string.unit_piece)));

        // When Ftr.et(Price) is true the price is taken as 0, and a zero price adds no sum line.
        price = Ftr.et(Price) ? 0 : Ftr.getF(Price);
        sum = 0;
        if (price != 0) {
			// Per piece multiplies by the panel count, and per square metre multiplies by the
			// laminate area. For example, 25 panels of 1380×193 cover 6.6585 m², so 500 per m²
			// gives 3329.25.
			if (price_unit) {
                sum = price * kol_lam;
			} else {
                sum = price * (kol_lam * (l_pan * w_pan / 1000000));
			}
            result.append(String.format("\n%s: %s %s", getString(R.string.sum),
					NF.fin(sum), currency));
		}
	}

	/**
	 * Counts panels by splitting the kol_r rows into full groups of a period set by var (6, 5, 4,
	 * 3, 2, 5, 3, 4 or 2 rows for cases 1 to 9), then adding a table value for the leftover rows.
	 * lam_o is a field, so a var outside 1 to 9 returns the value from the previous call.
	 */
	public int Quantity() {
		int kol_lam_o = 0;
		switch (var) {
			case (1):
				// Full groups times panels per group, by integer division; leftover rows add
				// kol_lam_o, which stays 0 when kol_r divides evenly.
				lam_o = kol_r / 6 * ((6 * kol_cel) + 7);
				if (kol_obr(6) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(6) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				if (kol_obr(6) == 3) {kol_lam_o = kol_cel * 3 + 5;}
				if (kol_obr(6) == 4) {kol_lam_o = kol_cel * 4 + 6;}
				if (kol_obr(6) == 5) {kol_lam_o = kol_cel * 5;}
				if (kol_obr(6) == 6) {kol_lam_o = kol_cel * 6 + 7;}
				break;
			case (2):
				lam_o = kol_r / 5 * ((5 * kol_cel) + 6);
				if (kol_obr(5) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(5) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				if (kol_obr(5) == 3) {kol_lam_o = kol_cel * 3 + 5;}
				if (kol_obr(5) == 4) {kol_lam_o = kol_cel * 4 + 6;}
				if (kol_obr(5) == 5) {kol_lam_o = kol_cel * 5;}
				break;
			case (3):
				lam_o = kol_r / 4 * ((4 * kol_cel) + 5);
				if (kol_obr(4) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(4) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				if (kol_obr(4) == 3) {kol_lam_o = kol_cel * 3 + 5;}
				if (kol_obr(4) == 4) {kol_lam_o = kol_cel * 4 + 6;}
				break;
			case (4):
				lam_o = kol_r / 3 * ((3 * kol_cel) + 5);
				if (kol_obr(3) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(3) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				if (kol_obr(3) == 3) {kol_lam_o = kol_cel * 3 + 5;}
				break;
			case (5):
				// For example, kol_r 15 and kol_cel 2 give 7 groups of 7 = 49, plus 1 leftover row
				// adding kol_cel + 2 = 4, so 53 panels.
				lam_o = kol_r / 2 * ((2 * kol_cel) + 3);
				if (kol_obr(2) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(2) == 2) {kol_lam_o = kol_cel * 2 + 3;}
				break;
			case (6):
				lam_o = kol_r / 5 * ((5 * kol_cel) + 8);
				if (kol_obr(5) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(5) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				if (kol_obr(5) == 3) {kol_lam_o = kol_cel * 3 + 5;}
				if (kol_obr(5) == 4) {kol_lam_o = kol_cel * 4 + 7;}
				if (kol_obr(5) == 5) {kol_lam_o = kol_cel * 5 + 8;}
				break;
			case (7):
				lam_o = kol_r / 3 * ((3 * kol_cel) + 5);
				if (kol_obr(3) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(3) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				if (kol_obr(3) == 3) {kol_lam_o = kol_cel * 3 + 5;}
				break;
			case (8):
				lam_o = kol_r / 4 * ((4 * kol_cel) + 7);
				if (kol_obr(4) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(4) == 2) {kol_lam_o = kol_cel * 2 + 5;}
				if (kol_obr(4) == 3) {kol_lam_o = kol_cel * 3 + 6;}
				if (kol_obr(4) == 4) {kol_lam_o = kol_cel * 4 + 7;}
				break;
			case (9):
				lam_o = kol_r / 2 * (2 * kol_cel + 4);
				if (kol_obr(2) == 1) {kol_lam_o = kol_cel + 2;}
				if (kol_obr(2) == 2) {kol_lam_o = kol_cel * 2 + 4;}
				break;
		}
		return lam_o + kol_lam_o;
	}

	/**
	 * Rows left over after whole groups of a, which is kol_r mod a for non-negative kol_r; for
	 * example, 16 rows with a = 6 give 4.
	 */
	public int kol_obr (int a) {
		return kol_r - kol_r / a * a;
	}

	public void Scheme (View v){
		new DialogDemo().show(getSupportFragmentManager(), "DialogDemo");
	}

	/**
	 * Builds the plain-text export from the current field text and the results of the last Result
	 * call, so it must follow a call that produced a result.
	 */
	public String Text() {
		String txt, txt_filename, txt_prom, txt_price, txt_note = "";

		// The file name and the price and sum block appear only when set; the price line repeats
		// the button's current unit label.
		txt_filename = filename.equals("") ? "" : filename + "\n\n";
        txt_price = sum == 0 ? "" : String.format("\n%s: %s %s",
				priceButton.getText(), Price.getText(), currency)
				+ String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
		// Parses the raw text, so this throws if a room field is empty; callers check kol_r first,
		// which Result sets to 0 whenever it shows no result, as does the reset menu item.
		float sq = (Float.parseFloat(A.getText().toString())
				* Float.parseFloat(B.getText().toString())) / 1000000;
		double laminateSquare = kol_lam * (l_pan * w_pan / 1000000f);
		txt_prom = String.format("%s: %s %s", getString(R.string.length_room), A.getText(), getString(R.string.unit_mm_))
				+ String.format("\n%s: %s %s", getString(R.string.width_room), B.getText(), getString(R.string.unit_mm_))
				+ String.format("\n%s: %s %s", getString(R.string.square), NF.num(sq), getString(R.string.unit_2_m))
				+ String.format("\n%s: %s %s", getString(R.string.len_pan), LPan.getText(), getString(R.string.unit_mm_))
				+ String.format("\n%s: %s %s", getString(R.string.width_panel), WPan.getText(), getString(R.string.unit_mm_))
				+ String.format("\n%s: %s %s", getString(R.string.laminate), kol_lam, getString(R.string.unit_piece))
                + String.format("\n%s: %s %s", getString(R.string.square_laminate), NF.num(laminateSquare), getString(R.string.unit_2_m))
				+ txt_price;

		// Only the measurement block has its м2 unit spelling replaced with кв.м.; the file name
		// and note are left as entered.
		txt_prom = txt_prom.replace("м2", "кв.м.");
        txt_note = !note.isEmpty() ? "\n" + String.format("\n%s: %s", getString(R.string.comment), note) : "";

		txt = txt_filename + txt_prom + txt_note;
		return txt;
	}

	/**
	 * Two-entry list of the calculator name, then the export text; it is stored in MyCache under
	 * the key journal.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> txt_journal =  new ArrayList<>();
		txt_journal.add(Path);
		txt_journal.add(Text());
		return txt_journal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = data.getStringExtra("note");
				Note.setText(note);
			}

			if (requestCode == LOAD_ACTIVITY) {
                // Removing menu means a later cancelled result no longer closes the activity.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);

                // Each column is fetched with its own select call; the values are raw field text
                // as written by onDialogResult.
                filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);

                // Each setText fires afterTextChanged, which clears save and recomputes, so save
                // is set to true only after all fields are filled.
                A.setText(mDBConnector.select(id, tab_name, "l"));
                B.setText(mDBConnector.select(id, tab_name, "w"));
                if(mDBConnector.select(id, tab_name, "direction").equals("A")) {
                checkButton.setText(getString(R.string.ot_side_a));
                side_a = true;
				} else {
                checkButton.setText(getString(R.string.ot_side_b));
				side_a = false;
				}

				LPan.setText(mDBConnector.select(id, tab_name, "l_pan"));
				WPan.setText(mDBConnector.select(id, tab_name, "w_pan"));
				Price.setText(mDBConnector.select(id, tab_name, "price"));
                // A price_pos of 1 means per piece and anything else per square metre; a null note
                // becomes empty.
                if(mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
					priceButton.setText(txt_price_sht);
					price_unit = true;
				} else {
					priceButton.setText(txt_price_m2);
					price_unit = false;
				}
                note = mDBConnector.select(id, tab_name, "note") == null ? "" :
                        mDBConnector.select(id, tab_name, "note");
				Note.setText(note);
				Result();
				save = true;

				// With the journal extra, the activity loads, caches the export text and closes
				// without staying on screen.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}

		if (resultCode == RESULT_CANCELED) {
			if (getIntent().hasExtra("menu")) {
				finish();
			}
		}
	}

    @Override
    public void onDialogResult(String txt, int requestCode, int saveAsNew) {
		if (requestCode == SAVE) {
            filename = txt;
			setTitle(filename);
            // Stores the raw field text, plus direction and price unit as A/B and 1/0, matching
            // what the load branch reads back. The object column is added only when the activity
            // was opened with an object_id.
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.currentTime());
            cv.put("name", filename);
            cv.put("l", A.getText().toString());
            cv.put("w", B.getText().toString());
            cv.put("direction", side_a ? "A" : "B");
            cv.put("l_pan", LPan.getText().toString());
            cv.put("w_pan", WPan.getText().toString());
			cv.put("price", Price.getText().toString());
            cv.put("price_pos", price_unit ? "1" : "0");
			cv.put("note", note);
			if (object_id != 0) {cv.put("object", object_id);}

            // saveAsNew == 1 always inserts a new row (save as copy); otherwise an unsaved calculation
            // (id -1) is inserted and a loaded one is updated in place.
            if(saveAsNew == 1){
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
			save = true;
		}

		if (requestCode == PREFS) {
            // Gaps above 20 mm are refused with a message and the old preference is kept; either
            // way Result reruns.
            if (Integer.parseInt(txt) > 20) {
                Toast.makeText(this, R.string.error_big, Toast.LENGTH_LONG).show();
			} else {
                prefs.edit().putString("laminate_gap", txt).apply();
			}
			Update();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.laminate_menu, menu);
        // The estimate item is hidden when the estimate_vis_disable preference is set.
        if(PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One dialog instance serves both the save request and the gap request; onDialogResult
        // tells them apart by request code.
        DialogNameFrag2 dialog_items = new DialogNameFrag2(this);
        dialog_items.setOnDialogClickListener(this);

		switch (item.getItemId()) {

			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.journal:
				startActivityIfNeeded(
						new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
				break;
			case R.id.open_files:
				startActivity(new Intent(this, FileManager.class));
				break;
			case R.id.save_activity:
				if (kol_r != 0) {
					// An unsaved calculation asks for a new name, while a stored one is offered
					// its current name with the extra argument 1.
					if (id == -1) {
						dialog_items.setArg("", SAVE);
					} else {
						dialog_items.setArg(filename, SAVE, 1);
					}
					dialog_items.show();
				} else {
					ViewUtils.toastLong(this, R.string.error_no_value);
				}
				break;
            case R.id.share:
                if (kol_r != 0) {
					DialogExpCalc dialog = new DialogExpCalc();
                    Bundle bundle = new Bundle();
                    bundle.putLong("object_id", object_id);
                    bundle.putString("path", Path);
					bundle.putString("filename", filename);
                    bundle.putString("txt", Text());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
				} else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
				}
                break;
			case R.id.est:
				if (kol_r != 0) {
					new MyCache().setJournal("journal", TextJ());
					startActivity(new Intent(this, ListName.class));
				} else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
				}
				break;
			case R.id.help:
				Intent help = new Intent(this, Help.class);
				help.putExtra("text", getString(R.string.laminate_help));
				startActivity(help);
				break;
			case R.id.preference:
                // The gap is edited as text with the Ft.mm(2) filter, and the value returns
                // through onDialogResult with PREFS.
                dialog_items.setArg(getString(R.string.gap) + " (мм.)",
						prefs.getString("laminate_gap", "9"), PREFS);
                dialog_items.setFilter(Ft.mm(2));
                dialog_items.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                dialog_items.show();
				break;
			// Clearing the fields fires afterTextChanged, so Result also empties the output; kol_r
			// is zeroed here as well.
			case R.id.reset:
				id = -1;
				filename = "";
                save = false;
				setTitle(Path);
				A.setText("");
				B.setText("");
				LPan.setText("");
				WPan.setText("");
				Price.setText("");
				checkButton.setText(getString(R.string.ot_side_a));
				side_a = true;
				A = findViewById(R.id.l_room);
                B = findViewById(R.id.w_room);
				Note.setText("");
				note = "";
				kol_r = 0;
				Laminate.setVisibility(View.GONE);
				break;

		}
		// Returns false for every item, including handled ones.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Asks for exit confirmation only when there is a result that has not been saved since the
		// last edit.
		if (kol_r != 0 & !save) {
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		} else {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// EditText views keep their own text, so only the flags and identifiers that no view holds
		// are saved here.
		outState.putBoolean("side_a", side_a);
		outState.putBoolean("price_unit", price_unit);
		outState.putString("note", note);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		// super restores the EditTexts first, and their watchers run Result and clear save. The
		// flags are restored after that and Result is rerun, so the output uses the restored
		// direction and price unit.
		side_a = savedInstanceState.getBoolean("side_a");
		price_unit = savedInstanceState.getBoolean("price_unit");
		checkButton.setText(side_a ? getString(R.string.ot_side_a) : getString(R.string.ot_side_b));
		priceButton.setText(price_unit ? txt_price_sht : txt_price_m2);
		note = savedInstanceState.getString("note");
		Note.setText(note);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		Result();
	}

	/**
	 * Reruns Result after a gap change so the new preference takes effect.
	 */
	public void Update() {
		Result();
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit, including setText during load or reset, marks the calculation unsaved.
        save = false;
        Result();
    }
}
