/*
 * Keeps the list of wall rows and deduction rows for the brick calculation and lets the user add,
 * edit and delete them. The list is held in the static arr_brick, so it outlives this screen and
 * BrickText reads it too. The add, subtract and row-tap actions all open RoomS through one shared
 * intent. Each answer comes back in onActivityResult, where the request code (ADD, MIN or EDIT)
 * decides how it is applied. Every accepted change, and every delete from the context menu,
 * recomputes Brick.S with Converter.TotalS and sets Brick.edited. The list is written to MyCache
 * as JSON when the activity is destroyed.
 */
package ru.obvador.foreman.calc.brick;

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

public class BrickList extends BaseActivity {

	/**
	 * Request codes sent to startActivityIfNeeded and matched in onActivityResult to tell which
	 * action a returned result belongs to.
	 */
	private final static int ADD = 0, MIN = 1, EDIT = 2;
	mListAdapterS sAdapter;
	ListView lvSimple;
	TextView empty;
	/**
	 * Rows marked "+" are walls and rows marked "-" are deductions, as the checks below treat
	 * them.
	 */
	public static ArrayList<TypS> arr_brick = new ArrayList<>();
	Intent square;
	/**
	 * Index of the row being edited, saved in onSaveInstanceState so that an EDIT result is
	 * applied to the same row after the activity is recreated.
	 */
	int Pos;
	/**
	 * Fills the shared intent with the tapped row's values so RoomS opens prefilled, then waits
	 * for an EDIT result.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Pos = position;
			square.putExtra("a", arr_brick.get(Pos).getA());
			square.putExtra("b", arr_brick.get(Pos).getB());
			square.putExtra("name", arr_brick.get(Pos).getName());
			square.putExtra("kol", arr_brick.get(Pos).getQuantity());
			square.putExtra("title", getString(R.string.title_brick_s));
			startActivityIfNeeded(square, EDIT);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pos is restored first so a pending edit still finds its row.
		if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);
		setContentView(R.layout.room_list);
        setTitle(R.string.title_brick_s);
		square = new Intent(this, RoomS.class);
		// On a fresh start with an empty list the add form opens at once. This is skipped on
		// recreation so a rotation does not reopen it, and it needs square from the line above.
		if (savedInstanceState == null) if (arr_brick.size() == 0) add(null);
		sAdapter = new mListAdapterS(this, arr_brick);
		lvSimple = findViewById(R.id.list);
		lvSimple.setAdapter(sAdapter);
		lvSimple.setOnItemClickListener(itemListener);
		registerForContextMenu(lvSimple);
		empty = findViewById(R.id.empty);
	}
	
	public void add(View v) {
	// Clears extras left by an earlier row tap so the add form opens blank.
	square.replaceExtras(new Bundle());
	square.putExtra("title", getString(R.string.title_brick_s));
	startActivityIfNeeded(square, ADD);
	}

	public void min(View v) {
	square.replaceExtras(new Bundle());
	square.putExtra("title", getString(R.string.title_brick_s));
	startActivityIfNeeded(square, MIN);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the one handled in onContextItemSelected.
		menu.add(0, 1, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			// A wall is kept while the deductions left would be as large as the walls left.
			if (arr_brick.get(acmi.position).getPos().equals("+") && arr_brick.size() > 1
					&& Converter.TotalSWithout(arr_brick, acmi.position) <= 0) {
				Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
				return true;
			}
			arr_brick.remove(acmi.position);
			// Once the last row is gone, the cached copy is dropped as well.
			if (arr_brick.size() == 0) new MyCache().remove("arr_brick");
			Brick.S = Converter.TotalS(arr_brick);
			Brick.edited = true;
			sAdapter.notifyDataSetChanged();
			if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
			else empty.setVisibility(View.VISIBLE);
			// Rebuilds the title from the new total wall area.
			setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_wall), DF.num(Converter.TotalS(arr_brick)), getString(R.string.unit_html_m2))));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (resultCode == RESULT_OK) {
	// The area of the returned row is a times b times kol, for example 2.5 * 1.2 * 2 = 6.0.
	// Missing extras read as 0, and only the deduction checks use this value.
	double ss = data.getFloatExtra("a", 0)*data.getFloatExtra("b", 0)*data.getIntExtra("kol", 0);
	// The new row is "+" for ADD and "-" otherwise. It is only added for ADD or MIN.
	TypS room = new TypS(requestCode == ADD ? "+" : "-", data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
	if (requestCode == ADD) arr_brick.add(room);
	// a subtracted area must stay smaller than the total area
	if (requestCode == MIN) {
	// With a total of 20 and a deduction of 20 the deduction is rejected, because it must be
	// strictly smaller.
	if (ss >= Converter.TotalS(arr_brick)) {
	Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
	return;}
	arr_brick.add(room);}
	if (requestCode == EDIT) {	
	// A "+" row is replaced only if the total stays above zero. A "-" row must stay below the total.
	if (arr_brick.get(Pos).getPos().equals("+")) {
	// Works on a copy so the trial total is computed without touching the live list.
	ArrayList<TypS> t = new ArrayList<>(arr_brick);
	t.set(Pos, new TypS("+", data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0)));
	if (Converter.TotalS(t) <= 0) {
	Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
	return;}
	arr_brick.set(Pos, t.get(Pos));
	} else {
	// The total is taken without the old value of this row.
	if (ss >= Converter.TotalSWithout(arr_brick, Pos)) {
	Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
	return;}
	arr_brick.set(Pos, new TypS(requestCode == ADD ? "+" : "-", data.getStringExtra("name"), data.getFloatExtra("a", 0), data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0)));
	}}
	// Publishes the new total to Brick and marks the result as changed, as the delete path does.
	Brick.S = Converter.TotalS(arr_brick);
	Brick.edited = true;
	sAdapter.notifyDataSetChanged();
	empty.setVisibility(View.GONE);
	}
	// Runs for any result, including a cancel, so backing out of the first add on an empty list
	// closes this screen.
	if (sAdapter.getCount() == 0) finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Pos", Pos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new CalcVar(this);
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the whole list as JSON under the same key used when removing it.
		new MyCache().setString("arr_brick", new Gson().toJson(arr_brick));
		}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the title on every return to the screen. Here the empty placeholder is only
		// hidden, never shown.
		setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_wall), DF.num(Converter.TotalS(arr_brick)), getString(R.string.unit_html_m2))));
		if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
		}

}
