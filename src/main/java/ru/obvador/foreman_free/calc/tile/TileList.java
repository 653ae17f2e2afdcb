package ru.obvador.foreman_free.calc.tile;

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

import unnamed.TextFieldUtils;

public class TileList extends BaseActivity {
	/**
	 * Shared static list, so entries survive this activity being recreated; every instance and
	 * calcTotal read and write the same rows.
	 */
	public static ArrayList<Map<String, Object>> arr_tile = new ArrayList<>();
	public Intent si;
	public TextView tv;
	public ListView lvs;
	public Map<String, Object> m;
	public SimpleAdapter adapter;
	public int i;
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int p,
				long arg3) {
			// The tapped row index is kept because onActivityResult for request 2 replaces the row
			// at this index.
			i = p;
			si.putExtra("a", (String) arr_tile.get(i).get("a"));
			si.putExtra("b", (String) arr_tile.get(i).get("b"));
			si.putExtra("kol", (String) arr_tile.get(i).get("kol"));
			si.putExtra("name", (String) arr_tile.get(i).get("name"));
			startActivityForResult(si, 2);

		}
	};

	/**
	 * An empty "kol" extra tells TileS to open with blank fields; the same Intent is reused, so
	 * the other extras from an earlier row edit stay on it.
	 */
	public void add(View v) {
		si.putExtra("kol", "");
		startActivityForResult(si, 0);
	}

	public void min(View v) {
		si.putExtra("kol", "");
		startActivityForResult(si, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			m = new HashMap<>();
			m.put("name", data.getStringExtra("name"));
			m.put("a", data.getStringExtra("a"));
			m.put("b", data.getStringExtra("b"));
			m.put("s", DF.num(data.getFloatExtra("s", 0)));
			m.put("kol", data.getStringExtra("kol"));
			if (requestCode == 0) {
				m.put("position", "+");
				arr_tile.add(m);
			}
			// A subtracted row must be smaller than the current total, e.g. total 10 and area 2 x
			// 6 = 12 is refused, so the total never drops to zero or below.
			if (requestCode == 1) {
				float u = data.getFloatExtra("s", 0)
						* Integer.parseInt(data.getStringExtra("kol"));
				if (u >= calcTotal(arr_tile)) {
					Toast.makeText(this, R.string.err2, Toast.LENGTH_LONG).show();
					return;
				}

				m.put("position", "-");
				arr_tile.add(m);
			}
			if (requestCode == 2) {
				// A "+" row is replaced without the total check, since adding area cannot push the
				// total down.
				if (arr_tile.get(i).get("position").equals("+")) {
					m.put("position", "+");
					arr_tile.set(i, m);
				} else {
					float h = data.getFloatExtra("s", 0)
							* Integer.parseInt(data.getStringExtra("kol"));
					// The total here still includes the old "-" row being replaced, so the check
					// compares against the already reduced total.
					if (h >= calcTotal(arr_tile)) {
						Toast.makeText(this, R.string.err2, Toast.LENGTH_LONG).show();
						return;
					}

					m.put("position", "-");
					arr_tile.set(i, m);
				}
			}
			Tile.total = calcTotal(arr_tile);
			adapter.notifyDataSetChanged();
			tv.setVisibility(View.GONE);
		}
		// Runs on any result, including a cancelled first entry, so an empty list closes this
		// screen.
		if (adapter.getCount() == 0) {
			finish();
		}
	}

	/**
	 * Sums s times kol over all rows, adding "+" rows and subtracting "-" rows; e.g. +2 x 3 and -1
	 * x 2 gives 4.
	 */
	public static float calcTotal(ArrayList<Map<String, Object>> list) {
		float total = 0;
		list.size();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).get("position").equals("+")){
        
				float s = TextFieldUtils.getFloat(list.get(i), "s");
				total = TextFieldUtils.addProduct(list.get(i), "kol",s,total);
        
			}
			if(list.get(i).get("position").equals("-")){
        
				float s = TextFieldUtils.getFloat(list.get(i), "s");
				total = TextFieldUtils.subtractProduct(list.get(i), "kol",s,total);
			}
		}
		return total;
	}



	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == 1) {
			arr_tile.remove(acmi.position);
			Tile.total = calcTotal(arr_tile);
			adapter.notifyDataSetChanged();
			// The empty-list hint is shown again only once the last row has been deleted.
			if (adapter.getCount() != 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
			}
			 
			setTitle(ViewUtils.fromHtml(getString(R.string.sTtls,
					 DF.num(calcTotal(arr_tile)))));
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tile_list);
		setTitle(getString(R.string.ttl));
		si = new Intent(this, TileS.class);
		// On a fresh start with no rows, the entry form opens right away; the cached list is only
		// loaded later in onResume.
		if ((savedInstanceState == null) && (arr_tile.size() == 0)) {
			add(null);
		}
		
		String[] from = { "position", "name", "a", "b", "s", "kol",  };
		int[] to = { R.id.iv, R.id.name, R.id.tvd, R.id.tvc, R.id.tvs,
				R.id.e4,  };
		adapter = new SimpleAdapter(this, arr_tile, R.layout.list_tile, from, to);

		lvs = (ListView) findViewById(R.id.lvServices);
		lvs.setAdapter(adapter);
		lvs.setOnItemClickListener(itemlistener);

		registerForContextMenu(lvs);
		tv = (TextView) findViewById(R.id.textView1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_set, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, "Удалить запись"); 
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 
			// The list is written to the cache on every destroy, and onResume reads it back only
			// when the list is empty.
			Cache.setString("arr_tile", Converter.arr(arr_tile));
			 
	}

	@Override
	public void onResume() {
		super.onResume();
		if (arr_tile.size() == 0) {
			// Restores the cached rows only when memory is empty, so cached rows are never
			// appended twice.
			arr_tile.addAll(Converter.arr(Cache.getString("arr_tile")));
			Tile.total = calcTotal(arr_tile);
		}
		setTitle(ViewUtils.fromHtml(getString(R.string.sTtls,
				 DF.num(calcTotal(arr_tile)))));
		if (adapter.getCount() != 0) {
			tv.setVisibility(View.GONE);
		}
	}
}
