/*
 * Shows finance name records on two swipeable pages, the current list and the archive, each backed
 * by its own MyListAdapterFN loaded from DBFin; when the intent carries a non-zero object_id, only
 * that object's names are loaded. Tapping a row opens ListFin for that name, while a long press
 * starts a contextual action mode in which taps toggle ids in selectedIds and the menu archives,
 * deletes, sums, exports, copies or renames them. New and renamed names come back through
 * onDialogResult, keyed by request code. Every change ends in updateList, which reloads both
 * adapters and toggles the empty-list views; onResume also calls it, so edits made in ListFin show
 * on return.
 */
package ru.obvador.foreman.finance;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;

public class ListNameFin extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {

    /**
     * The activity itself, kept for building intents and inflaters inside listeners and the pager
     * adapter.
     */
    Context mContext;

    /**
     * Database helper opened in onCreate and closed in onDestroy; name records are read and
     * written through it.
     */
    DBFin mDBConnector;

    FloatingActionButton add;

    /**
     * Last name typed in the name dialog or loaded for renaming; Add offers it as the dialog's
     * starting text, and onDialogResult also shows it as the title.
     */
    String filename;
    /**
     * Request codes passed to DialogNameFrag2 and returned as requestCode in onDialogResult. They must
     * stay distinct.
     */
    int NEW_NAME = 0;
    int UPDATE_NAME = 1;
    SearchView mSearchView;

    /**
     * mAdapter1 lists current names (page 1) and mAdapter2 archived ones (page 2); both must exist
     * before SectionsPagerAdapter is built, because its constructor attaches them to the lists.
     */
    MyListAdapterFN mAdapter1, mAdapter2;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * object_id comes from the intent, with 0 meaning no object filter; name_id is the record last
     * inserted or picked for renaming, and onDialogResult reads it on UPDATE_NAME.
     */
    long name_id, object_id;

    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode clears it together with
     * isMultiSelect and the selection.
     */
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Ids of selected rows in tap order; rename and copy take element 0, so the order matters
     * there.
     */
    private List<Long> selectedIds = new ArrayList<>();

    ViewPager mViewPager;
    String searchText;
    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.sample_pager_fab_rigth);
        mContext=this;
        mDBConnector = new DBFin(this);
        // 0 is the default when no object_id extra is present, and it selects the unfiltered
        // queries below.
        object_id = getIntent().getLongExtra("object_id",0);
        add = findViewById(R.id.add);

        if (object_id==0){
            mAdapter1 = new MyListAdapterFN(this, mDBConnector.names(""));
            mAdapter2 = new MyListAdapterFN(this, mDBConnector.names_archive(""));
        } else {
            mAdapter1 = new MyListAdapterFN(this, mDBConnector.names_object(object_id));
            mAdapter2 = new MyListAdapterFN(this, mDBConnector.names_archive_object(object_id));
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter();
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // onPageSelected keeps pageNumber 1-based, so swiping to index 1 sets it to 2, the archive
        // page; any pager scroll ends an open action mode, so a selection is dropped when the user
        // moves between lists.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int y) {
                pageNumber = y + 1;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                if (actionMode!=null){
                    reset_action();
                    }
                }
        });
    }

    /**
     * Reloading here makes names added or changed in ListFin appear when the user comes back.
     */
    @Override
    protected void onResume(){
        super.onResume();
        updateList();
    }

    @Override
    protected void onStop(){
        super.onStop();

    }

    /**
     * The adapters release their own resources before the connector is closed.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        mAdapter1.onDestroy();
        mAdapter2.onDestroy();
        mDBConnector.close();
    }

    /**
     * Requires a non-null actionMode; finish() leads to onDestroyActionMode, which resets the rest
     * of the selection state.
     */
    void reset_action(){
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Opens the name dialog with NEW_NAME, starting from the last filename; the answer arrives in
     * onDialogResult.
     */
    public void Add(View v){
        DialogNameFrag2 myDialogFragment = new DialogNameFrag2(this);
        myDialogFragment.setOnDialogClickListener(this);
        myDialogFragment.setArg(filename, NEW_NAME);
        myDialogFragment.show();
    }

    /**
     * DialogNameFrag2 calls this with the entered text. NEW_NAME inserts a record with id -1 under
     * the current object_id and immediately opens ListFin for the returned id; UPDATE_NAME
     * rewrites the record whose id rename stored in name_id, then closes the action mode that
     * rename left open.
     */
    @Override
    public void onDialogResult(String s, int requestCode, int saveAsNew){
        filename=s;
        setTitle(filename);

        if (requestCode==NEW_NAME){
            name_id = mDBConnector.insertNameFin(new MyDataFin(-1,filename, object_id));
            startActivity(new Intent(mContext, ListFin.class).putExtra("name_id",name_id).putExtra("object_id", object_id));
        }
        if (requestCode==UPDATE_NAME){
            mDBConnector.updateNameFin(new MyDataFin(name_id,filename, object_id));
            reset_action();
        }
        updateList();
    }

    /**
     * Adds up the stored sum of each selected name in a BigDecimal, converting each through
     * doubleValue. For example, sums of 100.5 and -20 give a title showing 80.5 as formatted by
     * NF.fin. The message is only a blank line, and the dialog has no buttons.
     */
    private void SumDialog(){
        AlertDialog.Builder b=new AlertDialog.Builder(this);
        BigDecimal sum=new BigDecimal(0);

        for (long id:selectedIds) sum=sum.add(BigDecimal.valueOf(mDBConnector.Sum(id).doubleValue()));

        b.setTitle(getString(R.string.balance) +": "+ NF.fin(sum.doubleValue()));
        b.setMessage("\n");

        b.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fin_name_ctx_menu, menu);
        return true;
    }

    /**
     * Rerun after every toggle through invalidate in multiSelect: rename and copy stay visible
     * only while at most one id is selected, and on the archive page the archive item is retitled
     * to move names out of the archive.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        boolean single = selectedIds.size() <= 1;
        menu.findItem(R.id.rename).setVisible(single);
        menu.findItem(R.id.copy_to_obj).setVisible(single);

        if (pageNumber==2)
            menu.findItem(R.id.archive).setTitle(R.string.from_archive);
        // Returning true tells the system the menu was changed.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Bundles take a primitive array, so the ids are copied into a long[]; export sends them
        // all, while copy sends only the first.
        long[] array = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++)
            array[i] = selectedIds.get(i);

        switch (item.getItemId()) {
            case R.id.archive:

                // Flips each selected name: 0 becomes 1 and any other value becomes 0, so on page
                // 2 the same item returns names to the current list.
                for (long id:selectedIds) {
                    if (mDBConnector.selectName(id).getArchive()==0) {
                        mDBConnector.archive_update(id, 1);
                    } else
                        mDBConnector.archive_update(id, 0);
                    updateList();
                }

                reset_action();
                updateList();
                return true;
            // Deletion waits for confirmation in DelDialog, and the selection stays open until Yes
            // is pressed.
            case R.id.del:
                DelDialog();
                return true;
            case R.id.auto_sum:
                SumDialog();
                return true;
            case R.id.export:
                DialogExportFin export = new DialogExportFin();
                Bundle bundle = new Bundle();
                bundle.putLongArray("name_id", array);
                bundle.putLong("object_id", object_id);
                export.setArguments(bundle);
                export.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                reset_action();
                return true;
            case R.id.copy_to_obj:

                // Copying needs at least one object to copy into; with none, a toast is shown and
                // the selection is kept.
                DBObjects dbObjects = new DBObjects(this);
                if (dbObjects.objects("").size()==0) {
                    Toast.makeText(this, R.string.error_no_object, Toast.LENGTH_LONG).show();
                }
                else {
                    DialogCopyToObj export2 = new DialogCopyToObj();
                    Bundle bundle2 = new Bundle();
                    bundle2.putLong("name_id", array[0]);
                    export2.setArguments(bundle2);
                    export2.show(getSupportFragmentManager(), "Copy");
                    reset_action();
                }

                return true;
            case R.id.rename:
                // Stores the id and current name so the dialog starts from the old text and
                // onDialogResult knows which record to update; the action mode stays open until
                // that result arrives.
                name_id = selectedIds.get(0);
                filename = mDBConnector.selectName(name_id).getName();

                DialogNameFrag2 myDialogFragment = new DialogNameFrag2(this);
                myDialogFragment.setOnDialogClickListener(this);
                myDialogFragment.setArg(filename, UPDATE_NAME);
                myDialogFragment.show();

                return true;
        }
        return false;
    }

    /**
     * 1-based index of the visible page, where 1 is the current list and 2 the archive;
     * multiSelect and onPrepareActionMode choose their adapter or menu title from it.
     */
    int pageNumber = 1;

    /**
     * Supplies two fixed pages built once in the constructor; instantiateItem re-adds the same
     * views instead of inflating new ones, and POSITION_NONE from getItemPosition makes the pager
     * rebuild its pages on every notifyDataSetChanged from updateList.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        View page1, page2;
        RecyclerView recyclerView;

        TextView empty1, empty2;
        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            page1 = inflater.inflate(R.layout.fragment_main_dummy_, null);

            // recyclerView is reused for both pages and ends up pointing at the archive list.
            recyclerView = page1.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListNameFin.this));
            recyclerView.setAdapter(mAdapter1);
            // The add button is attached to the scrolling of each of the two lists in turn.
            add.attachToRecyclerView(recyclerView);

            empty1 = page1.findViewById(R.id.empty);

            // In selection mode a tap toggles the row; otherwise it opens ListFin for that name id
            // with the same object_id.
            mAdapter1.setOnItemClickListener(new MyListAdapterFN.ItemListener() {
                @Override
                public void onItemClick(View v, int p, long id) {
                    if (isMultiSelect){
                        multiSelect(p);
                    }
                    else{
                        startActivity(new Intent(mContext, ListFin.class).putExtra("name_id",id).putExtra("object_id", object_id));
                    }
                }

                @Override
                public void onItemLongClick(View v, int p, long id) {
                    // The first long press creates a fresh selection and starts the action mode;
                    // later long presses only toggle rows, like a tap.
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;
                        if (actionMode == null) {
                            actionMode = startActionMode(ListNameFin.this);
                        }
                    }
                    multiSelect(p);
                }
            });

            page2 = inflater.inflate(R.layout.fragment_main_dummy_, null);

            recyclerView = page2.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ListNameFin.this));
            recyclerView.setAdapter(mAdapter2);
            add.attachToRecyclerView(recyclerView);

            empty2 = page2.findViewById(R.id.empty);

            // The archive page uses the same tap and long-press rules as the current page.
            mAdapter2.setOnItemClickListener(new MyListAdapterFN.ItemListener() {
                @Override
                public void onItemClick(View v, int p, long id) {
                    if (isMultiSelect){
                        multiSelect(p);
                    }
                    else{
                        startActivity(new Intent(mContext, ListFin.class).putExtra("name_id",id).putExtra("object_id", object_id));
                    }
                }

                @Override
                public void onItemLongClick(View v, int p, long id) {
                    if (!isMultiSelect) {
                        selectedIds = new ArrayList<>();
                        isMultiSelect = true;
                        if (actionMode == null) {
                            actionMode = startActionMode(ListNameFin.this);
                        }
                    }
                    multiSelect(p);
                }
            });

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
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position){
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
            }

            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Shows each page's empty view when its adapter has no rows and hides it otherwise.
         */
        public void update(){
            empty1.setVisibility(mAdapter1.getCount()==0 ? View.VISIBLE : View.GONE);
            empty2.setVisibility(mAdapter2.getCount()==0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles the row at position p of the current page's adapter and shows the count as the
     * action-mode title. For example, selecting ids 5 then 9 shows "2", and tapping 5 again leaves
     * [9] and "1". When the last id is removed, the mode is finished and onDestroyActionMode
     * clears the rest.
     */
    private void multiSelect(int p) {

        if (pageNumber==1) {

            MyDataFin data = mAdapter1.getItem(p);
            if (data != null) {
                if (actionMode != null) {
                    // getID returns a primitive long, which is boxed to Long, so remove here
                    // removes by value rather than by index.
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else selectedIds.add(data.getID());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    mAdapter1.setSelectedIds(selectedIds);
                }
            }
        }

        if (pageNumber==2){

            MyDataFin data = mAdapter2.getItem(p);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.getID()))
                        selectedIds.remove(data.getID());
                    else selectedIds.add(data.getID());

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

        // Re-evaluates menu visibility after the count has changed.
        if (actionMode != null)
            actionMode.invalidate();

    }

    /**
     * Passes empty lists to both adapters so that no row keeps a highlight after selection ends.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<Long>());
        mAdapter2.setSelectedIds(new ArrayList<Long>());
    }

    /**
     * The title shows how many names will go, for example delete, 3 and the unit word for three
     * selected; only Yes deletes and closes selection mode, while No leaves it open.
     */
    private void DelDialog(){
        AlertDialog.Builder b=new AlertDialog.Builder(this);
        b.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        b.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            for (long id:selectedIds) {
                mDBConnector.deleteNameFin(id);
            }
            reset_action();
            updateList();
        });
        b.setNegativeButton(R.string.no, (dialogInterface, i) -> {

        });
        b.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m){
        getMenuInflater().inflate(R.menu.fin_menu, m);

        // Поиск
        MenuItem searchItem = m.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        mSearchView.setOnQueryTextListener(onQueryTextListener);

        // searchText is set only from saved state, so after recreation the search box reopens with
        // the previous query; passing false fills it without submitting.
        if (!TextUtils.isEmpty(searchText)){
            searchItem.expandActionView();
            mSearchView.setQuery(searchText, false);
            mSearchView.clearFocus();
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case R.id.calc:
                new CalcVar(ListNameFin.this);
                break;

            case R.id.pref:
                startActivity(new Intent(ListNameFin.this, MyPreferenceActivity.class));
                break;

            case R.id.help:
                startActivity(new Intent(this, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_fin.html"));
                break;
        }
        return false;
    }

    /**
     * Both change and submit reload through updateList, which reads the query from mSearchView
     * rather than from the argument; the add button is hidden while any query text is present.
     */
    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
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
        private void getDealsFromDb(String search) {

            add.setVisibility(search.length()==0 ? View.VISIBLE : View.GONE);

            updateList();
        }
    };

    /**
     * Search text is passed only to the unfiltered queries; in object mode both lists reload for
     * object_id and the query is ignored. Before the menu exists, mSearchView is null and the
     * search stays empty. The pager update must follow the adapter reload so that the empty views
     * reflect the new counts.
     */
    public void updateList(){

        String s="";

        if (mSearchView != null)
        s = mSearchView.getQuery().toString();

        if (object_id==0) {
            mAdapter1.setArrayMyData(mDBConnector.names(s));
            mAdapter2.setArrayMyData(mDBConnector.names_archive(s));
        }
        else {
            mAdapter1.setArrayMyData(mDBConnector.names_object(object_id));
            mAdapter2.setArrayMyData(mDBConnector.names_archive_object(object_id));
        }
        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();
    }

    /**
     * Saves the query so it survives recreation, or an empty string if the menu was never built.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("searchText", mSearchView != null ? mSearchView.getQuery().toString() : "");
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
        searchText = inState.getString("searchText");
    }

}
