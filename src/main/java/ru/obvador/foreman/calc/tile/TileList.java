package ru.obvador.foreman.calc.tile;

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
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class TileList extends BaseActivity {
	/**
	 * Shared static list, so entries survive this activity being recreated; Tile and TileText
	 * read the same rows, and Tile.S is their total.
	 */
	public static ArrayList<TypS> arr_tile = new ArrayList<>();
	public Intent si;
	public TextView tv;
	public ListView lvs;
	public mListAdapterS adapter;
	public int i;
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int p,
				long arg3) {
			// The tapped row index is kept because onActivityResult for request 2 replaces the row
			// at this index.
			i = p;
			si.putExtra("a", arr_tile.get(i).getA());
			si.putExtra("b", arr_tile.get(i).getB());
			si.putExtra("kol", arr_tile.get(i).getQuantity());
			si.putExtra("name", arr_tile.get(i).getName());
			si.putExtra("title", getString(R.string.title_square));
			startActivityForResult(si, 2);

		}
	};

	/**
	 * The extras of an earlier row edit are cleared, so RoomS opens with blank fields.
	 */
	public void add(View v) {
		si.replaceExtras(new Bundle());
		si.putExtra("title", getString(R.string.title_square));
		startActivityForResult(si, 0);
	}

	public void min(View v) {
		si.replaceExtras(new Bundle());
		si.putExtra("title", getString(R.string.title_square));
		startActivityForResult(si, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			TypS m = new TypS(requestCode == 0 ? "+" : "-", data.getStringExtra("name"),
					data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
					data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
			if (requestCode == 0) {
				arr_tile.add(m);
			}
			// A subtracted row must be smaller than the current total, e.g. total 10 and area 2 x
			// 6 = 12 is refused, so the total never drops to zero or below.
			if (requestCode == 1) {
				float u = data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0);
				if (u >= Converter.TotalS(arr_tile)) {
					Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
					return;
				}
				arr_tile.add(m);
			}
			if (requestCode == 2) {
				// A "+" row is replaced only if the total with the new row stays above zero.
				if (arr_tile.get(i).getPos().equals("+")) {
					TypS n = new TypS("+", data.getStringExtra("name"),
							data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
							data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
					ArrayList<TypS> t = new ArrayList<>(arr_tile);
					t.set(i, n);
					if (Converter.TotalS(t) <= 0) {
						Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
						return;
					}
					arr_tile.set(i, n);
				} else {
					float h = data.getFloatExtra("s", 0) * data.getIntExtra("kol", 0);
					// The total is taken without the old value of this row.
					if (h >= Converter.TotalSWithout(arr_tile, i)) {
						Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
						return;
					}
					arr_tile.set(i, m);
				}
			}
			Tile.S = Converter.TotalS(arr_tile);
			Tile.edited = true;
			adapter.notifyDataSetChanged();
			tv.setVisibility(View.GONE);
		}
		// Runs on any result, including a cancelled first entry, so an empty list closes this
		// screen.
		if (adapter.getCount() == 0) {
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == 1) {
			// A row is kept while the deductions left would be as large as the rows left.
			if (arr_tile.get(acmi.position).getPos().equals("+") && arr_tile.size() > 1
					&& Converter.TotalSWithout(arr_tile, acmi.position) <= 0) {
				Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
				return true;
			}
			arr_tile.remove(acmi.position);
			// With the last row gone, the cached copy is removed so Tile does not restore it.
			if (arr_tile.size() == 0) new MyCache().remove("arr_tile");
			Tile.S = Converter.TotalS(arr_tile);
			Tile.edited = true;
			adapter.notifyDataSetChanged();
			// The empty-list hint is shown again only once the last row has been deleted.
			if (adapter.getCount() != 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
			}
			setTitle(title());
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		setTitle(getString(R.string.title_square));
		si = new Intent(this, RoomS.class);
		if (savedInstanceState != null) {
			i = savedInstanceState.getInt("i");
		}
		// On a fresh start with no rows, the entry form opens right away.
		if ((savedInstanceState == null) && (arr_tile.size() == 0)) {
			add(null);
		}

		adapter = new mListAdapterS(this, arr_tile);

		lvs = (ListView) findViewById(R.id.list);
		lvs.setAdapter(adapter);
		lvs.setOnItemClickListener(itemlistener);

		registerForContextMenu(lvs);
		tv = (TextView) findViewById(R.id.empty);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("i", i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, R.string.delete);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tile restores the list from this cache key after the process was restarted.
		new MyCache().setString("arr_tile", new Gson().toJson(arr_tile));
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(title());
		if (adapter.getCount() != 0) {
			tv.setVisibility(View.GONE);
		}
	}

	/** Net area of the rows, e.g. "Площадь: 12 м²". */
	CharSequence title() {
		return ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
				DF.num(Converter.TotalS(arr_tile)), getString(R.string.unit_html_m2)));
	}
}
