/*
 * Lists the material items returned by listItemsMat and lets the user add, rename or delete them.
 * Adding asks for a name through DialogNameFrag2, rejects names that duplicate_item_mat reports,
 * then opens Base with request code 0; the MDBase it returns under "MyData" goes to insertBaseMat
 * and the list is reloaded. Renaming reuses the same dialog with newItem false and changes the
 * name through updateItemMat and updateItemSmetaMat. The fields item, itemName and newItem carry
 * the user's choice between the button, the context menu and onDialogResult, and are kept across
 * recreation via the saved instance state.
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
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;
import ru.obvador.foreman_free.smeta.price.Base;

import unnamed.ListItemsMatClickListener;
import unnamed.DeleteMatItemListener;
import unnamed.CancelDeleteMatItemListener;
import unnamed.ItemsMatAdapter;

public class ListItemsMat extends BaseActivity implements OnDialogClickListener {
    public TextView emptyView;
    public DBSmeta database;
    public ListView listView;
    public Context context;
    public String itemName;
    public String item;
    /**
     * False selects the rename path in onDialogResult; Add sets it to true before showing the
     * dialog.
     */
    public boolean newItem = false;
    public ItemsMatAdapter adapter;
    public FloatingActionButton addButton;
    /**
     * Read from the "name_id" extra, 0 if absent, and used only for the title from SumTitleMat.
     */
    public long nameId;
    /**
     * Chooses between the fixed editing title and the summed material title in onResume.
     */
    public boolean edit;
    public AdapterView.OnItemClickListener onItemClickListener = new ListItemsMatClickListener(this);

    /**
     * The view parameter is unused; dialog id 0 is the value onDialogResult acts on.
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

        // Only an OK result is handled; request code 0 inserts the returned material data and
        // every OK result reloads the list.
        if (resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            MDBase base = (MDBase) extras.getSerializable("MyData");
            if (requestCode == 0) {
                database.insertBaseMat(base);
            }
            updateList();
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one "journal" entry in Cache, back still closes the screen.
        if (Cache.getArray("journal").length > 1) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The pressed row must be a TextView, and its text becomes item for the rename or delete
        // that follows.
        AdapterView.AdapterContextMenuInfo lstMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TextView lvItem = (TextView) lstMenuInfo.targetView;
        this.item = lvItem.getText().toString();
        switch (item.getItemId()) {
            // Matches item id 1, the edit entry; the old name is passed as the dialog's starting
            // text.
            case 1:
                newItem = false;

                DialogNameFrag2 dialogName = new DialogNameFrag2(this);
                dialogName.setOnDialogClickListener(this);
                dialogName.setArg(getString(R.string.add_item), this.item, 0);
                dialogName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialogName.show();

                return true;
            case 2:
                // Delete asks for confirmation; both buttons receive this activity through their
                // listeners.
                AlertDialog.Builder del_dialog = new AlertDialog.Builder(this);
                del_dialog.setTitle(R.string.title_delete_item);
                del_dialog.setPositiveButton(R.string.delete, new DeleteMatItemListener(this));
                del_dialog.setNegativeButton(R.string.cancel, new CancelDeleteMatItemListener(this));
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
        getIntent().getStringExtra("base_name");
        nameId = getIntent().getLongExtra("name_id", 0);
        edit = getIntent().getBooleanExtra("edit", false);

        addButton = (FloatingActionButton) findViewById(R.id.app_bar_add);
        listView = (ListView) findViewById(R.id.list_items);

        addButton.attachToListView(listView);

        // The adapter gets this activity, the context and the first material list; updateList
        // replaces that list later.
        adapter = new ItemsMatAdapter(this, context, database.listItemsMat());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Registers the list so a long press builds the edit and delete menu.
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
        // Only hides the empty label; showing it for an empty list is left to the updateList call
        // in onResume.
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

            // On a duplicate the toast is shown and the method returns before updateList, so
            // nothing is stored or reloaded.
            if (database.duplicate_item_mat(itemName)) {
                Toast.makeText(this, "Такой раздел уже существует!", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (newItem) {
                    // Insertion is deferred until Base returns data to onActivityResult under
                    // request code 0.
                    startActivityForResult(new Intent(context, Base.class).putExtra("item", itemName), 0);
                } else {
                    // Both tables are renamed so estimate rows that used the old material item
                    // name keep pointing at it.
                    database.updateItemMat(item, itemName);
                    database.updateItemSmetaMat(item, itemName);
                }
            }
            updateList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calculate) {
            // The method still returns false afterwards, as it does for every other choice.
            new CalcVar(this);
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same keys onSaveInstanceState writes, so an add or rename in progress keeps
        // its state.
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
            // Outside edit mode the title is built by SumTitleMat for nameId.
            setTitle(database.SumTitleMat(nameId));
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
     * Re-queries listItemsMat on each call, notifies the adapter and toggles the empty label by
     * the new count.
     */
    public final void updateList() {
        adapter.items = database.listItemsMat();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
