/*
 * Keeps a static list of wall area rows, each marked "+" for an added area or "-" for a deducted
 * one, and shows it in a ListView through mListAdapterS. The add and min buttons and a tap on a
 * row all open RoomS through one shared Intent, square, with the request code ADD, MIN or EDIT.
 * onActivityResult turns the returned extras into a TypS, then appends it or replaces the row at
 * Pos, calls Room.Res and sets Room.edited. The context menu deletes rows. Because the list is
 * static it outlives the activity, and onDestroy writes it as JSON into MyCache under "arr_wall".
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListWall extends BaseActivity {

	/**
	 * The request codes ADD, MIN and EDIT tell onActivityResult which sign to give the new row and
	 * whether to append it or replace the row at Pos.
	 */
	private static final int EDIT = 2;
	/**
	 * Index of the row being edited: set on a tap, kept across recreation by onSaveInstanceState,
	 * and read back when the EDIT result arrives.
	 */
	int Pos;
	/**
	 * Static and read by RoomText as well; the adapter wraps this same list, so every change must
	 * be followed by notifyDataSetChanged.
	 */
	static public ArrayList<TypS> arr_wall = new ArrayList<>();
	private static final int ADD = 0;
	private static final int MIN = 1;
	mListAdapterS sAdapter;
	ListView lvSimple;
	TextView empty;
	Intent square;
	Room room;

	/**
	 * Extras are not cleared here, but every key RoomS reads is written again; because more than
	 * one extra is present, RoomS prefills the length, height, count and name from the tapped row.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				R.layout.room_list);
		setTitle(getString(R.string.title_sections_wall));
		room = new Room();
		// One Intent is reused for every launch; add and min call replaceExtras so that values
		// from an earlier edit do not prefill their form.
		square = new Intent(this, RoomS.class);
		// Restores Pos so that an EDIT result delivered after recreation still targets the same
		// row.
		if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
		sAdapter = new mListAdapterS(this, arr_wall);
		lvSimple = (ListView) findViewById(R.id.list);
		lvSimple.setAdapter(sAdapter);
		lvSimple.setOnItemClickListener(itemListener);
		registerForContextMenu(lvSimple);
		empty = (TextView) findViewById(R.id.empty);
	}

	/**
	 * Opens RoomS blank apart from its title and field labels; the result comes back as a "+" row.
	 */
	public void add(View view) {
		square.replaceExtras(new Bundle());
		square.putExtra("title", getString(R.string.title_sections_wall));
		square.putExtra("text_a", getString(R.string.length));
		square.putExtra("text_b", getString(R.string.height));
		startActivityIfNeeded(square, ADD);
	}

	/**
	 * Same empty form as add, but the MIN code makes the result a "-" row and subjects it to the
	 * area check.
	 */
	public void min(View view) {
		square.replaceExtras(new Bundle());
		square.putExtra("title", getString(R.string.title_sections_wall));
		square.putExtra("text_a", getString(R.string.length));
		square.putExtra("text_b", getString(R.string.height));
		startActivityIfNeeded(square, MIN);
	}

	/* Удаление из таблицы */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the id onContextItemSelected checks before deleting.
		menu.add(0, 1, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == 1) {
			// acmi.position indexes arr_wall directly, which holds only because the adapter is
			// built over this same list. A "+" row is kept while the deductions would reach the
			// wall area without it.
			if (arr_wall.get(acmi.position).getPos().equals("+") & Room.min_wall > 0
					& Room.s_wall <= Partitions.Dop(new ArrayList<>(arr_wall.subList(acmi.position, acmi.position + 1)))) {
				ViewUtils.toastLong(this, R.string.error_square_wall);
				return true;
			}
			// After every change to the list, here and in onActivityResult, Room.Res is called and
			// Room.edited is set.
			arr_wall.remove(acmi.position);
			room.Res();
			Room.edited = true;
			// Removing the last row also drops the cached copy.
			if (arr_wall.size() == 0) {
				setTitle(getString(R.string.title_sections_wall));
				new MyCache().remove("arr_wall");
			}
			sAdapter.notifyDataSetChanged();
			if (sAdapter.getCount() != 0) {
				empty.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.VISIBLE);
			}
			// The HTML sup tag renders the square-metre superscript; the total comes from
			// Converter.TotalS over the rows that remain.
			setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
					getString(R.string.title_sections_wall),
					DF.num(Converter.TotalS(arr_wall)),
					getString(R.string.unit_m))));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled form returns a result other than RESULT_OK, so nothing changes.
		if (resultCode == RESULT_OK) {
			// Total area of the returned piece times its count, used only for the checks: a=2,
			// b=1.5, kol=2 gives s=6. The stored row instead keeps the single-piece "s" from
			// RoomS.
			double s = (data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0)) * data.getIntExtra("kol", 0);
			TypS item;
			String pos;
			// ADD gives "+" and any other code gives "-"; for EDIT this item is used only in the
			// "-" branch, because the "+" branch builds its own.
			if (requestCode == ADD) {
				pos = "+";
			} else {
				pos = "-";
			}
			item = new TypS(pos, data.getStringExtra("name"),
					data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
					data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
			if (requestCode == ADD) {// Добавить
				arr_wall.add(item);
			}
			if (requestCode == MIN) {// Вычесть
				// A deduction is refused when it would reach the wall area: with s_wall 20, three
				// 2×1 openings (s=6) pass, but two 2×5 pieces (s=20) are refused. When s_wall is
				// 0, every deduction is refused.
				if (s >= Room.s_wall) {
					ViewUtils.toastLong(this, R.string.error_square_wall);
					return;
				} else {
					arr_wall.add(item);
				}
			}
			if (requestCode == EDIT) {
				// The wall area is taken without the old value of the edited row: a "+" row must
				// leave it above 0 and a "-" row must stay below it. Unlike the MIN check, both
				// are skipped while the wall area is still 0.
				ArrayList<TypS> old = new ArrayList<>(arr_wall.subList(Pos, Pos + 1));
				if (arr_wall.get(Pos).getPos().equals("+")) {
					if (Room.s_wall > 0f & Room.s_wall - Partitions.Dop(old) + s <= 0) {
						ViewUtils.toastLong(this, R.string.error_square_wall);
						return;
					}
					// Replacing a row keeps its sign, so an edit never turns a "+" row into a "-"
					// row or back.
					arr_wall.set(Pos, new TypS("+", data.getStringExtra("name"),
							data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
							data.getFloatExtra("s", 0), data.getIntExtra("kol", 0)));
				} else {
					if (Room.s_wall > 0f & s >= Room.s_wall + Partitions.Min(old)) {
						ViewUtils.toastLong(this, R.string.error_square_wall);
						return;
					} else {
						arr_wall.set(Pos, item);
					}
				}
			}
			new Room().Res();
			Room.edited = true;
			sAdapter.notifyDataSetChanged();
			// Reaching this point means a row was added or replaced, so the list is not empty.
			empty.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.calc) {
			new CalcVar(this);
			// Both paths return false, whether or not the calculator was opened.
			return false;
		}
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
		// Runs on every destroy, rotation included, so the cache holds the list as it was last
		// shown.
		new MyCache().setString("arr_wall", new Gson().toJson(arr_wall));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title shows a total only when the added and deducted areas differ; otherwise it
		// keeps the plain title set in onCreate.
		if (Room.dop_wall - Room.min_wall != 0) {
			setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
					getString(R.string.title_sections_wall),
					DF.num(Room.dop_wall - Room.min_wall),
					getString(R.string.unit_m))));
		}
		// This only hides the empty-list text and never shows it.
		if (sAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		}
	}
}
