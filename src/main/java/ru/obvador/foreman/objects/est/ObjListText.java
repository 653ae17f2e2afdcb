/*
 * Lists the price records of one group, named by the item extra, as numbered rows showing text,
 * price, currency and measure, filtered by the search box. A row tap opens the Price editor on a
 * copy of the record when edit is set, and otherwise passes the record id with the object, main
 * and name ids to ObjSmetaInsert. The context menu edits, copies through DialogCopyJob or deletes,
 * using the row id the adapter takes from each MDPrice. updateList is the single reload path for
 * resume, search typing and deletes, and it reads the current query from mSearchView. The query
 * and ids are saved with the instance state, and the query is put back when the options menu is
 * built.
 */
package ru.obvador.foreman.objects.est;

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

import androidx.appcompat.widget.SearchView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.objects.dialogs.DialogCopyJob;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class ObjListText extends BaseActivityDL {
	/**
	 * Smeta is queried only by getView to mark records already present for name_id; Base is the
	 * table that copies and deletes work on.
	 */
	private static final String tab_JOB = "Smeta";
	private static final String tab_JOB_BASE = "Base";
	private static final int NEW_ITEM = 0;
	private static final int UPDATE_ITEM = 1;
	myListAdapter mAdapter;
	ListView mListView;
	/**
	 * Built from R.layout.move in onCreate and shown by context case 1.
	 */
	Dialog dialog_move;
	DBSmeta mDBConnector;
	Context mContext;
	/**
	 * One Intent is reused for every Price launch, and each start overwrites its MyData extra.
	 */
	Intent priceIntent;
	boolean edit;
	/**
	 * Id is the record id from the last tap or context action; pos_id is the list position, stored
	 * 1-based by case 1 and 0-based by delete.
	 */
	long main_id, name_id, object_id, Id;
	int pos_id;
	String base_item, currency, search_text;
	/**
	 * Set only by onRestoreInstanceState and read in onCreateOptionsMenu.
	 */
	String searchText;
	FloatingActionButton add;
	SearchView mSearchView;
	TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout contentFrameLayout = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.name_list, contentFrameLayout, true);
		mContext = this;
		mDBConnector = new DBSmeta(this);
		priceIntent = new Intent(this, Price.class);
		// base_item is not saved in onSaveInstanceState; a recreated activity reads it again from
		// the intent here.
		base_item = getIntent().getStringExtra("item");
		object_id = getIntent().getLongExtra("object_id", 0);
		main_id = getIntent().getLongExtra("main_id", 0);
		name_id = getIntent().getLongExtra("name_id", 0);
		edit = getIntent().getBooleanExtra("edit", false);
		setTitle(base_item);
		// The currency label is read once here and appended to every row's price.
		currency = PrefsUtil.currency();
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
		add = findViewById(R.id.add);
		// Made visible here; the search listener later hides it while the query is non-empty.
		add.setVisibility(View.VISIBLE);
		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);

		mAdapter = new myListAdapter(this,
				mDBConnector.list_text_job(base_item, ""));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);

		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		// Inflated without a parent because it becomes the content view of the move dialog.
		View mView = layoutInflaterAndroid.inflate(R.layout.move, null);
		dialog_move = new Dialog(this);
		// No title bar and a transparent window background, so only the move layout's own
		// background shows.
		dialog_move.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog_move.getWindow() != null) {
			dialog_move.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog_move.setContentView(mView);
		empty = findViewById(R.id.empty);
		if (mAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	public void Add(@SuppressWarnings("UnusedParameters") View v) {
		// Opens the Price editor on a blank record with id -1 that already carries the current
		// group name and a price of "0".
		MDPrice tbRec = new MDPrice(-1, base_item, "", "", "0");
		startActivity(priceIntent.putExtra("MyData", tbRec));
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View viewClicked,
								int position, long itemId) {
			// itemId is the MDPrice id supplied by the adapter's getItemId, not the list position.
			Id = itemId;
			if (edit) {
				MDPrice mDPrice = mDBConnector.selectPRICE(Id);
				// Builds a fresh MDPrice from the fields of the loaded record before passing it
				// on, as context case 0 also does.
				MDPrice tbRec = new MDPrice(mDPrice.getID(), mDPrice.getItems(), mDPrice.getText(), mDPrice.getMeasure(), mDPrice.getPrice());
				startActivity(priceIntent.putExtra("MyData", tbRec));
			} else {
				startActivity(new Intent(mContext, ObjSmetaInsert.class).putExtra(
						"object_id", object_id).putExtra("main_id", main_id)
						.putExtra("name_id", name_id).putExtra("id", Id));
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The edit entry appears only outside edit mode, where a tap leads to ObjSmetaInsert
		// instead of the editor.
		if (!edit) {
			menu.add(0, 0, 0, R.string.edit);
		}
		// Ids 2 and 3 match the copy and delete cases in onContextItemSelected.
		menu.add(0, 2, 0, R.string.copy_to);
		menu.add(0, 3, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the MDPrice id the adapter returned for the pressed row, and info.position is
		// its 0-based place in the list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
			case 0:
				MDPrice mDPrice = mDBConnector.selectPRICE(info.id);
				MDPrice tbRec = new MDPrice(mDPrice.getID(), mDPrice.getItems(),
						mDPrice.getText(), mDPrice.getMeasure(), mDPrice
								.getPrice());
				startActivity(priceIntent.putExtra("MyData",
						tbRec));
				return true;
			case 1:
				// move: remembers the record and the 1-based position
				Id = info.id;
				dialog_move.show();
				pos_id = info.position + 1;
				return true;
			case 2:
				// DialogCopyJob receives the record id and the Base table name in its arguments
				// bundle.
				DialogCopyJob dialog = new DialogCopyJob();
				Bundle args2 = new Bundle();
				args2.putLong("id", info.id);
				args2.putString("tab", tab_JOB_BASE);
				dialog.setArguments(args2);
				dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
				return true;
			case 3:
				Id = info.id;
				pos_id = info.position;
				DelDialog(Id);
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * id is captured as a final parameter, so Yes deletes that record from Base even if Id changes
	 * in the meantime, then reloads the list.
	 */
	private void DelDialog(final long id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						mDBConnector.deleteTextPrice(tab_JOB_BASE, id);
						updateList();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
					}
				});
		builder.show();
	}
	SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			getDealsFromDb(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String query) {
			getDealsFromDb(query);
			return true;
		}

		// The filter itself comes from mSearchView inside updateList, not from s; s only decides
		// the add button: an empty query shows it and any text hides it.
		private void getDealsFromDb(String s) {
			int visibility = (s.length() == 0) ? View.VISIBLE : View.GONE;
			add.setVisibility(visibility);
			updateList();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// The action view of search_menu must be this appcompat SearchView, since it is cast
		// directly.
		mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setOnQueryTextListener(onQueryTextListener);

		// searchText is filled only after recreation, so only then is the search view reopened
		// with the old query, without submitting it and with focus cleared.
		if (!TextUtils.isEmpty(searchText)) {
			searchItem.expandActionView();
			mSearchView.setQuery(searchText, false);
			mSearchView.clearFocus();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.calc) {
			new CalcVar(this);
		}
		return false;
	}

	/**
	 * Uses the live query, or an empty string before the options menu exists, and hands it with
	 * base_item to list_text_job; this local search_text shadows the field of the same name.
	 */
	public void updateList() {
		String search_text = "";
		if (mSearchView != null) {
			search_text = mSearchView.getQuery().toString();
		}
		mAdapter.setArrayMyData(mDBConnector.list_text_job(
				base_item, search_text));
		mAdapter.notifyDataSetChanged();
		empty.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Not static, because getView reads edit, name_id, currency and mDBConnector from the
	 * activity.
	 */
	class myListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ArrayList<MDPrice> arrayMyData;
		myListAdapter(Context context, ArrayList<MDPrice> object) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(object);
		}
		void setArrayMyData(ArrayList<MDPrice> object) {
			this.arrayMyData = object;
		}
		@Override
		public int getCount() {
			return arrayMyData.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		/**
		 * Returns the record's database id, which the click listener and context menu receive as
		 * itemId and info.id; a null entry maps to 0.
		 */
		@Override
		public long getItemId(int position) {
			MDPrice object = arrayMyData.get(position);
			if (object != null) {
				return object.getID();
			}
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.base_item, parent, false);
			} else {
				view = convertView;
			}
			MDPrice tbRec = arrayMyData.get(position);
			TextView prompt = view.findViewById(R.id.Text);
			// Outside edit mode the text turns yellow when duplicateEstText reports a match for
			// this record's group and text in Smeta under name_id, and white otherwise; this costs
			// one query for each bound row.
			if (!edit) {
				if (mDBConnector.duplicateEstText(tab_JOB, name_id, tbRec
						.getItems(), tbRec.getText())) {
					prompt.setTextColor(0xFFFFFF00);
				} else {
					prompt.setTextColor(0xFFFFFFFF);
				}
			}
			// Numbering is 1-based: position 0 with text Plaster, price 120, currency rub and
			// measure m2 shows "1. Plaster" and, on a second line, "120 rub m2".
			prompt.setText(String.format("%s. %s", position + 1, tbRec.getText()+"\n"+tbRec.getPrice()+" "+currency+" "+tbRec.getMeasure()));
			return view;
		}
	}

	/**
	 * Saves the live query rather than the searchText field, so the text typed at that moment
	 * survives recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("object_id", object_id);
		outState.putLong("main_id", main_id);
		outState.putLong("name_id", name_id);
		outState.putLong("Id", Id);
		outState.putBoolean("edit", edit);
		String searchText = "";
		if (mSearchView != null) {
			searchText = mSearchView.getQuery().toString();
		}
		outState.putString("searchText", searchText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
		name_id = savedInstanceState.getLong("name_id");
		Id = savedInstanceState.getLong("Id");
		edit = savedInstanceState.getBoolean("edit");
		searchText = savedInstanceState.getString("searchText");
	}
}
