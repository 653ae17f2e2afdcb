/*
 * Activity that estimates materials for a plasterboard partition from its length, height, stud
 * step, layer count, profile length, sheet size and number of doorways. Every input change funnels
 * into Result, which recomputes the fields and writes area, perimeter and the Text material list
 * into the result view. TextShare and TextJ reuse the values of the last Result for sharing, the
 * estimate screen and the journal. Records are stored through DBSave in table tab_name:
 * onDialogResult writes them, and onActivityResult with LOAD_ACTIVITY reads them back into the
 * views. The fields id, filename and save track which record is open and whether edits since then
 * are unsaved.
 */
package ru.obvador.foreman.calc.gyps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class GypsPart extends BaseActivity implements TextWatcher, OnDialogClickListener {

	public String tab_name;
	String Path;
	DBSave mDBConnector;
	Context ctx;
	EditText A, B;
	TextView Kol, result;
	Button Note, Gkl_size, L_prof, Lay;
	RadioGroup rg_step;
	/**
	 * Figures from the last Result. Lengths are in metres; s and per are reset only when Result
	 * cannot compute.
	 */
	float w, h, s, len_band, per;
	/**
	 * Sheet length and width in metres, such as 2.5 and 1.2. They are stored in columns h_gkl and
	 * w_gkl respectively.
	 */
	double gkl_l, gkl_w;
	/**
	 * Counts and settings: step is the stud step in centimetres (30, 40 or 60), layer is 1 or 2,
	 * len_pn and len_pp always hold the same profile length of 3 or 4 metres, and var_list indexes
	 * format_gkl.
	 */
	int sm25, sm35, pw, kol_doors, kol_r_pp, layer, len_pn, len_pp, pp, pn, gkl, db, step, var_list;
	String filename, note;
	long id;
	boolean save;
    long object_id;
	/**
	 * Request codes: SAVE tags the name dialog, LOAD_ACTIVITY the record list and NOTE the note
	 * editor.
	 */
	private static final int SAVE = 1, LOAD_ACTIVITY = 2, NOTE = 3;
	Dialog alert;

	/**
	 * Sheet size labels shown in the size picker. Index 5 is the custom size handled in
	 * itemListener.
	 */
	String[] format_gkl;
	
	@Override
	protected void onCreate(Bundle sis) {
		super.onCreate(sis);
		setContentView(R.layout.gyps_part);
		tab_name = "gyps_part";
        ctx = this;
		mDBConnector = new DBSave(this);
		Path = getString(Names_num.gyps_part.getName());
        object_id = getIntent().getLongExtra("object_id", 0);

		A = findViewById(R.id.l);
		B = findViewById(R.id.h);
		Kol = findViewById(R.id.kol_vo);

		Note = findViewById(R.id.text_note);
		result = findViewById(R.id.gkl);
		L_prof = findViewById(R.id.l_prof);
		Gkl_size = findViewById(R.id.gkl_size);
		Lay = findViewById(R.id.layers);

		A.setOnClickListener(new CalcPaste(A, "m"));
		A.addTextChangedListener(this);

		B.setOnClickListener(new CalcPaste(B, "m"));
		B.addTextChangedListener(this);

        rg_step = findViewById(R.id.step);

        // Each step change recomputes at once. An id outside the three cases leaves step
        // unchanged.
        rg_step.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id._30:
					step = 30;
					break;
				case R.id._40:
					step = 40;
					break;
				case R.id._60:
					step = 60;
					break;
			}
			Result();
        });

		format_gkl = getResources().getStringArray(R.array.gyps_format_arr);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The size picker is a plain Dialog holding a list, built once here and shown from
		// onClick.
		View v = inflater.inflate(R.layout.list, null);
		alert = new Dialog(this);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (alert.getWindow() != null) {
			alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		alert.setContentView(v);

		ListView lv = v.findViewById(R.id.listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_list_item, format_gkl);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(itemListener);

		// Defaults apply only on a fresh start, since onRestoreInstanceState supplies them after
		// recreation. var_list 1 matches gkl_l 2.5 and gkl_w 1.2, which is the second column of
		// the tables in Result.
		if (sis == null) {
			id = -1;
			filename = "";
			note = "";
			step = 40;
			var_list = 1;
			layer = 1;
			kol_doors = 0;
			gkl_l = 2.5;
			gkl_w = 1.2;
			len_pp = len_pn = 3;
			L_prof.setText(getString(R.string._3_m));
			Gkl_size.setText(format_gkl[var_list]);
		}

		// The launching intent already carries a record ID, so it is replayed as a successful load
		// result.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// With menu 1 the record list opens straight away. If it is cancelled, onActivityResult
		// finishes this activity.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
			save = true;
		}
	}

	/**
	 * Receives a custom sheet size in millimetres and converts it to metres, e.g. 2500 x 1200
	 * becomes 2.5 and 1.2. Result keeps these values only while var_list is 5, because any other
	 * index overwrites them from the fixed tables.
	 */
	public void onAttached(double l, double w) {
		gkl_l = l / 1000;
		gkl_w = w / 1000;
        String gkl_str = String.format("%s x %s %s", (int) l, (int) w, getString(R.string.unit_mm_));
        Gkl_size.setText(gkl_str);
		Result();
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// Result runs before the custom branch. For position 5 the table column takes the
			// current gkl_w and gkl_l, so the previous size stays until the dialog reports a new
			// one.
			var_list = position;
			Gkl_size.setText(format_gkl[position]);
			Result();
			alert.dismiss();
			if (position == 5) {
				Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000),
                                        DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
				// The dialog gets the current size in millimetres as its starting values.
				DialogCustom dc = new DialogCustom();
				Bundle arg = new Bundle();
				arg.putDouble("l", gkl_l * 1000);
				arg.putDouble("w", gkl_w * 1000);
				dc.setArguments(arg);
				dc.show(getSupportFragmentManager(), getClass().getSimpleName());
			}
		}
	};

	public void plus(View v) {
		Kol.setText(String.format("%s", ++kol_doors));
		Result();
	}

	/**
	 * The guard keeps the doorway count from going below zero.
	 */
	public void minus(View v) {
		if (kol_doors > 0) {
			Kol.setText(String.format("%s", --kol_doors));
			Result();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The title shows the open record's name, or Path when no record is loaded.
        String d = filename.isEmpty() ? Path : filename;
        setTitle(d);
		Result();
	}

	public void Result() {
		// Computes only when Ftr.et returns false for both fields. Otherwise the output is cleared
		// and s is zeroed, and the save, share and estimate menu items check s.
		if (!Ftr.et(A) && !Ftr.et(B)) {
			// Sheet sizes in metres by picker index. Index 5 reads back the current fields so a
			// custom size survives each recompute.
			double l_gkl[] = { 1.2, 1.2, 1.2, 1.2, 0.6, gkl_w };
			double h_gkl[] = { 3, 2.5, 2, 1.5, 1.5, gkl_l };
			gkl_w = l_gkl[var_list];
			gkl_l = h_gkl[var_list];
			w = Ftr.getF(A);
			h = Ftr.getF(B);
			s = w * h;
			// Sheets are the wall area times layer * 2, divided by one sheet's area and rounded
			// up. Example: a 3 x 2.7 wall has s of 8.1, and one layer of 2.5 x 1.2 sheets gives
			// ceil(16.2 / 3) = 6.
			gkl = (int) Math.ceil(s * (layer * 2) / (gkl_l * gkl_w));
			if (step == 30) kol_r_pp = Divmod.dm(w, 0.3f);
			if (step == 40) kol_r_pp = Divmod.dm(w, 0.4f);
			if (step == 60) kol_r_pp = Divmod.dm(w, 0.6f);
			per = 2 * (w + h);// периметр
			// Each doorway adds 0.9 m to the perimeter before dividing by the profile length.
			// Example: per of 11.4 with no doors and 3 m profiles gives ceil(3.8) = 4.
			pn = (int) Math.ceil((per + (kol_doors * 0.9)) / len_pn);
			float len_pp_def;
			// When the wall is taller than a sheet, one extra horizontal run of length w is added.
			// At step 60 a further w per layer is added below.
			if (h > gkl_l) {
				len_pp_def = (kol_r_pp * h) + w;
			} else {
				len_pp_def = kol_r_pp * h;
			}
			if ((h > gkl_l) & (layer == 2) & (step == 60))
				len_pp_def = len_pp_def + (w * 2);

			if ((h > gkl_l) & (layer == 1) & (step == 60))
				len_pp_def = len_pp_def + w;
			pp = (int) Math.ceil(len_pp_def / len_pp);
			// Two fixings plus one per 0.4 m of perimeter. Example: per of 11.4 gives ceil(2 +
			// 28.5) = 31.
			db = (int) Math.ceil(2 + (2 * (w + h) / 0.4));

			// Screws are 7 per kol_r_pp unit on walls taller than a sheet and 4 otherwise. A
			// second layer on a tall wall adds 2 more per unit.
			if (h > gkl_l) {
				pw = (int) Math.ceil(kol_r_pp * 7);
			} else {
				pw = (int) Math.ceil(kol_r_pp * 4);
			}

			// With two layers, sm25 uses 0.7 m spacing and sm35 uses the 0.22 m formula. With one
			// layer, sm25 takes the 0.22 m formula and sm35 is zero. The extra term is 6 * w for a
			// tall wall at step 60 and 3 * w otherwise.
			if (layer == 2) {
				if (h > gkl_l) {
					pw = pw + (int) Math.ceil(kol_r_pp * 2);
				}
				sm25 = (int) Math.ceil((2 * (per + len_pp_def)) / 0.7);
				if ((h > gkl_l) & (step == 60)) {
					sm35 = (int) Math.ceil((2 * (per + len_pp_def)) / 0.22 + (6 * w));
				} else {
					sm35 = (int) Math.ceil((2 * (per + len_pp_def)) / 0.22 + (3 * w));
				}
			} else {
				if ((h > gkl_l) & (step == 60)) {
					sm25 = (int) Math.ceil((2 * (per + len_pp_def)) / 0.22 + (6 * w));
				} else {
					sm25 = (int) Math.ceil((2 * (per + len_pp_def)) / 0.22 + (3 * w));
				}
				sm35 = 0;
			}

			// The band length is doubled. A tall wall adds a run of w before doubling, matching
			// the extra profile row.
			if (h > gkl_l) {
				len_band = 2 * ((Divmod.dm(w, gkl_w) * h) + w);
			} else {
				len_band = 2 * (Divmod.dm(w, gkl_w) * h);
			}
			// The square unit string is HTML, so the first line goes through ViewUtils.fromHtml.
			// The remaining lines are appended as plain text.
			result.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                    NF.num(s), getString(R.string.unit_html_m2))));

			result.append("\n");
			result.append(String.format("%s: %s %s", getString(R.string.perimetr),
                    NF.num(per), getString(R.string.unit_m_)));

			result.append(Text());
		} else {
			result.setText("");
			s = 0;
		}
	}

	/**
	 * Builds the material lines appended to the result view. It reads the fields from the last
	 * Result, so it must run after a successful computation.
	 */
	public String Text() {
		Resources res = getResources();
		// getQuantityString picks the plural form that agrees with the sheet count.
		String gkl_txt = res.getQuantityString(R.plurals.plurals_list, gkl, gkl);
		String s35 = "";
		String band = "";
		// The 35 screw line appears only for two layers, where sm35 is set. The band line appears
		// only when len_band is positive.
		if (layer == 2) {
            s35 = String.format("\n%s: %s %s", getString(R.string.screw_35),
                    NF.num(sm35), getString(R.string.unit_piece));
		}
		if (len_band > 0) {
            band = String.format("\n%s: %s %s", getString(R.string.band),
                    NF.num(len_band), getString(R.string.unit_m_));
		}

		String txt = String.format("\n%s: %s %s", getString(R.string.gkl),
                NF.num(gkl), gkl_txt);
		txt = txt + String.format("\n%s: %s %s", getString(R.string.gkl_prof_pn),
                NF.num(pn), getString(R.string.unit_piece));
		txt = txt + String.format("\n%s: %s %s", getString(R.string.gkl_prof_ps),
                NF.num(pp), getString(R.string.unit_piece));
		txt = txt + String.format("\n%s: %s %s", getString(R.string.dowel_nail),
                NF.num(db), getString(R.string.unit_piece));
		txt = txt + String.format("\n%s: %s %s", getString(R.string.screw_pw),
                NF.num(pw), getString(R.string.unit_piece));
		txt = txt + String.format("\n%s: %s %s", getString(R.string.screw_25),
                NF.num(sm25), getString(R.string.unit_piece)) + s35 + band;
		return txt;
	}

	/**
	 * Full text for sharing and the journal: an optional name header, the raw inputs and settings,
	 * then the material list and an optional note. Unlike Text, it names the sheet size and
	 * profile lengths and always includes the band line.
	 */
	public String TextShare() {
		String name = filename.equals("") ? "" : filename + "\n\n";
		String layer_txt, gkl_txt;
		String s35 = "";
		String note_ = "";
		Resources res = getResources();
		layer_txt = res.getQuantityString(R.plurals.plurals_layers, layer, layer);
		gkl_txt = res.getQuantityString(R.plurals.plurals_list, gkl, gkl);

		if (layer == 2) {
            s35 = String.format("\n%s: %s %s", getString(R.string.screw_35),
                    NF.num(sm35), getString(R.string.unit_piece));
		}
		if (!note.isEmpty()) {
			note_ = "\n";
            note_ += String.format("\n%s: %s", getString(R.string.comment), note);
		}

		String sizes = String.format("\n%s %s: %s %s", getString(R.string.gkl), "(" + Gkl_size.getText() + ")",
                NF.num(gkl), gkl_txt);

		sizes = sizes + String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_pn), len_pn,
                getString(R.string.unit_m), NF.num(pn), getString(R.string.unit_piece));

		sizes = sizes + String.format("\n%s (%s %s): %s %s", getString(R.string.gkl_prof_ps), len_pp,
                getString(R.string.unit_m), NF.num(pp), getString(R.string.unit_piece));

		sizes = sizes + String.format("\n%s: %s %s", getString(R.string.dowel_nail),
                NF.num(db), getString(R.string.unit_piece));

		sizes = sizes + String.format("\n%s: %s %s", getString(R.string.screw_pw),
                NF.num(pw), getString(R.string.unit_piece));

		sizes = sizes + String.format("\n%s: %s %s", getString(R.string.screw_25),
                NF.num(sm25), getString(R.string.unit_piece)) + s35;

		sizes = sizes + String.format("\n%s: %s %s", getString(R.string.band),
                NF.num(len_band), getString(R.string.unit_m_));

		// Length and height are echoed as typed in the fields, not as parsed numbers. Step is
		// printed in centimetres.
		return name + String.format("%s: %s %s", getString(R.string.length), A.getText(), getString(R.string.unit_m_))
				+ String.format("\n%s: %s %s", getString(R.string.height), B.getText(), getString(R.string.unit_m_))
				+ "\n" + ViewUtils.fromHtml(String.format("\n%s: %s %s", getString(R.string.square),
                        NF.num(s), getString(R.string.unit_2_m)))
				+ String.format("\n%s: %s %s", getString(R.string.perimetr), NF.num(per), getString(R.string.unit_m_))
				+ String.format("\n%s: %s %s", getString(R.string.int_profile), step, getString(R.string.unit_cm_))
				+ String.format("\n%s %s", layer, layer_txt)
				+ String.format("\n%s: %s %s", getString(R.string.quantity_doorway), kol_doors, getString(R.string.unit_piece))
				+ sizes + note_;
	}

	/**
	 * Two entries: the calculator title and the full share text. MyCache stores this list for the
	 * estimate screen, and also after a load that carries the journal extra.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> Journal = new ArrayList<>();
		Journal.add(Path);
		Journal.add(TextShare());
		return Journal;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.gkl_size) {
			alert.show();
		}
		if (v.getId() == R.id.layers) {
			// The label is chosen from the old layer value before layer flips. Reversing these two
			// lines would show the wrong label.
			Lay.setText(getString(layer == 1 ? R.string.two_layers : R.string.one_layer));
			layer = layer == 1 ? 2 : 1;
		}
		if (v.getId() == R.id.l_prof) {
			// Same order as for layers: the label reads the old length, then both profile lengths
			// switch between 3 and 4.
			L_prof.setText(getString(len_pn == 3 ? R.string._4_m : R.string._3_m));
			len_pp = len_pn = len_pn == 3 ? 4 : 3;
		}
		if (v.getId() == R.id.text_note) {
			startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
		}
		// Runs after every click, including the note and size-picker clicks, which change nothing
		// by themselves.
		Result();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String val;
		if (resultCode == RESULT_OK) {
			if (requestCode == NOTE) {
				note = intent.getStringExtra("note");
				Note.setText(note);
			}
			if (requestCode == LOAD_ACTIVITY) {
				// Removing menu after a successful load keeps a later cancelled list from
				// finishing the activity.
				getIntent().removeExtra("menu");
				id = intent.getLongExtra("ID", 0);
				filename = mDBConnector.select(id, tab_name, "name");
				setTitle(filename);
				A.setText(mDBConnector.select(id, tab_name, "l"));
				B.setText(mDBConnector.select(id, tab_name, "h"));

				val = mDBConnector.select(id, tab_name, "step");

				// Checking a radio button fires the step listener, which sets step and recomputes.
				// A stored value outside 30, 40 and 60 leaves the previous step in place.
				switch (val) {
					case "30":
						rg_step.check(R.id._30);
						break;
					case "40":
						rg_step.check(R.id._40);
						break;
					case "60":
						rg_step.check(R.id._60);
						break;
				}
				len_pn = len_pp = Integer.parseInt(mDBConnector.select(id, tab_name, "l_prof"));
				L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
				layer = Integer.parseInt(mDBConnector.select(id, tab_name, "layer"));
				Lay.setText(getString(layer == 2 ? R.string.two_layers : R.string.one_layer));
				Kol.setText(mDBConnector.select(id, tab_name, "doorway"));
				kol_doors = Integer.parseInt(mDBConnector.select(id, tab_name, "doorway"));
				gkl_l = Double.parseDouble(mDBConnector.select(id, tab_name, "h_gkl"));
				gkl_w = Double.parseDouble(mDBConnector.select(id, tab_name, "w_gkl"));
				// Stored sizes are treated as custom, so Result keeps the loaded gkl_l and gkl_w
				// instead of reading the table.
				var_list = 5;

				Gkl_size.setText(String.format("%s x %s %s", DF.num(gkl_l * 1000),
                                        DF.num(gkl_w * 1000), getString(R.string.unit_mm_)));
				note = mDBConnector.select(id, tab_name, "note") == null ? ""
						: mDBConnector.select(id, tab_name, "note");
				Note.setText(note);
				Result();
				save = true;

				// When opened only to fetch journal text, the activity caches TextJ and closes
				// without showing the screen.
				if (getIntent().hasExtra("journal")) {
					new MyCache().setJournal("journal", TextJ());
					finish();
				}
			}
		}
		// Cancelling the record list finishes the activity only if it was opened through the menu
		// extra.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
			finish();
		}
	}

	@Override
	public void onDialogResult(String result, int requestCode, int saveAsNew) {
		// The name and title are taken for any request code, but only SAVE writes to the database.
		filename = result;
		setTitle(result);

		// Numbers are stored as strings because onActivityResult reads each column back with
		// select and parses it. The object link is added only when the activity was started with a
		// nonzero object_id.
		if (requestCode == SAVE) {// сохранение
			ContentValues args = new ContentValues();
            args.put("date", PrefsUtil.currentTime());
			args.put("name", filename);
			args.put("l", A.getText().toString());
			args.put("h", B.getText().toString());
			args.put("step", String.valueOf(step));
			args.put("l_prof", String.valueOf(len_pp));
			args.put("layer", String.valueOf(layer));
			args.put("doorway", String.valueOf(kol_doors));
			args.put("h_gkl", String.valueOf(gkl_l));
			args.put("w_gkl", String.valueOf(gkl_w));
			args.put("note", note);
			if (object_id != 0) {
                args.put("object", object_id);
			}

			// saveAsNew == 1 always inserts a new record. Otherwise an existing id is updated, and a
			// new one is inserted only when id is -1.
			if (saveAsNew == 1) {
				id = mDBConnector.insert(args, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				if (id == -1) {
					id = mDBConnector.insert(args, tab_name);
					ViewUtils.toastLong(ctx, R.string.file_written);
				} else {
					mDBConnector.update(args, tab_name, id);
					ViewUtils.toastLong(ctx, R.string.file_updated);
				}
			}
			save = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pop_menu, menu);
		// The estimate menu item is hidden when PrefsUtil.estimate_vis_disable returns true.
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.est).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		DialogNameFrag2 dn2 = new DialogNameFrag2(this);
        dn2.setOnDialogClickListener(this);

		switch (item.getItemId()) {

			case R.id.save_activity:
				// s is the area of the current Result; an empty size clears it. Zero means there
				// is nothing to save, share or estimate.
				if (s != 0) {
					// A new record opens the name dialog empty. An open record passes its current
					// name and an extra argument to DialogNameFrag2.
					if (id == -1) {
						dn2.setArg("", 1);
					} else {
						dn2.setArg(filename, 1, 1);
					}
					dn2.show();
				} else {
					ViewUtils.toastLong(this, R.string.error_no_value);
				}
				break;
			case R.id.share:
				if (s != 0) {
					DialogExpCalc dialogExpCalc = new DialogExpCalc();
					Bundle args = new Bundle();
					args.putLong("object_id", object_id);
					args.putString("path", Path);
					args.putString("filename", filename);
					args.putString("txt", TextShare());
					dialogExpCalc.setArguments(args);
					dialogExpCalc.show(getSupportFragmentManager(), getClass().getSimpleName());
				} else {
					ViewUtils.toastLong(this, R.string.error_no_value);
				}
				break;
			case R.id.est:
				if (s != 0) {
					new MyCache().setJournal("journal", TextJ());
					startActivity(new Intent(this, ListName.class));
				} else {
					ViewUtils.toastLong(this, R.string.error_no_value);
				}
				break;
			// Reset clears the record link, inputs, doorways and note but keeps step, layers,
			// profile length and sheet size. Clearing A and B fires afterTextChanged, which reruns
			// Result.
			case R.id.reset:
				id = -1;
				filename = "";
				save = false;
				setTitle(Path);
				A.setText("");
				B.setText("");
				Kol.setText("0");
				kol_doors = 0;
				s = 0;
				Note.setText("");
				note = "";
				break;
			case R.id.journal:
				startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
				break;
			case R.id.help:
				Intent i = new Intent(this, Help.class);
				i.putExtra("text", getString(R.string.gyps_divider_help));
				i.putExtra("scr", R.drawable.gyps_part);
				startActivity(i);
				break;
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.files:
				startActivity(new Intent(this, FileManager.class));
				break;
		}
		// Every branch falls through to false, including unhandled items.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The exit dialog appears only when there is a computed result that has not been saved.
		// Otherwise the activity closes directly.
		if (s != 0 & !save) {
			new DialogExit().show(getSupportFragmentManager(), "DialogExit");
		} else {
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable e) {
		// Any edit to length or height marks the calculation unsaved and recomputes.
		save = false;
		Result();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DBSave connection opened in onCreate is closed here.
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys reuse the database column names. Only len_pn is stored because len_pp always
		// equals it.
		outState.putDouble("h_gkl", gkl_l);
		outState.putDouble("w_gkl", gkl_w);
		outState.putInt("step", step);
		outState.putInt("var_list", var_list);
		outState.putInt("layer", layer);
		outState.putInt("l_prof", len_pn);
		outState.putString("gkl_size", Gkl_size.getText().toString());
		outState.putString("lay", Lay.getText().toString());
		outState.putInt("kol_doors", kol_doors);
		outState.putString("note", note);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		gkl_l = savedInstanceState.getDouble("h_gkl");
		gkl_w = savedInstanceState.getDouble("w_gkl");
		step = savedInstanceState.getInt("step");
		var_list = savedInstanceState.getInt("var_list");
		layer = savedInstanceState.getInt("layer");
		// Both profile lengths are restored together, and the label is rebuilt from the value. The
		// size and layer labels are restored as saved text.
		len_pp = len_pn = savedInstanceState.getInt("l_prof");
		L_prof.setText(getString(len_pn == 3 ? R.string._3_m : R.string._4_m));
		Gkl_size.setText(savedInstanceState.getString("gkl_size"));
		Lay.setText(savedInstanceState.getString("lay"));
		kol_doors = savedInstanceState.getInt("kol_doors");
		Kol.setText(String.valueOf(kol_doors));
		note = savedInstanceState.getString("note");
		Note.setText(note);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");
		// Recomputes so the result view matches the restored state.
		Result();
	}
}
