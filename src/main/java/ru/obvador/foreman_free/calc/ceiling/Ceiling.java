/*
 * An Android screen that works out material for a panel ceiling from room length and width, panel
 * width and an optional insert width, and prints the counts as formatted text. Every edit of an
 * input runs afterTextChanged, which clears the saved flag and recomputes through Result. Inputs
 * are stored as a row of the "ceiling" table through DBSave and reloaded from a list screen
 * through onActivityResult with request code 2. The fields recordId, saveName and isSaved tie
 * saving, loading, back navigation and state restore together.
 */
package ru.obvador.foreman_free.calc.ceiling;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.CalcInput;

public class Ceiling extends BaseActivityAd implements TextWatcher, OnDialogClickListener {
	/**
	 * Cleared by every text edit and set after a save or load; onBackPressed uses it to decide
	 * whether to ask before leaving.
	 */
	public boolean isSaved;
	/**
	 * -1 means the inputs have no database row yet, so the next save inserts instead of updating.
	 */
	public long recordId;
	public DBSave db;
	public Context context;
	public EditText lengthInput, widthInput, panelInput, vstepInput;
	public TextView resultView;
	/**
	 * Lengths are in metres; panelWidth and vstepLength are entered in millimetres and converted
	 * only when summed into panelStep.
	 */
	public float length, width, area, perimetr, panelWidth, vstepLength,
			panelStep, rows;
	public int rows3, rows4, steps3, steps4, widthSteps, cuts3, cuts4,
			b_cuts, cutters3, cutters4, EvCut;
	public float ost1, ost2, step1, step2, ost1_summ, ost2_summ, cut1,
			length_m1, str_cutter1, str_cutter3, cutter1, cutter2,
			str_cutter, vst_cutter, rem_perimetr;
	public String saveName = "", tab_name;

	public void Result() {
		// Length, width and panel width are required; the insert width is optional and treated as
		// 0 when empty.
		if (lengthInput.length() == 0 || widthInput.length() == 0
				|| panelInput.length() == 0) {
			resultView.setText("");
			return;
		}

		length = CalcInput.toFloat(lengthInput);
		width = CalcInput.toFloat(widthInput);
		panelWidth = CalcInput.toFloat(panelInput);
		
		// Lengths over 4 m are rejected because the longest panel considered is 4 m; the result is
		// cleared so no stale figures stay on screen.
		if (length > 4) {
			Toast.makeText(this, R.string.ceil_length,
					Toast.LENGTH_SHORT).show();
			resultView.setText("");
			return;
		}
		if (panelWidth > 600) {
			Toast.makeText(this, R.string.toast_wrong_p_width,
					Toast.LENGTH_SHORT).show();
			resultView.setText("");
			return;
		}

		if (vstepInput.length() == 0)
			vstepLength = 0;
		else
			vstepLength = CalcInput.toFloat(vstepInput);

		area = length * width;
		perimetr = 2 * (length + width);
		// panel and insert widths are given in mm
		double sum = (panelWidth + vstepLength);
		// Panel plus insert in mm becomes one row step in metres, e.g. 250 mm panel and no insert
		// gives 0.25 m.
		panelStep = (float) (sum * 0.001);
		// rows rounds up because a partial row still needs a panel, while widthSteps rounds down
		// to whole steps only; for width 2.75 and step 0.25 both are 11.
		rows = (int) Math.ceil(width / panelStep);
		widthSteps = (int) (width / panelStep);

		// how many pieces of the ceiling length fit into a 3 m and a 4 m panel
		cuts3 = (int) (3.0f / length);
		cuts4 = (int) (4.0f / length);
		// A piece longer than 3 m cannot come from a 3 m panel, so both counts are forced to one
		// piece per panel.
		if (length > 3) {
			cuts3 = 1;
			cuts4 = 1;
		}
		rows3 = (int) Math.ceil(rows / cuts3);
		rows4 = (int) Math.ceil(rows / cuts4);
		steps3 = (int) Math.ceil((float) widthSteps / cuts3);
		steps4 = (int) Math.ceil((float) widthSteps / cuts4);

		// Offcut left on each panel after cutting its whole pieces, e.g. length 1.5 gives cuts4 =
		// 2 and ost2 = 4 - 3 = 1.
		ost1 = 3 - cuts3 * length;
		ost2 = 4 - cuts4 * length;
		str_cutter1 = CalcInput.remainder(rows3 * cuts3, rows, length, ost1);
		if (str_cutter1 == ost1)
			str_cutter1 = 0;
		// Extra waste when the last panel is only partly used: with 11 rows and 2 pieces per 4 m
		// panel, rows4 = 6 and (12 - 11) * 1.5 + 1 = 2.5.
		str_cutter3 = (rows4 * cuts4 - rows) * length + ost2;
		// When the rows divide evenly the expression collapses to the ordinary offcut, which rows4
		// * ost2 already counts, so it is zeroed to avoid counting it twice.
		if (str_cutter3 == ost2)
			str_cutter3 = 0;
		cutter1 = (steps3 * cuts3 - widthSteps) * length + ost1;
		if (cutter1 == ost1)
			cutter1 = 0;
		cutter2 = (steps4 * cuts4 - widthSteps) * length + ost2;
		if (cutter2 == ost2)
			cutter2 = 0;
		// Total waste per panel length, e.g. 6 * 1 + 2.5 = 8.5 m for 4 m panels in the traced
		// case.
		ost1_summ = rows3 * ost1 + str_cutter1;
		ost2_summ = rows4 * ost2 + str_cutter3;

		// choose the panel length with less waste
		if (ost1_summ > ost2_summ) {
			step1 = rows4;
			step2 = steps4;
			cut1 = ost2;
			str_cutter = str_cutter3;
			vst_cutter = cutter2;
			length_m1 = 4.0f;
		} else {
			step1 = rows3;
			step2 = steps3;
			cut1 = ost1;
			str_cutter = str_cutter1;
			vst_cutter = cutter1;
			length_m1 = 3.0f;
		}

		// Over 3 m only 4 m panels work, one per row, so the choice above is overridden and the
		// offcut is simply 4 - length.
		if (length > 3.0f) {
			step1 = rows;
			length_m1 = 4;
			cut1 = 4 - length;
			str_cutter = 0;
			step2 = widthSteps;
			vst_cutter = 0;
		}
		// With no insert there is no insert remainder to report.
		if (vstepLength == 0)
			vst_cutter = 0;

		// 3 m strips along the perimeter
		EvCut = (int) (Math.ceil(perimetr / 3.0f));
		rem_perimetr = EvCut * 3 - perimetr;

		if (width > 12)
			width -= 12;
		if (width > 8)
			width -= 8;
		if (width > 4 && (width / 4.0f) - (int) (width / 4.0f) < (width / 3.0f)
				- (int) (width / 3.0f))
			b_cuts = (int) Math.floor(width / 4.0f);

		float new_width = width * 0;
		float part3 = new_width / 3.0f;
		cutters3 = (int) Math.ceil(part3);
		float part4 = new_width / 4.0f;
		cutters4 = (int) Math.ceil(part4);
		if (new_width < 4) {
			if (part4 > part3)
				b_cuts = cutters3;
			else
				b_cuts = cutters4;
		} else {
			b_cuts = 3.0f / width < 2 ? cutters4 : cutters3;
		}

		if (new_width <= 3)b_cuts = cutters3;

		// The area line replaces the previous output; each later line is appended only when its
		// value is nonzero.
		resultView.setText(ViewUtils.fromHtml(getString(R.string.ceil_area,
				NF.num(area))));
		resultView.append(getString(R.string.ceil_full_panels, NF.num(step1),
				NF.num(length_m1)));
		if (cut1 != 0)
			resultView.append(getString(R.string.ceil_rem_panels,
					NF.num(step2), NF.num(cut1)));
		if (str_cutter != 0)
			resultView.append(getString(R.string.ceil_cutters, NF.num(str_cutter)));
		if (vstepLength != 0)
			resultView.append(getString(2131755105, NF.num(step2),
					NF.num(length_m1)));
		if (vst_cutter > 0)
			resultView.append(getString(2131755106, NF.num(vst_cutter)));
		if (EvCut != 0)
			resultView.append(getString(R.string.ceil_strips, NF.num(EvCut)));
		if (rem_perimetr != 0)
			resultView.append(getString(R.string.ceil_ost_strips,
					NF.num(rem_perimetr)));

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
		// Any edit, including those made by setText during loading or restore, marks the inputs
		// unsaved and refreshes the result.
		isSaved = false;
		Result();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// Request code 1 saves under the name returned in the "filename" extra; a new row is
			// inserted and its id is read back with db.Last so later saves update it.
			if (requestCode == 1) {
				saveName = data.getStringExtra("filename");

				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd.MM.yyyy  HH:mm", Locale.ENGLISH);
				String currentDateandTime = sdf
						.format(new Date(System.currentTimeMillis()));

				ContentValues values = new ContentValues();
				values.put("date", currentDateandTime);
				values.put("name", saveName);

				CalcInput.putValue(lengthInput, values, "l");
				CalcInput.putValue(widthInput, values, "w");
				CalcInput.putValue(panelInput, values, "w_pan");
				CalcInput.putValue(vstepInput, values, "w_vst");

				if (recordId == -1) {
					db.insert(values, tab_name);
					recordId = db.Last(tab_name);
					Toast.makeText(this, R.string.toast_save_new,
							Toast.LENGTH_LONG).show();
				} else {
					db.update(values, tab_name, recordId);
					Toast.makeText(this, R.string.toast_save_update,
							Toast.LENGTH_LONG).show();
				}

			}
			// Request code 2 loads a row picked in ListSave; removing "menu" stops a later
			// cancelled list from closing this screen.
			if (requestCode == 2) {
				getIntent().removeExtra("menu");
				recordId = data.getLongExtra("ID", 0L);

				saveName = db.select(recordId, tab_name, "name");
				setTitle(saveName);

				lengthInput.setText(db.select(recordId, tab_name, "l"));
				widthInput.setText(db.select(recordId, tab_name, "w"));
				panelInput.setText(db.select(recordId, tab_name,
						"w_pan"));
				vstepInput.setText(db.select(recordId, tab_name,
						"w_vst"));

				// The fields are filled first, then the result is recomputed from them; the
				// record counts as saved only after the fills, which clear the flag.
				Result();
				isSaved = true;

			}
		}
		// A cancel only closes the screen when it was opened straight into the list through the
		// "menu" extra.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (getIntent().hasExtra("menu"))
				finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves at once when there is no result or it is saved; otherwise DialogExit is shown.
		if (area == 0 | isSaved) {
			finish();
		} else {
			new DialogExit().show(getFragmentManager(), "DialogExit");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ceiling);

		tab_name = "ceiling";
		context = this;
		db = new DBSave(this);

		lengthInput = findViewById(R.id.value_L);
		widthInput = findViewById(R.id.value_W);
		panelInput = findViewById(R.id.value_W_p);
		vstepInput = findViewById(R.id.value_W_f);
		resultView = findViewById(R.id.result);

		CalcInput.setFilter(lengthInput, "m");
		lengthInput.addTextChangedListener(this);

		CalcInput.setFilter(widthInput, "m");
		widthInput.addTextChangedListener(this);

		panelInput.setFilters(Ft.mm(4));
		panelInput.addTextChangedListener(this);

		vstepInput.setFilters(Ft.mm(4));
		vstepInput.addTextChangedListener(this);

		// On a fresh start the screen has no record; after recreation recordId and saveName come
		// from onRestoreInstanceState instead.
		if (savedInstanceState == null) {
			recordId = -1;
			saveName = "";
		}

		// An "ID" extra loads that record at startup through the same path as picking it from the
		// list.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(2, Activity.RESULT_OK, getIntent());
			isSaved = true;
		}
		// Menu mode 1 opens the saved-record list at once; cancelling it then finishes this screen
		// through onActivityResult.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			Intent i = new Intent(this, ListSave.class).putExtra("table",
					tab_name);
			startActivityForResult(i, 2);
			isSaved = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the DBSave opened in onCreate.
		db.close();
	}

	/**
	 * Receives the name from DialogNameFrag2; the title changes for any code, but only code 1, set
	 * by the save menu item, writes the row and starts an AutoBackup.
	 */
	@Override
	public void onDialogResult(String result, int code) {
		saveName = result;
		setTitle(saveName);
		if (code == 1) {
			ContentValues values = new ContentValues();
			values.put("date", PrefsUtil.date_format_sec());
			values.put("name", saveName);
			CalcInput.putValue(lengthInput, values, "l");
			CalcInput.putValue(widthInput, values, "w");
			CalcInput.putValue(panelInput, values, "w_pan");
			CalcInput.putValue(vstepInput, values, "w_vst");
			if (recordId == -1) {
				// Here the id returned by insert is kept directly, so later saves update this row.
				recordId = db.insert(values, tab_name);
				ViewUtils.toastLong(context, R.string.toast_save_new);
			} else {
				db.update(values, tab_name, recordId);
				ViewUtils.toastLong(context, R.string.toast_save_update);
			}
			isSaved = true;
			new AutoBackup(context, true);
		}
	}

	/**
	 * The name dialog is built for every item but only shown for save; area != 0 serves as the
	 * test that a result exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 dialog = new DialogNameFrag2(this);
		dialog.setOnDialogClickListener(this);
		switch (item.getItemId()) {
		case R.id.var:
			new CalcVar(this);
			break;
		case R.id.save:
			if (area != 0) {
				dialog.setArg(saveName, 1);
				dialog.show();
			} else {
				ViewUtils.toastLong(this, R.string.toast_save_empty);
			}
			break;
		case R.id.smeta:
			if (area != 0)
				startActivity(new Intent(this, ListName.class));
			else
				ViewUtils.toastLong(this, R.string.toast_save_empty);
			break;
		case R.id.open:
			Intent i = new Intent(this, ListSave.class);
			i.putExtra("table", tab_name);
			startActivityForResult(i, 2);
			break;
		case R.id.info:
			Intent h = new Intent(this, Help.class);
			h.putExtra("text", getString(R.string.about_ceiling));
			startActivity(h);
			break;
		// Clearing the fields fires afterTextChanged, but Result returns early on empty input
		// without touching area, so area is zeroed explicitly to make save, estimate and back
		// treat the screen as empty.
		case R.id.rem:
			recordId = -1;
			isSaved = false;
			saveName = "";
			setTitle(R.string.proj_name);
			lengthInput.setText("");
			widthInput.setText("");
			panelInput.setText("");
			vstepInput.setText("");
			area = 0;
			Result();
			break;
		case R.id.demo_f:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.demo_banner:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.demo_banner_f:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		}
		return false;
	}

	/**
	 * The fields are set before the saved flag is read back, because each setText clears isSaved
	 * through afterTextChanged.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lengthInput.setText(savedInstanceState.getString("L"));
		widthInput.setText(savedInstanceState.getString("W"));
		panelInput.setText(savedInstanceState.getString("W_PAN"));
		vstepInput.setText(savedInstanceState.getString("W_VST"));
		saveName = savedInstanceState.getString("filename");
		isSaved = savedInstanceState.getBoolean("save");
		recordId = savedInstanceState.getLong("id");
		Result();
	}

	/**
	 * Keys must match those read in onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		CalcInput.saveState(lengthInput, outState, "L");
		CalcInput.saveState(widthInput, outState, "W");
		CalcInput.saveState(panelInput, outState, "W_PAN");
		CalcInput.saveState(vstepInput, outState, "W_VST");
		outState.putString("filename", saveName);
		outState.putBoolean("save", isSaved);
		outState.putLong("id", recordId);
	}
}
