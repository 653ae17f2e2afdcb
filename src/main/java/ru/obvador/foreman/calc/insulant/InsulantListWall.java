/*
 * Keeps a shared, static list of rectangular areas, each tagged "+" (added) or "-" (subtracted),
 * which the user builds by opening RoomS for input and reading its result. On a fresh start with
 * an empty list, onCreate opens RoomS straight away. onActivityResult turns the returned a, b and
 * kol extras into an entry, checks it against Converter.TotalS, and then stores it. After each
 * accepted change or deletion, the total goes into SoftInsulant.S and PpsInsulant.square and both
 * edited flags are set. onDestroy writes the list to MyCache as JSON under "arr_insulant".
 */
package ru.obvador.foreman.calc.insulant;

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

public class InsulantListWall extends BaseActivity {
	
	/**
	 * Index of the last tapped entry, which EDIT results replace; it survives recreation through
	 * onSaveInstanceState.
	 */
	int Pos;
	TextView empty;
	mListAdapterS sAdapter;
	/**
	 * Static, so it outlives this activity and InsulantText can read it.
	 */
	public static ArrayList<TypS> arr_insulant = new ArrayList<>();
	
	/**
	 * Request codes for RoomS: ADD and MIN also choose the "+" or "-" tag, and EDIT replaces entry
	 * Pos.
	 */
	private static final int ADD = 0;
	private static final int MIN = 1;
	private static final int EDIT = 2;

	ListView lvSimple;
	Intent square;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);
		setContentView(R.layout.room_list);
		setTitle(getString(R.string.title_square));
		square = new Intent(this, RoomS.class);
		
		if (savedInstanceState == null)
		if (arr_insulant.size()==0) add(null);
		
		sAdapter = new mListAdapterS(this, arr_insulant);
		lvSimple = (ListView) findViewById(R.id.list);
		lvSimple.setAdapter(sAdapter);
		lvSimple.setOnItemClickListener(itemListener);
		registerForContextMenu(lvSimple);
		empty = (TextView) findViewById(R.id.empty);
	}


	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Pos = position;

			// The entry's values prefill RoomS, and its result replaces entry Pos.
			square.putExtra("a",arr_insulant.get(position).getA());
			square.putExtra("b",arr_insulant.get(position).getB());
			square.putExtra("name",arr_insulant.get(position).getName());
			square.putExtra("kol",arr_insulant.get(position).getQuantity());
			square.putExtra("title",getString(R.string.title_square));
			startActivityIfNeeded(square, EDIT);
		}

	};

	public void add(View v){
		// Clearing extras keeps the values of an earlier edit out of a new entry.
		square.replaceExtras(new Bundle());
		square.putExtra("title",getString(R.string.title_square));
		startActivityIfNeeded(square, ADD);
	}

	public void min(View v){
		square.replaceExtras(new Bundle());
		square.putExtra("title",getString(R.string.title_square));
		startActivityIfNeeded(square, MIN);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Id 1 is the one onContextItemSelected handles.
		menu.add(0, 1, 0, "Удалить запись");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo acmi2 = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == 1) {
			// When the last entry is removed the cached copy is dropped too, so an empty list is
			// not restored later. A wall is kept while the deductions left would be as large as
			// the walls left.
			if (arr_insulant.get(acmi2.position).getPos().equals("+") && arr_insulant.size() > 1
					&& Converter.TotalSWithout(arr_insulant, acmi2.position) <= 0) {
				Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
				return true;
			}
			arr_insulant.remove(acmi2.position);

            if(arr_insulant.size()==0)
                new MyCache().remove("arr_insulant");

			// Both calculators get the new total and are flagged so they recompute.
			SoftInsulant.S = Converter.TotalS(arr_insulant);
			PpsInsulant.square = Converter.TotalS(arr_insulant);
			SoftInsulant.edited = true;
			PpsInsulant.edited = true;
			sAdapter.notifyDataSetChanged();
			if(sAdapter.getCount()!=0)
				empty.setVisibility(View.GONE);
			else empty.setVisibility(View.VISIBLE);

			// The title shows the remaining total area.
			setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), DF.num(Float.valueOf(Converter.TotalS(arr_insulant))), getString(R.string.unit_html_m2))));

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// Area of the returned entry, a × b × kol, for example 2.5 × 3 × 2 = 15; it is used
			// only in the deduction checks, while the stored entry takes the separate "s" extra.
			final double s = data.getFloatExtra("a", 0)
					* data.getFloatExtra("b", 0)
					* data.getIntExtra("kol", 0);
			final TypS rI = new TypS(
					requestCode == ADD ? "+" : "-", data.getStringExtra("name"),
					data.getFloatExtra("a", 0), data.getFloatExtra("b", 0),
					data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
			if (requestCode == ADD)
				arr_insulant.add(rI);
			if (requestCode == MIN) {
				// A deduction must be strictly smaller than the current total: with a total of 20,
				// s = 20 is refused and 19 is accepted.
				if (s >= Converter.TotalS(arr_insulant)) {
					Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
					return;
				}
				arr_insulant.add(rI);
			}

			if (requestCode == EDIT) {
				// An added entry is replaced only if the total stays above zero; a subtracted one
				// must stay below the total without its old value.
				if (arr_insulant.get(Pos).getPos().equals("+")) {
					// The change is tried on a copy, so the real list changes only if the total
					// stays above zero.
					ArrayList<TypS> t = new ArrayList<>(arr_insulant);
					t.set(Pos, new TypS(
							"+", data.getStringExtra("name"), data
							.getFloatExtra("a", 0), data
							.getFloatExtra("b", 0), data
							.getFloatExtra("s", 0), data
							.getIntExtra("kol", 0)));
					if (Converter.TotalS(t) <= 0) {
						Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
						return;
					}
					arr_insulant.set(Pos, t.get(Pos));
				} else {
					// The new deduction is compared with the total computed without this entry, so
					// its old value does not count against it.
					if (s >= Converter.TotalSWithout(arr_insulant, Pos)) {
						Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
						return;
					}
					arr_insulant.set(Pos, rI);
				}
			}
			SoftInsulant.S = Converter.TotalS(arr_insulant);
            PpsInsulant.square = Converter.TotalS(arr_insulant);
			SoftInsulant.edited = true;
			PpsInsulant.edited = true;
			sAdapter.notifyDataSetChanged();
			// The empty-list text is hidden after a change is stored.
			empty.setVisibility(View.GONE);
		}
		// This runs for every result, cancelled ones too, so cancelling the first input on an
		// empty list closes the screen.
		if (sAdapter.getCount()==0)finish();


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item opens CalcVar.
		new CalcVar(this);
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyCache cache = new MyCache();
		// Saved on every destroy, rotation included; it uses the key that is removed when the last
		// entry is deleted.
		cache.setString("arr_insulant", new Gson().toJson(arr_insulant));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Pos", Pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The total may have changed while another screen was shown, so the title is refreshed.
		setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), DF.num(Float.valueOf(Converter.TotalS(arr_insulant))), getString(R.string.unit_html_m2))));
		if(sAdapter.getCount()!=0)
			empty.setVisibility(View.GONE);
	}

}
