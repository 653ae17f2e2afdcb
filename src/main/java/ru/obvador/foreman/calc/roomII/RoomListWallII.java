/*
 * Lets the user keep a list of wall sections, each either added ("+") or deducted ("-"), in the
 * static list arr_wall that other screens read. Adding, deducting and editing all open the RoomS
 * screen with a request code, and onActivityResult turns its reply into a TypS entry after area
 * checks against RoomII.s_wall. A context menu deletes a row or copies it through a checkbox
 * dialog into the roof and floor perimeter lists. Each change calls room.Res() and sets
 * RoomII.edited. Pos carries the chosen row index from a click or menu to the later result or
 * dialog button.
 */
package ru.obvador.foreman.calc.roomII;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.Partitions;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListWallII extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for RoomS; onActivityResult builds a "+" entry only for ADD, and a "-" one for
	 * MIN and EDIT.
	 */
	private static final int ADD = 0;
	private static final int MIN = 1;
	private static final int EDIT = 7;
	/**
	 * Saved to MyCache under "arr_wall" in onDestroy. Deleting an entry writes the remaining list
	 * to that cache key at once.
	 */
	public static ArrayList<TypS> arr_wall = new ArrayList<>();
	Intent	square;
	Button ok, cancel;
	CheckBox roof, floor;
	AlertDialog item_dialog;
	TextView empty;
	ListView lvSimple;
	mListAdapterS sAdapter;
	RoomII room;
	View dialogView;
	/**
	 * Index of the row being edited or sent to the perimeter dialog; it is kept in the saved state
	 * so an EDIT result after recreation still finds its row.
	 */
	int Pos;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		setTitle(getString(R.string.title_sections_wall));
		room = new RoomII();
		square = new Intent(this, RoomS.class);
		if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
		// On a fresh start with an empty list the add screen opens at once.
		if(savedInstanceState == null & arr_wall.size() == 0) add(null);
		sAdapter = new mListAdapterS(this, arr_wall);
		lvSimple = findViewById(R.id.list);
		lvSimple.setAdapter(sAdapter);
		lvSimple.setOnItemClickListener(itemListener);
		registerForContextMenu(lvSimple);
		empty = findViewById(R.id.empty);

		// The dialog view is built once and reused, so the checkbox states carry over between
		// showings; both start checked.
		dialogView = LayoutInflater.from(this).inflate(R.layout.check, null);
		ok = dialogView.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		cancel = dialogView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		roof = dialogView.findViewById(R.id.roof);
		roof.setChecked(true);
		floor = dialogView.findViewById(R.id.floor);
		floor.setChecked(true);


		AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
		alert2.setView(dialogView);
		item_dialog = alert2.create();
		item_dialog.setTitle(R.string.add_to_per);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ok) {
				// Copies the selected row's sign, name, length A and quantity; its height B is not
				// carried into the perimeter entry.
				TypP item = new TypP(	arr_wall.get(Pos).getPos(),
															arr_wall.get(Pos).getName(),
															arr_wall.get(Pos).getA(),
															arr_wall.get(Pos).getQuantity());
				if (item.getPos().equals("-")){
				// A deducted section is rejected when the checked perimeter does not exist, or
				// when its length times quantity would reach or exceed it. For example, A 2.5
				// times quantity 4 gives 10, which is rejected against a perimeter of 10.
				if (roof.isChecked() & (RoomII.per_roof == 0 |
						arr_wall.get(Pos).getA() * arr_wall.get(Pos).getQuantity() >= RoomII.per_roof))
				{
					Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
					return;
				}
				else if (floor.isChecked() &
						(RoomII.per_floor == 0 |
								arr_wall.get(Pos).getA() * arr_wall.get(Pos).getQuantity() >= RoomII.per_floor))
				{
					Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
					return;
				}
				}
				// With both boxes checked, the same TypP object goes into both lists, and each
				// list is written to its own cache key.
				if (roof.isChecked()) {
					RoomListPerRoofII.arr_per_roof.add(item);
					MyCache cache = new MyCache();
					cache.setString("arr_per_roof", new Gson().toJson(RoomListPerRoofII.arr_per_roof));
					Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
				}
				if (floor.isChecked()) {
					RoomListPerFloorII.arr_per_floor.add(item);
					MyCache cache = new MyCache();
					cache.setString("arr_per_floor", new Gson().toJson(RoomListPerFloorII.arr_per_floor));
					Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
				}
				room.Res();
				RoomII.edited = true;
				item_dialog.dismiss();
		} else if (id == R.id.cancel) {
				item_dialog.dismiss();
		}
		item_dialog.dismiss();
	}

	/**
	 * Records the row in Pos and opens RoomS filled with that row's values under EDIT.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Pos = position;
			square.putExtra("a", arr_wall.get(position).getA());
			square.putExtra("b", arr_wall.get(position).getB());
			square.putExtra("name", arr_wall.get(position).getName());
			square.putExtra("kol", arr_wall.get(position).getQuantity());
			square.putExtra("title", getString(R.string.title_sections_wall));
			square.putExtra("text_a", getString(R.string.length));
			square.putExtra("text_b", getString(R.string.height));
			startActivityIfNeeded(square, EDIT);

		}
	};
	
	public void add (View v) {
		// The Intent is reused, so old extras from an edit (a, b, name, kol) are cleared first and
		// the add screen opens empty.
		square.replaceExtras(new Bundle());
		square.putExtra("title", getString(R.string.title_sections_wall));
		square.putExtra("text_a", getString(R.string.length));
		square.putExtra("text_b", getString(R.string.height));
		startActivityIfNeeded(square, ADD);
	}
	
	public void min (View v) {
		square.replaceExtras(new Bundle());
		square.putExtra("title", getString(R.string.title_sections_wall));
		square.putExtra("text_a", getString(R.string.length));
		square.putExtra("text_b", getString(R.string.height));
		startActivityIfNeeded(square, MIN);
	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item 1 deletes; item 2 offers adding to or deducting from the perimeter, by the row's
		// sign.
		menu.add(0, 1, 0, R.string.delete);
		if (arr_wall.get(info.position).getPos().equals("+"))
		menu.add(0, 2, 0, R.string.add_to_per);
		else menu.add(0, 2, 0, R.string.min_to_per);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == 1) {
			// A "+" row is kept while the deductions would reach the wall area without it.
			if (arr_wall.get(info.position).getPos().equals("+") & RoomII.min_wall > 0
					& RoomII.s_wall <= Partitions.Dop(new ArrayList<>(arr_wall.subList(info.position, info.position + 1)))) {
				Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
				return true;
			}
			arr_wall.remove(info.position);
			room.Res();
			RoomII.edited = true;
			if (arr_wall.size() == 0) setTitle(getString(R.string.title_sections_wall));
			MyCache arr = new MyCache();
			arr.setString("arr_wall", new Gson().toJson(arr_wall));
			sAdapter.notifyDataSetChanged();
			if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
			else empty.setVisibility(View.VISIBLE);
			// Shows the total from Converter.TotalS with a square-metre unit, where the
			// superscript 2 comes from the HTML passed to fromHtml.
			setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>", getString(R.string.title_sections_wall),
					DF.num(Converter.TotalS(arr_wall)), getString(R.string.unit_m))));
			return true;
		}
		if (item.getItemId() == 2) {
			// The dialog's OK handler reads the row from Pos, so Pos must be set before it shows.
			Pos = info.position;
			item_dialog.show();
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			Logger.L(requestCode);
			// Area of the returned section: for example a 2, b 1.5 and kol 2 give 6. The "s" extra
			// is stored in the entry, while S is used only for the checks below.
			double S = data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0) * data.getIntExtra("kol", 0);
			TypS wall;
			wall = new TypS(requestCode == ADD ? "+" : "-",
							data.getStringExtra("name"),
									data.getFloatExtra("a", 0),
									data.getFloatExtra("b", 0),
									data.getFloatExtra("s", 0),
									data.getIntExtra("kol", 0));
			if (requestCode == ADD) arr_wall.add(wall);
			if (requestCode == MIN)	{
				// A deduction is refused when its area reaches the current wall area; with s_wall
				// 20, an S of 20 is refused.
				if (S >= RoomII.s_wall) {
					Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
					return;
				}
				arr_wall.add(wall);
			}
			if (requestCode == EDIT) {
				// A "+" entry keeps its sign when edited. The prebuilt wall would carry "-" for
				// EDIT, so it is only used for "-" entries. Unlike MIN, the checks take s_wall
				// without the old value of the entry and are skipped while s_wall is 0, so an edit
				// can be saved when the wall area is zero.
				ArrayList<TypS> old = new ArrayList<>(arr_wall.subList(Pos, Pos + 1));
				if (arr_wall.get(Pos).getPos().equals("+")) {
					if (RoomII.s_wall > 0 & RoomII.s_wall - Partitions.Dop(old) + S <= 0) {
						Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
						return;
					}
				arr_wall.set(Pos, new TypS("+",
												data.getStringExtra("name"),
												data.getFloatExtra("a", 0),
												data.getFloatExtra("b", 0),
												data.getFloatExtra("s", 0),
												data.getIntExtra("kol", 0)));
				} else {
					// Here the check adds back Partitions.Min of the old entry before comparing,
					// so a deduction can be resized up to the wall area with its old value
					// included.
					if (RoomII.s_wall > 0 & S >= RoomII.s_wall + Partitions.Min(old)) {
						Toast.makeText(this, R.string.error_square_wall, Toast.LENGTH_LONG).show();
						return;
					}
					arr_wall.set(Pos, wall);
				}
			}
			room.Res();
			RoomII.edited = true;
			sAdapter.notifyDataSetChanged();
			empty.setVisibility(View.GONE);
		}
		// Runs after cancelled results too, so cancelling the first add on an empty list closes
		// this screen.
		if (sAdapter.getCount() == 0) finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.calc) new CalcVar (this);
		return false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Pos", Pos);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is persisted on every destroy, including ones from configuration changes.
		new MyCache().setString("arr_wall", new Gson().toJson(arr_wall));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the net added area only when it is nonzero: for example dop_wall 30 and min_wall 5
		// give 25.
		if (RoomII.dop_wall - RoomII.min_wall != 0) setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
				getString(R.string.title_sections_wall),
				DF.num(RoomII.dop_wall - RoomII.min_wall), getString(R.string.unit_m))));
		if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
	}
}
