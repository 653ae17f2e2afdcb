/*
 * Lists the items returned by listItemsJob and lets the user add, rename or delete them. Adding
 * asks for a name through DialogNameFrag2, rejects duplicates, then opens Price with request code
 * 0; the MDBase it returns under "MyData" is inserted and the list is reloaded. Renaming reuses
 * the same dialog with newItem false and changes the name in both the item and the estimate
 * tables. The fields item, itemName and newItem carry the choice from the button or context menu
 * to onDialogResult and survive recreation through the saved instance state.
 */
package ru.obvador.foreman_free.smeta.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;
import ru.obvador.foreman_free.smeta.price.Price;

import unnamed.ListItemClickListener;
import unnamed.DeleteItemListener;
import unnamed.CancelDeleteItemListener;
import unnamed.ItemsAdapter;

public class ListItems extends BaseActivity implements OnDialogClickListener {
    public TextView emptyView;
    public DBSmeta database;
    public ListView listView;
    public Context context;
    public String itemName;
    public String item;
    /**
     * Tells onDialogResult whether the entered name creates an item or renames the one held in
     * item.
     */
    public boolean newItem = false;
    public ItemsAdapter adapter;
    public FloatingActionButton addButton;
    /**
     * Used only to build the title in onResume; 0 when the intent has no "name_id".
     */
    public long nameId;
    /**
     * When true, onResume shows a fixed editing title instead of the summed one.
     */
    public boolean edit;

    public AdapterView.OnItemClickListener onItemClickListener = new ListItemClickListener(this);

    /**
     * The view parameter is unused; the dialog is shown with id 0, the only id onDialogResult acts
     * on.
     */
    public void Add(@SuppressWarnings("unused") View v) {
        newItem = true;

        DialogNameFrag2 dialogName = new DialogNameFrag2(this);
        dialogName.setOnDialogClickListener(this);
        dialogName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        dialogName.setArg(getString(R.string.add_item), "", 0);
        dialogName.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any OK result refreshes the list, but only request code 0 inserts the returned MDBase;
        // the result intent must carry extras for the read to work.
        if (resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            MDBase base = (MDBase) extras.getSerializable("MyData");
            if (requestCode == 0) {
                database.insertPriceJob(base);
            }
            updateList();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo lstMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row view must be a TextView; its text is the item name used by rename and delete.
        TextView lvItem = (TextView) lstMenuInfo.targetView;
        // Kept in a field because the rename dialog answers later through onDialogResult.
        this.item = lvItem.getText().toString();
        switch (item.getItemId()) {
            // Ids 1 and 2 match the entries added in onCreateContextMenu.
            case 1:
                newItem = false;

                DialogNameFrag2 dialogName = new DialogNameFrag2(this);
                dialogName.setOnDialogClickListener(this);
                dialogName.setArg(getString(R.string.add_item), this.item, 0);
                dialogName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialogName.show();
                return true;
            case 2:
                AlertDialog.Builder del_dialog = new AlertDialog.Builder(this);
                del_dialog.setTitle(R.string.title_delete_item);
                del_dialog.setPositiveButton(R.string.delete, new DeleteItemListener(this));
                del_dialog.setNegativeButton(R.string.cancel, new CancelDeleteItemListener(this));
                del_dialog.show();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items);
        context = this;
        database = new DBSmeta(this);
        nameId = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);

        addButton = (FloatingActionButton) findViewById(R.id.app_bar_add);
        listView = (ListView) findViewById(R.id.list_items);

        addButton.attachToListView(listView);

        // The adapter starts with the first query result; updateList later replaces its items.
        adapter = new ItemsAdapter(this, context, database.listItemsJob());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // A long press on a row opens the edit and delete menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
        // Here the empty label is only hidden for a non-empty list; the updateList call in
        // onResume sets it either way.
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, 1, 0, R.string.action_edit);  /* выводим пункт контекстного меню*/
        menu.add(0, 2, 0, R.string.action_delete);  /* выводим пункт контекстного меню*/
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print_smeta, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public void onDialogResult(String super_item, int id) {
        if (id == 0) {
            itemName = super_item;

            // A duplicate name shows a toast and returns before updateList, leaving the list
            // unchanged.
            if (database.duplicate_item_job(itemName)) {
                ViewUtils.toastLong(this, R.string.notice_duplicate_item);
                return;
            } else {
                if (newItem) {
                    // A new item is not inserted yet; insertion waits for Price to return its data
                    // to onActivityResult.
                    startActivityForResult(new Intent(context, Price.class).putExtra("item", itemName), 0);
                } else {
                    // Renames in both tables so the estimate rows keep matching the item; item is
                    // the old name taken from the context menu.
                    database.updateItem(item, itemName);
                    database.updateItemSmeta(item, itemName);
                }
            }
            updateList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calculate) {
            // Returns false for every choice, including after starting the calculator.
            new CalcVar(this);
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match onSaveInstanceState, so a pending add or rename carries over recreation.
        nameId = savedInstanceState.getLong("name_id");
        itemName = savedInstanceState.getString("Item_name");
        item = savedInstanceState.getString("item");
        newItem = savedInstanceState.getBoolean("new_item");
        edit = savedInstanceState.getBoolean("edit");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (edit) {
            setTitle(R.string.title_items_edit);
        } else {
            // Outside edit mode the title comes from SumTitleJob for nameId.
            setTitle(database.SumTitleJob(nameId));
        }
        updateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", nameId);
        outState.putString("Item_name", itemName);
        outState.putString("item", item);
        outState.putBoolean("new_item", newItem);
        outState.putBoolean("edit", edit);
    }

    /**
     * Re-queries listItemsJob, swaps the adapter's data and shows the empty label only when the
     * new count is zero.
     */
    public final void updateList() {
        adapter.items = database.listItemsJob();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
