/*
 * Keeps the editable list of roof portions in the static arr_roof list of maps, which a
 * SimpleAdapter shows. add and min send the one reused RoomS intent with request codes 1 and 4.
 * onActivityResult turns the returned extras into a row marked "+" or "-", or, for code 7,
 * replaces the row at selectedPosition. After each accepted change room.Res() runs and the list is
 * redrawn. Deleting a row rebuilds the title total from the rows left, and onDestroy saves the
 * list to Cache under arr_roof.
 */
package ru.obvador.foreman_free.calc.room;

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
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.RoofItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListRoof extends BaseActivity {
	/**
	 * Static, so rows outlive each activity instance and are shared by all of them; each element
	 * is a Map with keys name, a, b, s, kol and position.
	 */
	public static ArrayList arr_roof = new ArrayList();
    public Intent roomIntent;
    public TextView emptyView;
    public Room room;
    public SimpleAdapter adapter;
    public ListView listView;
    public Map item;
    /**
     * Index of the row a code 7 result replaces; it must point into arr_roof when that result
     * arrives.
     */
    public int selectedPosition;
	public AdapterView.OnItemClickListener itemClickListener = new RoofItemClickListener(this);

	/**
	 * Clears kol on the reused intent so an earlier count is not resent; code 1 makes the result a
	 * "+" row.
	 */
	public void add(View v){
		roomIntent.putExtra("kol", "");
		roomIntent.putExtra("title", RoomListRoof.this.getString(2131755792));
		startActivityForResult(roomIntent, 1);
	}
	/**
	 * Same launch as add but with code 4, so the result becomes a "-" row, subject to the area
	 * check in onActivityResult.
	 */
	public void min(View v){
		roomIntent.putExtra("kol", "");
		roomIntent.putExtra("title", RoomListRoof.this.getString(2131755792));
		startActivityForResult(roomIntent, 4);
	}
	@Override
	public void onActivityResult(int rc, int ro, Intent in) {
		super.onActivityResult(rc, ro, in);
		// Any other result code, such as a cancel, changes nothing. s comes back as a float and is
		// stored as the string DF.num returns, while a, b and kol stay as returned.
		if (ro == RESULT_OK) {
			item = new HashMap();
			item.put("name", in.getStringExtra("name"));
			item.put("a", in.getStringExtra("a"));
			item.put("b", in.getStringExtra("b"));
			item.put("s", DF.num(in.getFloatExtra("s", 0f)));
			item.put("kol", in.getStringExtra("kol"));
			if (rc == 1) {
				item.put("position", "+");
				arr_roof.add(item);
			}
			if (rc == 4) {
				// kol must parse as an int. With s = 2.5 and kol = 4 the product is 10, so if
				// Room.s_roof is 10 or less the toast shows and the early return skips adding the
				// row, Res() and the redraw.
				if (in.getFloatExtra("s", 0) * Integer.parseInt(in.getStringExtra("kol")) >= Room.s_roof){
					Toast.makeText(RoomListRoof.this, 2131755235, Toast.LENGTH_LONG).show();
					return;
				}
				item.put("position", "-");
				arr_roof.add(item);
			}
			if (rc == 7){
				// An edit keeps the sign of the row it replaces; a "+" row is replaced without any
				// area check.
				if (((Map) arr_roof.get(selectedPosition)).get("position").equals("+")){
					item.put("position", "+");
					arr_roof.set(selectedPosition, item);
				} else {
					// Unlike code 4, this check is skipped when Room.s_roof is 0 or less; the
					// non-short-circuit & still computes the product, so kol must parse even then.
					if (Room.s_roof>0 & (in.getFloatExtra("s", 0) * Integer.parseInt(in.getStringExtra("kol"))) >= Room.s_roof) {
						Toast.makeText(RoomListRoof.this, 2131755235, Toast.LENGTH_LONG).show();
						return;
					} else {
						item.put("position", "-");
						arr_roof.set(selectedPosition, item);
					}
				}
			}
			room.Res();
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id 1 is the only entry added in onCreateContextMenu; acmi.position is the
		// long-pressed row.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 1:
				arr_roof.remove(acmi.position);
				room.Res();
				// When the last row goes, the title is reset and the cached copy removed.
				if (arr_roof.size() == 0){
					setTitle(RoomListRoof.this.getString(2131755792));
					Cache.remove("arr_roof");
				}
				adapter.notifyDataSetChanged();
				if (adapter.getCount() != 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				// The total is rebuilt from the remaining rows: "+" rows go through addProduct and
				// "-" rows through subtractProduct, each with that row's kol and s.
				float z = 0;
				for (int i = 0, v = arr_roof.size(); i < v; i++) {
					if (((Map) arr_roof.get(i)).get("position").equals("+")) {
						float s1 = TextFieldUtils.getFloat((Map) arr_roof.get(i), "s");
						z = TextFieldUtils.addProduct((Map) arr_roof.get(i), "kol", s1, z);
					}
					if (((Map) arr_roof.get(i)).get("position").equals("-")) {
						float s1 = TextFieldUtils.getFloat((Map) arr_roof.get(i), "s");
						z = TextFieldUtils.subtractProduct((Map) arr_roof.get(i), "kol", s1, z);
					}
				}
				setTitle(ViewUtils.fromHtml(getString(2131755793,  DF.num(z))));
				return true;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558400, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item constructs a CalcVar for this activity; returning false lets normal
		// menu handling go on.
		new CalcVar(this);
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493037);
		setTitle(RoomListRoof.this.getString(2131755792));
		room = new Room();
		roomIntent = new Intent(this, RoomS.class);
		String[] from = {"position", "name", "a", "b", "s", "kol"};
		int[] to = {R.id.ivImg, R.id.tvName, R.id.tvA, R.id.tvB, R.id.tvS, R.id.etKol};
	    // The adapter is bound to the static list itself, so changes to arr_roof appear after
	    // notifyDataSetChanged.
	    adapter = new SimpleAdapter(this, arr_roof, 2131493036, from, to);
	    listView = findViewById(R.id.lvMain);
	    listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
		emptyView = findViewById(R.id.tvHelp);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stores the string Converter.arr builds from the list under the cache key arr_roof on
		// every destroy.
		Cache.setString("arr_roof", Converter.arr(arr_roof));
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, 2131755170);
	}
	@Override
	public void onResume(){
		super.onResume();
		// Room.dop_roof minus Room.min_roof replaces the title only when nonzero; the empty view
		// is hidden here when rows exist but never shown.
		float z = Room.dop_roof - Room.min_roof;
		if (z != 0) setTitle(ViewUtils.fromHtml(getString(2131755793,  DF.num(z))));
		if (adapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}
}
