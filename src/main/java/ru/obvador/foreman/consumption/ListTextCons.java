/*
 * Shows the consumption records under one parent entry, whose id arrives as the name_id extra and
 * whose name becomes the title. Rows are loaded through base_search with the parent id and the
 * current search text, so typing in the search view narrows the list. Tapping a row opens
 * Consumption with both ids, and add and edit open DialogTextPrefs, which saves the record and
 * calls back into onResume to reload. The ids and the search text are saved across recreation, and
 * the query is put back when the options menu is built.
 */
package ru.obvador.foreman.consumption;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.appcompat.widget.SearchView;

import com.melnykov.fab.FloatingActionButton;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class ListTextCons extends BaseActivityDL {

	DBConsumption mDBConnector;
	ListView mListView;
	Context mContext;
	myListAdapter mAdapter;
	/**
	 * Id is the record last tapped or edited; it is also sent with the add dialog, which does not
	 * use it when new_item is true.
	 */
	long name_id, Id;
	FloatingActionButton add;
	TextView empty;
	/**
	 * A single intent is reused for every tap, with its extras overwritten each time.
	 */
	Intent Dis;
	SearchView mSearchView;
	/**
	 * Holds the query restored from saved state until the options menu exists to apply it.
	 */
	String searchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout contentFrameLayout =  findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.name_list, null, true);
		contentFrameLayout.addView(activityView);
		mContext = this;
		mDBConnector = new DBConsumption(mContext);
		Dis = new Intent(this, Consumption.class);

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent.
		name_id = intent.getLongExtra("name_id", 0);
		setTitle(mDBConnector.selectITEM(name_id).getItems());

		add = findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);

		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);
		// The first load passes an empty search text because the search view is not built yet.
		mAdapter = new myListAdapter(this, mDBConnector.base_search(name_id, ""));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);

		empty = findViewById(R.id.empty);
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);
		// A parent with no records opens the add dialog at once, so the first record can be
		// entered straight away.
		if (mAdapter.getCount() == 0)
			Add(add);

	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The id is the record id from getItemId; both ids go into the reused intent before it
			// starts.
			Id = id;
			Dis.putExtra("id", Id);
			Dis.putExtra("name_id", name_id);
			startActivity(Dis);
		}
	};

	public void Add(View v) {
		DialogTextPrefs addDialog = new DialogTextPrefs();
		Bundle bundle = new Bundle();
		bundle.putLong("name_id", name_id);
		bundle.putLong("id", Id);
		bundle.putBoolean("new_item", true);
		addDialog.setArguments(bundle);
		addDialog.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onCreateContextMenu(@NotNull ContextMenu menu, @NotNull View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, R.string.edit);
		menu.add(0, 2, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		// The menu info is read at selection time, so the row id comes straight from the pressed
		// item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 1:
				Id = info.id;
				DialogTextPrefs editDialog = new DialogTextPrefs();
				Bundle bundle = new Bundle();
				bundle.putLong("name_id", name_id);
				bundle.putLong("id", Id);
				bundle.putBoolean("new_item", false);
				editDialog.setArguments(bundle);
				editDialog.show(getSupportFragmentManager(), null);
				return true;
			case 2:
				DelDialog(info.id);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(@NotNull Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem search = menu.findItem(R.id.action_search);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView = (SearchView) search.getActionView();
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setOnQueryTextListener(onQueryTextListener);
		// After recreation the saved query is put back and the view expanded. Submit is false so
		// no search fires, and focus is cleared from the field.
		if (!TextUtils.isEmpty(searchText)) {
			search.expandActionView();
			mSearchView.setQuery(searchText, false);
			mSearchView.clearFocus();
		}
		return true;
	}

	SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			getDealsFromDb(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			getDealsFromDb(newText);
			return true;
		}

		// The add button shows only while the query is empty. The reload reads the query from the
		// search view itself, not from this argument.
		private void getDealsFromDb(String query) {
			add.setVisibility((query.length() == 0) ? View.VISIBLE : View.GONE);
			updateList();
		}
	};

	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.calc)
			new CalcVar(this);
		return false;
	}

	private void DelDialog(long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			// Deletes the record with the row id from the context menu, then reloads with the
			// current query.
			mDBConnector.deleteName(id);
			updateList();
		});
		builder.setNegativeButton(R.string.no, (dialog, which) -> {

		});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on return from Consumption and when DialogTextPrefs calls it after saving, so
		// the list reflects the stored data.
		updateList();
		UpdateDrawer();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	/****** Обновление данных в списке ********************************************/
	private void updateList() {
		// Until the options menu builds the search view, the search text is empty.
		String title = mSearchView != null ? mSearchView.getQuery().toString() : "";
		mAdapter.setArrayMyData(mDBConnector.base_search(name_id, title));
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);
		else
			empty.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(@NotNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the custom variable to the Bundle
		outState.putLong("name_id", name_id);
		outState.putLong("id", Id);
		// The live query is saved so onCreateOptionsMenu can restore it; the value is an empty
		// string if the search view was never built.
		outState.putString("searchText", mSearchView != null ? mSearchView.getQuery().toString() : "");
	}

	@Override
	protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// get the custom variable from the bundle
		name_id = savedInstanceState.getLong("name_id");
		Id = savedInstanceState.getLong("id");
		searchText = savedInstanceState.getString("searchText");
	}

	/**
	 * ********* Адаптер для списка ************************************************
	 */
	static class myListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ArrayList<MDBaseCons> arrayMyData;

		public myListAdapter(Context layout, ArrayList<MDBaseCons> list) {
			mLayoutInflater = LayoutInflater.from(layout);
			setArrayMyData(list);
		}

		public void setArrayMyData(ArrayList<MDBaseCons> arrayMyData) {
			this.arrayMyData = arrayMyData;
		}

		public int getCount() {
			return arrayMyData.size();
		}

		public Object getItem(int position) {
			// Returns the position; row data comes from getItemId and getView.
			return position;
		}

		public long getItemId(int position) {
			MDBaseCons MD = arrayMyData.get(position);
			if (MD != null)
				return MD.getID();
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = mLayoutInflater.inflate(R.layout.base_item, parent, false);
			MDBaseCons MD = arrayMyData.get(position);
			TextView text = view.findViewById(R.id.Text);
			// Rows are numbered from 1; for example, position 0 with the name Plaster shows "1.
			// Plaster".
			String a = String.format("%s. %s", position + 1, MD.getName());
			text.setText(a);
			return view;
		}

	}

}
