/*
 * Shows the material price entries of one base item as a searchable list, loaded by list_text_mat
 * and rebuilt by updateList on each resume and each change of the search text. Tapping a row
 * either opens the Base editor with a copy of the row (edit mode) or starts the screen given by
 * insertScreen with the object, main and name ids. A long press offers edit (outside edit mode),
 * copy through the dialog from copyDialog, or delete after confirmation. The activity is its own
 * search listener, and outside edit mode rows that duplicateEstText matches in the Materials table
 * for name_id are drawn yellow.
 */
package ru.obvador.foreman.smeta.est;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.dialogs.DialogCopyMat;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class ListTextMat extends BaseActivityDL implements SearchView.OnQueryTextListener{

	/**
	 * Table passed to the copy dialog and to deleteTextPrice; the list rows come from this table.
	 */
	private static final String tab_BASE_MAT = "Base_materials";
	/**
	 * Table checked by duplicateEstText when colouring rows.
	 */
	private static final String tab_MAT = "Materials";
	private static final int NEW_ITEM = 0, UPDATE_ITEM = 1;
	boolean edit;
	SearchView mSearchView;
	ListView mListView;
	Context mContext;
	DBSmeta mDBConnector;
	/**
	 * searchText is filled only by onRestoreInstanceState and read in onCreateOptionsMenu to
	 * reopen the search.
	 */
	String base_item, currency, searchText;
	long object_id, main_id, name_id;
	/**
	 * A single Intent to the Base editor is reused, so each launch overwrites the "MyData" extra
	 * left by the previous one.
	 */
	Intent Price;
	myListAdapter mAdapter;
	/**
	 * Id of the last tapped or long-pressed row, kept across recreation by the saved state.
	 */
	long Id;
	int pos_id;
	TextView empty;
	Dialog dialog_move;
	FloatingActionButton add;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frameLayout.addView(inflater.inflate(R.layout.name_list, null, true));
		Price = new Intent(this,Base.class);
		base_item = getIntent().getStringExtra("item");
		object_id = getIntent().getLongExtra("object_id",0);
		main_id = getIntent().getLongExtra("main_id",0);
		name_id = getIntent().getLongExtra("name_id",0);
		edit = getIntent().getBooleanExtra("edit",false);
		setTitle(base_item);
		currency = PrefsUtil.currency();
		mContext = this;
		mDBConnector = new DBSmeta(mContext);
		add = findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		ActionBar actionBar = getSupportActionBar();
		// name_id defaults to 0 when absent; the subtitle is that name record's name.
		actionBar.setSubtitle(mDBConnector.selectName(name_id).getName());
		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);
		// First load uses an empty query; onResume reloads with the current search text.
		mAdapter = new myListAdapter(this, mDBConnector.list_text_mat(base_item,""));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.move, null);
		dialog_move = new Dialog(this);
		dialog_move.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog_move.getWindow() != null)
			dialog_move.getWindow()
					.setBackgroundDrawable(new ColorDrawable(0));
		dialog_move.setContentView(view);
		empty = findViewById(R.id.empty);
		// The empty label is hidden only when rows exist; updateList keeps it in step afterwards.
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after returning from the editor or the insert screen so their changes show,
		// filtered by the current query.
		updateList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate, which getView and updateList rely on until
		// here.
		mDBConnector.close();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("Id", Id);
		outState.putLong("name_id",name_id);
		outState.putBoolean("edit", edit);
		// Stores "" when the search view has not been created yet.
		outState.putString("searchText", null != mSearchView ? mSearchView.getQuery().toString() : "");
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Id = savedInstanceState.getLong("Id");
		name_id = savedInstanceState.getLong("name_id");
		edit = savedInstanceState.getBoolean("edit");
		searchText = savedInstanceState.getString("searchText");
	}
	public void Add(View v) {
		// Opens the Base editor on a blank entry in the current base item, with id -1 and price
		// "0".
		MDPrice new_price = new MDPrice(-1L, base_item, "", "", "0");
		startActivity(Price.putExtra("MyData", new_price));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
								ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// In edit mode a plain tap already opens the editor, so the edit item is added only
		// outside it.
		if (!edit)
			menu.add(0, 0, 0, R.string.edit);
		menu.add(0, 2,0, R.string.copy_to);
		menu.add(0, 3, 0, R.string.delete);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id comes from myListAdapter.getItemId, so it is the pressed row's MDPrice id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
			case 0:
				// Materials are read with selectBASE, and the editor receives a fresh MDPrice
				// built from the fetched fields.
				MDPrice price = mDBConnector.selectBASE(info.id);
				MDPrice update = new MDPrice(price.getID(),price.getItems(),
						price.getText(),price.getMeasure(),price.getPrice());

				startActivity(Price.putExtra("MyData", update));
				return true;
			case 1:
				Id = info.id;
				dialog_move.show();
				// pos_id is one-based here but zero-based in the delete branch.
				pos_id = info.position + 1;
				return true;
			case 2:
				DialogFragment copyDialog = copyDialog();
				Bundle b = new Bundle();
				b.putLong("id", info.id);
				// The arguments bundle is set on whatever copyDialog returns, so an override
				// receives the same "id" and "tab" keys.
				b.putString("tab", tab_BASE_MAT);
				copyDialog.setArguments(b);
				copyDialog.show(getSupportFragmentManager(),
						this.getClass().getSimpleName());
				return true;
			case 3:
				pos_id = info.position;
				Id = info.id;
				DelDialog(Id);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void DelDialog(final long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes from the Base_materials table and reloads, keeping the current filter.
				mDBConnector.deleteTextPrice(tab_BASE_MAT, id);
				updateList();
			}
		});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id_item) {
			// Id is stored before branching so it survives recreation.
			Id = id_item;
			if (edit){
				MDPrice price = mDBConnector.selectBASE(Id);
				MDPrice update = new MDPrice(price.getID(),price.getItems(),
						price.getText(),price.getMeasure(),price.getPrice());

				startActivity(Price.putExtra("MyData", update));
			} else {
				// The target screen comes from insertScreen, so an override changes where a tapped
				// material goes while the three ids and "id" stay the same.
				startActivity(new Intent(mContext,insertScreen()).putExtra("object_id",object_id)
						.putExtra("main_id",main_id).putExtra("name_id",name_id).putExtra("id", Id));
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView = (SearchView) searchItem.getActionView();
		//noinspection ConstantConditions
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			mSearchView.setOnQueryTextListener(this);
		// After recreation the saved query is put back; setQuery fires onQueryTextChange, which
		// filters the list, and clearFocus keeps the keyboard closed.
		if (!TextUtils.isEmpty(searchText)) {
			searchItem.expandActionView();
			mSearchView.setQuery(searchText, false);
			mSearchView.clearFocus();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Only the calculator item is handled; returning false lets normal menu processing
		// continue for every item.
		if (item.getItemId() == R.id.calc)
			new CalcVar(this);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Submitting does nothing here; filtering already happened on each text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// The add button is hidden while any search text is present; updateList reads the query
		// from the search view rather than from s.
		add.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
		updateList();
		return false;
	}

	/** The copy dialog of a row; the objects' list hands in its own. */
	protected DialogFragment copyDialog() {
		// The result is shown under the activity's simple class name as its fragment tag.
		return new DialogCopyMat();
	}

	/** The screen that adds a tapped material to the estimate. */
	protected Class<?> insertScreen() {
		return SmetaMatInsert.class;
	}

	public void updateList() {
		// Without a search view the full list for base_item is loaded.
		String query = null != mSearchView ? mSearchView.getQuery().toString() : "";
		mAdapter.setArrayMyData(mDBConnector.list_text_mat(base_item,query));
		mAdapter.notifyDataSetChanged();
		empty.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
	}
	/**
	 * Holds the rows of the latest query; updateList swaps the whole list in and then notifies the
	 * view.
	 */
	class myListAdapter extends BaseAdapter {
		ArrayList<MDPrice> arrayMyData;
		LayoutInflater mLayoutInflater;
		myListAdapter(Context context, ArrayList<MDPrice> arrayMyData) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(arrayMyData);
		}
		void setArrayMyData(ArrayList<MDPrice> arrayMyData) {
			this.arrayMyData = arrayMyData;
		}
		@Override
		public int getCount() {
			return arrayMyData.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; rows are identified through getItemId.
			return position;
		}
		@Override
		public long getItemId(int position) {
			MDPrice price = arrayMyData.get(position);
			// A null row is reported with id 0.
			return price != null ? price.getID() : 0L;
		}

		@Override
		public View getView(int position, View convertView , ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when no recycled row view is offered.
				convertView = mLayoutInflater.inflate(R.layout.base_item, parent, false);
			}

			MDPrice price = arrayMyData.get(position);
			TextView nm = convertView.findViewById(R.id.Text);
			if (!edit){
				// Yellow when duplicateEstText finds this row's items and text for name_id in the
				// Materials table; otherwise white.
				if (mDBConnector.duplicateEstText(tab_MAT,name_id,price.getItems(),
						price.getText()))
					nm.setTextColor(Color.YELLOW);
				else
					nm.setTextColor(Color.WHITE);
			}
			// For position 0, text "Cement", price "8", currency "USD" and measure "kg" the row
			// reads "1. Cement" and, on the next line, "8 USD kg".
			nm.setText(String.format("%s. %s", position + 1, price.getText() + "\n" +
					price.getPrice() + " " + currency + " " + price.getMeasure()));

			return convertView;
		}
	}
}
