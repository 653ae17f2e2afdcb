package ru.obvador.foreman.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Activity listing roof entries. Rows marked "+" add area and rows marked "-" subtract it; request
 * codes are 0 for a new "+" row, 1 for a new "-" row and 7 for editing the row at selectedIndex.
 */
public class RoomListRoofII extends BaseActivity {

	public ListView listView;
	public TextView emptyView;
	public RoomII roomCalc;
	public mListAdapterS listAdapter;
	/**
	 * Static, so the list outlives this activity and is shared with RoomII; onDestroy writes it
	 * to MyCache under "arr_roof".
	 */
	public static ArrayList<TypS> arr_roof = new ArrayList<>();
	/**
	 * Row opened for editing or from the context menu; read again in onActivityResult for request
	 * code 7 and in moveToFloor.
	 */
	public int selectedIndex;
	public Intent launchIntent;

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
			// Stored before launching so the result for code 7 replaces this same row.
			selectedIndex = position;
			launchIntent.putExtra("title", getString(R.string.title_sections_roof));
			launchIntent.putExtra("name", arr_roof.get(position).getName());
			launchIntent.putExtra("a", arr_roof.get(position).getA());
			launchIntent.putExtra("b", arr_roof.get(position).getB());
			launchIntent.putExtra("kol", arr_roof.get(position).getQuantity());
			startActivityIfNeeded(launchIntent, 7);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		setTitle(getString(R.string.title_sections_roof));
		roomCalc = new RoomII();
		launchIntent = new Intent(this, RoomS.class);
		if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedIndex");
		// Opens the entry form straight away only on a fresh start with no rows; after a restore
		// or with existing rows the list is shown as it is.
		if (savedInstanceState == null && arr_roof.size() == 0) {
			add(null);
		}

		listAdapter = new mListAdapterS(this, arr_roof);
		listView = findViewById(R.id.list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		emptyView = findViewById(R.id.empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the net roof figure in the title only when it is nonzero; otherwise the plain
		// title set in onCreate stays.
		if (RoomII.dop_roof - RoomII.min_roof != 0) {
			setTitle(title(RoomII.dop_roof - RoomII.min_roof));
		}
		if (listAdapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void add(View v) {
		// Clears the extras left by an earlier edit so the form opens blank.
		launchIntent.replaceExtras(new Bundle());
		launchIntent.putExtra("title", getString(R.string.title_sections_roof));
		startActivityIfNeeded(launchIntent, 0);
	}

	/**
	 * Starts the form for a subtracted ("-") row; its result comes back with request code 1.
	 */
	public void min(View v) {
		launchIntent.replaceExtras(new Bundle());
		launchIntent.putExtra("title", getString(R.string.title_sections_roof));
		startActivityIfNeeded(launchIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
									data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			TypS currentEntry = new TypS(requestCode == 0 ? "+" : "-", data.getStringExtra("name"),
					data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
					data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
			float total = data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0);

			if (requestCode == 0) {
				arr_roof.add(currentEntry);
			}

			// A subtracted area must be smaller than the current roof total: for example s = 2 and
			// kol = 3 give 6, which is refused when s_roof is 6 or less.
			if (requestCode == 1) {
				if (total >= RoomII.s_roof) {
					Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
					// Returns before Res() and the adapter refresh, so the list is left unchanged.
					return;
				} else {
					arr_roof.add(currentEntry);
				}
			}

			// An edit keeps the row's existing sign and is checked against the roof total without
			// the old value of the row: a "+" row must leave it above 0, a "-" row must stay below.
			if (requestCode == 7) {
				ArrayList<TypS> old = new ArrayList<>(arr_roof.subList(selectedIndex, selectedIndex + 1));
				if (arr_roof.get(selectedIndex).getPos().equals("+"))
				{
					if (RoomII.s_roof > 0 & RoomII.s_roof - Partitions.Dop(old) + total <= 0) {
						Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
						return;
					}
					arr_roof.set(selectedIndex, new TypS("+", currentEntry.getName(),
							currentEntry.getA(), currentEntry.getB(), currentEntry.getS(),
							currentEntry.getQuantity()));
				} else if (RoomII.s_roof > 0 & total >= RoomII.s_roof + Partitions.Min(old)) {
					Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
					return;
				} else {
					arr_roof.set(selectedIndex, currentEntry);
				}
			}
			// Recalculates the totals before the list is redrawn.
			roomCalc.Res();
			RoomII.edited = true;
			listAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}

		// Also runs when the form was cancelled, so cancelling the first form on an empty list
		// closes this screen.
		if (listAdapter.getCount() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Item id 1 deletes the row. Item id 2 copies it to the floor list, and its label depends
		// on the row's sign.
		menu.add(0, 1, 0, R.string.delete);

		if (arr_roof.get(acmi.position).getPos().equals("+")) {
			menu.add(0, 2, 0, R.string.add_to_floor);
		} else {
			menu.add(0, 2, 0, R.string.min_to_floor);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			// A "+" row is kept while the deductions would reach the roof area without it.
			if (arr_roof.get(acmi.position).getPos().equals("+") & RoomII.min_roof > 0
					& RoomII.s_roof <= Partitions.Dop(new ArrayList<>(arr_roof.subList(acmi.position, acmi.position + 1)))) {
				Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
				return true;
			}
			arr_roof.remove(acmi.position);
			// Recalculates the shared totals after the row is gone.
			roomCalc.Res();
			RoomII.edited = true;
			if (arr_roof.size() == 0) {
				// With no rows left, the cached list is removed so an empty list is not restored.
				new MyCache().remove("arr_roof");
			}
			listAdapter.notifyDataSetChanged();

			if (listAdapter.getCount() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}

			// The title is the sum of s × kol over "+" rows minus the same product over "-" rows.
			setTitle(title(Converter.TotalS(arr_roof)));
			return true;
		}

		if (item.getItemId() == 2) {
			selectedIndex = acmi.position;
			moveToFloor();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	// Copies the selected roof entry into the floor list
	public void moveToFloor() {
		TypS entry = arr_roof.get(selectedIndex);
		// A "-" row may go to the floor only if a floor area exists and the row is smaller.
		if (entry.getPos().equals("-") && (RoomII.s_floor == 0
				|| entry.getS() * entry.getQuantity() >= RoomII.s_floor)) {
			Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
			return;
		}
		RoomListFloorII.arr_floor.add(new TypS(entry.getPos(), entry.getName(), entry.getA(),
				entry.getB(), entry.getS(), entry.getQuantity()));
		// Cached right away so the floor list keeps the copy even if its own screen never saves
		// it.
		new MyCache().setString("arr_floor", new Gson().toJson(RoomListFloorII.arr_floor));
		Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
		// Uses a new RoomII instance to refresh the totals after the floor list changed.
		new RoomII().Res();
		RoomII.edited = true;
	}

	/** "Потолок: 12 м²" for the net area given. */
	CharSequence title(float area) {
		return ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
				getString(R.string.title_sections_roof), DF.num(area), getString(R.string.unit_m)));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedIndex", selectedIndex);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the list every time the activity is destroyed, including on rotation.
		new MyCache().setString("arr_roof", new Gson().toJson(arr_roof));
	}
}
