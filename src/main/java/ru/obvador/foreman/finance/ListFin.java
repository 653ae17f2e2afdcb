/*
 * Shows the financial entries of the name_id passed in the intent on three swipeable tabs: all
 * entries, profits and expenses. Each tab is a RecyclerView fed by its own MyListAdapterFL over a
 * DBFin query, and the title shows the balance or the tab's total. updateList reloads all three
 * adapters and toggles each tab's empty text; it runs on create, on resume, on return from the
 * insert screen and after a delete. A long press starts a contextual action mode whose selection
 * lives in selectedIds and is mirrored into the current tab's adapter, offering deletion or a
 * signed sum of the selected entries. Ending the mode, which deselecting the last row, a pager
 * scroll or a confirmed delete all do, clears the highlight in all three adapters.
 */
package ru.obvador.foreman.finance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Implements ActionMode.Callback itself, so the contextual menu started on a long press calls back
 * into this activity.
 */
public class ListFin extends BaseActivity implements ActionMode.Callback {
    Context mContext;
    /**
     * One adapter per tab, numbered like pageNumber: 1 holds all entries, 2 profits, 3 expenses.
     */
    MyListAdapterFL mAdapter1, mAdapter2, mAdapter3;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    FloatingActionButton add;
    DBFin mDBConnector;
    /**
     * Read from the intent in onCreate and 0 when the extra is absent; name_id selects every list
     * and sum query, while object_id is only passed on to the insert screen and the export dialog.
     */
    long name_id, object_id;
    /**
     * Request code for FinInsert; onActivityResult does not check it.
     */
    int ADD_ACTIVITY = 0;
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Database IDs of the rows picked in action mode; replaced by a new list whenever a mode
     * starts or ends, and pushed into the current tab's adapter to draw the highlight.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * One-based tab index, set to position + 1 in onPageSelected; the title code and multiSelect
     * both branch on it.
     */
    int pageNumber = 1;
    String profit, expense, currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_fab_rigth);

        mContext = this;
        name_id = getIntent().getLongExtra("name_id", 0);
        object_id = getIntent().getLongExtra("object_id", 0);
        profit = getString(R.string.profit).toUpperCase();
        expense = getString(R.string.expense).toUpperCase();
        currency = PrefsUtil.currency();
        mDBConnector = new DBFin(this);
        add = findViewById(R.id.add);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // One-time migration: an absent key reads as 2, so the first run calls updateDateFin and
        // stores 1, and later launches skip it.
        if (sp.getInt("db_fin_ver", 2) == 2) {
            mDBConnector.updateDateFin();
            sp.edit().putInt("db_fin_ver", 1).apply();
        }

        // The adapters must exist before SectionsPagerAdapter is built, because its constructor
        // wires them into the RecyclerViews and sets their click listeners.
        mAdapter1 = new MyListAdapterFL(this, mDBConnector.listFin(name_id));
        mAdapter2 = new MyListAdapterFL(this, mDBConnector.list_profit(name_id));
        mAdapter3 = new MyListAdapterFL(this, mDBConnector.list_expense(name_id));
        mSectionsPagerAdapter = new SectionsPagerAdapter();

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The all-entries tab shows the overall balance and the other two the total of
                // their kind; SumSort gets 1 for the profits tab and 0 for the expenses tab.
                if (position == 0)
                    setTitle(String.format("%s: %s %s", getString(R.string.balance), NF.fin(mDBConnector.Sum(name_id)), currency));
                if (position == 1)
                    setTitle(String.format("%s: %s %s", getString(R.string.total),
                            NF.fin(mDBConnector.SumSort(name_id, 1).doubleValue()), currency));
                if (position == 2)
                    setTitle(String.format("%s: %s %s", getString(R.string.total),
                            NF.fin(mDBConnector.SumSort(name_id, 0).doubleValue()), currency));
                pageNumber = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle of the pager ends action mode, because multiSelect only
                // updates the adapter of the tab now selected, so a selection would otherwise be
                // split across tabs.
                if (actionMode != null)
                    reset_action();
            }
        });
        // With no entries yet, the insert screen opens at once; if it returns OK with a zero
        // balance, onActivityResult closes this list.
        if (mDBConnector.listFin(name_id).size() == 0)
            Add(null);
        updateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also refreshes after FinUpdate, which is opened with plain startActivity and so has no
        // result callback.
        updateList();
        // The title is set here rather than in onCreate; on first start and after a restore,
        // pageNumber picks the same text that onPageSelected would.
        if (pageNumber == 1)
            setTitle(String.format("%s: %s %s", getString(R.string.balance), NF.fin(mDBConnector.Sum(name_id)), currency));
        if (pageNumber == 2)
            setTitle(String.format("%s: %s %s", getString(R.string.total), NF.fin(mDBConnector.SumSort(name_id, 1).doubleValue()), currency));
        if (pageNumber == 3)
            setTitle(String.format("%s: %s %s", getString(R.string.total), NF.fin(mDBConnector.SumSort(name_id, 0).doubleValue()), currency));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapters are released before the database is closed.
        mAdapter1.onDestroy();
        mAdapter2.onDestroy();
        mAdapter3.onDestroy();
        mDBConnector.close();
    }

    /**
     * Clears the IDs, then finishes the mode, which calls onDestroyActionMode to clear the
     * adapters' highlights; actionMode must be non-null here.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Takes a View so it can serve as a click handler; onCreate calls it with null. Starts
     * FinInsert for a result with both IDs.
     */
    public void Add(View v) {
        startActivityIfNeeded(new Intent(mContext, FinInsert.class).
                putExtra("name_id", name_id).
                putExtra("object_id", object_id), ADD_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Closes the list when an insert comes back OK and the balance is exactly 0.0, for example
        // when the first entry added to an empty list nets to zero; the lists are still refreshed
        // before the activity goes away.
        if (resCode == RESULT_OK)
            if (mDBConnector.Sum(name_id).doubleValue() == 0.0)
                finish();
        updateList();
    }

    /**
     * Adds entries whose getPos() is 1 and subtracts all others, in BigDecimal so the running
     * total keeps exact decimal digits: picking 100.10 with pos 1 and 30.05 with pos 0 gives
     * 70.05. Each entry is read from the database up to twice.
     */
    private void SumDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        BigDecimal Summa = new BigDecimal("0");
        for (long ID_fin : selectedIds) {
            if (mDBConnector.selectFin(ID_fin).getPos() == 1)
                Summa = Summa.add(BigDecimal.valueOf(mDBConnector.selectFin(ID_fin).getSum()));
            else
                Summa = Summa.subtract(BigDecimal.valueOf(mDBConnector.selectFin(ID_fin).getSum()));
        }
        b.setTitle(getString(R.string.all_sum) + ": " + NF.fin(Summa.doubleValue()));
        // The dialog has no buttons, so it is dismissed with back or a tap outside.
        b.setMessage("\n");
        b.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fin_list_ctx_menu, menu);
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.del:
                DelDialog();
                return true;
            case R.id.auto_sum:
                SumDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, including the back button. It drops the reference so the
        // next long press starts a fresh mode, leaves multi-select, and clears the highlight in
        // all three adapters, not only the current tab.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<>());
        mAdapter2.setSelectedIds(new ArrayList<>());
        mAdapter3.setSelectedIds(new ArrayList<>());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fin_full_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // CalcVar is created only for what its constructor does; this branch then reaches
            // return false.
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.export:
                DialogExportFin dialog = new DialogExportFin();
                Bundle args = new Bundle();
                // The export dialog takes an array of name IDs; this screen sends a one-element
                // array holding its own name.
                args.putLongArray("name_id", new long[]{name_id});
                args.putLong("object_id", object_id);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                return true;
        }
        return false;
    }

    /**
     * Toggles the row at position in the adapter of the tab that pageNumber names; position is an
     * index into that adapter only. Does nothing unless action mode is active. Example: with
     * selectedIds [5], tapping the row with ID 5 empties the list, so the title is cleared and the
     * mode finishes.
     */
    private void multiSelect(int position) {
        if (pageNumber == 1) {
            MyDataFin data = mAdapter1.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else
                        selectedIds.add(data.getID());
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        actionMode.finish(); //hide action mode.
                    }
                    mAdapter1.setSelectedIds(selectedIds);
                }
            }
        }
        // Same toggle on the profits tab.
        if (pageNumber == 2) {
            MyDataFin data = mAdapter2.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    mAdapter2.setSelectedIds(selectedIds);
                }
            }
        }
        // Same toggle on the expenses tab.
        if (pageNumber == 3) {
            MyDataFin data = mAdapter3.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else
                        selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    mAdapter3.setSelectedIds(selectedIds);
                }
            }
        }
    }


    /**
     * Re-queries all three lists, so a change made on one tab or in another screen shows on every
     * tab.
     */
    private void updateList() {
        mAdapter1.setArrayMyData(mDBConnector.listFin(name_id));
        mAdapter2.setArrayMyData(mDBConnector.list_profit(name_id));
        mAdapter3.setArrayMyData(mDBConnector.list_expense(name_id));
        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        mAdapter3.notifyDataSetChanged();
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
        // re-instantiate its pages, re-adding the same three views.
        mSectionsPagerAdapter.notifyDataSetChanged();
        // Must run after setArrayMyData so that getCount reflects the new data.
        mSectionsPagerAdapter.update();
    }

    private void DelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The title reads as delete, count, unit; three selected rows give the count 3.
        dialog.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        // Deletes each selected ID one by one, then ends the mode before reloading, so no
        // highlight is left on a removed row.
        dialog.setPositiveButton(R.string.yes, (dlg, id) -> {
            for (long ID : selectedIds) {
                mDBConnector.deleteFin(ID);
            }
            reset_action();
            updateList();
        });
        dialog.setNegativeButton(R.string.no, (dlg, id) -> {
        });
        dialog.show();
    }

    /**
     * Builds the three tab pages once, in the constructor, and hands the same View objects back to
     * the pager each time; the pages are never re-inflated.
     */
    private class SectionsPagerAdapter extends PagerAdapter { //Вкладки
        /**
         * Reused for each page in turn; after construction it refers to the third page's list.
         */
        RecyclerView recyclerView;
        TextView empty1, empty2, empty3;
        View page1, page2, page3;

        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Inflated with a null parent; instantiateItem attaches it to the pager later.
            page1 = inflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page1.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListFin.this));
            recyclerView.setAdapter(mAdapter1);
            add.attachToRecyclerView(recyclerView);
            empty1 = page1.findViewById(R.id.empty);
            // A short tap toggles the row during multi-select and otherwise opens FinUpdate for
            // that entry's id. The first long press starts a fresh selection and the action mode,
            // then toggles the pressed row.
            mAdapter1.setOnItemClickListener(new MyListAdapterFL.ItemListener() {
                @Override
                public void onItemClick(View v, int pos, long id) {
                    if (isMultiSelect)
                        multiSelect(pos);
                    else
                        startActivity(new Intent(mContext, FinUpdate.class).
                                putExtra("name_id", name_id).
                                putExtra("id", id));
                }

                @Override
                public void onItemLongClick(View v, int pos, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            // startActionMode calls onCreateActionMode on this activity to inflate
                            // the context menu.
                            actionMode = ListFin.this.startActionMode(ListFin.this);
                        }
                    }
                    multiSelect(pos);
                }
            });

            // Same setup as the first page, for the profits list.
            page2 = inflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page2.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListFin.this));
            recyclerView.setAdapter(mAdapter2);
            add.attachToRecyclerView(recyclerView);
            empty2 = page2.findViewById(R.id.empty);
            mAdapter2.setOnItemClickListener(new MyListAdapterFL.ItemListener() {
                @Override
                public void onItemClick(View v, int pos, long id) {
                    if (isMultiSelect)
                        multiSelect(pos);
                    else
                        startActivity(new Intent(mContext, FinUpdate.class).
                                putExtra("name_id", name_id).
                                putExtra("id", id));
                }

                @Override
                public void onItemLongClick(View v, int pos, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            actionMode = ListFin.this.startActionMode(ListFin.this);
                        }
                    }
                    multiSelect(pos);
                }
            });

            // Expenses page; the add button is not attached to this list.
            page3 = inflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = page3.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListFin.this));
            recyclerView.setAdapter(mAdapter3);
            empty3 = page3.findViewById(R.id.empty);
            mAdapter3.setOnItemClickListener(new MyListAdapterFL.ItemListener() {
                @Override
                public void onItemClick(View v, int pos, long id) {
                    if (isMultiSelect)
                        multiSelect(pos);
                    else
                        startActivity(new Intent(mContext, FinUpdate.class).
                                putExtra("name_id", name_id).
                                putExtra("id", id));
                }

                @Override
                public void onItemLongClick(View v, int pos, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;

                        if (actionMode == null) {
                            actionMode = ListFin.this.startActionMode(ListFin.this);
                        }
                    }
                    multiSelect(pos);
                }
            });
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_all).toUpperCase(l);
                case 1:
                    return getString(R.string.profits).toUpperCase(l);
                case 2:
                    return getString(R.string.expenses).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt page for the position; this relies on destroyItem having removed
            // that view from the container before it is added again.
            switch (position) {
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
                case 2:
                    container.addView(page3);
                    return page3;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of fragment_main_dummy_ to be a FrameLayout.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged rebuilds them all.
            return POSITION_NONE;
        }

        /**
         * Shows a tab's empty text when its adapter has no rows and hides it otherwise.
         */
        public void update() {
            if (mAdapter1.getCount() == 0)
                empty1.setVisibility(View.VISIBLE);
            else empty1.setVisibility(View.GONE);
            if (mAdapter2.getCount() == 0)
                empty2.setVisibility(View.VISIBLE);
            else empty2.setVisibility(View.GONE);
            if (mAdapter3.getCount() == 0)
                empty3.setVisibility(View.VISIBLE);
            else empty3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pageNumber is saved so that, once restored before onResume, the title matches the tab
        // the pager returns to.
        outState.putLong("name_id", name_id);
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overwrites the values read from the intent; this runs after onCreate, so the adapters
        // were already loaded with the intent's name_id.
        name_id = savedInstanceState.getLong("name_id");
        pageNumber = savedInstanceState.getInt("pageNumber");
    }
}
