package ru.obvador.foreman_free.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import ru.obvador.foreman_free.calc.room.Converter;
import ru.obvador.foreman_free.calc.room.RoomPer;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.CalcHelper;

/**
 * Activity listing slope entries, each with a length "l" and a count "kol". Every row is added as
 * "+", so there is no subtract path.
 */
public class RoomListSlopeII extends BaseActivity {

	public ListView listView;
	public TextView emptyView;
	public RoomII roomCalc;
	public SimpleAdapter listAdapter;
	/**
	 * Static and shared; onDestroy writes it to Cache under "arr_slope".
	 */
	public static ArrayList arr_slope = new ArrayList();
	public Map currentEntry;
	public int selectedIndex;
	public Intent launchIntent;
	public Button hiddenButton;
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
			selectedIndex = position;
			Intent intent = new Intent(RoomListSlopeII.this, RoomPer.class);
			intent.putExtra("title", getString(R.string.u_n_2, getString(R.string.room_slope)));
			intent.putExtra("name", ((Map)arr_slope.get(position)).get("name").toString());
			intent.putExtra("l", ((Map)arr_slope.get(position)).get("l").toString());
			intent.putExtra("kol", ((Map)arr_slope.get(position)).get("kol").toString());
			startActivityForResult(intent, 7);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_item);
		hiddenButton = (Button) findViewById(R.id.hiddenButton);
		hiddenButton.setVisibility(View.GONE);
		roomCalc = new RoomII();
		launchIntent = new Intent(this, RoomPer.class);
		// Opens the entry form straight away only on a fresh start with no rows.
		if (savedInstanceState == null && arr_slope.size() == 0) {
			add(null);
		}
		Log.d("xx", CalcHelper.builder("").append(RoomII.dop_slope).toString());

        String[] from = {"position", "name", "l", "kol"};
		int[] to = {R.id.minus, R.id.name, R.id.column5, R.id.column4};
		listAdapter = new SimpleAdapter(this, arr_slope, R.layout.list_room_slope,
                                        from, to);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		emptyView = (TextView)findViewById(R.id.textView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title shows RoomII.dop_slope only when it is nonzero.
		if ( RoomII.dop_slope != 0) {
			setTitle(ViewUtils.fromHtml(getString(R.string.room4, DF.num(RoomII.dop_slope))));
		}
		if (listAdapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void add(View v) {
		launchIntent.putExtra("title", getString(R.string.room_slope));
		launchIntent.putExtra("kol", "");
		startActivityForResult(launchIntent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
									data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			currentEntry = new HashMap<>();
			currentEntry.put("name", data.getStringExtra("name"));
			currentEntry.put("l", data.getStringExtra("l"));
			currentEntry.put("kol", data.getStringExtra("kol"));
            
			if (requestCode == 0) {
				currentEntry.put("position", "+");
				arr_slope.add(currentEntry);
			}

			// An edit always stores the row as "+", overwriting the row at selectedIndex.
			if (requestCode == 7) {
				currentEntry.put("position", "+");
				arr_slope.set(selectedIndex, currentEntry);
			}
            
			roomCalc.Res();
			listAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
		
		// Also runs when the form was cancelled, so an empty list closes this screen.
		if (listAdapter.getCount() == 0) {
			finish();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == 1) {
			arr_slope.remove(acmi.position);
			if (arr_slope.size() == 0) {
				setTitle(getString(R.string.room_slope));
				// With no rows left, the cached list is removed so an empty list is not restored.
				Cache.remove("arr_slope");
			}
			listAdapter.notifyDataSetChanged();

			if (listAdapter.getCount() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			
			// The title total is the sum of l × kol over all rows, computed locally without Res().
			int len = arr_slope.size();
			float s_slope = 0;
			for (int i = 0; i < len; i++) {
				if (((Map) arr_slope.get(i)).get("position").equals("+")) {
					float l = CalcHelper.getFloat((Map) arr_slope.get(i), "l");
					s_slope = CalcHelper.addProduct((Map) arr_slope.get(i), "kol", l, s_slope);
				}
			}
			setTitle(ViewUtils.fromHtml(getString(R.string.room4, DF.num(s_slope))));
			return true;
		}

		return super.onContextItemSelected(item);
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
	public void onDestroy() {
		super.onDestroy();
		// Saves the list every time the activity is destroyed, including on rotation.
		Cache.setString("arr_slope", Converter.arr(arr_slope));
	}
}
