/*
 * Keeps the list of slope rows in the static arr_slope, each a Map with name, l, kol and position,
 * shown through a SimpleAdapter. Rows come only from RoomPer results: the add button is hidden,
 * and a fresh start with an empty list opens RoomPer at once with request code 5. onActivityResult
 * appends or replaces rows, runs room.Res(), and closes the screen whenever the list is still
 * empty afterwards. Deleting a row rebuilds the title total, and onDestroy saves the list to Cache
 * under arr_slope.
 */
package ru.obvador.foreman_free.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import unnamed.SlopeItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListSlope extends BaseActivity {
    /**
     * Static, so it outlives the activity and is shared by its instances; every row added here has
     * position "+".
     */
    public static ArrayList arr_slope = new ArrayList();
    public TextView emptyView;
    public Intent roomIntent;
    public Room room;
    public SimpleAdapter adapter;
    public ListView listView;
    public Button button;
    public Map item;
    /**
     * Index of the row a code 7 result replaces; it must be valid in arr_slope when that result
     * arrives.
     */
    public int selectedPosition;
	public AdapterView.OnItemClickListener itemClickListener = new SlopeItemClickListener(this);
    
    public void add(View v){
    	roomIntent.putExtra("kol", "");
    	// The title passed to RoomPer is the current title, which may be the total set by onResume
    	// or after a delete.
    	roomIntent.putExtra("title", getTitle());
    	startActivityForResult(roomIntent, 5);
    }
    @Override
    public void onActivityResult(int rC, int rO, Intent in) {
    	super.onActivityResult(rC, rO, in);
		if (rO == RESULT_OK) {
	    	item = new HashMap();
	    	item.put("name", in.getStringExtra("name"));
			item.put("l", in.getStringExtra("l"));
			item.put("kol", in.getStringExtra("kol"));
	    	// Code 5 appends a new row; unlike the roof and wall lists there is no area check.
	    	if (rC == 5){
                  		item.put("position", "+");
                  		arr_slope.add(item);
            }
	    	if (rC == 7){
				// A code 7 result only replaces a "+" row; for any other row the new item is
				// dropped, though Res() and the redraw still run.
				if (((Map) arr_slope.get(selectedPosition)).get("position").equals("+")){
					item.put("position", "+");
					arr_slope.set(selectedPosition, item);
				}
			}
           	room.Res();
            adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
		// Runs for every result, OK or not, so cancelling while the list is empty closes the
		// activity.
		if (adapter.getCount() == 0) finish();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	        case 1: 
	        	arr_slope.remove(acmi.position);
	        	room.Res();
	        	if (arr_slope.size() == 0){
	        		setTitle(RoomListSlope.this.getString(2131755782));
	        		Cache.remove("arr_slope");
	        	}
	            adapter.notifyDataSetChanged();
				if (adapter.getCount() != 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				// Total rebuilt from the remaining "+" rows through addProduct with each row's kol
				// and l.
				float z = 0;
				for (int i = 0, v = arr_slope.size(); i < v; i++) {
					if (((Map) arr_slope.get(i)).get("position").equals("+")) {
						float s1 = TextFieldUtils.getFloat((Map) arr_slope.get(i), "l");
						z = TextFieldUtils.addProduct((Map) arr_slope.get(i), "kol", s1, z);
					}
				}

				setTitle(ViewUtils.fromHtml(getString(2131755783,  DF.num(z))));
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
		button = (Button) findViewById(R.id.buttonAdd);
		button.setVisibility(View.GONE);
        room = new Room();
		roomIntent = new Intent(this, RoomPer.class); 

        // savedInstanceState is null only on a fresh start, and & evaluates both sides. The
        // adapter is built below, before onActivityResult can use it.
        if (savedInstanceState == null & arr_slope.size()==0) add(null);

        String[] from = {"position", "name", "l", "kol"};
        int[] to = {R.id.ivImg, R.id.tvName, R.id.tvL, R.id.etKol};
        adapter = new SimpleAdapter(this, arr_slope, 2131493039, from, to);
        listView = (ListView) findViewById(R.id.lvMain);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = findViewById(R.id.tvHelp);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
		// Saved with Converter.arr_per, not Converter.arr as the area lists use, under the cache
		// key arr_slope.
		Cache.setString("arr_slope", Converter.arr_per(arr_slope));
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, 2131755170);
    }
	@Override
	public void onResume(){
		super.onResume();
        // Room.dop_slope replaces the title only when nonzero.
        float z = Room.dop_slope;
        if (z !=0) setTitle(ViewUtils.fromHtml(getString(2131755783,  DF.num(z))));
        if (adapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}
}
