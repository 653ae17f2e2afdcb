/*
 * Shows one price group as a list, either work prices or material prices depending on the boolean
 * "price" extra, and lets the user open, add, reorder, delete or copy its entries. Rows are
 * re-read from DBSmeta through updateList, which filters by the current SearchView text, so
 * returning to the screen or typing a query refreshes the list. A tap opens the editor activity
 * chosen in onCreate with a copy of the row. A long tap starts a contextual action mode whose
 * selection lives in selectedIds and is shared with the adapter for highlighting. Ending the
 * action mode, whether the bar is closed or the selection is emptied, clears that state in
 * onDestroyActionMode.
 */
package ru.obvador.foreman.smeta.price;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.dialogs.DialogCopyJob;
import ru.obvador.foreman.smeta.dialogs.DialogCopyMat;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Acts as its own ActionMode.Callback, so the contextual bar for multi-selection is driven by the
 * four callback methods below.
 */
public class ListTextPrice extends BaseActivity implements ActionMode.Callback {

    DBSmeta mDBConnector;
    public static final int UPDATE_ITEM = 1;
    /**
     * Table names passed to the database helper and the copy dialogs; tab_JOB is also the table
     * reordered by up and down.
     */
    private static final String tab_JOB = "Base";
    private static final String tab_MAT = "Base_materials";
    /**
     * One-based position of the last tapped row (adapter position + 1); up and down keep it in
     * step so repeated presses keep moving the same row.
     */
    int pos_id;
    RecyclerView recyclerView;
    /**
     * Id holds the database id of the last tapped row, which is the row that up and down move.
     */
    long name_id, Id, main_id, object_id;
    Intent Base, Price;
    private static final int NEW_ITEM = 0;
    /**
     * price selects work prices (true, the default) or material prices (false) for queries,
     * deletes and copies.
     */
    boolean edit, price;
    String base_item, searchText;
    Context mContext;
    MyListAdapter mAdapter;
    TextView empty;
    FloatingActionButton add;
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Database ids of the rows chosen in action mode; after setSelectedIds the adapter holds this
     * same list object, so its highlighting follows these ids.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Menu of the current action mode, kept so multiSelect can show or hide the copy item.
     */
    Menu menu1;
    SearchView mSearchView;

    /**
     * Submitting and typing are handled the same way, so the list is filtered live on every
     * keystroke.
     */
    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String searchQuery) {
            getDealsFromDb(searchQuery);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String searchQuery) {
            getDealsFromDb(searchQuery); // add query every change in text
            return true;
        }

        // The add button is hidden while a query is entered; updateList reads the query from
        // mSearchView itself rather than from this argument.
        private void getDealsFromDb(String query) {
            add.setVisibility(query.length() == 0 ? View.VISIBLE : View.GONE);
            updateList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler_fab_right);

        // item is the group name, used both as the title and as the list filter; price defaults to
        // true, so a caller that omits it gets the work price list.
        base_item = getIntent().getStringExtra("item");
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        price = getIntent().getBooleanExtra("price", true);

        // The editor activity is chosen once by the price flag, and this intent is reused by row
        // taps, the action menu and Add, each time with a fresh MyData extra.
        Price = new Intent(this, price ? Price.class : Base.class);

        setTitle(base_item);
        mContext = this;
        mDBConnector = new DBSmeta(this);
        add = findViewById(R.id.add);

        // Initial load with an empty query, which loads the whole group before any search.
        mAdapter = new MyListAdapter(this, price ? mDBConnector.list_text_job(base_item, "") : mDBConnector.list_text_mat(base_item, ""));

        recyclerView = findViewById(R.id.list);
        add.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyListAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int item_pos, long item_id) {
                // While action mode is active, a tap toggles selection instead of opening the
                // editor.
                if (isMultiSelect)
                    multiSelect(item_pos);
                else {
                    Id = item_id;
                    // Stored one-based, so up reads the previous row at pos_id - 2 and down the
                    // next row at pos_id; for a tap on adapter position 3, pos_id is 4, up reads
                    // position 2 and down reads position 4.
                    pos_id = item_pos + 1;
                    MDPrice vv;
                    if (price) {
                        vv = mDBConnector.selectPRICE(item_id);
                    } else {
                        vv = mDBConnector.selectBASE(item_id);
                    }
                    // A new MDPrice is built from the loaded row's id, group, text, measure and
                    // price, and is sent as the MyData extra.
                    MDPrice vvv = new MDPrice(vv.getID(),
                            vv.getItems(), vv.getText(), vv.getMeasure(), vv.getPrice());

                    startActivity(Price.putExtra("MyData", vvv));
                }
            }

            @Override
            public void onItemLongClick(View view, int item_pos, long item_id) {
                if (!isMultiSelect) {
                    // A fresh selection list is started only when entering multi-select; the
                    // action mode is created once, and the pressed row then becomes the first
                    // selected one.
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = startActionMode(ListTextPrice.this); // show
                        // ContextualActionBar
                    }
                }

                multiSelect(item_pos);
            }
        });

        empty = findViewById(R.id.empty);
        // The placeholder is only hidden here when rows exist; updateList later sets it either
        // way.
        if (mAdapter.getItemCount() != 0)
            empty.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the list so that changes made in the editor activity show up on return.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed together with the activity.
        mDBConnector.close();
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which also resets the multi-select flag and
     * the adapter highlighting.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    private void multiSelect(int position) {
        // getItem throws IndexOutOfBoundsException for a position outside the current list, so
        // positions must come from the bound rows.
        MDPrice data = mAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                // The id is toggled by value: remove receives a boxed Long and so removes that id,
                // not an index.
                if (selectedIds.contains(data.getID()))
                    selectedIds.remove(data.getID());
                else
                    selectedIds.add(data.getID());

                // The title shows the selection count; deselecting the last row finishes the mode,
                // and onDestroyActionMode then clears the selection state.
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size())); // show
                    // selected
                    // items
                    // count
                else {
                    actionMode.setTitle(""); // remove item count from action
                    // bar
                    actionMode.finish(); // hide action bar
                }
                mAdapter.setSelectedIds(selectedIds);
            }
        }
        // Copy acts only on the first selected id, so its item is offered only while at most one
        // row is selected.
        menu1.findItem(2).setVisible(selectedIds.size() <= 1);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, by finish or by the user closing the bar; the adapter gets
        // an empty list so that no row stays highlighted.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<>());

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Item ids 1 (delete) and 2 (copy) are the ids matched in onActionItemClicked and in
        // multiSelect.
        menu1 = menu;
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.delete).setIcon(
                android.R.drawable.ic_menu_delete);

        menu.add(Menu.NONE, 2, Menu.NONE, R.string.copy_to);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Copy opens the job or material copy dialog with the first selected id and its table
        // name, then ends action mode; delete asks for confirmation first.
        switch (item.getItemId()) {
            case 0:
                MDPrice vv;
                if (price) {
                    vv = mDBConnector.selectPRICE(selectedIds.get(0));
                } else {
                    vv = mDBConnector.selectBASE(selectedIds.get(0));
                }
                MDPrice vvv = new MDPrice(vv.getID(),
                        vv.getItems(), vv.getText(), vv.getMeasure(), vv.getPrice());

                startActivity(Price.putExtra("MyData", vvv));
                return true;

            case 1:
                DelDialog();
                return true;
            case 2:

                if (price) {
                    DialogCopyJob fragment = new DialogCopyJob();
                    Bundle args = new Bundle();
                    args.putLong("id", selectedIds.get(0));
                    args.putString("tab", tab_JOB);
                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else {
                    DialogCopyMat fragment = new DialogCopyMat();
                    Bundle args = new Bundle();
                    args.putLong("id", selectedIds.get(0));
                    args.putString("tab", tab_MAT);
                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                }

                reset_action();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Opens the editor with a blank entry in the current group: id -1, empty text and measure, and
     * price "0".
     */
    public void Add(View v) {

        MDPrice vvv = new MDPrice(-1, base_item, "", "", "0");
        startActivity(Price.putExtra("MyData", vvv));
    }

    /**
     * Swaps the tapped row with the one above by exchanging pos_text values: with txt 3, the row
     * gets 2 and the row above gets 3. A row already at position 1 stays in place.
     */
    public void up(View v) {
        int txt = mDBConnector.selectPRICE(Id).getPos_text();
        if (txt != 1) {
            mDBConnector.moveItem(tab_JOB, Id, txt - 1);
            mDBConnector.moveItem(tab_JOB, mAdapter.getItem(pos_id - 2).getID(), txt);
            pos_id--;
        }
        updateList();
    }

    /**
     * Same swap downwards; it stops once pos_text equals the group size from LenGroupPrice, which
     * is the last row.
     */
    public void down(View v) {
        int txt = mDBConnector.selectPRICE(Id).getPos_text();
        if (txt != mDBConnector.LenGroupPrice(mDBConnector.selectPRICE(Id)
                .getItems())) {
            mDBConnector.moveItem(tab_JOB, Id, txt + 1);
            mDBConnector.moveItem(tab_JOB, mAdapter.getItem(pos_id).getID(), txt);
            pos_id++;
        }
        updateList();
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title joins the delete string, the selection count and the unit word; with 3 rows
        // selected, the count shown is 3.
        builder.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each selected id is deleted from the table of the current mode, then the
                        // action mode is ended and the list is reloaded.
                        for (long id : selectedIds) {
                            if (price)
                                mDBConnector.deleteTextPrice(tab_JOB, id);
                            else
                                mDBConnector.deleteTextPrice(tab_MAT, id);
                        }
                        reset_action();
                        updateList();
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    // No only closes the dialog; the selection and the action mode stay as they
                    // were.
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(
                Context.SEARCH_SERVICE);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(onQueryTextListener);
        // After recreation the saved query is restored: the search view is expanded and filled
        // without submitting, and focus is cleared.
        if (!TextUtils.isEmpty(searchText)) {
            mSearchMenuItem.expandActionView();
            mSearchView.setQuery(searchText, false);
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calc) {
            new CalcVar(this);
        }

        // Returning false leaves the item to other handlers, also after opening the calculator.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void updateList() {
        String query = "";
        // Before the options menu exists, mSearchView is null and the empty query loads the whole
        // group.
        if (mSearchView != null) query = mSearchView.getQuery().toString();
        mAdapter.setArrayMyData(price ? mDBConnector.list_text_job(base_item, query) : mDBConnector.list_text_mat(base_item, query));
        mAdapter.notifyDataSetChanged();
        // The placeholder is shown exactly when the filtered list is empty.
        empty.setVisibility(mAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("Id", Id);
        outState.putLong("name_id", name_id);
        outState.putBoolean("edit", edit);
        outState.putBoolean("price", price);
        // The current query is saved here so that onCreateOptionsMenu can restore the search.
        outState.putString("searchText", mSearchView.getQuery().toString());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Id = savedInstanceState.getLong("Id");
        name_id = savedInstanceState.getLong("name_id");
        edit = savedInstanceState.getBoolean("edit");
        price = savedInstanceState.getBoolean("price");
        searchText = savedInstanceState.getString("searchText");
    }

    /**
     * Holds the given list by reference; after replacing it, callers must call
     * notifyDataSetChanged, as updateList does.
     */
    public static class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {

        Context context;
        LayoutInflater mLayoutInflater;
        private ArrayList<MDPrice> arrayMyData;
        /**
         * The currency label is read once, when the adapter is created.
         */
        String currency = PrefsUtil.currency();
        private List<Long> selectedIds = new ArrayList<>();
        private ItemListener listener;

        public MyListAdapter(Context context, ArrayList<MDPrice> arrayMyData) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        public void setArrayMyData(ArrayList<MDPrice> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        public void setOnItemClickListener(ItemListener l) {
            listener = l;
        }

        public MDPrice getItem(int position) {
            return arrayMyData.get(position);
        }

        public interface ItemListener {
            void onItemClick(View v, int item_pos, long item_id);

            void onItemLongClick(View v, int item_pos, long item_id);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                               int viewType) {
            View itemView = mLayoutInflater.inflate(R.layout.smeta_name_, parent, false);
            return new MyViewHolder(itemView);
        }

        public int getItemCount() {
            return arrayMyData.size();
        }

        public void setSelectedIds(List<Long> selectedIds) {
            // Keeps the caller's list itself and redraws every row so that the highlights match.
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            MDPrice vv = arrayMyData.get(position);
            holder.name.setGravity(Gravity.START);
            // Row text is the one-based number and the entry text, then on a second line the
            // price, currency and measure; position 1 is shown as "2. " followed by its text.
            holder.name.setText(String.format("%s. %s", position + 1, vv.getText() + "\n" + vv.getPrice() + " " + currency + " " + vv.getMeasure()));

            // The listeners capture the position and id at bind time and forward them to the
            // ItemListener, which must be set before rows are bound.
            holder.rootView.setOnClickListener(view -> listener.onItemClick(holder.rootView, position, vv.getID()));

            holder.rootView.setOnLongClickListener(view -> {
                listener.onItemLongClick(holder.rootView, position, vv.getID());
                return true;
            });

            // Both branches set the foreground because holders are reused; without the transparent
            // branch, a recycled row could keep the selection color.
            if (selectedIds.contains(vv.getID()))
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
            else
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        }

        public void onDestroy() {
        }

        /**
         * Caches the text view and the root frame that takes the clicks and the selection overlay.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            FrameLayout rootView;

            MyViewHolder(View v) {
                super(v);
                name = v.findViewById(R.id.Text);
                rootView = v.findViewById(R.id.root_view);
            }
        }
    }

}
