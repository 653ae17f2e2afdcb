/*
 * Keeps the shared list of wall pieces that Block uses for its area, and lets the user add,
 * deduct, edit and delete them. Each piece is a map of strings with name, sides a and b, area s,
 * count kol and a sign in "position". BlockS is opened with request code 0 for a wall, 1 for a
 * deduction and 2 to edit row sPos, and onActivityResult turns its result into a new map. After
 * each change, Square totals the signed areas, the total goes to Block.blockSquare, and the
 * adapter, which is bound to the same static list, is refreshed. The list is written to the cache
 * in onDestroy and read back in onResume when it is empty.
 */
package ru.obvador.foreman_free.calc.blocks;

import android.app.Activity;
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
import ru.obvador.foreman_free.converter.Converter;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class BlockList extends BaseActivity {

	public ListView blockListView;

	/**
	 * Static and shared with Block, which clears and refills it; the adapter shows this very
	 * object.
	 */
	public static ArrayList arr_block = new ArrayList();

	public TextView totalView;

	public int sPos;

	public Intent blockIntent;

	public SimpleAdapter blockAdapter;

	public Map<String, String> blockItem;

	/**
	 * Signed total: for each "+" entry the s and kol values are passed to addProduct, for each "-"
	 * entry to subtractProduct, and entries with any other sign are skipped.
	 */
	public static float Square(ArrayList arrayList) {

		int size = arrayList.size();

		float square = 0;
		for (int i = 0; i < arrayList.size(); i++) {

			if (((Map) arrayList.get(i)).get("position").equals("+")) {
				float s = TextFieldUtils.getFloat((Map) arrayList.get(i), "s");

				square = TextFieldUtils.addProduct((Map) arrayList.get(i), "kol", s, square);
			}

			if (((Map) arrayList.get(i)).get("position").equals("-")) {
				float s = TextFieldUtils.getFloat((Map) arrayList.get(i), "s");

				square = TextFieldUtils.subtractProduct((Map) arrayList.get(i), "kol", s, square);

			}
		}
		return square;
	}

	/**
	 * добавляем размеры
	 */
	public void add(View v) {
		// Request code 0 marks the result as a wall.
		blockIntent.putExtra("kol", "");
		startActivityForResult(blockIntent, 0);

	}

	/**
	 * вычитаем размеры
	 */
	public void min(View v) {
		blockIntent.putExtra("kol", "");
		// Request code 1 marks the result as a deduction.
		startActivityForResult(blockIntent, 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		if (resultCode == Activity.RESULT_OK) {// если из окна создания окна переданных данных
			// A new map is built for each result, so no two rows share a map.
			blockItem = new HashMap<String, String>();
			blockItem.put("name", data.getStringExtra("name"));
			blockItem.put("a", data.getStringExtra("a"));
			blockItem.put("b", data.getStringExtra("b"));
			blockItem.put("s", DF.num(data.getFloatExtra("s", 0)));
			blockItem.put("kol", data.getStringExtra("kol"));

			if (requestCode == 0) {

				blockItem.put("position", "+");

				BlockList.arr_block.add(blockItem);

			}

			if (requestCode == 1) {

				// A deduction must stay below the current total: with 20 m² of walls, 2 m² × 10 is
				// refused and 2 m² × 9 is accepted.
				if (data.getFloatExtra("s", 0)
						* Integer.parseInt(data.getStringExtra("kol")) >= Square(arr_block)){

					Toast.makeText(this, R.string.text_sub_exception,
							Toast.LENGTH_LONG).show();

					return;
				}

				blockItem.put("position", "-");

				BlockList.arr_block.add(blockItem);
			}

			if (requestCode == 2) {

				// An edited entry keeps its original sign. Only a "-" edit is checked against the
				// area, and that check uses the total without the old value of the entry being
				// edited.
				if (((Map) arr_block.get(sPos)).get("position").equals("+")) {

					blockItem.put("position", "+");

					arr_block.set(sPos, blockItem);
				} else {

					ArrayList rest = new ArrayList(arr_block);
					rest.remove(sPos);
					// With walls of 30 m² and this deduction changed to 25 m², the check compares
					// against 30 and accepts; 30 m² would be refused.
					if (data.getFloatExtra("s", 0)
							* Integer.parseInt(data.getStringExtra("kol")) >= Square(rest)) {

						Toast.makeText(this, R.string.text_sub_exception,
								Toast.LENGTH_LONG).show();

						return;
					}

					blockItem.put("position", "-");

					arr_block.set(sPos, blockItem);
				}
			}

			// The new total is written to Block.blockSquare and the rows redrawn.
			Block.blockSquare = Square(arr_block);
			blockAdapter.notifyDataSetChanged();

			// 8 is View.GONE.
			totalView.setVisibility(8);
		}

		// An empty list after any result, such as a cancelled first add, closes this screen.
		if (blockAdapter.getCount() == 0)
			finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case 1:
			// A wall is kept while the deductions left would be as large as the walls left.
			ArrayList rest = new ArrayList(arr_block);
			rest.remove(acmi.position);
			// Deleting the only 20 m² wall while a 5 m² deduction remains would leave −5, so it is
			// refused; deductions and the last entry are always deletable.
			if (((Map) arr_block.get(acmi.position)).get("position").equals("+")
					&& rest.size() > 0 && Square(rest) <= 0) {
				Toast.makeText(this, R.string.text_sub_exception, Toast.LENGTH_LONG).show();
				return true;
			}
			arr_block.remove(acmi.position);

			// Drops the cached copy so onResume does not read it back into the empty list.
			if (arr_block.size() == 0)
				Cache.remove("arr_block");

			Block.blockSquare = Square(arr_block);

			blockAdapter.notifyDataSetChanged();

			// 0 is View.VISIBLE, 8 is View.GONE.
			if (blockAdapter.getCount() != 0)
				totalView.setVisibility(8);
			else
				totalView.setVisibility(0);

			setTitle(ViewUtils.fromHtml(getString(R.string.text_square_title,
					DF.num(Square(arr_block)))));

			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// The row being edited is kept across a rotation, so its result replaces that same row.
		if (b != null) sPos = b.getInt("sPos", 0);

		setContentView(R.layout.block_main);
		setTitle(R.string.text_brick_list);

		blockIntent = new Intent(this, BlockS.class);

		// добавляем размеры при создании активити
		if (b == null && arr_block.size() == 0)
			add(null);

		// Устанавливаем адаптер
		String[] from = { "position", "name", "a", "b", "s", "kol" };
		int[] to = { R.id.position, R.id.brName, R.id.brTextA, R.id.brTextB,
				R.id.brTextS, R.id.brTextKol };

		// Bound to the static list itself, so changes made through arr_block show after
		// notifyDataSetChanged.
		blockAdapter = new SimpleAdapter(this, arr_block, R.layout.block_item,
				from, to);

		blockListView = (ListView) findViewById(R.id.blockList);
		blockListView.setAdapter(blockAdapter);

		blockListView.setOnItemClickListener(itemListener);

		registerForContextMenu(blockListView);

		totalView = (TextView) findViewById(R.id.total_tv);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the delete case in onContextItemSelected.
		menu.add(0, 1, 0, R.string.text_delete);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the list to the cache so it can be restored after the static list is lost.
		Cache.setString("arr_block", Converter.arr(arr_block));

	}

	public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long idItem) {

			// Remembered so the result with request code 2 replaces this row.
			sPos = pos;
			
			// For an edit, the sides, name and count are prefilled from the entry. add and min
			// send an empty "kol" instead, so BlockS loads none of them.
			blockIntent.putExtra("a", (String) ((Map) arr_block.get(pos)).get("a"));
			blockIntent.putExtra("b", (String) ((Map) arr_block.get(pos)).get("b"));
			blockIntent.putExtra("name", (String) ((Map) arr_block.get(pos)).get("name"));
			blockIntent.putExtra("kol", (String) ((Map) arr_block.get(pos)).get("kol"));

			startActivityForResult(blockIntent, 2);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sPos", sPos);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens CalcVar, and false is returned either way.
		new CalcVar(this);
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty list here, as after a process restart, is refilled from the cache and its total
		// recomputed.
		if (arr_block.size() == 0) {
			arr_block.addAll(Converter.arr(Cache.getString("arr_block")));

			Block.blockSquare = Square(arr_block);
		}
		setTitle(ViewUtils.fromHtml(getString(R.string.text_square_title,
				DF.num(Square(arr_block)))));

		if (blockAdapter.getCount() != 0)
			totalView.setVisibility(8);
	}

}
