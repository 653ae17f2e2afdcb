/*
 * Keeps a static list of slope rows (a length and a count each), shows it in a ListView and sends
 * adds and edits to the RoomPer form, which returns name, l and kol. Each accepted result is
 * stored as a "+" TypP. RoomII.Res() then recomputes the shared totals and RoomII.edited is set.
 * The title shows RoomII.dop_slope on resume or Converter.TotalR after a delete. onDestroy saves
 * the list to MyCache as JSON, and selectedIndex must name the tapped row before a request code 7
 * result comes back.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.calc.room.RoomPer;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;

/**
 * Activity listing slope entries, each with a length and a count. Every row is added as "+", so
 * there is no subtract path.
 */
public class RoomListSlopeII extends BaseActivity {

	public ListView listView;
	public TextView emptyView;
	public RoomII roomCalc;
	public mListAdapterPer listAdapter;
	/**
	 * Static and shared with RoomII; onDestroy writes it to MyCache under "arr_slope".
	 */
	public static ArrayList<TypP> arr_slope = new ArrayList<>();
	public int selectedIndex;
	public Intent launchIntent;
	/**
	 * Holds the layout's R.id.min button, which onCreate hides because this list has no subtract
	 * action.
	 */
	public Button hiddenButton;
	/**
	 * A tap opens the form with the row's name, l and kol under request code 7, and title() keeps
	 * the form header the same as the list's.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
			selectedIndex = position;
			launchIntent.putExtra("title", title());
			launchIntent.putExtra("name", arr_slope.get(position).getName());
			launchIntent.putExtra("l", arr_slope.get(position).getA());
			launchIntent.putExtra("kol", arr_slope.get(position).getQuantity());
			startActivityIfNeeded(launchIntent, 7);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		setTitle(title());
		hiddenButton = (Button) findViewById(R.id.min);
		hiddenButton.setVisibility(View.GONE);
		roomCalc = new RoomII();
		// Restores the tapped row index after recreation, so an edit result that arrives once the
		// activity is rebuilt still replaces the right row.
		if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedIndex");
		launchIntent = new Intent(this, RoomPer.class);
		// On a fresh start with no rows, the add form opens at once instead of an empty list.
		if (savedInstanceState == null && arr_slope.size() == 0) {
			add(null);
		}

		listAdapter = new mListAdapterPer(this, arr_slope);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		emptyView = (TextView)findViewById(R.id.empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		// dop_slope is whatever the last RoomII.Res() left. When it is 0, the plain title set in
		// onCreate stays.
		if ( RoomII.dop_slope != 0) {
			setTitle(String.format("%s: %s %s", getString(R.string.title_slope),
					DF.num(RoomII.dop_slope), getString(R.string.unit_p_m)));
		}
		if (listAdapter.getCount() != 0) {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void add(View v) {
		// Clears the extras left by an earlier edit so the form opens blank.
		launchIntent.replaceExtras(new Bundle());
		launchIntent.putExtra("title", title());
		startActivityIfNeeded(launchIntent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
									data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Missing extras fall back to 0, so a result without l or kol gives a row of length 0
			// and count 0.
			TypP currentEntry = new TypP("+", data.getStringExtra("name"),
					data.getFloatExtra("l", 0), data.getIntExtra("kol", 0));

			if (requestCode == 0) {
				arr_slope.add(currentEntry);
			}

			// Overwrites the row at selectedIndex with no bounds check, so the index must still
			// lie inside arr_slope.
			if (requestCode == 7) {
				arr_slope.set(selectedIndex, currentEntry);
			}

			// Runs after the list change, so the totals read in onResume include it.
			roomCalc.Res();
			RoomII.edited = true;
			listAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}

		// Runs for every result code, so cancelling the first add on an empty list closes the
		// activity.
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

		// Item 1 is the only entry the context menu offers, and the row goes without any check of
		// the totals.
		if (item.getItemId() == 1) {
			arr_slope.remove(acmi.position);
			roomCalc.Res();
			RoomII.edited = true;
			// An empty list also drops its cache key.
			if (arr_slope.size() == 0) {
				new MyCache().remove("arr_slope");
			}
			listAdapter.notifyDataSetChanged();

			if (listAdapter.getCount() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}

			// The title total is the sum of l × kol over all rows, computed without Res().
			setTitle(String.format("%s: %s %s", getString(R.string.title_slope),
					DF.num(Converter.TotalR(arr_slope)), getString(R.string.unit_p_m)));
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/** "Скаты (пог. м)". */
	String title() {
		return String.format("%s (%s)", getString(R.string.title_slope), getString(R.string.unit_p_m));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item builds a CalcVar for this activity. Returning false leaves the item to
		// default handling.
		new CalcVar(this);
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedIndex", selectedIndex);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, rotation included, and writes the whole static list as JSON.
		new MyCache().setString("arr_slope", new Gson().toJson(arr_slope));
	}
}
