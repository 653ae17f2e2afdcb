/*
 * Shows one price list (job price groups when the Intent's "price" flag is true, which is its
 * default, or material groups when false) as a RecyclerView filled from DBSmeta. A tap opens
 * ListTextPrice for that group, while a long press starts a contextual action mode whose
 * multi-selection drives rename, delete and export. Add and rename both go through
 * DialogNameFrag2, whose request code comes back to onDialogResult to create or rename a group.
 * updateList reloads the adapter from the database on every resume and after each change, and also
 * toggles the empty-list label.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.export.DialogExportPrice;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ListItemsPrice extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {
    /**
     * Table names given to DBSmeta: tab_JOB and tab_MAT hold price groups, and the *_BASE pair
     * holds estimate data that must follow renames.
     */
    private static final String tab_JOB = "Base";
    private static final String tab_MAT = "Base_materials";
    private static final String tab_JOB_BASE = "Smeta";
    private static final String tab_MAT_BASE = "Materials";
    /**
     * Request codes passed to DialogNameFrag2.setArg and returned unchanged as requestCode in
     * onDialogResult.
     */
    private static final int NEW_ITEM = 0;
    private static final int UPDATE_ITEM = 1;
    long main_id;
    long name_id;
    long object_id;
    Context mContext;
    DBSmeta mDBConnector;
    TextView empty;
    boolean edit, price;
    /**
     * Group name last opened or acted on; onDialogResult reads it as the old name when renaming.
     */
    String item;
    Button Export_p, Import_p;
    FloatingActionButton add;
    MyListAdapterPrice mAdapter;
    RecyclerView recyclerView;
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Holds group names, not numeric ids, in the order they were selected.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Action-mode menu kept by onPrepareActionMode so multiSelect can show or hide the rename
     * entry.
     */
    Menu menu1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_list_recycler);
        mContext = this;
        mDBConnector = new DBSmeta(mContext);
        // Missing extras fall back to 0 or false, except "price", which falls back to true and
        // selects the job list.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);
        price = getIntent().getBooleanExtra("price", true);
        add = findViewById(R.id.add);
        Import_p = findViewById(R.id.import_price);
        Export_p = findViewById(R.id.export_price);
        mAdapter = new MyListAdapterPrice(mContext,
                (price ? mDBConnector.listItemsBaseJob() : mDBConnector.listItemsBaseMat()));
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyListAdapterPrice.ItemListener() {
            @Override
            public void onItemClick(View itemView, int position, String text) {
                // While action mode is active a tap toggles selection instead of navigating.
                if (isMultiSelect) multiSelect(position);
                else {
                    item = mAdapter.getItem(position);
                    // Every id received by this activity is forwarded so the group's detail screen
                    // works in the same object and estimate context.
                    startActivity(new Intent(mContext, ListTextPrice.class)
                            .putExtra("item", item)
                            .putExtra("price", price)
                            .putExtra("edit", edit)
                            .putExtra("name_id", name_id)
                            .putExtra("main_id", main_id)
                            .putExtra("object_id", object_id));
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position, String text) {
                // Only the first long press resets the selection and starts action mode; later
                // long presses just toggle like taps.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        // Starting action mode calls onCreateActionMode and then
                        // onPrepareActionMode, so menu1 is set before multiSelect below uses it.
                        actionMode = startActionMode(ListItemsPrice.this);
                    }
                }
                multiSelect(position);
            }
        });
        empty = findViewById(R.id.empty);
        if (mAdapter.getItemCount() != 0) empty.setVisibility(View.GONE);
    }

    /**
     * Clearing the list first and then finishing leads to onDestroyActionMode, which resets the
     * selection flags and adapter highlighting.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.title_price);
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database connection opened in onCreate is released with the activity.
        mDBConnector.close();
    }

    public void Add(View view) {
        DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // The empty default text and NEW_ITEM mark this as creation in onDialogResult.
        dialog.setArg(getString(R.string.item_), "", NEW_ITEM);
        dialog.show();
    }

    public void Import(View view) {
        Permission permission = new Permission();
        // Without storage permission the import screen is not opened.
        if (!permission.Storage(mContext)) return;
        startActivity(new Intent(mContext, ChoosePrice1.class)
                .putExtra("price", price));
    }

    public void Export(View view) {
        DialogExportPrice dialog = new DialogExportPrice();
        Bundle args = new Bundle();
        args.putBoolean("price", price);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "Price");
    }

    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        if (price) {
            // The duplicate check runs before either branch, so a name already in the table is
            // refused with a toast for both new and renamed groups, and nothing is written.
            if (mDBConnector.duplicatePriceGroup(tab_JOB, name)) {
                ViewUtils.toastLong(this, R.string.error_section_exists);
                return;
            }
            if (requestCode == NEW_ITEM) {
                // A new group is not saved here; the editor receives a placeholder record with id
                // -1 and the chosen name.
                MDPrice info = new MDPrice(-1, name, "", "", "0");
                startActivity(new Intent(mContext, Price.class)
                        .putExtra("MyData", info));
            }
            if (requestCode == UPDATE_ITEM) {
                // A rename updates the group name in the price table and in the estimate data
                // (tab_JOB_BASE, tab_MAT_BASE). This keeps both in step.
                mDBConnector.updatePriceGroup(tab_JOB, item, name);
                mDBConnector.updateEstGroup(tab_JOB_BASE, item, name);
            }
        } else {
            if (mDBConnector.duplicatePriceGroup(tab_MAT, name)) {
                ViewUtils.toastLong(this, R.string.error_section_exists);
                return;
            }
            if (requestCode == NEW_ITEM) {
                MDPrice info = new MDPrice(-1, name, "", "", "0");
                startActivity(new Intent(mContext, Base.class)
                        .putExtra("MyData", info));
            }
            if (requestCode == UPDATE_ITEM) {
                mDBConnector.updatePriceGroup(tab_MAT, item, name);
                mDBConnector.updateEstGroup(tab_MAT_BASE, item, name);
            }
        }
        updateList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Item ids 1, 2 and 3 are the cases matched in onActionItemClicked.
        menu.add(0, 1, 0, R.string.rename).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, 2, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, 3, 0, R.string.export).setIcon(android.R.drawable.ic_menu_share);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Rename and the stored item use the first selected name, and the same name is shown by
        // default in the rename dialog.
        this.item = selectedIds.get(0);
        switch (item.getItemId()) {
            case 1:
                DialogNameFrag2 dialog = new DialogNameFrag2(this);
                dialog.setOnDialogClickListener(this);
                dialog.setArg(getString(R.string.item_), this.item, UPDATE_ITEM);
                dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialog.show();
                // Selection is cleared right away, but this.item keeps the old name until the
                // dialog returns UPDATE_ITEM.
                reset_action();
                return true;
            case 2:
                DelDialog();
                return true;
            case 3:
                DialogExportPrice dialog1 = new DialogExportPrice();
                Bundle args = new Bundle();
                args.putBoolean("price", price);
                // The cast holds because every assignment in this class gives selectedIds a new
                // ArrayList.
                args.putStringArrayList("price_list", (ArrayList<String>) selectedIds);
                dialog1.setArguments(args);
                dialog1.show(getSupportFragmentManager(), "ListItemsPrice");
                return true;
            default:
                // Unknown ids go to the activity's context-menu handling.
                return super.onContextItemSelected(item);
        }
    }

    private void multiSelect(int position) {
        String item = mAdapter.getItem(position);
        if (item != null) {
            if (actionMode != null) {
                // Toggle: e.g. with [A, B] selected, tapping B leaves [A] and the title reads "1";
                // tapping A then empties the list, clears the title and finishes action mode.
                if (selectedIds.contains(item)) selectedIds.remove(item);
                else selectedIds.add(item);
                if (selectedIds.size() > 0) actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                mAdapter.setSelectedIds(selectedIds);
            }
        }
        // Rename only makes sense for one group, so it is hidden once two or more are selected.
        if (selectedIds.size() > 1) {
            menu1.findItem(1).setVisible(false);
        } else {
            menu1.findItem(1).setVisible(true);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        isMultiSelect = false;
        // A fresh list object is used rather than clearing, so the adapter does not keep a
        // reference to the old one.
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<String>());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title like "Delete 3 pcs?", built from the delete label, the selection count and the
        // unit string.
        builder.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Each selected group is deleted from the table matching the current list type
                // before the list is reloaded.
                for (String item : selectedIds)
                    if (price) mDBConnector.deleteItemPrice(tab_JOB, item);
                    else mDBConnector.deleteItemPrice(tab_MAT, item);
                updateList();
                reset_action();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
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
        if (item.getItemId() == R.id.calc) new CalcVar(this);
        // Always returns false, including after opening the calculator.
        return false;
    }

    private void updateList() {
        // Reloads from the table chosen by price, so a list changed on another screen shows up on
        // return through onResume.
        mAdapter.setArrayMyData(price ? mDBConnector.listItemsBaseJob() : mDBConnector.listItemsBaseMat());
        mAdapter.notifyDataSetChanged();
        // The empty label is the inverse of the adapter's item count.
        if (mAdapter.getItemCount() != 0) empty.setVisibility(View.GONE);
        else empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", name_id);
        outState.putString("item", item);
        outState.putBoolean("edit", edit);
        outState.putBoolean("price", price);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        item = savedInstanceState.getString("item");
        edit = savedInstanceState.getBoolean("edit");
        price = savedInstanceState.getBoolean("price");
    }
}
