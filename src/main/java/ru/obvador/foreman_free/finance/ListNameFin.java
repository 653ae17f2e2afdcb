/*
 * Activity that shows finance names in two swipeable tabs, active and archived, each backed by its
 * own MyListAdapterFN that is loaded from DBFin when no object_id extra is given. A long click on
 * a row opens a contextual action mode, and later clicks add or remove row ids in selectedIds,
 * which the menu actions (export, archive toggle, rename, delete, total) then read. Adding or
 * renaming goes through DialogNameFrag2, whose result comes back in onDialogResult, is written
 * straight into the Names table and ends with updateList. updateList runs on every resume and
 * every search change, reloads both adapters with the current query and refreshes each tab's empty
 * view.
 */
package ru.obvador.foreman_free.finance;

import android.app.AlertDialog;
import android.content.ContentValues;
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

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.menu.MyPreferenceActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;

public class ListNameFin extends BaseActivity
    implements ActionMode.Callback, OnDialogClickListener {

  public Context context;
  public DBFin db;
  /**
   * Adapters for the active and archive tabs; created in onCreate only when objectId is 0, then
   * shared by the pager pages and by updateList.
   */
  public MyListAdapterFN activeAdapter, archiveAdapter;
  public FloatingActionButton fab;
  public ViewPager viewPager;
  public SectionsPagerAdapter pagerAdapter;
  public String name;
  public SearchView searchView;
  /**
   * Request codes passed to DialogNameFrag2 and handed back to onDialogResult, telling a new name
   * (0) from a rename (1).
   */
  public int NAME = 0, RENAME = 1;
  public ActionMode actionMode;
  /**
   * Database ids of the rows picked while the action mode is open; both adapters get this list
   * through setSelectedIds to highlight them, and it is replaced with a fresh list when the mode
   * ends.
   */
  public List<Long> selectedIds = new ArrayList<>();
  public boolean is_in_action_mode = false;
  /**
   * Id of the name being renamed or just inserted; set before the rename dialog opens so
   * onDialogResult knows which row to update.
   */
  public long nameId;
  /**
   * Value of the object_id extra, 0 when absent; names are loaded in onCreate and updateList only
   * when it is 0.
   */
  public long objectId;

  // Контекстное меню
  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.finance_list_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Rename works on one row only, so it is hidden once two or more ids are selected.
    if (selectedIds.size() > 1) {
      menu.findItem(R.id.rename_menu_fin_name).setVisible(false);
    }
    // On the archive tab the same archive action moves rows back out, so only its title changes.
    if (currentTab == 2) {
      menu.findItem(R.id.archive_menu_fin_name).setTitle(R.string.out_of_archive);
    }
    return false;
  }

  /**
   * 1-based index of the visible tab (1 active, 2 archive), kept in sync by the page listener set
   * in onCreate and read by toggleSelection to pick the adapter.
   */
  public int currentTab = 1;

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    long[] selectedIdsLong;
    // Copies the boxed ids into a primitive array, because Bundle.putLongArray takes long[].
    selectedIdsLong = new long[selectedIds.size()];
    for (int i = 0; i < selectedIds.size(); i++) {
      selectedIdsLong[i] = selectedIds.get(i);
    }
    switch (item.getItemId()) {
      case R.id.export_menu_fin_name:
        DialogExportFin exportDialog = new DialogExportFin();
        Bundle bundle = new Bundle();
        bundle.putLongArray("name_id", selectedIdsLong);
        bundle.putLong("object_id", objectId);
        exportDialog.setArguments(bundle);
        exportDialog.show(getSupportFragmentManager(), "Details");
        clearSelection();
        return true;
      case R.id.archive_menu_fin_name:
        // Flips each selected row's archive flag: 0 becomes 1 and any other value becomes 0, so
        // one action serves both tabs.
        for (long selectedId : selectedIds) {
          if (db.selectName(selectedId).getArchive() == 0) {
            db.setArchive(selectedId, 1);
          } else {
            db.setArchive(selectedId, 0);
          }
          updateList();
        }
        // Ending the mode first resets the highlights, then the reload moves the changed rows to
        // their new tab.
        clearSelection();
        updateList();
        break;
      case R.id.rename_menu_fin_name:
        // Rename is offered only with a single id selected, so the first id is the target; its
        // current name seeds the dialog, and the selection is cleared later in onDialogResult.
        nameId = selectedIds.get(0);
        name = db.selectName(nameId).getName();
        DialogNameFrag2 dialogNameFrag2 = new DialogNameFrag2(this);
        dialogNameFrag2.setOnDialogClickListener(this);
        dialogNameFrag2.setArg(name, RENAME);
        dialogNameFrag2.show();
        return true;
      case R.id.delete_menu_fin_name:
        // The title appends the selection count to the confirmation text, e.g. three selected rows
        // add " 3 шт.?".
        AlertDialog.Builder db_del =
            new AlertDialog.Builder(ListNameFin.this)
                .setTitle(
                    getString(R.string.are_you_sure_to_delete) + " " + selectedIds.size() + " шт.?");
        // Confirming deletes every selected name, then ends the action mode and reloads both tabs.
        db_del.setPositiveButton(
            R.string.debug_menu,
            (dialog, id) -> {
              for (long selectedId : selectedIds) {
                db.deleteName(selectedId);
              }
              clearSelection();
              updateList();
            });
        // Cancelling also ends the selection, so the action mode does not stay open.
        db_del.setNegativeButton(
            R.string.close,
            (dialog, id) -> {
              clearSelection();
              updateList();
            });
        db_del.show();
        return true;
      case R.id.details_menu_fin_name:
        // Adds DBFin.Sum of every selected name into one total, e.g. sums of 150 and -40 give 110,
        // shown through NF.fin in the dialog title.
        double sum = 0;
        for (long selectedId : selectedIds) {
          sum += db.Sum(selectedId);
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.total) + ": " + NF.fin(sum)).setMessage("\n");
        adb.show();
        return true;
    }
    return false;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Runs whenever the mode closes, including through clearSelection; it drops the mode so the
    // next long click starts a new one and plain clicks open rows again, and gives both adapters
    // empty lists to clear highlights.
    actionMode = null;
    is_in_action_mode = false;
    selectedIds = new ArrayList<>();
    activeAdapter.setSelectedIds(new ArrayList<>());
    archiveAdapter.setSelectedIds(new ArrayList<>());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_names);
    context = this;
    db = new DBFin(this);

    Intent intent = getIntent();
    objectId = intent.getLongExtra("object_id", 0);

    fab = findViewById(R.id.fab);
    if (objectId == 0) {
      activeAdapter = new MyListAdapterFN(this, db.names(""));
      archiveAdapter = new MyListAdapterFN(this, db.archiveNames(""));
    }
    // The pager adapter builds both pages in its constructor and wires the adapters and fab into
    // them, so it must be created after those exist.
    pagerAdapter = new SectionsPagerAdapter();
    viewPager = findViewById(R.id.container);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(
        new ViewPager.SimpleOnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            // Page positions are 0-based while currentTab is 1-based; the add button is shown only
            // on the active tab.
            currentTab = position + 1;
            if (position == 0) {
              fab.show();
            } else {
              fab.hide();
            }
          }
        });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.fin_menu, menu);
    // The search view exists only after the menu is inflated, which is why updateList checks it
    // for null.
    searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();
    searchView.setOnQueryTextListener(queryListener);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.calc:
          new CalcVar(this);
          break;
      case R.id.action_settings:
        startActivity(new Intent(this, MyPreferenceActivity.class));
        break;
      case R.id.menu_help:
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("text", getString(R.string.help_fin));
        startActivity(intent);
        break;
    }
    return false;
  }

  /**
   * Finishing the mode calls onDestroyActionMode, which resets the selection state and both
   * adapters; actionMode must be non-null here.
   */
  public void clearSelection() {
    selectedIds.clear();
    actionMode.finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads each time the activity comes back to the front, so changes made while it was away
    // show up.
    updateList();
  }

  /**
   * Adds the clicked row's id to selectedIds, or removes it if present, using the adapter of the
   * current tab; it does nothing unless an action mode is open. The title shows the count, and
   * removing the last id finishes the mode, e.g. with {5} selected, clicking row 5 empties the
   * list and closes the mode.
   */
  public static void toggleSelection(ListNameFin activity, int position) {
    if (activity.currentTab == 1) {
      MyDataFin selectedItem = activity.activeAdapter.getItem(position);

      if (selectedItem != null) {
        if (activity.actionMode != null) {
          if (activity.selectedIds.contains(selectedItem.getID())) {
            // getID() is boxed to Long here, so this removes by value, not by index.
            activity.selectedIds.remove(selectedItem.getID());
          } else {
            activity.selectedIds.add(selectedItem.getID());
          }
          if (activity.selectedIds.size() > 0) {
            activity.actionMode.setTitle(String.valueOf(activity.selectedIds.size()));
          } else {
            activity.actionMode.setTitle("");
            activity.actionMode.finish();
          }
          // Passes the same list instance, so the adapter highlights exactly these ids and
          // redraws.
          activity.activeAdapter.setSelectedIds(activity.selectedIds);
        }
      }
    }

    // Same steps for the archive tab, using archiveAdapter.
    if (activity.currentTab == 2) {
      MyDataFin selectedItem = activity.archiveAdapter.getItem(position);

      if (selectedItem != null) {
        if (activity.actionMode != null) {
          if (activity.selectedIds.contains(selectedItem.getID())) {
            activity.selectedIds.remove(selectedItem.getID());
          } else {
            activity.selectedIds.add(selectedItem.getID());
          }
          if (activity.selectedIds.size() > 0) {
            activity.actionMode.setTitle(String.valueOf(activity.selectedIds.size()));
          } else {
            activity.actionMode.setTitle("");
            activity.actionMode.finish();
          }
          activity.archiveAdapter.setSelectedIds(activity.selectedIds);
        }
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }
  // ------ ПОИСК ----------------

  public SearchView.OnQueryTextListener queryListener =
      new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          updateList();
          return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
          updateList();
          return false;
        }
      };

  /**
   * Opens the name dialog in NAME mode, seeded with the last used name; the result arrives in
   * onDialogResult.
   */
  public void Add(View v) {
    DialogNameFrag2 dialogNameFrag2 = new DialogNameFrag2(this);
    dialogNameFrag2.setOnDialogClickListener(this);
    dialogNameFrag2.setArg(name, NAME);
    dialogNameFrag2.show();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    db.close();
  }

  // ---------- ДИАЛОГ --------------------------

  @Override
  public void onDialogResult(String result, int code) {
    // For both codes the dialog result also becomes the activity title.
    name = result;
    setTitle(name);
    if (code == NAME) {
      // New name: inserts a row holding only the name into Names, then opens ListFin for the id
      // that insert returns.
      MyDataFin data = new MyDataFin(-1, name);
      ContentValues values = new ContentValues();
      values.put("name", data.getName());
      nameId = db.database.insert("Names", null, values);
      startActivity(new Intent(context, ListFin.class).putExtra("name_id", nameId));
    }
    // Rename: updates the row stored in nameId, then ends the action mode the rename came from.
    if (code == RENAME) {
      long id = nameId;
      MyDataFin data = new MyDataFin(id, name);
      ContentValues values = new ContentValues();
      values.put("name", data.getName());
      db.database.update("Names", values, "_id = ?", new String[]{String.valueOf(data.getID())});
      clearSelection();
    }
    updateList();
  }

  /**
   * Static entry point for code that holds the activity and needs both tabs reloaded.
   */
  public static void refreshList(ListNameFin activity) {
    activity.updateList();
  }

  public final void updateList() {
    // Stays empty until the menu is built; names and archiveNames get the same text, so both tabs
    // are filtered alike.
    String s = "";

    if (searchView != null) {
      s = searchView.getQuery().toString();
    }

    if (objectId == 0) {
      activeAdapter.setArrayMyData(db.names(s));
      archiveAdapter.setArrayMyData(db.archiveNames(s));
    }
    activeAdapter.notifyDataSetChanged();
    archiveAdapter.notifyDataSetChanged();
    pagerAdapter.notifyDataSetChanged();
    // Runs after the adapters are refreshed, so the empty views match the new row counts.
    pagerAdapter.update();
  }

  /**
   * A {@link PagerAdapter} that shows the list of one of the two tabs: active names and archived names.
   */
  public class SectionsPagerAdapter extends PagerAdapter {
    public final ListNameFin activity;
    public View firstPage, secondPage;
    public TextView firstEmptyView, secondEmptyView;
    /**
     * Reassigned for each page as it is built, so after the constructor it holds the archive
     * page's list.
     */
    public RecyclerView recyclerView;

    /**
     * Builds both pages up front from the same layout, each with its own LinearLayoutManager and
     * adapter, and attaches the fab to both lists.
     */
    public SectionsPagerAdapter() {
      activity = ListNameFin.this;

      LayoutInflater inflater =  LayoutInflater.from(context);
      firstPage = inflater.inflate(R.layout.fragment_tabs, null);
      recyclerView = firstPage.findViewById(R.id.listView);
      RecyclerView.LayoutManager mLayoutManager =
              new LinearLayoutManager(activity);
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setAdapter(activeAdapter);
      fab.attachToRecyclerView(recyclerView);
      firstEmptyView = firstPage.findViewById(R.id.empty_view);

      activeAdapter.setOnItemClickListener(
              new MyListAdapterFN.ItemListener() {
                @Override
                public void onItemClick(View v, int position, long id) {
                  // With no action mode open, a click opens ListFin for the row's id; with one
                  // open, it toggles the row's selection.
                  if (activity.actionMode == null) {
                    startActivity(new Intent(activity, ListFin.class).putExtra("name_id", id));
                    recyclerView.setHasTransientState(false);
                  } else {
                    toggleSelection(activity, position);
                  }
                }

                @Override
                public void onItemLongClick(View v, int position, long id) {
                  // A long click opens the action mode only once, then toggles the row, so it can
                  // also unselect a row that is already selected.
                  if (activity.actionMode == null) {
                    activity.actionMode = activity.startActionMode(activity);
                  }
                  toggleSelection(activity, position);
                  activity.is_in_action_mode = true;
                }
              });

      secondPage = inflater.inflate(R.layout.fragment_tabs, null);
      recyclerView = secondPage.findViewById(R.id.listView);
      mLayoutManager = new LinearLayoutManager(activity);
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setAdapter(archiveAdapter);
      fab.attachToRecyclerView(recyclerView);
      secondEmptyView = secondPage.findViewById(R.id.empty_view);


      archiveAdapter.setOnItemClickListener(
          new MyListAdapterFN.ItemListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
              if (activity.actionMode == null) {
                startActivity(new Intent(activity, ListFin.class).putExtra("name_id", id));
                recyclerView.setHasTransientState(false);
              } else {
                toggleSelection(activity, position);
              }
            }

            @Override
            public void onItemLongClick(View v, int position, long id) {
              if (activity.actionMode == null) {
                activity.actionMode = activity.startActionMode(activity);
              }
              toggleSelection(activity, position);
              activity.is_in_action_mode = true;
            }
          });
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged and
      // rebuild it through destroyItem and instantiateItem.
      return POSITION_NONE;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      switch (position) {
        case 0:
          // The same page views are reused, so each is added here and removed in destroyItem;
          // adding a view that still has a parent would throw.
          container.addView(firstPage);
          return firstPage;
        case 1:
          container.addView(secondPage);
          return secondPage;
      }
      return null;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The cast requires the root of fragment_tabs to be a FrameLayout.
      FrameLayout frameLayout = (FrameLayout) object;
      container.removeView(frameLayout);
    }
    @Override
    public int getCount() {
      // Show 2 total pages.
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles are uppercased with the device's default locale.
      Locale l = Locale.getDefault();
      switch (position) {
        case 0:
          return getString(R.string.title_active).toUpperCase(l);
        case 1:
          return getString(R.string.title_archive).toUpperCase(l);
      }
      return null;
    }

    /**
     * Each tab's empty view shows only when its adapter has no rows.
     */
    public void update(){
      firstEmptyView.setVisibility(activeAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
      secondEmptyView.setVisibility(archiveAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
  }
}
