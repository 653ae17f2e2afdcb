/*
 * Shows the material groups from the Base_materials table as a list, lets the user add, rename or
 * delete a group, and opens ListTextMat for a tapped group. onCreate reads the ids and edit flag
 * from the launching intent and builds the adapter, and onResume sets the title and reloads the
 * list, so returning from a child screen shows fresh data. Name dialogs report back through
 * onDialogResult, with the request code telling a new group from a rename. The item field carries
 * the selected group name from the tap or context menu to the dialog result or delete confirmation
 * that acts on it.
 */
package ru.obvador.foreman.smeta.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

public class ListItemsMat extends BaseActivityDL implements OnDialogClickListener {

	/**
	 * Request codes passed to DialogNameFrag2 and returned in onDialogResult to pick the branch.
	 */
	private static final int NEW_ITEM = 0;
	private static final int UPDATE_ITEM = 1;

	TextView empty;
	Context mContext;
	DBSmeta mDBConnector;
	FloatingActionButton add;
	ListView mListView;
	/**
	 * Group name of the last tapped or long-pressed row; rename and delete act on this value, so
	 * it must be set before their dialogs open.
	 */
	String item;
	boolean edit;
	private static final String tab_MAT = "Materials";
	private static final String tab_MAT_BASE = "Base_materials";
	long object_id;
	long main_id;
	long name_id;
	myListAdapter mAdapter;
	AdapterView.OnItemClickListener itemListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout = (FrameLayout) findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.addView(inflater.inflate(R.layout.name_list, null, true));

		// Forwards the tapped group's text along with the ids and edit flag, so the next screen
		// works in the same context.
		itemListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                item = ((TextView) v).getText().toString();
                startActivity(new Intent(mContext, ListTextMat.class)
                        .putExtra("edit",edit)
                        .putExtra("item", item)
                        .putExtra("name_id", name_id)
                        .putExtra("main_id", main_id)
                        .putExtra("object_id", object_id));
            }
        };

		// mContext must be set before the DB helper is built and before any row click uses it in
		// the intent.
		mContext=this;
		mDBConnector= new DBSmeta(mContext);

		// Missing extras fall back to 0 and false.
		object_id = getIntent().getLongExtra("object_id", 0);
		main_id=getIntent().getLongExtra("main_id", 0);
		name_id=getIntent().getLongExtra("name_id",0);
        edit=getIntent().getBooleanExtra("edit", false);

		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());

		add=(FloatingActionButton)findViewById(R.id.add);
		mListView=(ListView)findViewById(R.id.list);
		add.attachToListView(mListView);
		mAdapter=new myListAdapter(mContext, mDBConnector.listItemsBaseMat());

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);
		empty=(TextView)findViewById(R.id.empty);

		// An empty list leaves the empty-state view as the layout defines it; updateList later
		// handles both cases.
		if(mAdapter.getCount()!=0)empty.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // In edit mode a fixed price title is shown; otherwise the title comes from SumTitle over
        // the Materials table for this name_id.
        if(edit)setTitle(R.string.title_price);
        else setTitle(mDBConnector.SumTitle(tab_MAT, name_id));
		// Reloading here picks up changes made on screens opened from this list.
		updateList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DB helper lives as long as the activity and is closed only here.
		mDBConnector.close();
	}

	/**
	 * Opens the name dialog with an empty field and NEW_ITEM, so the result goes to the add
	 * branch.
	 */
	public void Add(View v) {
		DialogNameFrag2 dlg = new DialogNameFrag2(this);
		dlg.setOnDialogClickListener(this);
		dlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		dlg.setArg(getString(R.string.item_), "", NEW_ITEM);
		dlg.show();
	}

	@Override
	public void onDialogResult(String result, int requestCode, int saveAsNew) {
		// The duplicate check runs for both adding and renaming; a name already in Base_materials
		// only shows a long toast and nothing else changes.
		if (mDBConnector.duplicatePriceGroup(tab_MAT_BASE, result)) {
			Toast.makeText(this, "\u0422\u0430\u043a\u043e\u0439 \u0440\u0430\u0437\u0434\u0435\u043b \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442!", Toast.LENGTH_LONG).show();
		} else {
			switch (requestCode){
				case NEW_ITEM:
					// No database call is made in this branch; the new name is handed to Base
					// inside an MDPrice.
					MDPrice price = new MDPrice(-1, result, "", "","0");
					startActivity(new Intent(mContext, Base.class)
							.putExtra("MyData", price));
					break;
				case UPDATE_ITEM:
					// A rename is written to both the base table and the Materials estimate table,
					// so rows in both keep the same group name.
					mDBConnector.updatePriceGroup(tab_MAT_BASE,item,result);
					mDBConnector.updateEstGroup(tab_MAT, item, result);
					break;
			}
			updateList();
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the cases matched in onContextItemSelected.
		menu.add(0, 1,0, R.string.rename);
		menu.add(0, 2,0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		TextView textview = (TextView) info.targetView;
		// Stores the long-pressed row's text before either action, because the rename result and
		// the delete confirmation both read it later.
		this.item = textview.getText().toString();

		switch (item.getItemId()) {

		case 1:
			DialogNameFrag2 dlg = new DialogNameFrag2(this);
			dlg.setOnDialogClickListener(this);
			// The current name is passed in as the starting text, with UPDATE_ITEM as the request
			// code.
			dlg.setArg(getString(R.string.item_), this.item, UPDATE_ITEM);
			dlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			dlg.show();
			return true;

		case 2:
			DelDialog();
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Deletes only after the user confirms; the negative button just closes the dialog.
	 */
	private void DelDialog() {
		final AlertDialog.Builder del_dialog = new AlertDialog.Builder(this);
		del_dialog.setTitle(R.string.delete_record);
		del_dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Deletes by name from the Base_materials table only, then reloads the
						// list.
						mDBConnector.deleteItemPrice(tab_MAT_BASE, item);
						updateList();
					}
				});

		del_dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		del_dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.calc:
			new CalcVar(this);
			break;
		}
		return false;
	}

	/**
	 * Adapter over a list of group names; each row shows one name in the Text view of
	 * smeta_list_item.
	 */
	static class myListAdapter extends BaseAdapter {
		ArrayList<String> arrayMyData;
		LayoutInflater mLayoutInflater;

		myListAdapter(Context context, ArrayList<String> arrayMyData) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(arrayMyData);
		}

		/**
		 * Keeps the given list reference; callers must call notifyDataSetChanged afterwards, as
		 * updateList does.
		 */
		void setArrayMyData(ArrayList<String> arrayMyData) {
			this.arrayMyData = arrayMyData;

		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			String Name = arrayMyData.get(position);
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the ListView provides one and inflates a new one
			// only otherwise.
			if (convertView == null)
				convertView = mLayoutInflater
						.inflate(R.layout.smeta_list_item, parent, false);

			String Name = arrayMyData.get(position);

			TextView tvPhotoName = (TextView) convertView
					.findViewById(R.id.Text);
			tvPhotoName.setText(String.format("%s", Name));

			return convertView;
		}
	}

	/**
	 * Queries the whole list again, swaps it into the adapter, and shows the empty view when there
	 * are no rows.
	 */
	private void updateList() {
		mAdapter.setArrayMyData(mDBConnector.listItemsBaseMat());
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount()!=0)empty.setVisibility(View.GONE);
		else empty.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the values needed to rebuild the screen; object_id and main_id are not saved and
		// come again from the intent in onCreate.
		outState.putLong("name_id", name_id);
		outState.putString("item", item);
        outState.putBoolean("edit", edit);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and before onResume, so the restored edit flag and name_id take
		// effect for the title set in onResume.
		super.onRestoreInstanceState(savedInstanceState);
		name_id = savedInstanceState.getLong("name_id");
		item = savedInstanceState.getString("item");
        edit = savedInstanceState.getBoolean("edit");
	}
}
