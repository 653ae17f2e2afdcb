package ru.obvador.foreman_free.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.calc.room.Converter;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.CalcHelper;

/**
 * Activity listing roof entries. Rows marked "+" add area and rows marked "-" subtract it; request
 * codes are 0 for a new "+" row, 1 for a new "-" row and 7 for editing the row at selectedIndex.
 */
public class RoomListRoofII extends BaseActivity {

	public ListView listView;
	public TextView emptyView;
	public RoomII roomCalc;
	public SimpleAdapter listAdapter;
	/**
	 * Static, so the list outlives this activity and is shared with other classes; onDestroy
	 * writes it to Cache under "arr_roof".
	 */
	public static ArrayList arr_roof = new ArrayList();
	public Map currentEntry;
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
			Intent intent = new Intent(RoomListRoofII.this, RoomSII.class);
			intent.putExtra("title", getString(R.string.u_n_2, getString(R.string.room_roof)));
			intent.putExtra("name", ((Map)arr_roof.get(position)).get("name").toString());
			intent.putExtra("a", ((Map)arr_roof.get(position)).get("a").toString());
			intent.putExtra("b", ((Map)arr_roof.get(position)).get("b").toString());
			intent.putExtra("kol", ((Map)arr_roof.get(position)).get("kol").toString());
			startActivityForResult(intent, 7);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_item);
		setTitle(getString(R.string.room_roof));
		roomCalc = new RoomII();
		launchIntent = new Intent(this, RoomSII.class);
		// Opens the entry form straight away only on a fresh start with no rows; after a restore
		// or with existing rows the list is shown as it is.
		if (savedInstanceState == null && arr_roof.size() == 0) {
			add(null);
		}
		
		String[] from = {"position", "name", "a", "b", "s", "kol"};
		int[] to = {R.id.minus, R.id.name, R.id.column1, R.id.column2, R.id.column3, R.id.column4};
		listAdapter = new SimpleAdapter(this, arr_roof, R.layout.list_room_wall, from, to);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		emptyView = (TextView)findViewById(R.id.textView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the net roof figure in the title only when it is nonzero; otherwise the plain
		// title set in onCreate stays.
		if (RoomII.dop_roof - RoomII.min_roof != 0) {
			setTitle(ViewUtils.fromHtml(getString(R.string.room2, DF.num(RoomII.dop_roof - RoomII.min_roof))));
		}
		if (listAdapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void add(View v) {
		launchIntent.putExtra("title", getString(R.string.room_roof));
		launchIntent.putExtra("kol", "");
		startActivityForResult(launchIntent, 0);
	}

	/**
	 * Starts the form for a subtracted ("-") row; its result comes back with request code 1.
	 */
	public void min(View v) {
		launchIntent.putExtra("title", getString(R.string.room_roof));
		launchIntent.putExtra("kol", "");
		startActivityForResult(launchIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
									data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			currentEntry = new HashMap<>();
			currentEntry.put("name", data.getStringExtra("name"));
			currentEntry.put("a", data.getStringExtra("a"));
			currentEntry.put("b", data.getStringExtra("b"));
			// "s" comes back as a float and is stored as formatted text, so later sums have to
			// parse it again.
			currentEntry.put("s", DF.num(data.getFloatExtra("s", 0)));
			currentEntry.put("kol", data.getStringExtra("kol"));
			
			if (requestCode == 0) {
				currentEntry.put("position", "+");
				arr_roof.add(currentEntry);
			}

			// A subtracted area must be smaller than the current roof total: for example s = 2 and
			// kol = 3 give 6, which is refused when s_roof is 6 or less. parseInt throws if "kol"
			// is empty or not an integer.
			if (requestCode == 1) {
				if (data.getFloatExtra("s", 0) *
					Integer.parseInt(data.getStringExtra
									 ("kol")) >= RoomII.s_roof) {
					Toast.makeText(this, R.string.S_min_roof, Toast.LENGTH_LONG).show();
					// Returns before Res() and the adapter refresh, so the list is left unchanged.
					return;
				} else {
					currentEntry.put("position", "-");
					arr_roof.add(currentEntry);
				}
			}

			// An edit keeps the row's existing sign; a "-" row is checked again against the roof
			// total.
			if (requestCode == 7) {
				if (((Map)arr_roof.get(selectedIndex)).get("position").equals("+")) 
				{
					currentEntry.put("position", "+");
					arr_roof.set(selectedIndex, currentEntry);
				} else if (RoomII.s_roof > 0 & (data.getFloatExtra
								("s", 0)*Integer.parseInt(data.getStringExtra
														  ("kol")) >= RoomII.s_roof)) {
					Toast.makeText(this, R.string.S_min_roof, Toast.LENGTH_LONG).show();
					return;
				} else {
					currentEntry.put("position", "-");
					arr_roof.set(selectedIndex, currentEntry);
				}
			}
			// Recalculates the totals before the list is redrawn.
			roomCalc.Res();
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_room, menu);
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
		
		if (((Map) arr_roof.get(acmi.position)).get("position").equals("+")) {
			menu.add(0, 2, 0, R.string.room_arr);
		} else {
			menu.add(0, 2, 0, R.string.room_dopl);
		}	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			arr_roof.remove(acmi.position);
			if (arr_roof.size() == 0) {
				setTitle(getString(R.string.room_roof));
				// With no rows left, the cached list is removed so an empty list is not restored.
				Cache.remove("arr_roof");
			}
			listAdapter.notifyDataSetChanged();

			if (listAdapter.getCount() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			
			// Recalculates the title locally as the sum of s × kol over "+" rows minus the same
			// product over "-" rows, without calling Res().
			int len = arr_roof.size();
			float s_roof = 0;
			for (int i = 0; i < len; i++) {
				if (((Map) arr_roof.get(i)).get("position").equals("+")) {
					float s = CalcHelper.getFloat((Map) arr_roof.get(i), "s");
					s_roof = CalcHelper.addProduct((Map) arr_roof.get(i), "kol", s, s_roof);
				}
				if (((Map) arr_roof.get(i)).get("position").equals("-")) {
					float s = CalcHelper.getFloat((Map) arr_roof.get(i), "s");
					s_roof = CalcHelper.subtractProduct((Map) arr_roof.get(i), "kol", s, s_roof);
				}
			}
			setTitle(ViewUtils.fromHtml(getString(R.string.room2, DF.num(s_roof))));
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
		currentEntry = new HashMap<>();
		currentEntry.put("name", ((Map)arr_roof.get(selectedIndex)).get("name").toString());
		currentEntry.put("a", ((Map)arr_roof.get(selectedIndex)).get("a").toString());
		currentEntry.put("b", ((Map)arr_roof.get(selectedIndex)).get("b").toString());
		// Area is recomputed as a × b instead of using the stored "s", so a = 2 and b = 3 give
		// "6".
		currentEntry.put("s", DF.num(CalcHelper.getFloat((Map) arr_roof.get(selectedIndex), "a") * Float.parseFloat(((Map)arr_roof.get(selectedIndex)).get("b").toString())));
		currentEntry.put("kol", ((Map)arr_roof.get(selectedIndex)).get("kol").toString());
		
		if (((Map)arr_roof.get(selectedIndex)).get("position").equals("+")) {
			currentEntry.put("position", "+");
		} else if (RoomII.s_floor == 0 | (CalcHelper.getFloat((Map) arr_roof.get(selectedIndex), "s")*Integer.parseInt(((Map)arr_roof.get(selectedIndex)).get("kol").toString()) >= RoomII.s_floor)) {
			Toast.makeText(this, R.string.S_min_floor, Toast.LENGTH_LONG).show();
			return;
		} else {
			currentEntry.put("position", "-");
		}
		// Cached right away so the floor list keeps the copy even if its own screen never saves
		// it.
		RoomListFloorII.arr_floor.add(currentEntry);
		Cache.setString("arr_floor", Converter.arr(RoomListFloorII.arr_floor));
		Toast.makeText(this, R.string.to_floor, Toast.LENGTH_LONG).show();
		// Uses a new RoomII instance to refresh the totals after the floor list changed.
		new RoomII().Res();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the list every time the activity is destroyed, including on rotation.
		Cache.setString("arr_roof", Converter.arr(arr_roof));
	}
}
