/*
 * Calculates cement, sand, gravel and water amounts for a concrete volume, and lets the user save,
 * load and reuse those inputs. The volume is computed with CementList.computeTotalVolume from the
 * static CementList.arr_cem list. onCreate may seed that list from intent extras, a loaded record
 * refills it from the database, and onRestoreInstanceState refills it from Cache. Correction
 * settings come back from CementDop as request 1, and saved records are read back as request 3.
 * Every change of input ends in Result, which turns mark, cement type and corrections into
 * per-unit amounts and scales them by the volume minus the reinforcement volume.
 */
package ru.obvador.foreman_free.calc.cement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

@SuppressWarnings("All")
public class Concrete extends BaseActivityAd implements OnDialogClickListener {
	public TextView resultView;
	public Button volumeButton, detailButton, markButton;
	public RadioGroup typeGroup;
	/**
	 * Result first fills these with per-unit quantities, then overwrites cementKg, sandKg,
	 * gravelKg and waterL with totals for the net volume; cementRatio stays per unit.
	 */
	public float cementKg, sandKg, gravelKg, waterL, cementRatio, armatureVolume;
	/**
	 * The index fields select entries in the five-entry tables in onActivityResult and Result, so
	 * they must stay within 0–4. The humidities are subtracted from water, and the deltas looked
	 * up from the indices are added to it.
	 */
	public int mark, cementType, sandHumidity,
			gravelHumidity, mixDelta, gravelDelta, sandDelta,
			oldCemIndex, fluidityIndex, gravelDiameterIndex, sandIndex;
	/**
	 * Static, so every instance shares it and it outlives the activity; it is set wherever the
	 * list is reset or reloaded.
	 */
	public static float volume;
	public String tab_name;
	public DBSave db;
	public Context c;
	/**
	 * True once the data has been saved or loaded from a record; onBackPressed uses it to skip the
	 * exit confirmation.
	 */
	public boolean save;
	public String[] markString;
	public String filename, currency;
	/**
	 * Database row of the loaded or saved record; -1 means none, so the next save inserts instead
	 * of updating.
	 */
	public long id;
	public Intent dop;
	/**
	 * Multiplier chosen by oldCemIndex and applied only to the cement total.
	 */
	public double cemOldKoef;
	public AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.concrete);
		tab_name = "concrete";
		c = this;
		db = new DBSave(this);
		dop = new Intent(this, CementDop.class);
		resultView = findViewById(R.id.result);
		volumeButton = findViewById(R.id.button_volume);
		markButton = findViewById(R.id.button_betMark);
		detailButton = findViewById(R.id.button_detail);
		typeGroup = findViewById(R.id.group_type_cem);
        // The checked button's label is parsed as the cement type, so each radio button's text
        // must be a plain integer.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            cementType = Integer.parseInt(((TextView) findViewById(checkedId)).getText().toString());
            Result();
        });

		markString = getResources().getStringArray(R.array.betMark);

		// Create dialog

		View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_betmark, null);
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(this);
		dialog_build.setView(dialog_view);
		dialog = dialog_build.create();
		ListView dialog_list = dialog_view.findViewById(R.id.listView);
		ArrayAdapter<String> adapterList = new ArrayAdapter<>(this, 
				R.layout.dialog_betmark_item, markString);
		dialog_list.setAdapter(adapterList);
		// Maps the list position to the mark value used in the water–cement formula, in the same
		// order as the table used for intent extras. A position without a case leaves mark
		// unchanged while the button still shows the chosen label.
		dialog_list.setOnItemClickListener((parent, view, position, id) -> {
            markButton.setText(markString[position]);
            switch (position) {
                case 0:
                    mark = 98;
                    break;
                case 1:
                    mark = 131;
                    break;
                case 2:
                    mark = 164;
                    break;
                case 3:
                    mark = 196;
                    break;
                case 4:
                    mark = 262;
                    break;
                case 5:
                    mark = 290;
                    break;
                case 6:
                    mark = 328;
                    break;
                case 7:
                    mark = 360;
                    break;
            }
            Result();
            dialog.cancel();
        });

		// Defaults are set only on a fresh start, so a recreated activity keeps the values
		// onRestoreInstanceState brings back. The static list is cleared so rows from an earlier
		// session are not reused, and mark 164 is position 2 of the list mapping, which is why
		// markString[2] is shown.
		if (savedInstanceState == null) {
			id = -1;
			filename = "";
			CementList.arr_cem.clear();
			volume = 0;
			mark = 164;
			cementType = 400;
			oldCemIndex = 0;
			fluidityIndex = 1;
			gravelDiameterIndex = 4;
			gravelHumidity = 5;
			sandIndex = 3;
			sandHumidity = 5;
			mixDelta = 7;
			sandDelta = 0;
			gravelDelta = 0;
			cemOldKoef = 1.0;
			markButton.setText(markString[2]);
		}

		// The extras describe a strip: one outer entry of l×w×h, plus a second inner entry of
		// l1×w1×h only when l1 is nonzero. For example, l=10, w=0.4, h=0.5 and l1=0 give one row
		// with v=2.
		if (savedInstanceState == null && getIntent().hasExtra("l")) {
			float l = getIntent().getFloatExtra("l", 0);
			float l1 = getIntent().getFloatExtra("l1", 0);
			float w = getIntent().getFloatExtra("w", 0);
			float w1 = getIntent().getFloatExtra("w1", 0);
			float h = getIntent().getFloatExtra("h", 0);
			int ind = getIntent().getIntExtra("mark", 0);

			// ind must be 0–7; it indexes both this table and markString, so the value and the
			// label agree.
			mark = new int[] { 98, 131, 164, 196, 262, 290, 328, 360 }[ind];

			markButton.setText(markString[ind]);

			if (l1 == 0) {
				Map<String, String> d = new HashMap<>();
				d.put("name", "Внешняя лента");
				d.put("l", DF.num(l));
				d.put("w", DF.num(w));
				d.put("h", DF.num(h));
				d.put("v", DF.num(l * w * h));
				d.put("kol", "1");
				d.put("position", "+");
				CementList.arr_cem.add(d);
				volume = CementList.computeTotalVolume(CementList.arr_cem);
			} else {
				Map<String, String> d = new HashMap<>();
				d.put("name", "Внешняя лента");
				d.put("l", DF.num(l));
				d.put("w", DF.num(w));
				d.put("h", DF.num(h));
				d.put("v", DF.num(l * w * h));
				d.put("kol", "1");
				d.put("position", "+");
				CementList.arr_cem.add(d);
				d = new HashMap<>();
				d.put("name", "Внутреняя лента");
				d.put("l", DF.num(l1));
				d.put("w", DF.num(w1));
				d.put("h", DF.num(h));
				d.put("v", DF.num(l1 * w1 * h));
				d.put("kol", "1");
				d.put("position", "+");
				CementList.arr_cem.add(d);
				volume = CementList.computeTotalVolume(CementList.arr_cem);
			}
		}

		// Opening a saved record directly reuses the request-3 load path with this activity's own
		// intent, which carries "ID". Setting save avoids the exit prompt for an unchanged record.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			onActivityResult(3, RESULT_OK, getIntent());
			save = true;
		}

        // Menu mode opens the saved list at once; if that list comes back cancelled,
        // onActivityResult finishes this activity because the "menu" extra is still present.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            Intent i = new Intent(this, ListSave.class).putExtra("table", tab_name);
            startActivityForResult(i, 3);
            save = true;
        }
	}

	public void Dialog(View v) {
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("betM", mark);
		outState.putInt("cemM", cementType);
		outState.putInt("podSmes", mixDelta);
		outState.putInt("shebD", gravelDelta);
		outState.putInt("pesD", sandDelta);
		outState.putDouble("cemOld", cemOldKoef);
		outState.putString("mark", markButton.getText().toString());
		outState.putInt("SpinOldCem", oldCemIndex);
		outState.putInt("SpinFluidity", fluidityIndex);
		outState.putInt("SpinDGravel", gravelDiameterIndex);
		outState.putInt("humidity_gravel", gravelHumidity);
		outState.putInt("SpinDSand", sandIndex);
		outState.putInt("humidity_sand", sandHumidity);
		outState.putFloat("armatureV", armatureVolume);
		outState.putString("filename", filename);
		outState.putBoolean("save", save);
		outState.putLong("id", id);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mark = savedInstanceState.getInt("betM");
		cementType = savedInstanceState.getInt("cemM");
		mixDelta = savedInstanceState.getInt("podSmes");
		gravelDelta = savedInstanceState.getInt("shebD");
		sandDelta = savedInstanceState.getInt("pesD");
		cemOldKoef = savedInstanceState.getDouble("cemOld");
		markButton.setText(savedInstanceState.getString("mark"));
		// The fallbacks are the current field values, which onCreate left unset because it skips
		// its defaults when a saved state exists.
		oldCemIndex = savedInstanceState.getInt("SpinOldCem", oldCemIndex);
		fluidityIndex = savedInstanceState.getInt("SpinFluidity", fluidityIndex);
		gravelDiameterIndex = savedInstanceState.getInt("SpinDGravel", gravelDiameterIndex);
		gravelHumidity = savedInstanceState.getInt("humidity_gravel", gravelHumidity);
		sandIndex = savedInstanceState.getInt("SpinDSand", sandIndex);
		sandHumidity = savedInstanceState.getInt("humidity_sand", sandHumidity);
		armatureVolume = savedInstanceState.getFloat("armatureV", armatureVolume);
		filename = savedInstanceState.getString("filename");
		save = savedInstanceState.getBoolean("save");
		id = savedInstanceState.getLong("id");

		// The static list survives recreation within the same process; it is refilled from the
		// cached string only when empty, and then volume is recomputed from it.
		if (CementList.arr_cem.size() == 0 | CementList.arr_cem == null) {
			CementList.arr_cem.addAll(Converter.arr(Cache.getString("arr_cem")));
			volume = CementList.computeTotalVolume(CementList.arr_cem);
		}

		Result();

	}
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		DialogNameFrag2 dialognamefrag = new DialogNameFrag2(this);
		dialognamefrag.setOnDialogClickListener(this);
		switch (item.getItemId()) {
			case R.id.calc:
				new CalcVar(this);
				break;
			case R.id.save:
				if (volume != 0) {
					dialognamefrag.setArg(filename, 2);
					dialognamefrag.show();
				} else
					ViewUtils.toastLong(this, R.string.emptyVolume);
				break;
			case R.id.list:
				Intent i = new Intent(this, ListSave.class);
				i.putExtra("table", tab_name);
				startActivityForResult(i, 3);
				break;
			case R.id.smeta:
				if (volume != 0) {
					Intent est = new Intent(this, ListName.class);
					startActivity(est);
				} else
					ViewUtils.toastLong(this, R.string.emptyVolume);
				break;
			case R.id.help:
				Intent help = new Intent(this, Help.class);
				help.putExtra("text", getString(R.string.htmlConcrete));
				startActivity(help);
				break;
			// Resets identity as well as data: id -1 and save false make the next save insert a
			// new row, and with volume 0 the back press finishes without a prompt.
			case R.id.clear:
				id = -1;
				filename = "";
				save = false;
				setTitle(R.string.cem_beton);
				Cache.clear();
				CementList.arr_cem.clear();
				volume = 0;
				Result();
				break;
            // All three purchase items show the same demo dialog.
            case R.id.buy_object:
	        case R.id.buy_dops:
	        case R.id.buy_all:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
		}
		return false;
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, and each is followed by Result; a cancel matters
		// only in menu mode.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == 1) {
				oldCemIndex = data.getIntExtra("SpinOldCem", 0);
				fluidityIndex = data.getIntExtra("SpinFluidity", 0);
				gravelDiameterIndex = data.getIntExtra("SpinDGravel", 0);
				gravelHumidity = data.getIntExtra("humidity_gravel", 0);
				sandIndex = data.getIntExtra("SpinDSand", 0);
				sandHumidity = data.getIntExtra("humidity_sand", 0);
				armatureVolume = data.getFloatExtra("armatureV", 0);

				// Each index picks from a five-entry table; for example, fluidityIndex 1 gives
				// mixDelta 7, gravelDiameterIndex 4 gives gravelDelta 0 and sandIndex 3 gives
				// sandDelta 0, which match the onCreate defaults.
				cemOldKoef = 
					new double[] { 1.0, 1.1, 1.2, 1.4, 1.6 }[oldCemIndex];

				mixDelta = 
					new int[] { 3, 7, 12, 17, 24 }[fluidityIndex];

				gravelDelta = 
					new int[] { 30, 24, 16, 7, 0 }[gravelDiameterIndex];

				sandDelta =
					new int[] { 12, 7, 4, 0, -2 }[sandIndex];
			}
			// Builds the same record as onDialogResult, but takes the new id from db.Last after
			// inserting.
			if(requestCode == 2) {
				filename = data.getStringExtra("filename");
				SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
				String date1 = date.format(new Date(System.currentTimeMillis()));

				// Seven comma-separated values in the fixed order that request 3 splits and parses
				// back; changing the order or count stops existing records from loading.
				String cor = Integer.toString(oldCemIndex)
						+ "," + Integer.toString(fluidityIndex)
						+ "," + Integer.toString(gravelDiameterIndex)
						+	","	+ Integer.toString(gravelHumidity)
						+	","	+ Integer.toString(sandIndex)
						+	","	+ Integer.toString(sandHumidity)
						+	","	+ armatureVolume;

				ContentValues cv = new ContentValues();
				cv.put("date", date1);
				cv.put("name", filename);
				cv.put("type", String.valueOf(cementType));
				cv.put("mark", String.valueOf(mark));
				cv.put("arr_volume", Converter.arr(CementList.arr_cem));
				cv.put("correction", cor);

				if (id == -1) {
					db.insert(cv, tab_name);
					id = db.Last(tab_name);
					Toast.makeText(this, R.string.saveNew, Toast.LENGTH_LONG).show();
				} else {
					db.update(cv, tab_name, id);
					Toast.makeText(this, R.string.saveErr, Toast.LENGTH_LONG).show();
				}

			}
			// Removing "menu" stops a later cancelled result from closing the activity.
			if (requestCode == 3) {
				getIntent().removeExtra("menu");
				id = data.getLongExtra("ID", 0);
				filename = db.select(id, tab_name, "name");
				setTitle(filename);

				// Any stored type other than "400" selects the 300 button; when the selection
				// changes, check fires the group listener, which resets cementType from the label
				// and recomputes.
				typeGroup.check(db.select(id, tab_name, "type").equals("400")
					? R.id.button_400
					: R.id.button_300);

				mark = Integer.parseInt(db.select(id, tab_name, "mark"));

				// Stored marks map back to list labels, and some extra values share a label with a
				// neighbour: 100 and 98 both show markString[0]. A value with no case leaves the
				// previous label.
				switch (mark) {
					case 98:
						markButton.setText(markString[0]);
						break;
					case 100:
						markButton.setText(markString[0]);
						break;
					case 131:
						markButton.setText(markString[1]);
						break;
					case 150:
						markButton.setText(markString[1]);
						break;
					case 164:
						markButton.setText(markString[2]);
						break;
					case 196:
						markButton.setText(markString[3]);
						break;
					case 200:
						markButton.setText(markString[3]);
						break;
					case 250:
						markButton.setText(markString[4]);
						break;
					case 262:
						markButton.setText(markString[4]);
						break;
					case 290:
						markButton.setText(markString[5]);
						break;
					case 300:
						markButton.setText(markString[5]);
						break;
					case 328:
						markButton.setText(markString[6]);
						break;
					case 360:
						markButton.setText(markString[7]);
						break;
				}

				// The static list is replaced rather than appended to before volume is recomputed.
				CementList.arr_cem.clear();
				CementList.arr_cem.addAll(Converter.arr(db.select(id, tab_name, "arr_volume")));
				volume = CementList.computeTotalVolume(CementList.arr_cem);
				String c = db.select(id, tab_name, "correction");
				// Reads the seven fields in the order they were written when saving; cor[6] is a
				// float, the rest are integers.
				String[] cor = c.split(",");
				oldCemIndex = Integer.parseInt(cor[0]);
				fluidityIndex = Integer.parseInt(cor[1]);
				gravelDiameterIndex = Integer.parseInt(cor[2]);
				gravelHumidity = Integer.parseInt(cor[3]);
				sandIndex = Integer.parseInt(cor[4]);
				sandHumidity = Integer.parseInt(cor[5]);
				armatureVolume = Float.parseFloat(cor[6]);
			}
			Result();
		}
		// Cancelling the list opened in menu mode also leaves this screen.
		if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
			finish();
		}
	}
	
	@SuppressLint("WrongConstant")
	public void Dop(View v) {
		dop.setFlags(1);
		dop.putExtra("humidity_sand", sandHumidity);
		dop.putExtra("humidity_gravel", gravelHumidity);
		dop.putExtra("SpinOldCem", oldCemIndex);
		dop.putExtra("SpinFluidity", fluidityIndex);
		dop.putExtra("SpinDGravel", gravelDiameterIndex);
		dop.putExtra("SpinDSand", sandIndex);
		dop.putExtra("armatureV", armatureVolume);
		startActivityForResult(dop, 1);
	}
	/**
	 * With zero volume both buttons return to their placeholder labels and the result text is
	 * blank.
	 */
	public void Result() {
		if (volume==0) {
			volumeButton.setText(R.string.volume);
			detailButton.setText(R.string.details);
			resultView.setText("");

		}else {
			// водоцемент соотношение
			cementRatio = (float) (mark / (0.52 * cementType) + 0.5);

			// вода
			waterL = (float) (((300 * (12.5 + mixDelta))
					/ (21 + mixDelta)) - sandHumidity
					- gravelHumidity
					+ gravelDelta
					+ sandDelta);

			// цемент
			cementKg = cementRatio * waterL;

			// Щебень
			gravelKg = (float) (1000 / ((1.0 + (0.036 * Math.sqrt((cementKg / 3.12) + waterL - 170)))
					* 0.51 / 1.6
					+ 0.37037037037037035));

			// песок
			sandKg = (float) ((1000 - ((cementKg/3.12) + waterL + (gravelKg/2.7))) * 2.66);

			// объём без арматуры
			float netVolume = volume - armatureVolume;

			// With the defaults (mark 164, type 400, mixDelta 7, both humidities 5, deltas 0), the
			// per-unit steps give cementRatio = 164/208 + 0.5 ≈ 1.29, water = 300·19.5/28 − 10 ≈
			// 198.9, cement ≈ 256.3, gravel ≈ 1234 and sand ≈ 697. All four are then multiplied by
			// volume minus armatureVolume, and cement also by cemOldKoef.
			cementKg = (float) ( cementKg * cemOldKoef * netVolume);
			sandKg = sandKg * netVolume;
			gravelKg = gravelKg * netVolume;
			waterL = waterL * netVolume;

			// вывод результата
			volumeButton.setText(ViewUtils.fromHtml(getString(R.string.join_volume, NF.num(volume))));

			// These label tables are indexed the same way as the correction tables in
			// onActivityResult and only feed the detail text.
			String oldCem = new String[] {"0 < 1", "1 < 3",
					"3 < 6", "6 < 12", "12 < 24"
			}[oldCemIndex];

			String fluidity = new String[] {"П-1", "П-2",
					"П-3", "П-4", "П-5"
			}[fluidityIndex];

			String gravel = new String[] {"5 – 10", "5 – 15",
					"5 – 20", "5 – 30", "5 – 40"
			}[gravelDiameterIndex];

			String sand = new String[] {"0,7 - 1", "1 - 1,5",
					"1,5 - 2", "2 - 2,5", "2,5 - 3"
			}[sandIndex];


			detailButton.setText(ViewUtils.fromHtml(getString(R.string.concrete_detail_result,
					oldCem, fluidity, gravel,
					gravelHumidity + " %", sand, sandHumidity + " %",
					NF.num(armatureVolume))));

			resultView.setText(ViewUtils.fromHtml(getString(R.string.cement_result_concrete,
					NF.num(cementKg), NF.num(sandKg), NF.num(gravelKg), NF.num(waterL))));
		}
	}

	@Override
	public void onBackPressed() {
		// Equivalent to volume != 0 && !save: the exit dialog appears only for unsaved, nonempty
		// work; otherwise the cache is cleared and the activity finishes.
		if (!(!(volume != 0) | save)) {
			new DialogExit().show(getFragmentManager(), "DialogExit");
		} else {
			Cache.clear();
			finish();
		}
	}

	/**
	 * Opens CementList; onResume recomputes the result when this screen comes back.
	 */
	public void V(View v) {
		startActivity(new Intent(this, CementList.class));
	}

	@Override
	public void onDialogResult(String filename, int where) {
		this.filename = filename;
		setTitle(filename);
		if (where == 2) {
			String cor = Integer.toString(oldCemIndex)
						+ "," + Integer.toString(fluidityIndex)
						+ "," + Integer.toString(gravelDiameterIndex)
						+	","	+ Integer.toString(gravelHumidity)
						+	","	+ Integer.toString(sandIndex)
						+	","	+ Integer.toString(sandHumidity)
						+	","	+ armatureVolume;

			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.date_format_sec());
			cv.put("name", this.filename);
			cv.put("type", String.valueOf(cementType));
			cv.put("mark", String.valueOf(mark));
			cv.put("arr_volume", Converter.arr(CementList.arr_cem));
			cv.put("correction", cor);

			if (id == -1) {
				id = db.insert(cv, tab_name);
				ViewUtils.toastLong(c, R.string.saveNew);
			} else {
				db.update(cv, tab_name, id);
				ViewUtils.toastLong(c, R.string.saveErr);
			}
			save = true;
			new AutoBackup(c, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Result();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
	}

}
