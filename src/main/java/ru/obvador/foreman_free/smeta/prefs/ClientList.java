/*
 * Shows the stored clients in a list, with a placeholder text when the list is empty, and lets the
 * user open a client, add one or delete one. The DBSmeta helper is created in onCreate, queried
 * again by updateList on every resume so edits made in ClientSmeta appear, and closed in
 * onDestroy. A long press opens a context menu whose delete entry records the chosen row id in
 * selectClient and then shows a confirmation dialog that is handed this activity.
 */
package ru.obvador.foreman_free.smeta.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.ClientItemClickListener;
import unnamed.ClientDeleteConfirmListener;
import unnamed.ClientDeleteCancelListener;
import unnamed.ClientListAdapter;

public class ClientList extends BaseActivity {

    public DBSmeta smetaDb;

    public ClientListAdapter adapter;

    public ListView lv;
    public Context context;
    /**
     * The listener is built during field initialization with this activity, before onCreate has
     * run.
     */
    public AdapterView.OnItemClickListener clickListener = new ClientItemClickListener(this);
    public TextView PusteyList;
    public long selectClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_client_layout);
        context = this;

        smetaDb = new DBSmeta(this);

        adapter = new ClientListAdapter(this,this, smetaDb.List_clients());
        lv = (ListView) findViewById(R.id.listView_client);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(clickListener);
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(lv);

        PusteyList = (TextView) findViewById(R.id.PusteyList);
        // The placeholder starts visible in the layout and is hidden only when clients exist.
        if (adapter.getCount() != 0) {
            PusteyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    public void Add(View v) {
        // A client_id of -1 tells ClientSmeta to create a new client rather than edit one.
        Intent cs = new Intent(context, ClientSmeta.class).putExtra("client_id", -1);
        startActivity(cs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smetaDb.close();
    }

    /**
     * Reloads the clients and sets the adapter again so the list redraws. The placeholder is
     * switched both ways, because a delete can empty the list.
     */
    public final void updateList() {
        adapter.clients = smetaDb.List_clients();
        lv.setAdapter(adapter);
        if (adapter.getCount() != 0) {
            PusteyList.setVisibility(View.GONE);
        } else {
            PusteyList.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the only entry. onContextItemSelected matches on that id.
        menu.add(0, 1, 0, R.string.clientDel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int menuItemId = item.getItemId();
        if (menuItemId == 1){
            // The row id is kept in a field so the dialog's confirm listener, which gets this
            // activity, can reach it after this method returns.
            selectClient = acMenuInfo.id;
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.delete);
            adb.setPositiveButton(R.string.del, new ClientDeleteConfirmListener(this));
            adb.setNegativeButton(R.string.btn_cancel, new ClientDeleteCancelListener(this));
            adb.show();
            return true;
        }
        // Any other item id goes to the default handling.
        return super.onContextItemSelected(item);
    }
}
