/*
 * An Android screen that computes the cement, sand and water masses for a batch of mortar from a
 * total volume, a mark, a cement type (400 or 500) and three corrections (cement age, sand grade,
 * sand humidity). The mark dialog and the radio group change the inputs, and CementDop and
 * ListSave return theirs through onActivityResult; every path ends in Result(), which recomputes
 * the masses and redraws the buttons and the recipe text. The volume list lives in the static
 * CementList.arr_cem, and its total is kept in the static cementVolume, so both are shared with
 * other screens. Records go to and come from the "solution" table through DBSave: ListSave picks
 * one (request code 3), and the name dialog saves one through onDialogResult.
 */
package ru.obvador.foreman_free.calc.cement;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

public class Solution extends BaseActivityAd implements OnDialogClickListener {

	public static final int SOLUTION = 0;
	/**
	 * Total volume, recomputed from CementList.arr_cem on load and restore; zero makes Result()
	 * blank the output, and the save and ListName menu items refuse to act.
	 */
	public static float cementVolume;
    public AlertDialog dialog;
	public DBSave db;
	public float cementMass, sandMass, waterMass;
    public double oldCementFactor;
    /**
     * oldCementIndex and sandIndex select entries both in the factor tables in onActivityResult
     * and in the label arrays in Result(), so all of these must keep the same length.
     */
    public int oldCementIndex, sandIndex, humidity, cementK, waterK, sandCorrection, cementMark, cementType;
    /**
     * -1 means the current data has no database row yet; onDialogResult then inserts rather than
     * updates.
     */
    public long recordId;
    public String tab_name, name;
    public String[] marks;
    public boolean saved;
    public Intent dopIntent;
    public Context context;
    public Button btnResult, btnMark, btnCorrection;
	public TextView resultView;
    public TextView hintView;
	public RadioGroup cementTypeGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.solution);
        tab_name = "solution";
        context = this;
		db = new DBSave(this);
		dopIntent = new Intent(this, CementDop.class);
        resultView = (TextView) findViewById(R.id.resultSolution);
		btnResult = (Button) findViewById(R.id.btnSolutionResult);
		btnMark = (Button) findViewById(R.id.btnSolutionMark);
		btnCorrection = (Button) findViewById(R.id.btnSolutionDop);
        hintView = (TextView) findViewById(R.id.hint);
        hintView.setText(getString(R.string.hint_cement));
		cementTypeGroup = (RadioGroup) findViewById(R.id.activity_main_radio);
		cementTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than rb400 counts as type 500, so cementType is only
                // ever 400 or 500 here.
                String t = group.getCheckedRadioButtonId() == R.id.rb400 ? "400" : "500";
				cementType = Integer.parseInt(t);
				Result();
			}
		});
		marks = getResources().getStringArray(R.array.cementMark);
		View menu = LayoutInflater.from(this).inflate(R.layout.popup_cement, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(menu);
        dialog = builder.create();
        ListView list = (ListView) menu.findViewById(R.id.lvCement);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.popup_cement_item, marks);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen mark sets the button label and the water base waterK; a mark with no
                // case leaves both unchanged.
                cementMark = Integer.parseInt(marks[position]);
				switch (cementMark) {
				case 50:
					btnMark.setText(marks[0]);
					waterK = 171;
					break;
				case 75:
					btnMark.setText(marks[1]);
					waterK = 175;
					break;
				case 100:
					btnMark.setText(marks[2]);
					waterK = 178;
					break;
				case 150:
					btnMark.setText(marks[3]);
					waterK = 185;
					break;
				case 200:
					btnMark.setText(marks[4]);
					waterK = 190;
					break;
				case 300:
					btnMark.setText(marks[5]);
					waterK = 198;
					break;
				}
				Result();
                dialog.dismiss();
			}
		});
		// Defaults for a fresh start: mark 150 with waterK 185, type 400, no age factor (index 0 →
		// 1.0), and a sand grade index of 3, which gives a correction of 0.
		if (savedInstanceState == null) {
            recordId = -1;
			name = "";
            // The shared volume list is emptied so that a new screen does not inherit volumes from
            // an earlier one.
            CementList.arr_cem.clear();
			cementVolume = 0;
			cementMark = 150;
			cementType = 400;
			cementK = 400;
			waterK = 185;
			oldCementFactor = 1;
			sandCorrection = 0;
			cementMass = 0;
			sandMass = 0;
			waterMass = 0;
			humidity = 5;
			oldCementIndex = 0;
			sandIndex = 3;
			btnMark.setText(marks[3]);
		}
        // Launched with a record ID, the screen reuses the load path by passing its own intent as
        // the result data, so the ID is read from the launch intent.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(3, RESULT_OK, getIntent());
            saved = true;
        }
        // With menu=1 the screen opens the save list at once; if that list is cancelled,
        // onActivityResult finishes this activity.
        if (getIntent().getIntExtra("menu", 0)==1){
            Intent i = new Intent(this, ListSave.class).
                    putExtra("table", tab_name);
            startActivityForResult(i, 3);
            saved = true;
        }
	}

    public void Dialog(View view) {
        dialog.show();
    }

    /**
     * Sends the current correction indices and humidity to CementDop so it can show them; its
     * answer comes back under request code SOLUTION.
     */
    public void Dop(View view) {
		dopIntent.setFlags(0);
		dopIntent.putExtra("SpinOldCem", oldCementIndex);
		dopIntent.putExtra("SpinDSand", sandIndex);
		dopIntent.putExtra("humidity_sand", humidity);
		startActivityForResult(dopIntent, SOLUTION);
	}

	/**
	 * Mark and type pick cementK; the age factor scales it; water is 10 + waterK − humidity +
	 * sandCorrection; sand per unit is (1000 − (cement/3.12 + water)) × 2; all three are then
	 * multiplied by the volume. Example: mark 150, type 400, factor 1.0, humidity 5, correction 0
	 * gives cement 400, water 190, sand (1000 − 318.2) × 2 ≈ 1363.6; with volume 2 that is 800,
	 * 380 and ≈ 2727.2.
	 */
	public void Result() {
		if (cementVolume == 0) {
			btnResult.setText(R.string.btn_result);
			btnCorrection.setText(R.string.btnSolutionDidn);
			resultView.setText("");
		} else {
			switch (cementMark) {
			case 50:
				cementK = cementType == 400 ? 175 : 140;
				break;
			case 75:
				cementK = cementType == 400 ? 240 : 195;
				break;
			case 100:
				cementK = cementType == 400 ? 300 : 250;
				break;
			case 150:
				cementK = cementType == 400 ? 400 : 330;
				break;
			case 200:
				cementK = cementType == 400 ? 490 : 410;
				break;
			case 300:
				cementK = cementType == 400 ? 600 : 510;
				break;
			}
			// The per-unit cement mass is needed unscaled by volume in the sand formula, so the
			// volume multiplication comes only after sandMass is computed.
			cementMass = (float) (cementK * oldCementFactor);
			int water = (10 + waterK - humidity) + sandCorrection;
			sandMass = (float) ((1000 - (cementMass / 3.12 + water)) * 2);
			cementMass = cementMass * cementVolume; //*корр колич цементного теста
			waterMass = water * cementVolume; // *корр на объем воды
			sandMass = sandMass * cementVolume; // *корр на объем песка

            btnResult.setText(ViewUtils.fromHtml(getString(R.string.btn_result_solution,
            NF.num(cementVolume))));
			// These labels are indexed by the same indices as the factor tables, so they need five
			// entries each to match them.
			String[] correctTime = new String[]{"0 < 1", "1 < 3", "3 < 6", "6 < 12", "12 < 24"};
			String string1 = correctTime[oldCementIndex];
			String[] correctDSend = new String[]{"0,7 - 1", "1 - 1,5", "1,5 - 2", "2 - 2,5", "2,5 - 3"};
			String string2 = correctDSend[sandIndex];
            btnCorrection.setText(getString(R.string.btnSolutionAdding, string1, string2, humidity + " %"));
			resultView.setText(ViewUtils.fromHtml(getString(R.string.full_recipe_concrete_solution,
					NF.num(cementMass), NF.num(sandMass),
					NF.num(waterMass))));
		}
	}

    /**
     * Opens the volume list editor; onResume calls Result() on return to redraw from whatever
     * cementVolume then holds.
     */
    public void V(View view) {
        startActivity(new Intent(this, CementList.class));
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode,
                                    Intent dop) {
		super.onActivityResult(requestCode, resultCode, dop);
		if (resultCode == RESULT_OK) {
			// The indices arrive from CementDop, and the factor and correction are looked up from
			// them; for example, sandIndex 0 adds 12 to the water and sandIndex 4 subtracts 2.
			if (requestCode == SOLUTION) {
				oldCementIndex = dop.getIntExtra("SpinOldCem",
                        0);
				sandIndex = dop.getIntExtra(
                        "SpinDSand", 0);
				humidity = dop.getIntExtra("humidity_sand", 0);
                oldCementFactor = new double[]{
                        1.0, 1.1, 1.2, 1.4, 1.6}[oldCementIndex];
				sandCorrection = new int[]{
                        12, 7, 4, 0, -2}[sandIndex];
			}
			if (requestCode == 3) {
                // Removing "menu" keeps later cancelled picks from closing the screen, since the
                // check below only finishes while that extra is present.
                getIntent().removeExtra("menu");
                recordId = dop.getLongExtra("ID", 0);
                name = db.select(recordId, tab_name, "name");
                setTitle(name);
                // Checking the radio button fires its listener, which sets cementType and calls
                // Result() before the rest of the record is loaded; the Result() call at the end
                // redraws with all fields in place.
                int type = db.select(recordId, tab_name, "type")
                        .equals("400") ? R.id.rb400 : R.id.rb500;
				cementTypeGroup.check(type);
                // The mark switch below mirrors the one in the mark dialog so that waterK and the
                // label match the stored mark.
                cementMark = Integer.parseInt(db.select(recordId, tab_name, "mark"));
				switch (cementMark) {
					case 50:
						btnMark.setText(marks[0]);
						waterK = 171;
						break;
					case 75:
						btnMark.setText(marks[1]);
						waterK = 175;
						break;
					case 100:
						btnMark.setText(marks[2]);
						waterK = 178;
						break;
					case 150:
						btnMark.setText(marks[3]);
						waterK = 185;
						break;
					case 200:
						btnMark.setText(marks[4]);
						waterK = 190;
						break;
					case 300:
						btnMark.setText(marks[5]);
						waterK = 198;
						break;
				}
                CementList.arr_cem.clear();
                CementList.arr_cem.addAll(Converter
                        .arr(db.select(recordId, tab_name, "arr_volume")));
                // The stored volume string is parsed back into the shared list, and the total is
                // recomputed from it rather than stored.
                cementVolume = CementList.computeTotalVolume(CementList.arr_cem);
                // stored as "oldCementIndex,sandIndex,humidity"
                String[] integers = db
                        .select(recordId, tab_name, "correction")
                        .split(",");
				// The indices and humidity are restored here; oldCementFactor and
				// sandCorrection are derived from them with the same tables as above.
				oldCementIndex = Integer.parseInt(integers[0]);
				sandIndex = Integer.parseInt(integers[1]);
                humidity = Integer.parseInt(integers[2]);
                oldCementFactor = new double[]{
                        1.0, 1.1, 1.2, 1.4, 1.6}[oldCementIndex];
				sandCorrection = new int[]{
                        12, 7, 4, 0, -2}[sandIndex];
			}
			Result();
		}
        // RESULT_CANCELED while "menu" is still present means the screen was opened only to pick a
        // record, so there is nothing to show.
        if (resultCode == RESULT_CANCELED && getIntent()
                .hasExtra("menu")) finish();
	}

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when there is a computed result that has not been saved;
        // otherwise the cache is cleared and the screen closes.
        if (cementVolume != 0 & !saved)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else {
            Cache.clear();
            finish();
        }
    }
	
	@Override
	public void onSaveInstanceState(Bundle sol) {
		super.onSaveInstanceState(sol);
        sol.putInt("M", cementMark);
        sol.putInt("cemM", cementType);
        sol.putInt("cemK", cementK);
        sol.putInt("waterK", waterK);
		sol.putInt("pesD", sandCorrection);
        sol.putDouble("cemOld", oldCementFactor);
        sol.putInt("humidity_sand", humidity);
        sol.putInt("SpinOldCem", oldCementIndex);
        sol.putInt("SpinDSand", sandIndex);
        sol.putInt("waterK", waterK);
        sol.putString("mark", btnMark.getText().toString());
        sol.putString("filename", name);
        sol.putBoolean("save", saved);
        sol.putLong("id", recordId);
	}

	@Override
	public void onRestoreInstanceState(Bundle sol) {
		super.onRestoreInstanceState(sol);
		cementMark = sol.getInt("M");
		cementType = sol.getInt("cemM");
		cementK = sol.getInt("cemK");
		waterK = sol.getInt("waterK");
		sandCorrection = sol.getInt("pesD");
        oldCementFactor = sol.getDouble("cemOld");
		humidity = sol.getInt("humidity_sand");
		oldCementIndex = sol.getInt("SpinOldCem");
		sandIndex = sol.getInt("SpinDSand");
		waterK = sol.getInt("waterK");
		btnMark.setText(sol.getString("mark"));
		name = sol.getString("filename");
        saved = sol.getBoolean("save");
        recordId = sol.getLong("id");
        // The static list may survive while the activity is recreated; only when it is empty is it
        // rebuilt from the "arr_cem" string in Cache.
        if (CementList.arr_cem.size() == 0)
            CementList.arr_cem.addAll(Converter.arr(Cache.getString("arr_cem")));
        cementVolume = CementList.computeTotalVolume(CementList.arr_cem);
        Result();
	}

    @Override
	public void onResume() {
		super.onResume();
		Result();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cement_menu, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database helper opened in onCreate; nothing in this class uses db after this
		// point.
		db.close();
	}

    @Override
    public void onDialogResult(String file, int result) {
        name = file;
        setTitle(file);
        // Result 2 is the code passed by the save menu item through setArg, so only that path
        // writes to the database; other results only rename the screen.
        if (result == 2) {
            // Only the indices and humidity are stored; the derived factor and correction are
            // rebuilt from them when the record is loaded.
            String ct = oldCementIndex + "," + sandIndex + "," + humidity;
            ContentValues rcv = new ContentValues();
            rcv.put("date", PrefsUtil.date_format_sec());
            rcv.put("name", name);
            rcv.put("type", String.valueOf(cementType));
            rcv.put("mark", String.valueOf(cementMark));
            rcv.put("arr_volume", Converter.arr(CementList.arr_cem));
            rcv.put("correction", ct);
            if (recordId == -1) {
                recordId = db.insert(rcv, tab_name);

                ViewUtils.toastLong(context, R.string.toastSave);
            } else {
                db.update(rcv, tab_name, recordId);
                ViewUtils.toastLong(context, R.string.toast_saved_changes);
            }
            saved = true;
            // A backup is triggered after every successful insert or update.
            new AutoBackup(context, true);
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // A name dialog is built for every menu click but shown only by the save item, which gives
        // it this activity as the listener for onDialogResult.
        DialogNameFrag2 dialogNameFrag2 = new DialogNameFrag2(this);
        dialogNameFrag2.setOnDialogClickListener(this);
		switch (item.getItemId()) {
			// Clear resets the record identity and the volumes but keeps the mark, type and
			// corrections.
			case R.id.clear:
                recordId = -1;
				name = "";
				saved = false;
				setTitle(R.string.name);
                Cache.clear();
                CementList.arr_cem.clear();
				cementVolume = 0;
				Result();
                return false;
            case R.id.save:
				if (cementVolume == 0) ViewUtils.toastLong(this, R.string.toast_calculate);
                else {
                    dialogNameFrag2.setArg(name, 2);
                    dialogNameFrag2.show();
                }
				return false;
            case R.id.open:
				Intent intent = new Intent(this, ListSave.class);
				intent.putExtra("table", tab_name);
				startActivityForResult(intent, 3);
				return false;
			case R.id.variables:
				new CalcVar(this);
				return false;
            case R.id.fen:
                if (cementVolume == 0) ViewUtils.toastLong(this, R.string.toast_calculate);
                else startActivity(new Intent(this, ListName.class));
                return false;
			case R.id.helpItem:
				Intent help = new Intent(this, Help.class);
				help.putExtra("text", getString(R.string.help2));
				startActivity(help);
				return false;
			case R.id.fb:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
				return false;
			case R.id.instagram:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
				return false;
			case R.id.vk:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
				return false;
        }
		return false;
	}
}
