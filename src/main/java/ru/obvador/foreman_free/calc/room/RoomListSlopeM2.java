/*
 * Keeps the list of slope portions measured by area in the static arr_slope_m2, each a Map with
 * name, a, b, s, kol and position, shown through a SimpleAdapter. Rows are entered in RoomS: the
 * add button is hidden, and a fresh start with an empty list calls add at once with request code
 * 0. Each accepted result is appended or replaces the row at selectedPosition, then room.Res()
 * runs. An empty list after any result closes the screen. Deleting a row rebuilds the title total,
 * and onDestroy saves the list to Cache under arr_slope_m2.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.SlopeM2ItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListSlopeM2 extends BaseActivity {
	/**
	 * Static and shared across instances; rows added here are always "+".
	 */
	public static ArrayList arr_slope_m2 = new ArrayList();
    public Intent roomIntent;
    public Room room;
    public SimpleAdapter adapter;
    public ListView listView;
    public Map item;
    public TextView emptyView;
    public int selectedPosition;
	public AdapterView.OnItemClickListener itemClickListener = new SlopeM2ItemClickListener(this);
	
	/**
	 * Request code 0 marks a new row; kol is reset on the reused roomIntent so a count from an
	 * earlier launch is not resent.
	 */
	public void add(View v){
		roomIntent.putExtra("title", RoomListSlopeM2.this.getString(2131755784));
		roomIntent.putExtra("kol", "");
		startActivityForResult(roomIntent, 0);
	}

	@Override
	public void onActivityResult(int rC, int rO, Intent in) {
		super.onActivityResult(rC, rO, in);
		if (rO == RESULT_OK) {
			item = new HashMap();
			item.put("name", in.getStringExtra("name"));
			item.put("a", in.getStringExtra("a"));
			item.put("b", in.getStringExtra("b"));
			// s arrives as a float and is stored as the string DF.num returns; the delete loop
			// reads it back with TextFieldUtils.getFloat.
			item.put("s", DF.num(in.getFloatExtra("s", 0f)));
			item.put("kol", in.getStringExtra("kol"));
			if (rC == 0) {
				item.put("position", "+");
				arr_slope_m2.add(item);
			}
			if (rC == 7){
				// Only a "+" row takes an edit; any other row keeps its old values.
				if (((Map) arr_slope_m2.get(selectedPosition)).get("position").equals("+")){
					item.put("position", "+");
					arr_slope_m2.set(selectedPosition, item);
				}
			}
			room.Res();
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
		// Also reached on a cancel, so backing out of the first RoomS launch on an empty list
		// closes this screen.
		if (adapter.getCount() == 0) finish();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 1:
				arr_slope_m2.remove(acmi.position);
				room.Res();
				if (arr_slope_m2.size() == 0){
					setTitle(RoomListSlopeM2.this.getString(2131755784));
					Cache.remove("arr_slope_m2");
				}
				adapter.notifyDataSetChanged();
				if (adapter.getCount() != 0) {
					emptyView.setVisibility(View.GONE);
				} else emptyView.setVisibility(View.VISIBLE);
				// The title total comes from the rows left after the delete, through addProduct
				// with each "+" row's kol and s, rather than from Room.s_slope as onResume uses.
				float z = 0;
				for (int i = 0, v = arr_slope_m2.size(); i < v; i++) {
					if (((Map) arr_slope_m2.get(i)).get("position").equals("+")) {
						float s1 = TextFieldUtils.getFloat((Map) arr_slope_m2.get(i), "s");
						z = TextFieldUtils.addProduct((Map) arr_slope_m2.get(i), "kol", s1, z);
					}
				}

				setTitle(ViewUtils.fromHtml(getString(2131755785,  DF.num(z))));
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
		new CalcVar(this);
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493037);

		room = new Room();
		roomIntent = new Intent(this, RoomS.class);

		// The launch happens only on a fresh start with no rows; the adapter is created below,
		// before any result can be delivered.
		if (savedInstanceState == null & arr_slope_m2.size()==0) add(null);

		String[] from = {"position", "name", "a", "b", "s", "kol"};
		int[] to = {R.id.ivImg, R.id.tvName, R.id.tvA, R.id.tvB, R.id.tvS, R.id.etKol};
	    adapter = new SimpleAdapter(this, arr_slope_m2, 2131493036, from, to);
	    listView = findViewById(R.id.lvMain);
	    listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
		(findViewById(R.id.buttonAdd)).setVisibility(View.GONE);
		emptyView = findViewById(R.id.tvHelp);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Writes the list as Converter.arr builds it under the cache key arr_slope_m2 on every
		// destroy.
		Cache.setString("arr_slope_m2", Converter.arr(arr_slope_m2));
	}
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, 2131755170);
    }
	@Override
	public void onResume(){
		super.onResume();
        // Room.s_slope replaces the title only when nonzero.
        float z = Room.s_slope;
        if (z !=0) setTitle(ViewUtils.fromHtml(getString(2131755785,  DF.num(z))));
		if (adapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}
}
