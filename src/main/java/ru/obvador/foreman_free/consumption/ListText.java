/*
 * Lists the consumption entries stored under one name id, which comes from the launching intent's
 * name_id extra, and lets the user search, add, edit and delete them. onCreate opens
 * DBConsumption, titles the screen from loadItem, fills an ItemAdapter and opens the add dialog
 * straight away when nothing is stored. onResume and an emptied search box rebuild the list
 * through updateList, while typed text filters it through searchBase. Add and edit both open
 * DialogTextPrefs with name_id, id and a new_item flag. Delete asks through an AlertDialog whose
 * positive button is a DeleteListener, and nameId and currentId survive recreation through the
 * saved-instance bundle.
 */
package ru.obvador.foreman_free.consumption;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.backup.MyBackupAgent;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;

import unnamed.TextFieldUtils;
import unnamed.CancelListener;
import unnamed.DeleteListener;
import unnamed.ItemAdapter;
import unnamed.ItemClickListener;

public class ListText extends BaseActivity implements SearchView.OnQueryTextListener {

    public DBConsumption dbConsumption;
    /**
     * nameId picks which Base_cons rows this screen shows. currentId is the row last chosen for
     * editing, and every dialog gets it as id, the add dialog included.
     */
    public long currentId, nameId;
    public SearchView searchView;
    public ItemAdapter adapter;
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView emptyView;
    public Context context;
    public Intent consumptionIntent;

    /**
     * Unlike the edit path, this leaves currentId as it is, so a new-item dialog still gets the
     * last edited id; new_item true is what marks it as an add.
     */
    public void Add(View view) {
        DialogTextPrefs consDialog = new DialogTextPrefs();
        Bundle arg = new Bundle();
        arg.putLong("name_id", nameId);
        arg.putLong("id", currentId);
        arg.putBoolean("new_item", true);
        consDialog.setArguments(arg);
        consDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish after super ends the activity explicitly once the default back handling
        // has run.
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The ids 1 and 2 match the two items added in onCreateContextMenu; any other id falls
        // through to the superclass.
        switch (item.getItemId()) {
            case 1:
                {
                    // info.id is the adapter's id for the long-pressed row, and it is stored so
                    // that onSaveInstanceState keeps it.
                    currentId = info.id;
                    DialogTextPrefs consDialog = new DialogTextPrefs();
                    Bundle arg = new Bundle();
                    arg.putLong("name_id", nameId);
                    arg.putLong("id", currentId);
                    arg.putBoolean("new_item", false);
                    consDialog.setArguments(arg);
                    consDialog.show(getSupportFragmentManager(), null);
                    return true;
                }

            case 2:
                {
                    // The id is handed to DeleteListener, so deletion happens only if the positive
                    // button is pressed.
                    long id = info.id;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(2131755172);
                    builder.setPositiveButton(2131755904, new DeleteListener(this, id));
                    builder.setNegativeButton(2131755441, new CancelListener(this));
                    builder.show();
                    return true;
                }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493008);
        context = this;
        dbConsumption = new DBConsumption(this);
        consumptionIntent = new Intent(this, Consumption.class);
        Intent intent = getIntent();
        // A missing extra gives 0, and then both the title lookup and the list query run with name
        // id 0.
        nameId = intent.getLongExtra("name_id", 0);
        MDBaseCons mdBaseCons = dbConsumption.loadItem(nameId);
        // The screen title is the items field of the record loadItem returns for this name id.
        setTitle(mdBaseCons.getItems());
        addButton = findViewById(R.id.add_btn);
        addButton.setVisibility(View.VISIBLE);
        listView = findViewById(R.id.listView);
        addButton.attachToListView(listView);
        // The first fill uses searchBase with an empty query; onResume replaces it right after
        // with the grouped query from updateList.
        adapter = new ItemAdapter(this, this, dbConsumption.searchBase(nameId, ""));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = findViewById(R.id.empty);
        // With no rows the empty view keeps its layout state, and the add dialog opens at once so
        // the first entry can be entered.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        if (adapter.getCount() == 0) Add(addButton);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item ids here are the ones onContextItemSelected switches on.
        menu.add(Menu.NONE, 1, Menu.NONE, 2131755200);
        menu.add(Menu.NONE, 2, Menu.NONE, 2131755170);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558416, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        // The activity is its own query listener, so every keystroke reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper opened in onCreate is closed here, so no database call may run after
        // onDestroy.
        dbConsumption.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calculate) new CalcVar(this);
        // It always returns false, even after starting CalcVar, so the item is still passed on to
        // default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query goes back to the full grouped list and shows the add button again. Any
        // other text shows only searchBase matches and hides the add button while filtering.
        if (newText.length() == 0) {
            updateList();
            addButton.setVisibility(View.VISIBLE);
        } else {
            adapter.items = dbConsumption.searchBase(nameId, newText);
            adapter.notifyDataSetChanged();
            addButton.setVisibility(View.GONE);
        }

        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing extra, because filtering already happens on each change.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate but before onResume, so the restored nameId takes effect in the
        // next updateList, not in the first adapter fill.
        super.onRestoreInstanceState(savedInstanceState);
        nameId = savedInstanceState.getLong("name_id");
        currentId = savedInstanceState.getLong("id");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", nameId);
        outState.putLong("id", currentId);
    }

    /**
     * Rebuilds the adapter from the database, toggles the empty view to match the count and asks
     * for a backup after every refresh.
     */
    public final void updateList() {
        // rows of this name, grouped by the "name" column
        Cursor cursor = dbConsumption.db.query("Base_cons", null, "name_id = ?",
                new String[]{String.valueOf(nameId)}, "name", null, null);
        // The do-while reads the row the cursor is on before each moveToNext and stops once
        // moveToNext returns false. An empty result fails the isAfterLast check and skips the
        // loop.
        ArrayList list = TextFieldUtils.newList(cursor);
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                float consumption = cursor.getFloat(cursor.getColumnIndex("consumption"));
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String outUnit = cursor.getString(cursor.getColumnIndex("output_unit"));
                // The five-argument constructor leaves nameId at 0 in these records.
                list.add(new MDBaseCons(id, name, consumption, text, outUnit));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Replacing items and then calling notifyDataSetChanged is the same refresh
        // onQueryTextChange uses for search results.
        adapter.items = list;
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
        MyBackupAgent.requestBackup(this);
    }

    /**
     * Created when the field is initialised, so the listener already exists when onCreate attaches
     * it to the list.
     */
    public AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
}
