package ru.obvador.foreman.smeta.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDUnits;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Manages the list of measurement units stored through DBSmeta. One dialog, built once in
 * onCreate, serves both adding and renaming. The new_item flag set before it opens decides in
 * onClick whether the entered name is inserted or updated under Id. A long press opens a context
 * menu whose delete entry asks for confirmation and removes the row. updateList reloads units()
 * into the adapter on resume and after every database change, and switches the empty-list label on
 * or off.
 */
public class Units extends BaseActivity implements View.OnClickListener {

	ListView mListView;
	myListAdapter mAdapter;
	DBSmeta mDBConnector;
	Context mContext;
	/**
	 * True while the dialog is adding a unit and false while it is renaming one; onClick reads it
	 * to choose between insertUnit and updateUnit.
	 */
	boolean new_item = false;
	String Item_name;
	/**
	 * Database id of the unit last clicked or long-pressed, taken from the adapter's getItemId;
	 * the rename and delete actions use it.
	 */
	long Id;
	AlertDialog item_dialog;
	EditText name;
	FloatingActionButton add;
	Button ok, cancel;
	String item;
	boolean edit;
	TextView empty;
	private static final int NEW_ITEM = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_list);
		mContext = this;
		mDBConnector = new DBSmeta(mContext);
		edit = getIntent().getBooleanExtra("edit", false);
		add = (FloatingActionButton) findViewById(R.id.add);
		// The dialog view is inflated once, and its OK and Cancel buttons report to this
		// activity's onClick.
		View title_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
		ok = (Button) title_dialog.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		cancel = (Button) title_dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		name = (EditText) title_dialog.findViewById(R.id.ET);
		// Unit names are limited to 10 characters as they are typed.
		name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setView(title_dialog);
		item_dialog = ad1.create();
		item_dialog.setTitle(R.string.name);
		// Asks for the soft keyboard to be visible when the dialog opens, so the name can be typed
		// straight away.
		Window dialogWindow = item_dialog.getWindow();
		if (dialogWindow != null)
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mListView = (ListView) findViewById(R.id.list);
		add.attachToListView(mListView);
		mAdapter = new myListAdapter(mContext, mDBConnector.units());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);

		empty = (TextView) findViewById(R.id.empty);

		// The empty-list label is hidden only when the first load returns rows; updateList keeps
		// it in step afterwards.
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);

	}

	/**
	 * The row view is cast straight to TextView, so the list row layout must be a TextView. The id
	 * here is the unit's database id from getItemId, not the row position.
	 */
	AdapterView.OnItemClickListener itemListener = (parent, v, position, id) -> {
		item = ((TextView) v).getText().toString();
		item_dialog.show();
		new_item = false;
		name.setText(item);
		Id = id;
	};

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

	/**
	 * Id is not reset here, so the MDUnits passed to insertUnit carries whatever Id was set last.
	 */
	public void Add(View v) {
		new_item = true;
		name.setText("");
		item_dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				// An empty name or an existing one returns early, which keeps the dialog open and
				// skips the refresh at the end.
				if (name.length() == 0) {
					ViewUtils.toastLong(this, R.string.error_no_value);
					return;
				}
				Item_name = name.getText().toString();
				// The duplicate check runs before both inserting and renaming.
				if (mDBConnector.duplicate_unit(Item_name)) {
					ViewUtils.toastLong(this, R.string.error_item_exists);
					return;
				} else {
						if(new_item)
								mDBConnector.insertUnit(new MDUnits(Id, Item_name));
						else
								mDBConnector.updateUnit(new MDUnits(Id, Item_name));
				}
				item_dialog.cancel();
				break;
			case R.id.cancel:
				item_dialog.cancel();
				break;
		}
		// Reached after either button, so the list is reloaded once the dialog closes.
		updateList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds the single Delete entry with item id 2, which onContextItemSelected maps to
		// DelDialog.
		menu.add(0, 2, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed row's database id is stored first, so the confirmation dialog deletes
		// the right unit.
		Id = acmi.id;
		switch (item.getItemId()) {
			case 1:
				name.setText(this.item);
				name.setSelection(name.length());
				new_item = false;
				item_dialog.show();
				return true;
			case 2:
				DelDialog();
				return true;
		}
		return super.onContextItemSelected(item);
	}

	private void DelDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.delete_record);
		adb.setPositiveButton(R.string.yes, (dialog, which) -> {
			// The row is removed only after the user confirms, and the list is then reloaded to
			// show the change.
			mDBConnector.deleteUnit(Id);
			updateList();
		});
		adb.setNegativeButton(R.string.no, (dialog, which) -> {
		});
		adb.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the calculator for the calc item; false is returned whichever item is chosen.
		if (item.getItemId() == R.id.calc)
			new CalcVar(this);
		return false;
	}

	private void updateList() {
		mAdapter.setArrayMyData(mDBConnector.units());
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() != 0)
			empty.setVisibility(View.GONE);
		else
			empty.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Item_name", Item_name);
		outState.putString("item", item);
		outState.putBoolean("new_item", new_item);
		outState.putBoolean("edit", edit);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Item_name = savedInstanceState.getString("Item_name");
		item = savedInstanceState.getString("item");
		new_item = savedInstanceState.getBoolean("new_item");
		edit = savedInstanceState.getBoolean("edit");
	}

	/**
	 * Adapter over an ArrayList of MDUnits whose reference is swapped by setArrayMyData; each row
	 * shows the unit text, and each row id is the unit's database id.
	 */
	static class myListAdapter extends BaseAdapter {

		ArrayList<MDUnits> arrayMyData;
		LayoutInflater mLayoutInflater;

		myListAdapter(Context context, ArrayList<MDUnits> arrayData) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(arrayData);
		}

		/**
		 * Replaces only the reference; the caller must call notifyDataSetChanged, as updateList
		 * does, for the list to redraw.
		 */
		void setArrayMyData(ArrayList<MDUnits> arrayMyData) {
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

		/**
		 * This value becomes the id passed to click listeners and to AdapterContextMenuInfo.id; a
		 * null entry gives 0.
		 */
		@Override
		public long getItemId(int position) {
			MDUnits name = arrayMyData.get(position);
			return (name != null) ? name.getID() : 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused, and only its text is replaced.
			if (view == null)
				view = mLayoutInflater.inflate(R.layout.smeta_list_item, parent, false);

			MDUnits gp = arrayMyData.get(position);
			((TextView) view.findViewById(R.id.Text)).setText(String.format("%s", gp.getUnit()));

			return view;
		}
	}
}
