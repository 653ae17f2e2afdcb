/*
 * Manages the sections of the job price list: the rows are plain strings from
 * DBSmeta.listItemsBaseJob, a tap opens ObjListText for that section, and Add and the context menu
 * open DialogNameFrag2, whose entered name comes back in onDialogResult. The field item carries
 * the section name from a tap or long press to the later dialog callbacks. updateList reloads the
 * strings after every change and on each resume. One DBSmeta connection serves all handlers and is
 * closed in onDestroy.
 */
package ru.obvador.foreman.objects.est;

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
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

/**
 * Lists the job sections (strings) of the price list; tapping one opens its entries, and the
 * context menu renames or deletes a whole section. Edits touch Base and, on rename, the estimate
 * table Smeta too.
 */
public class ObjListItems extends BaseActivityDL implements OnDialogClickListener {
	private static final String tab_JOB = "Smeta";
	private static final String tab_JOB_BASE = "Base";
	/**
	 * Request codes handed to DialogNameFrag2 and compared in onDialogResult; a code matching
	 * neither only reloads the list.
	 */
	private static final int NEW_ITEM = 0;
	private static final int UPDATE_ITEM = 1;
	myListAdapter mAdapter;
	ListView mListView;
	DBSmeta mDBConnector;
	Context mContext;
	/**
	 * True when opened to edit the price list itself; then the title is fixed instead of showing
	 * the estimate sum.
	 */
	boolean edit;
	long main_id, name_id, object_id;
	/**
	 * Section name from the last tap or context menu; set before any dialog opens and read again
	 * in onDialogResult and the delete confirmation.
	 */
	String item;
	FloatingActionButton add;
	TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout contentFrameLayout = findViewById(R.id.activity_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.name_list, contentFrameLayout, true);
		mContext = this;
		mDBConnector = new DBSmeta(mContext);
		// Ids default to 0 when absent; name_id drives the subtitle and the sum, while main_id and
		// object_id are only passed on to ObjListText.
		object_id = getIntent().getLongExtra("object_id", 0);
		main_id = getIntent().getLongExtra("main_id", 0);
		name_id = getIntent().getLongExtra("name_id", 0);
		edit = getIntent().getBooleanExtra("edit", false);
		getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
		add = findViewById(R.id.add);
		mListView = findViewById(R.id.list);
		add.attachToListView(mListView);

		// The list is loaded here and again by updateList in onResume, so the first display
		// queries twice.
		mAdapter = new myListAdapter(mContext,
				mDBConnector.listItemsBaseJob());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemListener);
		registerForContextMenu(mListView);
		empty = findViewById(R.id.empty);
		// The empty label starts visible in the layout, so it is only hidden here; updateList also
		// handles the reverse.
		if (mAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (edit) {
			setTitle(R.string.title_price);
		} else {
			// Sum is recomputed on every resume because child screens may have added or changed
			// jobs for this name.
			String sum = mDBConnector.SumTitle(tab_JOB, name_id);
			setTitle(sum);
		}
		updateList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}
	/**
	 * Bound from the layout's click attribute, so the View parameter and public signature must
	 * stay.
	 */
	public void Add(View v) {
		DialogNameFrag2 d = new DialogNameFrag2(this);
		d.setOnDialogClickListener(this);
		// The caps flag asks the keyboard to start in capitals; it does not change text that is
		// typed or pasted.
		d.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// NEW_ITEM comes back as requestCode in onDialogResult and decides create versus rename.
		d.setArg(getString(R.string.item_), "", NEW_ITEM);
		d.show();
	}

	/**
	 * Forwards the edit flag, all three ids and the tapped section name unchanged.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View viewClicked,
								int position, long itemId) {
			// The section name is read from the row text, so it must match the stored group name
			// exactly; the row is assumed to be a TextView itself.
			item = ((TextView) viewClicked).getText().toString();
			startActivity(new Intent(mContext, ObjListText.class).putExtra(
					"edit", edit).putExtra("item", item).putExtra("name_id",
					name_id).putExtra("main_id", main_id).putExtra(
					"object_id", object_id));
		}
	};

	@Override
	public void onDialogResult(String new_item, int requestCode, int saveAsNew) {
		// Правим
		if (mDBConnector.duplicatePriceGroup(tab_JOB_BASE, new_item)) {
			Toast.makeText(this,
					"Такой раздел уже существует!",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The two code checks are separate ifs, and a code matching neither skips both.
		if (requestCode == NEW_ITEM) {
			// Id -1 marks a record not yet in the database; the section is only created once Price
			// saves its first entry.
			MDPrice tbRec = new MDPrice(-1, new_item, "", "", "0");
			startActivity(new Intent(mContext, Price.class).putExtra("MyData",
					tbRec));
		}
		if (requestCode == UPDATE_ITEM) {
			// Both tables are renamed so estimate lines keep pointing at the section; item holds
			// the old name captured when the context menu was used.
			mDBConnector.updatePriceGroup(tab_JOB_BASE, item, new_item);
			mDBConnector.updateEstGroup(tab_JOB, item, new_item);
		}
		// For NEW_ITEM this runs right after startActivity returns, and onResume reloads again
		// when the user comes back.
		updateList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// UPDATE_ITEM doubles as the menu id so onContextItemSelected can share the constant.
		menu.add(0, UPDATE_ITEM, 0, R.string.rename);
		// Delete uses the literal id 2, which onContextItemSelected matches in its second case.
		menu.add(0, 2, 0, R.string.delete);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TextView itemClicked = (TextView) info.targetView;
		// Stored in the field because the rename and delete dialogs finish later and read item
		// from there.
		this.item = itemClicked.getText().toString();

		switch (item.getItemId()) {
			case UPDATE_ITEM:
				// The dialog is prefilled with the current name and tagged UPDATE_ITEM, so its
				// result takes the rename branch.
				DialogNameFrag2 d = new DialogNameFrag2(this);
				d.setOnDialogClickListener(this);
				d.setArg(getString(R.string.item_),
						this.item, UPDATE_ITEM);
				d.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				d.show();
				return true;
			case 2:
				DelDialog();
				return true;
			default:
				return super.onContextItemSelected(item);
		}

	}
	/**
	 * Only the positive button deletes, using the section held in item; the negative one just
	 * closes the dialog.
	 */
	private void DelDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// Only the price section is deleted; estimate rows in Smeta that
						// use this name are not touched here.
						mDBConnector.deleteItemPrice(tab_JOB_BASE, item);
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
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the calc entry acts, and false is returned for every item, calc included, so the
		// selection is not marked as consumed.
		if (item.getItemId() == R.id.calc) {
			// The CalcVar instance is not kept; it is created only for what its constructor does.
			new CalcVar(this);
		}
		return false;
	}
	/**
	 * The empty label is set both ways here, so it is right after a delete that leaves no
	 * sections.
	 */
	private void updateList() {
		// Reloads from the database each time instead of editing the list in place, so the screen
		// always reflects the stored state.
		mAdapter.setArrayMyData(mDBConnector
				.listItemsBaseJob());
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() != 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Minimal adapter over section names: one row per string, views reused through convertView,
	 * and the row text as the only identity.
	 */
	static class myListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ArrayList<String> arrayMyData;
		myListAdapter(Context context, ArrayList<String> object) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(object);
		}
		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged, as updateList does.
		 */
		void setArrayMyData(ArrayList<String> object) {
			this.arrayMyData = object;
		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the string; callers take the name from the row view
			// instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			String item = arrayMyData.get(position);
			if (item != null) {
				// Ids are always 0, so clicks and context menus must identify rows by their text,
				// never by id.
				return 0;
			}
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.smeta_list_item, parent, false);
			} else {
				view = convertView;
			}
			String item = arrayMyData.get(position);
			TextView prompt = view.findViewById(R.id.Text);
			// With %s a null entry shows as the text null instead of throwing.
			prompt.setText(String.format("%s", item));
			return view;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("object_id", object_id);
		outState.putLong("main_id", main_id);
		outState.putLong("name_id", name_id);
		// item is saved so a pending rename or delete still knows its section after recreation.
		outState.putString("item", item);
		outState.putBoolean("edit", edit);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the saved values overwrite the ones just read from the
		// intent.
		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
		name_id = savedInstanceState.getLong("name_id");
		item = savedInstanceState.getString("item");
		edit = savedInstanceState.getBoolean("edit");
	}
}
