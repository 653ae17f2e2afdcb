/*
 * An Android screen with two pages of estimate names: current ones and archived ones. Each page is
 * a RecyclerView with a MyListAdapter filled from DBSmeta's names1 and names_archive queries.
 * Tapping a row opens ListEst. A long press starts an action mode that collects row ids in
 * selectedIds; its menu deletes, totals, exports, clones or flips the archive flag of the
 * selection. The SearchView query filters both lists through updateList, which reloads both
 * adapters and shows or hides each page's empty label. The pager adapter's constructor creates
 * both list adapters, so it must run in onCreate before any updateList call.
 */
package ru.obvador.foreman.smeta.est;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.smeta.adapters.MyListAdapter;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.dialogs.DialogDetails;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.tools.DialogDemo;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;

public class ListName extends BaseActivity implements ActionMode.Callback {

    Context mContext;
    DBSmeta mDBConnector;
    MyListAdapter mAdapterLast, mAdapterArch;
    /**
     * name_id holds the id returned by DialogDetails after a new name is created or a selection is
     * cloned.
     */
    long name_id, object_id;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Action-mode menu, stored in onCreateActionMode so multiSelect can hide single-item actions.
     */
    Menu menu1;

    /**
     * Request codes passed to startActivityIfNeeded and matched again in onActivityResult.
     */
    private static final int CLONE = 1, SETTING = 2, NEW_NAME = 0;
    /**
     * True from the first long press until onDestroyActionMode; while true, taps toggle selection
     * instead of opening a name.
     */
    private boolean isMultiSelect = false;
    /**
     * Database ids of the selected names, in the order they were picked; export and clone act on
     * index 0 only.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * One-based page index, so 1 is the current list and 2 the archive, set from onPageSelected as
     * position + 1.
     */
    int pageNumber = 1;
    FloatingActionButton add;
    /**
     * Query restored from saved state and put back into the SearchView when the options menu is
     * rebuilt.
     */
    String searchText;
    SearchView mSearchView;
    /**
     * Table names passed to cloneEst so both work rows and material rows are copied.
     */
    private final static String
            tab_MAT = "Materials",
            tab_JOB = "Smeta";

    /**
     * Both submitting and each text change refresh the lists, so filtering follows every
     * keystroke.
     */
    private final SearchView.OnQueryTextListener onQueryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    getDealsFromDb(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    getDealsFromDb(newText);
                    return true;
                }

                private void getDealsFromDb(String searchString) {
                    // The add button is hidden while any query is typed and shown again once the
                    // query is empty. updateList reads the query from mSearchView itself, not from
                    // this parameter.
                    add.setVisibility(searchString.length() == (0) ? View.VISIBLE : View.GONE);
                    updateList();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager1_fab_center);

        mContext = this;
        // The database must be opened and the add button found before the pager adapter is built,
        // because its constructor queries the database and attaches the button to both lists.
        mDBConnector = new DBSmeta(this);
        object_id = getIntent().getLongExtra("object_id", 0);
        add = (FloatingActionButton) findViewById(R.id.add);
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 gives pageNumber 1 and position 1 gives pageNumber 2.
                pageNumber = (position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any swipe ends an active selection, so ids picked on one page are never acted on
                // from the other.
                if (actionMode != null)
                    reset_action();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up names changed in ListEst or any other screen opened
        // from here.
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate, or reopened after settings, is released here.
        mDBConnector.close();
    }

    /**
     * finish triggers onDestroyActionMode, which also resets the flag, the list and the adapter
     * highlights; actionMode must be non-null here.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Opens DialogDetails to create a name; the NEW_NAME branch of onActivityResult receives the
     * result.
     */
    public void Add(View view) {
        startActivityIfNeeded(new Intent(mContext, DialogDetails.class), NEW_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == NEW_NAME) {
                // The newly created name is opened in ListEst right away.
                name_id = data.getLongExtra("name_id", -1);
                startActivity(new Intent(mContext, ListEst.class).
                        putExtra("name_id", name_id));
            }
            if (requestCode == CLONE) {
                name_id = data.getLongExtra("name_id", -1);
                // The selection stays alive while DialogDetails is open, so index 0 is still the
                // name that was chosen for cloning.
                mDBConnector.cloneEst(tab_JOB, selectedIds.get(0), name_id);
                mDBConnector.cloneEst(tab_MAT, selectedIds.get(0), name_id);
                reset_action();
            }

        }
        // Checked outside the RESULT_OK test, so the database connection is replaced whatever
        // result the settings screen returns.
        if (requestCode == SETTING) {
            mDBConnector.close();
            mDBConnector = new DBSmeta(this);
        }
        // Both lists are reloaded after every returned activity, including a cancelled one.
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(onQueryTextListener);
        // After recreation the saved query is shown again: the view is expanded, the text is set
        // without submitting, and focus is cleared.
        if (!TextUtils.isEmpty(searchText)) {
            searchItem.expandActionView();
            mSearchView.setQuery(searchText, false);
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.edit_price)
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true));//прайс лист
        else if (i == R.id.edit_base)
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false));//База ЕСН
        else if (i == R.id.settings) {
            startActivityIfNeeded(new Intent(mContext, MyPreferenceActivity.class), SETTING);//настройки
        } else if (i == R.id.calc)
            new CalcVar(mContext);//калькулятор
        else if (i == R.id.contractor)
            startActivity(new Intent(mContext, ContractorList.class));//организации
        else if (i == R.id.client)
            startActivity(new Intent(mContext, ClientList.class));//заказчики
        else if (i == R.id.help)
            startActivity(new Intent(this, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_est_m.html"));//помощь
        // Returns false for every item, including the ones handled above.
        return false;
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title combines the delete string, the selection count and the unit string, for
        // example three selected names give "<delete> 3 <unit>?".
        builder.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String LocalPath;
                for (long name_id : selectedIds) {
                    // The name is read before the row is deleted because the estimate folder path
                    // is built from it.
                    LocalPath = mDBConnector.selectName(name_id).getName();
                    mDBConnector.deleteName(name_id);
                    // The folder removed is Storage() followed by the app_path_est string and the
                    // name.
                    FileUtil.deleteDirectory(new File(FileUtil.Storage() + getString(R.string.app_path_est) + LocalPath));
                }
                reset_action();
                updateList();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    private void SumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder sb = new StringBuilder();
        // Totals are summed across all selected names; job and mat count only the names whose
        // table total is positive, and these counts are the divisors for the average percent.
        double tot_job = 0, tot_mat = 0, done_job = 0, done_mat = 0, done_sum_job = 0, done_sum_mat = 0;
        int job = 0, mat = 0;
        for (long name_id : selectedIds) {
            // SumEstR is called twice per table for each name: once for the positive check and
            // once for the running total.
            if (mDBConnector.SumEstR("Smeta", name_id) > 0) job += 1;
            if (mDBConnector.SumEstR("Materials", name_id) > 0) mat += 1;
            tot_job += mDBConnector.SumEstR("Smeta", name_id);
            tot_mat += mDBConnector.SumEstR("Materials", name_id);
            done_job += mDBConnector.percent_done("Smeta", name_id);
            done_sum_job += mDBConnector.Sum_done("Smeta", name_id);
            done_mat += mDBConnector.percent_done("Materials", name_id);
            done_sum_mat += mDBConnector.Sum_done("Materials", name_id);
        }
        // Each line appears only when its count or sum is positive, so the division always has a
        // nonzero count. Example: two names with work done 40 and 60 and positive work totals give
        // done_job 100 and job 2, shown as 50 %.
        sb.append(job > 0 ? String.format("\n%s: %s %s", getString(R.string.done_job), NF.fin(done_job / job), "%") : "").
                append(done_sum_job > 0 ? String.format(" (%s)", NF.fin(done_sum_job)) : "").
                append(mat > 0 ? String.format("\n%s: %s %s", getString(R.string.done_mat), NF.fin(done_mat / mat), "%") : "").
                append(done_sum_mat > 0 ? String.format(" (%s)", NF.fin(done_sum_mat)) : "");
        // The title shows work and materials totals added together.
        builder.setTitle(getString(R.string.all_sum) + ": " + NF.fin(tot_job + tot_mat))
                .setMessage(sb)
                .show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.smeta_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // On the archive page the archive action moves names back, so its title is switched to the
        // from-archive string; returning false reports no menu change.
        if (pageNumber == 2)
            //с помощью ресурса меняем название пункта меню в зависимости от страницы
            menu.findItem(R.id.archive).setTitle(R.string.from_archive);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Copies the selection into an array; only n[0] is used, by export.
        long n[] = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            n[i] = selectedIds.get(i);
        }
        int i1 = item.getItemId();
        if (i1 == R.id.del) {
            DelDialog();
            return true;
        } else if (i1 == R.id.auto_sum) {
            SumDialog();
            return true;
        } else if (i1 == R.id.export) {
            DialogChooseDoc dialog = new DialogChooseDoc();
            Bundle n1 = new Bundle();
            n1.putLong("name_id", n[0]);
            dialog.setArguments(n1);
            dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            reset_action();
            return true;
        } else if (i1 == R.id.clone) {
            // The selection is not reset here; onActivityResult clones the first selected name and
            // ends the action mode.
            startActivityIfNeeded(new Intent(this, DialogDetails.class), CLONE);
            return true;
        } else if (i1 == R.id.copy_to_obj) {
            new DialogDemo().show(getSupportFragmentManager(), "DialogDemo");
            return true;
        } else if (i1 == R.id.share) {
            new DialogDemo().show(getSupportFragmentManager(), "DialogDemo");
            reset_action();
            return true;
        } else if (i1 == R.id.archive) {
            // Each name's flag is flipped on its own, so a mixed selection swaps archived and
            // current names.
            for (long name_id : selectedIds) {
                if (mDBConnector.selectName(name_id).getArchive() == 0)
                    mDBConnector.archive_update(name_id, 1);
                else mDBConnector.archive_update(name_id, 0);
            }
            reset_action();
            updateList();
        }
        // The archive branch falls through to this false return after refreshing.
        return false;
    }

    /**
     * Toggles the row at this position in the adapter of the visible page, then updates the title,
     * the highlights and which single-item actions are shown.
     */
    private void multiSelect(int position) {
        MDName name = (pageNumber == 1) ?
                mAdapterLast.getItem(position) : mAdapterArch.getItem(position);

        if (name != null) {
            if (actionMode != null) {
                if (selectedIds.contains(name.getID()))
                    selectedIds.remove(name.getID());
                else
                    selectedIds.add(name.getID());

                // The title shows the count; removing the last selected name clears it and ends
                // the action mode.
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                if (pageNumber == 1)
                    mAdapterLast.setSelectedIds(selectedIds);
                else mAdapterArch.setSelectedIds(selectedIds);
            }
        }
        // Export, clone, copy to object and share apply to one name, so they are hidden once more
        // than one is selected.
        menu1.findItem(R.id.export).setVisible(!(selectedIds.size() > 1));
        menu1.findItem(R.id.clone).setVisible(!(selectedIds.size() > 1));
        menu1.findItem(R.id.copy_to_obj).setVisible(!(selectedIds.size() > 1));
        menu1.findItem(R.id.share).setVisible((selectedIds.size() <= 1));
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Every reset of the selection passes through here, so both adapters lose their highlights
        // and the next long press starts from an empty list.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapterLast.setSelectedIds(new ArrayList<Long>());
        mAdapterArch.setSelectedIds(new ArrayList<Long>());
    }

    public void updateList() {
        // Before the options menu exists there is no SearchView, so the lists load with an empty
        // query.
        String searchString = (mSearchView != null) ?
                mSearchView.getQuery().toString() : "";
        // Both pages are reloaded whichever one is visible.
        mAdapterLast.setArrayMyData(mDBConnector.names1(searchString));
        mAdapterLast.notifyDataSetChanged();

        mAdapterArch.setArrayMyData(mDBConnector.names_archive(searchString));
        mAdapterArch.notifyDataSetChanged();

        // Because getItemPosition returns POSITION_NONE, this makes the pager add its pages again;
        // update then syncs the empty labels.
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();
    }

    /**
     * Builds both pages once in its constructor and hands the same views back from
     * instantiateItem, so page state lives in these fields, not in new views.
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        View pageLast, pageArch;
        RecyclerView recyclerView;
        TextView emptyLast, emptyArch;

        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            pageLast = inflater.inflate(R.layout.fragment_main_dummy_, null);
            emptyLast = (TextView) pageLast.findViewById(R.id.empty);
            // The same recyclerView field is reused for the archive page, so after construction it
            // refers to the archive list.
            recyclerView = (RecyclerView) pageLast.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListName.this));
            mAdapterLast = new MyListAdapter(mContext, mDBConnector.names1(""));
            recyclerView.setAdapter(mAdapterLast);
            // The add button is attached to both lists.
            add.attachToRecyclerView(recyclerView);

            mAdapterLast.setOnItemClickListener(new MyListAdapter.ItemListener() {
                @Override
                public void onItemClick(View v, int position, long id) {
                    // While selecting, a tap toggles the row instead of opening the estimate.
                    if (isMultiSelect)
                        multiSelect(position);
                    else
                        startActivity(new Intent(mContext, ListEst.class).
                                putExtra("name_id", id));
                }

                @Override
                public void onItemLongClick(View v, int position, long id) {
                    // Only the first long press starts the action mode; onCreateActionMode sets
                    // menu1 before multiSelect needs it.
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;
                        if (actionMode == null)
                            actionMode = startActionMode(ListName.this);
                    }
                    multiSelect(position);
                }
            });

            // The archive page repeats the current page's setup with the archive query and its own
            // listener.
            pageArch = inflater.inflate(R.layout.fragment_main_dummy_, null);
            recyclerView = (RecyclerView) pageArch.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListName.this));
            mAdapterArch = new MyListAdapter(mContext, mDBConnector.names_archive(""));
            recyclerView.setAdapter(mAdapterArch);
            emptyArch = (TextView) pageArch.findViewById(R.id.empty);

            add.attachToRecyclerView(recyclerView);
            mAdapterArch.setOnItemClickListener(new MyListAdapter.ItemListener() {
                @Override
                public void onItemClick(View v, int position, long id) {
                    if (isMultiSelect)
                        multiSelect(position);
                    else
                        startActivity(new Intent(mContext, ListEst.class).
                                putExtra("name_id", id));
                }

                @Override
                public void onItemLongClick(View v, int position, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;
                        if (actionMode == null)
                            actionMode = startActionMode(ListName.this);
                    }
                    multiSelect(position);
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so the pager removes and
            // re-adds the stored views.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_last).toUpperCase(l);
                case 1:
                    return getString(R.string.title_arhive).toUpperCase(l);
            }
            // Positions other than 0 and 1 have no title.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0: {
                    container.addView(pageLast);
                    return pageLast;
                }
                case 1: {
                    container.addView(pageArch);
                    return pageArch;
                }
            }
            // Only positions 0 and 1 exist, as getCount returns 2.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The cast requires each page's root view to be a FrameLayout; the view stays in the
            // field so it can be added again later.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        public void update() {
            // An empty label is shown on each page whose adapter has no rows, for example after a
            // query that matches nothing.
            emptyLast.setVisibility((mAdapterLast.getCount() == 0) ? View.VISIBLE : View.GONE);
            emptyArch.setVisibility((mAdapterArch.getCount() == 0) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current query is saved so onRestoreInstanceState can put it in searchText and
        // onCreateOptionsMenu can reapply it.
        String searchString = (mSearchView != null) ?
                mSearchView.getQuery().toString() : "";
        outState.putString("searchText", searchString);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchText = savedInstanceState.getString("searchText");
    }
}
