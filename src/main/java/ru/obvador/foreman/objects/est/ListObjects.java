/*
 * Shows the user's stored objects on two swipeable pages, current and archived, each a list read
 * from DBObjects and filtered by the text in the toolbar search field. Tapping a row opens
 * ObjectInfo, and a long press starts a contextual action mode for renaming, sharing, deleting, or
 * moving objects in or out of the archive. The pager adapter, the two list adapters and the
 * action-mode callbacks share selectedIds, isMultiSelect, actionMode and pageNumber. Dialog
 * results come back through onActivityResult, and updateList then reloads both lists.
 */
package ru.obvador.foreman.objects.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.adapters.ObjListAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.dialogs.DialogNameObj;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.smeta.share.ExpShareObj;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;

public class ListObjects extends BaseActivity implements ActionMode.Callback {

	/**
	 * Request codes that let onActivityResult tell apart the new-name dialog, the rename dialog
	 * and the settings screen.
	 */
	private static final int NEW_NAME = 0;
	private static final int UPDATE = 1;
	private static final int SETTING = 2;

	Menu menu1;
	ObjListAdapter mAdapterLast, mAdapterArch;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	DBObjects mDBConnector;
	DBNotes mDBConnNote;
	DBFin mDBConnFin;
	DBSave mDBConnSave;

	SearchView mSearchView;
	Context mContext;
	FloatingActionButton add;
	long object_id;
	/**
	 * One-based index of the visible page: 1 is the current list and 2 is the archive. It starts
	 * at 1 because the pager opens on page 0.
	 */
	int pageNumber=1;
	private ActionMode actionMode;
	private boolean isMultiSelect = false;
	/**
	 * Database ids of the rows checked in action mode. They are ids, not positions, so they stay
	 * valid after a list reload.
	 */
	private List<Long> selectedIds = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_pager_fab_rigth);
		setTitle(R.string.objects);
		mContext = this;
		mDBConnector = new DBObjects(this);
		mDBConnFin = new DBFin(this);
		mDBConnSave = new DBSave(this);
		mDBConnNote = new DBNotes(this);
		// The button must be found and the connector opened before the pager adapter is built,
		// because its constructor uses both.
		add = findViewById(R.id.add);
		mSectionsPagerAdapter = new SectionsPagerAdapter();
		mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				// Converts the pager's zero-based index to the one-based pageNumber, so index 1
				// becomes 2 (archive).
				pageNumber = i + 1;
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				// Ends any selection as soon as the user swipes, so checked rows from one page are
				// not acted on while the other page is showing.
				if(actionMode!=null) reset_action();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the cache and reloads both lists so that changes made in screens opened from here
		// show up on return.
		new MyCache().clear();
		updateList();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
		mDBConnFin.close();
		mDBConnSave.close();
		mDBConnNote.close();
	}

	/**
	 * Must only be called while actionMode is non-null. finish() triggers onDestroyActionMode,
	 * which resets the remaining selection state.
	 */
	void reset_action() {
		selectedIds.clear();
		actionMode.finish();
	}

	public void Add(View v) {
		// The "new" extra opens the name dialog for creation. Its answer returns under NEW_NAME.
		startActivityIfNeeded(new Intent(mContext, DialogNameObj.class)
				.putExtra("new", ""), NEW_NAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == NEW_NAME) {
				String name = data.getStringExtra("filename");
				// name_check_obj returns -1 when no object has that name. Any other value means a
				// duplicate, so nothing is inserted.
				if (mDBConnector.name_check_obj(name) != -1) {
					Toast.makeText(this, R.string.error_object_duplicate,
							Toast.LENGTH_LONG).show();
					return;
				}
				Date date = new Date(data.getLongExtra("date", 0));
				// The id of -1 is passed for a record that has no id yet. The id returned by the
				// insert opens the new object's info screen.
				long new_proj = mDBConnector.insertObject(new MDObject(-1,
						date.getTime(), name));
				startActivity(new Intent(this, ObjectInfo.class)
						.putExtra("object_id", new_proj));
			}
			if (requestCode == UPDATE) {
				String name = data.getStringExtra("filename");
				// The old folder path is built from the stored name before the record is renamed,
				// because afterwards only the new name can be read.
				File oldFile = new File(FileUtil.AppPathObj + "/" + mDBConnector.selectObject(object_id).getName());
				Date date = new Date(data.getLongExtra("date", 0));
				mDBConnector.updateObjectName(new MDObject(object_id, date.getTime(), name));
				// The folder keeps its parent directory and takes the new name, so it stays
				// matched to the renamed record.
				File newFile = new File(oldFile.getParent(), name);
				oldFile.renameTo(newFile);
				reset_action();
			}
		}
		// Runs whatever resultCode the settings screen returns. It closes all four database
		// helpers and opens fresh ones.
		if (requestCode == SETTING) {
			mDBConnector.close();
			mDBConnFin.close();
			mDBConnSave.close();
			mDBConnNote.close();

			mDBConnector = new DBObjects(this);
			mDBConnFin = new DBFin(this);
			mDBConnSave = new DBSave(this);
			mDBConnNote = new DBNotes(this);
		}
		// Runs after every result, including a cancelled dialog, so the lists always match the
		// database.
		updateList();
	}

	// ___________________OPTIONS MENU__________________
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.object_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// Kept so updateList can read the current query. Before the menu exists the field is null
		// and the query is treated as empty.
		mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setOnQueryTextListener(onQueryTextListener);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.edit_price) {
			// Both entries open ListItemsPrice, and the boolean "price" extra chooses between its
			// two modes.
			startActivity(new Intent(mContext, ListItemsPrice.class)
					.putExtra("price", true));
		} else if (id == R.id.edit_base) {
			startActivity(new Intent(mContext, ListItemsPrice.class)
					.putExtra("price", false));
		} else if (id == R.id.contractor) {
			startActivity(new Intent(mContext, ContractorList.class));
		} else if (id == R.id.client) {
			startActivity(new Intent(mContext, ClientList.class));
		} else if (id == R.id.pref) {
			startActivityIfNeeded(new Intent(this, MyPreferenceActivity.class),
					SETTING);
		} else if (id == R.id.calc) {
			new CalcVar(this);
		} else if (id == R.id.help) {
			startActivity(new Intent(this, HelpWeb.class)
					.putExtra("url", "file:///android_asset/help/help_obj.html"));
		}
		return false;
	}

	private void DelDialog() { // выскакивает диалог на удаление
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title has the form "%s %s %s?", with the selection count in the middle. With three
		// rows selected it reads as the delete word, 3, then the unit word.
		builder.setTitle(String.format("%s %s %s?",
				getString(R.string.delete), selectedIds.size(),
				getString(R.string.unit_piece)));
		builder.setPositiveButton(R.string.yes,
				(dialog, which) -> {
					for (long id : selectedIds) {
						// The name is read before deleteObject, because the folder path below
						// needs it and the record is gone afterwards.
						String objName = mDBConnector.selectObject(id).getName();
						mDBConnector.deleteObject(id);
						mDBConnFin.deleteObjFin(id);
						// Saved calculations are stored in a separate table for each Names_num
						// value, so every table is cleared for this id.
						for (Names_num objNum : Names_num.values()) {
							mDBConnSave.deleteObj(objNum.getTab(), id);
						}

						mDBConnNote.deleteObj(id);
			/*
			 * Удаляем папку с файлами объекта.
			 */
						FileUtil.deleteDirectory(new File(FileUtil.Storage() + getString(R.string.app_path_obj) + objName));
					}
					reset_action();
					updateList();
				});
		builder.setNegativeButton(R.string.no, (dialog, which) -> {
		});
		builder.show();
	}

	// ___________ACTIONMODE CALLBACK METHODS___
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The menu is kept so multiSelect can show or hide rename and share as the selection
		// changes.
		menu1 = menu;
		mode.getMenuInflater().inflate(R.menu.object_context_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// On the archive page the same archive item is retitled, because there it moves objects
		// out of the archive.
		if (pageNumber == 2) {
			MenuItem item_archive = menu.findItem(R.id.archive);
			item_archive.setTitle(R.string.from_archive);
		}
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Rename and share use only the first id. multiSelect hides both items when more than one
		// row is checked.
		long[] mySelectedIds = new long[selectedIds.size()];
		for (int i = 0; i < selectedIds.size(); i++)
			mySelectedIds[i] = selectedIds.get(i);

		int i = item.getItemId();
		if (i == R.id.rename) {
			object_id = mySelectedIds[0];
			String name = mDBConnector.selectObject(object_id).getName();
			startActivityIfNeeded(
					new Intent(mContext, DialogNameObj.class).putExtra(
							"filename", name).putExtra("id", object_id),
					UPDATE);
			return true;
		} else if (i == R.id.del)

		{
			DelDialog();
			return true;
		} else if (i == R.id.share) {
			new ExpShareObj(this, mySelectedIds[0]);
			reset_action();
			return true;
		} else if (i == R.id.archive) {
			for (long id : selectedIds) {
				// Toggles each object on its own: archive flag 0 becomes 1, and any other value
				// becomes 0. A mixed selection is therefore swapped item by item.
				if (mDBConnector.selectObject(id).getArchive() == 0) {
					mDBConnector.archive_update(id, 1);
				} else {
					mDBConnector.archive_update(id, 0);
				}
			}
			reset_action();
			updateList();
		}
		return false;
	}

	private void multiSelect(int position) {
		ObjListAdapter adapter;
		// Chooses the adapter of the visible page, because the position is only meaningful within
		// that page's list.
		if (pageNumber == 1)
			adapter = mAdapterLast;
		else
			adapter = mAdapterArch;
		MDObject data = adapter.getItem(position);
		if (data != null) {
			if (actionMode != null) {
				// Tapping a checked row unchecks it, and tapping any other row checks it.
				if (selectedIds.contains(data.getID())) {
					selectedIds.remove(data.getID());
				} else {
					selectedIds.add(data.getID());
				}
				if (selectedIds.size() > 0) {
					actionMode.setTitle(String.valueOf(selectedIds.size()));
				} else {
					// Unchecking the last row closes action mode, and onDestroyActionMode then
					// clears the highlights.
					actionMode.setTitle("");
					actionMode.finish();
				}
				adapter.setSelectedIds(selectedIds);
			}
		}
		// menu1 is set in onCreateActionMode, which runs inside startActionMode before the
		// long-press handler calls this method.
		menu1.findItem(R.id.rename).setVisible(selectedIds.size() <= 1);
		menu1.findItem(R.id.share).setVisible(selectedIds.size() <= 1);
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		this.actionMode = null;
		isMultiSelect = false;
		// Assigns a new list rather than clearing it, and passes empty lists to both adapters so
		// no row stays highlighted on either page.
		selectedIds = new ArrayList<>();
		mAdapterLast.setSelectedIds(new ArrayList<>());
		mAdapterArch.setSelectedIds(new ArrayList<>());

	}

	// _______________SEARCHVIEW PART_______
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

		// Hides the add button while a query is typed and shows it again when the field is empty.
		// updateList reads the query from the view, not from this parameter.
		private void getDealsFromDb(String query) {
			if (query.length() == 0)
				add.setVisibility(View.VISIBLE);
			else
				add.setVisibility(View.GONE);
			updateList();
		}
	};

	//________________ LIST_______
	public void updateList() {
		String query = "";
		if (mSearchView != null)
			query = mSearchView.getQuery().toString();

		// Both pages are filtered by the same query, so switching pages keeps the search in
		// effect.
		mAdapterLast.setArrayMyData(mDBConnector.objects(query));
		mAdapterLast.notifyDataSetChanged();

		mAdapterArch.setArrayMyData(mDBConnector.object_archive(query));
		mAdapterArch.notifyDataSetChanged();

		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its pages,
		// and update() then sets the empty labels.
		mSectionsPagerAdapter.notifyDataSetChanged();
		mSectionsPagerAdapter.update();
	}

	public class SectionsPagerAdapter extends PagerAdapter {
		TextView emptyLast, emptyArch;
		View pageLast, pageArch;
		RecyclerView recyclerView;

		/**
		 * Builds both pages once and reuses them. The recyclerView field ends up pointing at the
		 * archive list, because it is reassigned for the second page.
		 */
		SectionsPagerAdapter() {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			pageLast = inflater.inflate(R.layout.fragment_main_dummy_, null);
			recyclerView = pageLast.findViewById(R.id.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(ListObjects.this));

			mAdapterLast = new ObjListAdapter(mContext,
					mDBConnector.objects(""));
			recyclerView.setAdapter(mAdapterLast);
			add.attachToRecyclerView(recyclerView);

			emptyLast = pageLast.findViewById(R.id.empty);

			mAdapterLast.setOnItemClickListener(new ObjListAdapter.ItemListener() {
				@Override
				public void onItemClick(View view, int position, long id) {
					// In multi-select a tap changes the selection; otherwise it opens the object's
					// info screen with its id.
					if (isMultiSelect) {
						multiSelect(position);
					} else {
						startActivity(new Intent(mContext, ObjectInfo.class)
								.putExtra("object_id", id));
					}
				}

				@Override
				public void onItemLongClick(View view, int position, long id) {
					// Only the first long press starts action mode. Later long presses just toggle
					// the row, like a tap.
					if (!isMultiSelect) {
						selectedIds = new ArrayList<>();
						isMultiSelect = true;
						if (actionMode == null) {
							actionMode = startActionMode(ListObjects.this);
						}
					}
					multiSelect(position);
				}
			});

			pageArch = inflater.inflate(R.layout.fragment_main_dummy_, null);
			recyclerView = pageArch.findViewById(R.id.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(ListObjects.this));
			mAdapterArch = new ObjListAdapter(mContext, mDBConnector.object_archive(""));
			recyclerView.setAdapter(mAdapterArch);
			add.attachToRecyclerView(recyclerView);
			emptyArch = pageArch.findViewById(R.id.empty);

			// Same handling as the current page. multiSelect picks the adapter again from
			// pageNumber.
			mAdapterArch.setOnItemClickListener(new ObjListAdapter.ItemListener() {
				@Override
				public void onItemClick(View view, int position, long id) {
					if (isMultiSelect) {
						multiSelect(position);
					} else {
						startActivity(new Intent(mContext, ObjectInfo.class)
								.putExtra("object_id", id));
					}
				}

				@Override
				public void onItemLongClick(View view, int position, long id) {
					if (!isMultiSelect) {
						selectedIds = new ArrayList<>();
						isMultiSelect = true;
						if (actionMode == null) {
							actionMode = startActionMode(ListObjects.this);
						}
					}
					multiSelect(position);
				}
			});
		}

		@Override
		public int getCount() {
			// The pager always has exactly two pages: current and archive.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					// Titles are upper-cased in the device's default locale.
					return getString(R.string.title_last).toUpperCase(l);
				case 1:
					return getString(R.string.title_arhive).toUpperCase(l);
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the view built in the constructor instead of inflating a new one, so list state
			// and adapters survive page rebuilds.
			switch (position) {
				case 0:
					container.addView(pageLast);
					return pageLast;
				case 1:
					container.addView(pageArch);
					return pageArch;
				default:
					return null;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((FrameLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// The page object returned by instantiateItem is the view itself, so identity is the
			// test.
			return view == o;
		}

		public void update() {
			// The "empty" label of each page is shown only when that page's adapter holds no rows.
			emptyLast.setVisibility(mAdapterLast.getCount() != 0 ? View.GONE : View.VISIBLE);
			emptyArch.setVisibility(mAdapterArch.getCount() != 0 ? View.GONE : View.VISIBLE);
		}
	}
}
