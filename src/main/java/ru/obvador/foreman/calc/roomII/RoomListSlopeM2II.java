/*
 * Keeps a static list of slope areas, each with a, b, s and kol, and edits them in the RoomS form,
 * which returns those values. Adds use request code 0 and edits use code 7, with selectedIndex
 * marking the row. Each accepted result refreshes the RoomII totals through Res(), sets
 * RoomII.edited and redraws the list. The title shows RoomII.s_slope on resume or Converter.TotalS
 * after a delete, and onDestroy saves the list to MyCache as JSON.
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
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Activity listing slope areas with a, b, s and kol, edited in RoomS. New rows are always "+".
 */
public class RoomListSlopeM2II extends BaseActivity {

	public ListView listView;
	public TextView emptyView;
	public RoomII roomCalc;
	public mListAdapterS listAdapter;
	/**
	 * Static and shared with RoomII; onDestroy writes it to MyCache under "arr_slope_m2".
	 */
	public static ArrayList<TypS> arr_slope_m2 = new ArrayList<>();
	public int selectedIndex;
	public Intent launchIntent;
	/**
	 * A tap sends name, a, b and kol, but not s, to the form under request code 7. launchIntent is
	 * not cleared first, so these keys overwrite the values left by an earlier launch.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
			selectedIndex = position;
			launchIntent.putExtra("title", title());
			launchIntent.putExtra("name", arr_slope_m2.get(position).getName());
			launchIntent.putExtra("a", arr_slope_m2.get(position).getA());
			launchIntent.putExtra("b", arr_slope_m2.get(position).getB());
			launchIntent.putExtra("kol", arr_slope_m2.get(position).getQuantity());
			startActivityIfNeeded(launchIntent, 7);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		// title() returns html with a superscript 2, so it is converted before it is shown.
		setTitle(ViewUtils.fromHtml(title()));
		roomCalc = new RoomII();
		// Restores the tapped row index after recreation, so an edit result still targets the row
		// that was tapped.
		if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("selectedIndex");
		launchIntent = new Intent(this, RoomS.class);
		// On a fresh start with no rows, the add form opens at once instead of an empty list.
		if (savedInstanceState == null && arr_slope_m2.size() == 0) {
			add(null);
		}

		listAdapter = new mListAdapterS(this, arr_slope_m2);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);
		// R.id.min is hidden because this list has no subtract action.
		Button hiddenButton = (Button) findViewById(R.id.min);
		hiddenButton.setVisibility(View.GONE);
		emptyView = (TextView)findViewById(R.id.empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A zero s_slope leaves the html title from onCreate in place.
		if ( RoomII.s_slope != 0) {
			setTitle(total(RoomII.s_slope));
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
			// Every returned row is built as "+". Missing extras default to 0, so an absent s
			// gives a row that adds no area.
			TypS currentEntry = new TypS("+", data.getStringExtra("name"),
					data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
					data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));

			if (requestCode == 0) {
				arr_slope_m2.add(currentEntry);
			}

			if (requestCode == 7) {
				// An edit replaces the row only when the stored row is "+". Otherwise the result
				// is not kept, yet the totals below are still recomputed.
				if (arr_slope_m2.get(selectedIndex).getPos().equals("+"))
				{
					arr_slope_m2.set(selectedIndex, currentEntry);
				}
			}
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

		if (item.getItemId() == 1) {
			// Item 1 is the only context entry, and the row is removed without any check of the
			// totals.
			arr_slope_m2.remove(acmi.position);
			roomCalc.Res();
			RoomII.edited = true;
			// An empty list drops its cache key, so the cache holds no empty array until onDestroy
			// writes again.
			if (arr_slope_m2.size() == 0) {
				new MyCache().remove("arr_slope_m2");
			}
			listAdapter.notifyDataSetChanged();

			if (listAdapter.getCount() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}

			// The title total is the sum of s × kol over "+" rows.
			setTitle(total(Converter.TotalS(arr_slope_m2)));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/** "Скаты (м²)" as html. */
	String title() {
		// The raw html string, not the converted one, is what add() and the row tap pass as the
		// form's title extra.
		return String.format("%s (%s<sup><small>2</small></sup>)", getString(R.string.title_slope), getString(R.string.unit_m));
	}

	/** "Скаты: 12 м²". */
	CharSequence total(float area) {
		// Formats the area with DF.num and turns the html into a styled CharSequence so the 2
		// shows as a superscript.
		return ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
				getString(R.string.title_slope), DF.num(area), getString(R.string.unit_m)));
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
		// Runs on every destroy, rotation included, and writes the whole static list as JSON under
		// its own key.
		new MyCache().setString("arr_slope_m2", new Gson().toJson(arr_slope_m2));
	}
}
