/*
 * Keeps the list of wall portions in the static arr_wall, each a Map with name, a, b, s, kol and
 * position. When the title total is rebuilt, "+" rows go through addProduct and "-" rows through
 * subtractProduct. add and min reuse one RoomS intent with request codes 0 and 3; a code 7 result
 * replaces the row at selectedPosition and keeps its sign. Res() is called on a newly created Room
 * each time rather than on a stored field. onDestroy saves the list to Cache under arr_wall.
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

import unnamed.WallItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListWall extends BaseActivity {
	/**
	 * Static, so the rows outlive each RoomListWall instance and can be read by any code through
	 * RoomListWall.arr_wall.
	 */
	public static ArrayList arr_wall = new ArrayList();
    public Intent roomIntent;
    public SimpleAdapter adapter;
    public ListView listView;
    public Map item;
    public TextView emptyView;
    /**
     * Index of the row a code 7 result replaces; it must point into arr_wall when that result
     * arrives.
     */
    public int selectedPosition;
	public AdapterView.OnItemClickListener itemClickListener = new WallItemClickListener(this);
	
	/**
	 * Request code 0 appends a "+" row; kol is cleared on the reused intent so an earlier count is
	 * not resent.
	 */
	public void add(View v){
		roomIntent.putExtra("kol", "");
		roomIntent.putExtra("title", RoomListWall.this.getString(2131755794));
		startActivityForResult(roomIntent, 0);
	}
	/**
	 * Request code 3 appends a "-" row, but only after the area check in onActivityResult.
	 */
	public void min(View v){
		roomIntent.putExtra("kol", "");
		roomIntent.putExtra("title", RoomListWall.this.getString(2131755794));
		startActivityForResult(roomIntent, 3);
	}
    @Override
    public void onActivityResult(int rc, int ro, Intent in) {
    	super.onActivityResult(rc, ro, in);
		if (ro == RESULT_OK) {
	    	item = new HashMap();
	    	item.put("name", in.getStringExtra("name"));
			item.put("a", in.getStringExtra("a"));
			item.put("b", in.getStringExtra("b"));
			item.put("s", DF.num(in.getFloatExtra("s", 0f)));
			item.put("kol", in.getStringExtra("kol"));
	    	if (rc == 0) {
	    		item.put("position", "+");
           		arr_wall.add(item);
           	}
	    	if (rc == 3){
	    		// There is no s_wall > 0 guard here. With s = 1.5 and kol = 2 the product 3 is
	    		// refused whenever Room.s_wall is 3 or less, including 0. The early return leaves
	    		// arr_wall, the list and Room untouched, and kol must parse as an int.
	    		if(in.getFloatExtra("s", 0)*Integer.parseInt(in.getStringExtra("kol"))>=Room.s_wall){
					Toast.makeText(RoomListWall.this, 2131755236, Toast.LENGTH_LONG).show();
					return;
					} else {
	    			item.put("position", "-");
					arr_wall.add(item);       			
           		}
           	}
	    	if (rc == 7){
				// A "+" row is replaced without a check. For a "-" row the copy of
				// subList(selectedPosition, selectedPosition + 1) is made before arr_wall.set, so
				// Portions.Min sees the old row, not the new one.
				if (((Map) arr_wall.get(selectedPosition)).get("position").equals("+")){
					item.put("position", "+");
					arr_wall.set(selectedPosition, item);
				} else {
					// In an edit the check only applies while Room.s_wall is positive; the old value
					// of the edited row is given back to the wall area first.
					if (Room.s_wall>0 & (in.getFloatExtra("s", 0) * Integer.parseInt(in.getStringExtra("kol"))) >= Room.s_wall
							+ Portions.Min(new ArrayList(arr_wall.subList(selectedPosition, selectedPosition + 1)))) {
						Toast.makeText(RoomListWall.this, 2131755236, Toast.LENGTH_LONG).show();
						return;
					}
						item.put("position", "-");
						arr_wall.set(selectedPosition, item);
				}
			}
            // Here the adapter is refreshed before Res() runs, the reverse of the roof list's
            // order.
            adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
			new Room().Res();
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 1: 
	        	arr_wall.remove(acmi.position);
	        	// Res() runs right after the removal, before the title and empty view are updated.
	        	new Room().Res();
	        	if (arr_wall.size() == 0){
                    setTitle(RoomListWall.this.getString(2131755794));
	        		Cache.remove("arr_wall");
	        	}
	            adapter.notifyDataSetChanged();
				if (adapter.getCount() != 0) {
					emptyView.setVisibility(View.GONE);
				} else emptyView.setVisibility(View.VISIBLE);
				// Title total rebuilt from the remaining rows: "+" rows through addProduct and "-"
				// rows through subtractProduct, each with its own kol and s.
				float z = 0;
				for (int i = 0, v = arr_wall.size(); i < v; i++) {
					if (((Map) arr_wall.get(i)).get("position").equals("+")) {
						float s1 = TextFieldUtils.getFloat((Map) arr_wall.get(i), "s");
						z = TextFieldUtils.addProduct((Map) arr_wall.get(i), "kol", s1, z);
					}
					if (((Map) arr_wall.get(i)).get("position").equals("-")) {
						float s1 = TextFieldUtils.getFloat((Map) arr_wall.get(i), "s");
						z = TextFieldUtils.subtractProduct((Map) arr_wall.get(i), "kol", s1, z);
					}
				}
				setTitle(ViewUtils.fromHtml(getString(2131755795,  DF.num(z))));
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
		// Any options item constructs a CalcVar for this activity; returning false lets normal
		// menu handling go on.
		new CalcVar(this);
		return false;
	}
    @Override	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493037);
		setTitle(RoomListWall.this.getString(2131755794));
        new Room();
        roomIntent = new Intent(this, RoomS.class);

        String[] from = {"position", "name", "a", "b", "s", "kol"};
        int[] to = {R.id.ivImg, R.id.tvName, R.id.tvA, R.id.tvB, R.id.tvS, R.id.etKol};
        adapter = new SimpleAdapter(this, arr_wall, 2131493036, from, to);
        listView = (ListView) findViewById(R.id.lvMain);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
		emptyView = findViewById(R.id.tvHelp);
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
		// Saves the list as the string Converter.arr builds, under the cache key arr_wall.
		Cache.setString("arr_wall", Converter.arr(arr_wall));
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, 2131755170);
    }
	@Override
	public void onResume(){
		super.onResume();
        // Room.dop_wall minus Room.min_wall replaces the title only when nonzero; the empty view
        // is hidden here when rows exist but never shown.
        float z = Room.dop_wall - Room.min_wall;
		if (z != 0) setTitle(ViewUtils.fromHtml(getString(2131755795,  DF.num(z))));
		if (adapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}
}
