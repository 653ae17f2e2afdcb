/*
 * Lists the top-level consumption entries from the database and lets the user open, add, edit or
 * delete them. A tap starts ListTextCons for the tapped entry, while add and edit open
 * DialogItemPrefs with name_id and a new_item flag. The field name_id is shared state: the context
 * menu stores the pressed row's id there before the edit or delete action reads it. The list
 * reloads in onResume and after a delete, and the database helper stays open until onDestroy.
 */
package ru.obvador.foreman.consumption;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class ListItemsCons extends BaseActivityDL {

	DBConsumption mDBConnector;
	ListView mListView;
	Context mContext;
	myListAdapter mAdapter;
	long name_id;
	FloatingActionButton add;
	TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout contentFrameLayout =  findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.name_list, null, true);
		contentFrameLayout.addView(activityView);
		mContext = this;

		mDBConnector = new DBConsumption(this);

		add = findViewById(R.id.add);

		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);
		mAdapter = new myListAdapter(mContext, mDBConnector.list_items());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);

		// The empty-state view is hidden only when the first query returns rows; otherwise it
		// keeps its layout visibility.
		empty = findViewById(R.id.empty);
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The id comes from myListAdapter.getItemId, so it is the record id rather than the
			// row position.
			name_id = id;
			startActivity(new Intent(mContext, ListTextCons.class).putExtra("name_id", name_id));
		}
	};

	/**
	 * Called from the add button, this passes whatever name_id a tap or the context menu last
	 * stored, or 0 if neither has happened yet.
	 */
	public void Add(View v) {
		DialogItemPrefs addDialog = new DialogItemPrefs();
		Bundle bundle = new Bundle();
		bundle.putLong("name_id", name_id);
		bundle.putBoolean("new_item", true);
		addDialog.setArguments(bundle);
		addDialog.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The id is captured when the menu opens, because onContextItemSelected reads it from
		// name_id rather than from the menu info.
		name_id = info.id;
		menu.add(0, 1, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				DialogItemPrefs editDialog = new DialogItemPrefs();
				Bundle bundle = new Bundle();
				bundle.putLong("name_id", name_id);
				bundle.putBoolean("new_item", false);
				editDialog.setArguments(bundle);
				editDialog.show(getSupportFragmentManager(), null);
				return true;
			case 2:
				DelDialog();
				return true;
		}
		return super.onContextItemSelected(item);
	}

	private void DelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			// Deletes by the id stored when the context menu opened, then reloads so the removed
			// row disappears.
			mDBConnector.deleteItem(name_id);
			updateList();
		});
		builder.setNegativeButton(R.string.no, (dialog, which) -> {

		});
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(final @NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.calc)
			new CalcVar(this);
		// Returns false even after opening the calculator, so normal menu processing still goes
		// on.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// обновить список лкс при возврате с активити
		updateList();
	}

	public void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	/****** Обновление данных в списке ********************************************/
	private void updateList() {
		// Replaces the adapter's list with a fresh query and toggles the empty-state view both
		// ways, so a list emptied by a delete shows it again.
		mAdapter.setArrayMyData(mDBConnector.list_items());
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);
		else
			empty.setVisibility(View.VISIBLE);
	}

	/********* Адаптер для списка ************************************************/
	static class myListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = null;
		ArrayList<MDBaseCons> arrayMyData;

		public myListAdapter(Context layout, ArrayList<MDBaseCons> list) {
			mLayoutInflater = (LayoutInflater.from(layout));
			setArrayMyData(list);
		}

		public void setArrayMyData(ArrayList<MDBaseCons> arrayMyData) {
			this.arrayMyData = arrayMyData;
		}

		public int getCount() {
			return arrayMyData.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than a record; row data is read through getItemId
			// and getView instead.
			return position;
		}

		/**
		 * Maps a row to its record id, which the list passes as the id to the click and
		 * context-menu handlers. A null entry yields 0.
		 */
		public long getItemId(int position) {
			MDBaseCons MD = arrayMyData.get(position);
			if (MD != null)
				return MD.getID();
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused when one is given, and a new one is inflated only
			// otherwise.
			if (view == null)
				view = mLayoutInflater.inflate(R.layout.smeta_list_item, parent, false);
			MDBaseCons MD = arrayMyData.get(position);
			TextView text = view.findViewById(R.id.Text);
			String a = String.format("%s", MD.getItems());
			text.setText(a);
			return view;
		}

	}

}
