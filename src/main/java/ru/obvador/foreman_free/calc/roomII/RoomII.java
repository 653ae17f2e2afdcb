/*
 * Runs a room calculator screen whose seven lists (walls, roof, floor, two perimeters and two
 * slope lists) live as static fields of the RoomList*II screens. This activity opens those screens
 * and re-reads the lists when it resumes. Res turns each list into totals through Portions,
 * falling back to Cache strings when a list is null, and Result writes those totals onto the
 * buttons. Records are read from and written to table room_r through DBSave, with recordId -1
 * meaning not yet stored. The saved flag, cleared by the static edited flag, decides whether
 * leaving asks for confirmation.
 */
package ru.obvador.foreman_free.calc.roomII;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.calc.plinth.Plinth;
import ru.obvador.foreman_free.calc.room.Converter;
import ru.obvador.foreman_free.calc.room.Portions;
import ru.obvador.foreman_free.consumption.ListItems;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

public class RoomII extends BaseActivityAd implements OnDialogClickListener {
	public Button wallButton, roofButton, floorButton, perRoofButton, perFloorButton, slopeButton, slopeM2Button;
	public Context context;
	/**
	 * Totals from the last Res call, kept static. Each s_ and per_ value except s_slope is the
	 * matching dop_ value minus its min_ value, while dop_slope and s_slope are used as they come.
	 */
	public static float dop_wall, min_wall, s_wall, dop_roof, min_roof, s_roof, dop_slope, s_slope;
	public static float dop_floor, min_floor, s_floor, dop_per_roof, min_per_roof, per_roof;
	public static float dop_per_floor, min_per_floor, per_floor;
	public DBSave dbSave;
	public String tableName, fileName;
	/**
	 * True once the current data was stored or loaded from a record. onBackPressed only shows the
	 * exit dialog when this is false and some total is nonzero.
	 */
	public boolean saved;
	// Set by the list screens when they add, edit or delete a row; onResume then counts the
	// calculation as unsaved.
	public static boolean edited;
	/**
	 * -1 marks a calculation not yet in the database. onDialogResult then inserts and keeps the
	 * returned row ID, so later saves update that row instead of adding a new one.
	 */
	public long recordId;

	/**
	 * Computes every total from the static lists. When a list reference is null, it parses the
	 * string kept in Cache under the same key instead. Area lists go through Converter.arr with
	 * Portions.Dop/Min, and perimeter and slope lists go through Converter.arr_per with
	 * DopPer/MinPer.
	 */
	public void Res() {
		dop_wall = (RoomListWallII.arr_wall == null) ? Portions.Dop(Converter.arr(Cache.getString("arr_wall"))) :
				Portions.Dop(RoomListWallII.arr_wall);
		min_wall = (RoomListWallII.arr_wall == null) ? Portions.Min(Converter.arr(Cache.getString("arr_wall"))) :
				Portions.Min(RoomListWallII.arr_wall);
		dop_roof = (RoomListRoofII.arr_roof == null) ? Portions.Dop(Converter.arr(Cache.getString("arr_roof"))) :
				Portions.Dop(RoomListRoofII.arr_roof);
		min_roof = (RoomListRoofII.arr_roof == null) ? Portions.Min(Converter.arr(Cache.getString("arr_roof"))) :
				Portions.Min(RoomListRoofII.arr_roof);
		dop_floor = (RoomListFloorII.arr_floor == null) ? Portions.Dop(Converter.arr(Cache.getString("arr_floor"))) :
				Portions.Dop(RoomListFloorII.arr_floor);
		min_floor = (RoomListFloorII.arr_floor == null) ? Portions.Min(Converter.arr(Cache.getString("arr_floor"))) :
				Portions.Min(RoomListFloorII.arr_floor);
		dop_per_roof = (RoomListPerRoofII.arr_per_roof == null) ?
				Portions.DopPer(Converter.arr_per(Cache.getString("arr_per_roof"))) :
				Portions.DopPer(RoomListPerRoofII.arr_per_roof);
		min_per_roof = (RoomListPerRoofII.arr_per_roof == null) ?
				Portions.MinPer(Converter.arr_per(Cache.getString("arr_per_roof"))) :
				Portions.MinPer(RoomListPerRoofII.arr_per_roof);
		dop_per_floor = (RoomListPerFloorII.arr_per_floor == null) ?
				Portions.DopPer(Converter.arr_per(Cache.getString("arr_per_floor"))) :
				Portions.DopPer(RoomListPerFloorII.arr_per_floor);
		min_per_floor = (RoomListPerFloorII.arr_per_floor == null) ?
				Portions.MinPer(Converter.arr_per(Cache.getString("arr_per_floor"))) :
				Portions.MinPer(RoomListPerFloorII.arr_per_floor);
		dop_slope = (RoomListSlopeII.arr_slope == null) ?
				Portions.DopPer(Converter.arr_per(Cache.getString("arr_slope"))) :
				Portions.DopPer(RoomListSlopeII.arr_slope);
		s_slope = (RoomListSlopeM2II.arr_slope_m2 == null) ? Portions.Dop(Converter.arr(Cache.getString("arr_slope_m2"))) :
				Portions.Dop(RoomListSlopeM2II.arr_slope_m2);

		// For example, if Portions.Dop gives 42 and Portions.Min gives 4.5 for the walls, s_wall
		// is 37.5. Equal values give 0, which Result shows as the plain label.
		s_wall = dop_wall - min_wall;
		s_roof = dop_roof - min_roof;
		s_floor = dop_floor - min_floor;
		per_roof = dop_per_roof - min_per_roof;
		per_floor = dop_per_floor - min_per_floor;
	}

	/**
	 * Recomputes the totals, then relabels each button. A nonzero total is passed through NF.num
	 * into its HTML string resource, and a zero total restores the button's default label.
	 */
	public void Result() {
		Res();

		if (s_wall != 0) {
			wallButton.setText(ViewUtils.fromHtml(getString(R.string.text_btn_wallII, NF.num(s_wall))));
		}
		else wallButton.setText(R.string.wall);

		if (s_roof != 0) {
			roofButton.setText(ViewUtils.fromHtml(getString(R.string.text_btn_roofII, NF.num(s_roof))));
		}
		else roofButton.setText(R.string.roof0);

		if (s_floor != 0) {
			floorButton.setText(ViewUtils.fromHtml(getString(R.string.text_btn_floorII, NF.num(s_floor))));
		}
		else floorButton.setText(R.string.floor);

		if (per_roof != 0) {
			perRoofButton.setText(ViewUtils.fromHtml(getString(R.string.text_btn_per_roof, NF.num(per_roof))));
		}
		else perRoofButton.setText(R.string.per_roof);

		if (per_floor != 0) {
			perFloorButton.setText(ViewUtils.fromHtml(getString(R.string.text_btn_per_floor, NF.num(per_floor))));
		}
		else perFloorButton.setText(R.string.per_floor);

		if (dop_slope != 0) {
			slopeButton.setText(ViewUtils.fromHtml(getString(R.string.text_btn_slope, NF.num(dop_slope))));
		}
		else slopeButton.setText(R.string.slope);

		if (s_slope != 0) {
			slopeM2Button.setText(ViewUtils.fromHtml(getString(R.string.text_btn_slope_m2, NF.num(s_slope))));
		}
		else slopeM2Button.setText(R.string.slopeM2);
	}

	/**
	 * Each of these button handlers opens the screen that edits one static list. The new totals
	 * appear only when onResume runs Result after that screen returns.
	 */
	public void walls(View v) {
		startActivity(new Intent(this, RoomListWallII.class));
	}

	public void roof(View v) {
		startActivity(new Intent(this, RoomListRoofII.class));
	}

	public void floor(View v) {
		startActivity(new Intent(this, RoomListFloorII.class));
	}

	public void per_roof(View v) {
		startActivity(new Intent(this, RoomListPerRoofII.class));
	}

	public void per_floor(View v) {
		startActivity(new Intent(this, RoomListPerFloorII.class));
	}

	public void slope(View v) {
		startActivity(new Intent(this, RoomListSlopeII.class));
	}

	public void slopeM2(View v) {
		startActivity(new Intent(this, RoomListSlopeM2II.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_ii);
		context = this;
		// Table name shared by every DBSave call here and passed to ListSave so it lists rows of
		// this same table.
		tableName = "room_r";
		dbSave = new DBSave(this);
		wallButton = findViewById(R.id.wall);
		roofButton = findViewById(R.id.roof);
		floorButton = findViewById(R.id.floor);
		perRoofButton = findViewById(R.id.per_roof);
		perFloorButton = findViewById(R.id.per_floor);
		slopeButton = findViewById(R.id.btn_slope);
		slopeM2Button = findViewById(R.id.btn_slope_m2);

		// A fresh start empties the static lists, since they belong to the list classes and would
		// otherwise still hold the previous calculation.
		if (savedInstanceState == null) {
			recordId = -1;
			fileName = "";
			edited = false;
			RoomListWallII.arr_wall.clear();
			RoomListRoofII.arr_roof.clear();
			RoomListFloorII.arr_floor.clear();
			RoomListPerRoofII.arr_per_roof.clear();
			RoomListPerFloorII.arr_per_floor.clear();
			RoomListSlopeII.arr_slope.clear();
			RoomListSlopeM2II.arr_slope_m2.clear();
		}
		// On a fresh start, reuses the result handler as if the saved-list screen had returned this
		// record with request code 1 and RESULT_OK (-1), so opening by ID loads it the same way.
		if (savedInstanceState == null && getIntent().hasExtra("ID")) {
			onActivityResult(1, -1, getIntent());
			// A record loaded by ID counts as saved, so going back without changes does not
			// prompt.
			saved = true;
		}

		// Started with menu set to 1, the screen opens the saved-records list at once with request
		// code 1. Its result then goes through onActivityResult below.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tableName), 1);
			saved = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK (-1) is a record picked in ListSave, or the call from
		// onCreate.
		if (resultCode == -1 && requestCode == 1) {
			// Dropping the menu extra keeps a later cancelled ListSave from closing this screen
			// through the check below.
			getIntent().removeExtra("menu");
			recordId = data.getLongExtra("ID", 0);
			fileName = dbSave.select(recordId, tableName, "name");
			setTitle(fileName);
			RoomListWallII.arr_wall.clear();
			RoomListRoofII.arr_roof.clear();
			RoomListFloorII.arr_floor.clear();
			RoomListPerRoofII.arr_per_roof.clear();
			RoomListPerFloorII.arr_per_floor.clear();
			RoomListSlopeII.arr_slope.clear();
			RoomListSlopeM2II.arr_slope_m2.clear();
			// Database columns arr_part_roof and arr_part_floor feed the per_roof and per_floor
			// lists. These names must match the ones written in onDialogResult.
			RoomListWallII.arr_wall.addAll(Converter.arr(dbSave.select(recordId, tableName, "arr_wall")));
			RoomListRoofII.arr_roof.addAll(Converter.arr(dbSave.select(recordId, tableName, "arr_roof")));
			RoomListFloorII.arr_floor.addAll(Converter.arr(dbSave.select(recordId, tableName, "arr_floor")));
			RoomListPerRoofII.arr_per_roof.addAll(Converter.arr_per(dbSave.select(recordId, tableName, "arr_part_roof")));
			RoomListPerFloorII.arr_per_floor.addAll(Converter.arr_per(dbSave.select(recordId, tableName, "arr_part_floor")));
			RoomListSlopeII.arr_slope.addAll(Converter.arr_per(dbSave.select(recordId, tableName, "arr_slope")));
			RoomListSlopeM2II.arr_slope_m2.addAll(Converter.arr(dbSave.select(recordId, tableName, "arr_slope_m2")));
			Result();
		}
		// Cancelled list opened straight from the menu closes the screen
		if (resultCode == 0 && getIntent().hasExtra("menu")) {
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Only these three instance fields go into the bundle. The lists themselves are static and
		// are handled in onRestoreInstanceState.
		state.putString("filename", fileName);
		state.putBoolean("save", saved);
		state.putLong("id", recordId);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Any list that came back empty is refilled from its Cache string, using the same keys Res
		// falls back on.
		if ((RoomListWallII.arr_wall.size() == 0) | (RoomListWallII.arr_wall == null))
			RoomListWallII.arr_wall.addAll(Converter.arr(Cache.getString("arr_wall")));
		if ((RoomListRoofII.arr_roof.size() == 0) | (RoomListRoofII.arr_roof == null))
			RoomListRoofII.arr_roof.addAll(Converter.arr(Cache.getString("arr_roof")));
		if ((RoomListFloorII.arr_floor.size() == 0) | (RoomListFloorII.arr_floor == null))
			RoomListFloorII.arr_floor.addAll(Converter.arr(Cache.getString("arr_floor")));
		if ((RoomListPerRoofII.arr_per_roof.size() == 0) | (RoomListPerRoofII.arr_per_roof == null))
			RoomListPerRoofII.arr_per_roof.addAll(Converter.arr_per(Cache.getString("arr_per_roof")));
		if ((RoomListPerFloorII.arr_per_floor.size() == 0) | (RoomListPerFloorII.arr_per_floor == null))
			RoomListPerFloorII.arr_per_floor.addAll(Converter.arr_per(Cache.getString("arr_per_floor")));
		if ((RoomListSlopeII.arr_slope.size() == 0) | (RoomListSlopeII.arr_slope == null))
			RoomListSlopeII.arr_slope.addAll(Converter.arr_per(Cache.getString("arr_slope")));
		if ((RoomListSlopeM2II.arr_slope_m2.size() == 0) | (RoomListSlopeM2II.arr_slope_m2 == null))
			RoomListSlopeM2II.arr_slope_m2.addAll(Converter.arr(Cache.getString("arr_slope_m2")));
		fileName = state.getString("filename");
		saved = state.getBoolean("save");
		recordId = state.getLong("id");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes on every return from a list screen, since those screens edit the shared
		// static lists directly; an edit there also clears the saved flag.
		if (edited) saved = false;
		edited = false;
		Result();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the DBSave opened in onCreate.
		dbSave.close();
	}

	@Override
	public void onBackPressed() {
		// Since & binds tighter than |, this is true when saved is false and at least one of the
		// seven totals is nonzero. In that case the exit dialog shows instead of finishing.
		if ((s_wall != 0) & !saved | (s_roof != 0) & !saved | (s_floor != 0) & !saved |
				(per_roof != 0) & !saved | (per_floor != 0) & !saved | (dop_slope != 0) & !saved |
				(s_slope != 0) & !saved) {
			new DialogExit().show(getFragmentManager(), "DialogExit");
		}
		else {
			// Cache is cleared only on a real exit, so its list strings do not carry into the next
			// calculation.
			Cache.clear();
			finish();
		}
	}

	@Override
	public void onDialogResult(final String fileName, final int result) {
		this.fileName = fileName;
		setTitle(fileName);
		// Result 0 means store the data. Any other result only takes the new name and title.
		if (result == 0) {
			ContentValues values = new ContentValues();
			values.put("date", PrefsUtil.date_format_sec());
			values.put("name", this.fileName);
			values.put("arr_wall", Converter.arr(RoomListWallII.arr_wall));
			values.put("arr_roof", Converter.arr(RoomListRoofII.arr_roof));
			values.put("arr_floor", Converter.arr(RoomListFloorII.arr_floor));
			values.put("arr_part_roof", Converter.arr_per(RoomListPerRoofII.arr_per_roof));
			values.put("arr_part_floor", Converter.arr_per(RoomListPerFloorII.arr_per_floor));
			values.put("arr_slope", Converter.arr_per(RoomListSlopeII.arr_slope));
			values.put("arr_slope_m2", Converter.arr(RoomListSlopeM2II.arr_slope_m2));
			// recordId -1 chooses insert, and the new row ID is kept. A known ID rewrites that row
			// with the current date, name and all seven lists.
			if (recordId == -1) {
				recordId = dbSave.insert(values, tableName);
				ViewUtils.toastLong(context, R.string.toast_insert);
			}
			else {
				dbSave.update(values, tableName, recordId);
				ViewUtils.toastLong(context, R.string.data_resave);
			}
			saved = true;
			// After each successful write, an AutoBackup is created with the context and true.
			new AutoBackup(context, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_room_ii, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem listName) {
		// Диалог сохранения имени файла
		DialogNameFrag2 dialogSave = new DialogNameFrag2(this);
		dialogSave.setOnDialogClickListener(RoomII.this);
		// True when any total except s_slope is nonzero, so a calculation holding only slope-area
		// entries leaves save, estimate and consumption unavailable.
		boolean check = (s_wall != 0) | (s_roof != 0) | (s_floor != 0) | (per_roof != 0) |
				(per_floor != 0) | (dop_slope != 0);
		switch (listName.getItemId()) {
			case R.id.new_room_ii:
				// Resets to a new calculation. With recordId back at -1, the next save inserts a
				// new row, and clearing lists and Cache before Result makes every total 0.
				recordId = -1;
				fileName = "";
				saved = false;
				setTitle(R.string.new_room_ii);
				wallButton.setText(R.string.wall);
				roofButton.setText(R.string.roof0);
				floorButton.setText(R.string.floor);
				perRoofButton.setText(R.string.per_roof);
				perFloorButton.setText(R.string.per_floor);
				slopeButton.setText(R.string.slope);
				slopeM2Button.setText(R.string.slopeM2);
				RoomListWallII.arr_wall.clear();
				RoomListRoofII.arr_roof.clear();
				RoomListFloorII.arr_floor.clear();
				RoomListPerRoofII.arr_per_roof.clear();
				RoomListPerFloorII.arr_per_floor.clear();
				RoomListSlopeII.arr_slope.clear();
				RoomListSlopeM2II.arr_slope_m2.clear();
				Cache.clear();
				Result();
				break;
			case R.id.save_room_ii:
				// The dialog starts with the current file name. Its answer comes back through
				// onDialogResult.
				if (check) {
					dialogSave.setArg(fileName, 0);
					dialogSave.show();
				}
				else {
					ViewUtils.toastLong(this, R.string.nothing_to_redit);
				}
				break;
			case R.id.open_list_room_ii:
				Intent intentOpen = new Intent(this, ListSave.class);
				intentOpen.putExtra("table", tableName);
				startActivityForResult(intentOpen, 1);
				break;
			case R.id.redit_list_room_ii:
				if (check) {
					// Hands the room text from RoomTextII.TextS to the next screen through Cache
					// under the key room, alongside an empty room extra.
					Cache.setArray("room", RoomTextII.TextS(this));
					Intent intent = new Intent(this, ListName.class);
					intent.putExtra("room", "");
					startActivity(intent);
				}
				else {
					ViewUtils.toastLong(this, R.string.nothing_to_redit);
				}
				break;
			case R.id.consumption_room_ii:
				if (check) {
					Cache.setArray("room", RoomTextII.TextS(this));
					Intent intent = new Intent(this, ListItems.class);
					intent.putExtra("room", "");
					startActivity(intent);
				}
				else {
					ViewUtils.toastLong(this, R.string.nothing_to_redit);
				}
				break;
			case R.id.nastavaka:
				// Passes the roof perimeter, run through DF.num, to Plinth as extra l. The plintus
				// case below does the same with the floor perimeter.
				if (per_roof != 0) {
					Intent plinth = new Intent(this, Plinth.class)
							.putExtra("l", DF.num(per_roof));
					startActivity(plinth);
				}
				else {
					ViewUtils.toastLong(this, R.string.nothing_to_redit);
				}
				break;
			case R.id.plintus:
				if (per_floor != 0) {
					Intent plinth = new Intent(this, Plinth.class)
							.putExtra("l", DF.num(per_floor));
					startActivity(plinth);
				}
				else {
					ViewUtils.toastLong(this, R.string.nothing_to_redit);
				}
				break;
			// These three menu items only show the DialogDemo fragment.
			case R.id.arr_slope_m2:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
				break;
			case R.id.arr_slope_m:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
				break;
			case R.id.addarr:
				new DialogDemo().show(getFragmentManager(), "DialogDemo");
				break;
			// Constructing CalcVar with this activity is the whole action for this item.
			case R.id.calc_var:
				new CalcVar(this);
				break;
		}
		return false;
	}
}
