/*
 * Lists saved clients and lets the user open, add or delete one. onCreate loads the clients from
 * DBSmeta into myListAdapter, and onResume reloads them each time the screen comes back, so edits
 * made in ClientSmeta show up. A tap or the Add button starts ClientSmeta with a client_id extra,
 * where -1 marks a new client. A long press opens a context menu; its delete item stores the row's
 * id in client_id, and DelDialog removes that client after confirmation and reloads the list.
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
import ru.obvador.foreman.smeta.db.MDClient;

public class ClientList extends BaseActivity {
	Context mContext;
	DBSmeta mDBConnector;
	ListView mListView;
	myListAdapter mAdapter;
	TextView empty;
	long client_id, name_id;
	FloatingActionButton add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_list_drawer);
		mContext = this;
		mDBConnector = new DBSmeta(this);
		mAdapter = new myListAdapter(this, mDBConnector.List_clients());
		add = (FloatingActionButton) findViewById(R.id.add);
		mListView = (ListView) findViewById(R.id.list);
		add.attachToListView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);

		empty = (TextView) findViewById(R.id.empty);
		// Only the hiding case is handled here; updateList sets both visible and hidden states.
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
		Intent i = new Intent(mContext, ClientSmeta.class);
		// -1 is the value ClientSmeta treats as a new client, so it inserts instead of updating.
		startActivity(i.putExtra("client_id", (long) -1));
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(mContext, ClientSmeta.class);
			// id comes from myListAdapter.getItemId, so it is the client's database id, not the
			// row position.
			startActivity(i.putExtra("client_id", id));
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
			// The id is kept in a field because the dialog's button callback runs later and reads
			// it from there.
			client_id = info.id;
			DelDialog();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void DelDialog() {
		AlertDialog.Builder ald = new AlertDialog.Builder(this);
		ald.setTitle(R.string.delete_record);
		// The record is deleted only on "yes", and the list is reloaded from the database right
		// after.
		ald.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
			mDBConnector.deleteClient(client_id);
			updateList();
		});
		ald.setNegativeButton(R.string.no, (dialog, whichButton) -> {

		});
		ald.show();
	}

	private void updateList() {
		// Setting the adapter on the ListView again makes it redraw with the new list.
		mAdapter.setArrayMyData(mDBConnector.List_clients());
		mListView.setAdapter(mAdapter);
		if (mAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter over a list of MDClient whose row ids are client database ids. Each row shows a
	 * 1-based number and the name; position 0 shows as "1. " followed by the client name.
	 */
	static class myListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ArrayList<MDClient> arrayMyData;

		public myListAdapter(Context context, ArrayList<MDClient> test) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(test);
		}

		public void setArrayMyData(ArrayList<MDClient> arrayMyData) {
			this.arrayMyData = arrayMyData;
		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the MDClient at that position.
			return i;
		}

		@Override
		public long getItemId(int i) {
			MDClient arr = arrayMyData.get(i);
			// A null entry in the list gets row id 0.
			if (arr != null) {
				return arr.getClientID();
			} else {
				return 0;
			}
		}

		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.base_item, viewGroup,
						false);
			}
			MDClient arr = arrayMyData.get(i);
			TextView name = (TextView) view.findViewById(R.id.Text);
			name.setText(String.format("%s. %s", i+1, arr.getClientName()));
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBSmeta opened in onCreate.
		mDBConnector.close();
	}
}
