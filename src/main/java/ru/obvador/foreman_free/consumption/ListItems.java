/*
 * Lists consumption groups from Items_cons and lets the user add, edit and delete them. The
 * adapter is filled in onCreate and refilled by updateList on every onResume, which the item
 * dialog also calls directly after saving. A long press stores the pressed row's id in
 * contextItemId, and the change and delete actions then use it. The change and add actions both
 * open DialogItemPrefs and differ only in the new_item flag.
 */
package ru.obvador.foreman_free.consumption;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;

import unnamed.CancelDeleteListener;
import unnamed.DeleteItemListener;
import unnamed.ItemClickListener;
import unnamed.ItemsAdapter;

//Список групп расхода
@SuppressWarnings({"deprecation", "ConstantConditions", "WeakerAccess", "SameReturnValue"})
public class ListItems extends BaseActivityAd {

    public Context context;
    public FloatingActionButton addButton;
    public ListView listView;
    public TextView emptyView;
    public DBConsumption dbConsumption;
    public ItemsAdapter adapter;
    // Set in onCreateContextMenu and read later by the menu actions, so it holds the last
    // long-pressed row until the next long press.
    public long contextItemId;

    // Created along with the field, so the listener holds this activity from construction.
    public AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_items);
        context = this;
        dbConsumption = new DBConsumption(this);
        addButton = findViewById(R.id.add_button);
        listView = findViewById(R.id.list_view);

        // Ties the floating button to the list's scrolling.
        addButton.attachToListView(listView);

        adapter = new ItemsAdapter(this, context, dbConsumption.loadItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        registerForContextMenu(listView);
        emptyView = findViewById(R.id.empty_view);
        // Only hides the empty view here; updateList, run from onResume right after onCreate, sets
        // it in both directions.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    //Обновление данных в списке
    public final void updateList() {
        // Replaces the adapter's list with a fresh query and notifies it, so rows added, edited or
        // deleted elsewhere show up.
        adapter.items = dbConsumption.loadItems();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    //Создаем контекстное меню
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // acmi.id is the id the adapter reports for the pressed position, and it is later passed
        // on as the group's name_id.
        contextItemId = acmi.id;
        // Ids 1 and 2 are the cases matched in onContextItemSelected.
        menu.add(0, 1, 0, R.string.change_menu);
        menu.add(0, 2, 0, R.string.delete_menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                DialogItemPrefs itemPrefs = new DialogItemPrefs();
                Bundle bundle = new Bundle();
                bundle.putLong("name_id", contextItemId);
                bundle.putBoolean("new_item", false);
                itemPrefs.setArguments(bundle);
                itemPrefs.show(getSupportFragmentManager(), null);
                return true;
            case 2:
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                deleteDialog.setTitle(R.string.message_delete);
                // Nothing is deleted here; the positive button hands the choice to
                // DeleteItemListener.
                deleteDialog.setPositiveButton(R.string.menu_item_del, new DeleteItemListener(this));
                deleteDialog.setNegativeButton(R.string.no, new CancelDeleteListener(this));
                deleteDialog.show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void Add(View view) {
        DialogItemPrefs itemPrefs = new DialogItemPrefs();
        Bundle bundle = new Bundle();
        // contextItemId is passed too, but with new_item true the dialog only inserts and does not
        // use it for the row.
        bundle.putLong("name_id", contextItemId);
        bundle.putBoolean("new_item", true);
        itemPrefs.setArguments(bundle);
        itemPrefs.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbConsumption.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_demo) {
            DialogDemo dialogDemo = new DialogDemo();
            dialogDemo.show(getFragmentManager(), "DialogDemo");
        } else if (id == R.id.variables) {
            new CalcVar(this);
        }
        // Returns false for each item, including the two it handles.
        return false;
    }

}
