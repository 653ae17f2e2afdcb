/*
 * Lists saved contractors and lets the user open, add or delete one. onCreate builds myListAdapter
 * from DBSmeta.List_contractor, and onResume reloads that list each time the screen returns, so
 * changes made in ContractorSmeta appear. Tapping a row or the Add button starts ContractorSmeta
 * with a contractor_id extra, where -1 stands for a new contractor. A long press shows a context
 * menu; its delete item saves the row's id in contractor_id, and DelDialog asks for confirmation,
 * deletes that contractor and rebuilds the list.
 */
package ru.obvador.foreman.smeta.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDContractor;

public class ContractorList extends BaseActivity {
	Context mContext;
	DBSmeta mDBConnector;
	ListView mListView;
	myListAdapter mAdapter;
	TextView empty;
	long contractor_id, name_id;
	FloatingActionButton add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_list_drawer);
		mContext = this;
		mDBConnector = new DBSmeta(this);
		mAdapter = new myListAdapter(this, mDBConnector.List_contractor());
		add = (FloatingActionButton) findViewById(R.id.add);
		mListView = (ListView) findViewById(R.id.list);
		add.attachToListView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);

		empty = (TextView) findViewById(R.id.empty);
		// Here the empty label is only hidden; updateList handles both the shown and hidden
		// states.
		if (mAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateList();
	}

	public void Add(View view) {
		Intent i = new Intent(mContext, ContractorSmeta.class);
		// The extra is cast to long so it is stored as a long and can be read back as one by
		// ContractorSmeta.
		startActivity(i.putExtra("contractor_id", (long) -1));
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(mContext, ContractorSmeta.class);
			// id is the value myListAdapter.getItemId gives for the row, which is the contractor's
			// database id.
			startActivity(i.putExtra("contractor_id", id));

		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
			// Item id 1 is the value onContextItemSelected checks before it starts a delete.
			menu.add(0, 1, 0, R.string.delete);
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if(item.getItemId() == 1) {
			// info.id is the contractor's database id from getItemId. It is stored in a field for
			// the dialog callback, which runs later.
			contractor_id = info.id;
			DelDialog();
			return true;
		}
        return super.onContextItemSelected(item);
	}

	private void DelDialog() {
		AlertDialog.Builder ald = new AlertDialog.Builder(this);
			ald.setTitle(R.string.delete_record);
			// The delete happens only on "yes", followed by a reload so the removed row
			// disappears.
			ald.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
				mDBConnector.deleteContractor(contractor_id);
				updateList();
			});
			ald.setNegativeButton(R.string.no, (dialog, whichButton) -> {

			});
		ald.show();
	}

	private void updateList() {
		mAdapter.setArrayMyData(mDBConnector.List_contractor());
		// The adapter is set on the ListView again so the view redraws from the new list.
		mListView.setAdapter(mAdapter);
		if (mAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBSmeta created in onCreate.
		mDBConnector.close();
	}

	/**
	 * Adapter over a list of MDContractor that maps each row to the contractor's database id. Each
	 * row is labelled with a 1-based number and the name; position 2 shows as "3. " followed by
	 * the name.
	 */
	static class myListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ArrayList<MDContractor> arrayMyData;

		public myListAdapter(Context context, ArrayList<MDContractor> test) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(test);
		}

		public void setArrayMyData(ArrayList<MDContractor> arrayMyData) {
			this.arrayMyData = arrayMyData;
		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position, not the MDContractor stored there.
			return i;
		}

		@Override
		public long getItemId(int i) {
			MDContractor arr = arrayMyData.get(i);
			// A null entry in the list gives row id 0.
			if (arr != null) {
				return arr.getID();
			} else {
				return 0;
			}
		}

		public View getView(int i, View view, ViewGroup viewGroup) {
			// A row view is inflated only when the ListView passes no recycled view to reuse.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.base_item, viewGroup,
						false);
			}
			MDContractor arr = arrayMyData.get(i);
			TextView name = (TextView) view.findViewById(R.id.Text);
			name.setText(String.format("%s. %s", i+1, arr.getName()));
			return view;
		}
	}

}
