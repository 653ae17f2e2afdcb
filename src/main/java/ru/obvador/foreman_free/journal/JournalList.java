/*
 * Lists the saved records of one table that belong to one object and offers rename and a yes/no
 * dialog through a long-press menu. The table name and object id come from the intent. DBSave
 * builds the list adapter from them and is handed the title and empty-list views. The adapter is
 * rebuilt on each resume and after each dialog result. A long-press stores the record's id in
 * selectedId, so it is still known when a dialog answers later.
 */
package ru.obvador.foreman_free.journal;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.save_activity.DBSave;

import unnamed.JournalListItemClickListener;
import unnamed.JournalPositiveClickListener;
import unnamed.JournalNegativeClickListener;

public class JournalList extends BaseActivity implements OnDialogClickListener {
    public String tableName;
    public DBSave db;
    public ListView listView;
    public Context context;
    public Long objectId;
    public TextView titleView, emptyView;
    /**
     * Tag sent with the rename dialog; onDialogResult writes to the database only for a reply
     * carrying 1.
     */
    public int requestCode = 1;
    public long selectedId;
    public String name;

    public AdapterView.OnItemClickListener itemClickListener = new JournalListItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493046);
        context = this;
        db = new DBSave(this);
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.list_view);
        tableName = getIntent().getStringExtra("table");
        objectId = getIntent().getLongExtra("object_id", 0);
        // No adapter is set until onResume, which always runs after onCreate and installs the real
        // one.
        listView.setAdapter(null);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = findViewById(R.id.empty_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.setAdapter(db.getAdapter(this, tableName, objectId,
                titleView, emptyView));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 and 2 must match the cases in onContextItemSelected: 1 opens the rename
        // dialog and 2 opens a yes/no dialog.
        menu.add(0, 1, 0, 2131755545);
        menu.add(0, 2, 0, 2131755170);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
		// info.id is the adapter's row id for the pressed item, not its list position.
		selectedId = info.id;
		name = db.select(selectedId, tableName, "name");
		DialogNameFrag2 frag = new DialogNameFrag2(this);
		frag.setOnDialogClickListener(this);
		// The current name fills the dialog, and requestCode travels with it so the reply can be
		// recognised.
		frag.setArg(name, requestCode);
		frag.show();
                return true;

	    case 2:
		selectedId = info.id;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(2131755172);
		// Both listeners get this activity, so they can reach its public selectedId and db.
		builder.setPositiveButton(2131755904,
				new JournalPositiveClickListener(this));
		builder.setNegativeButton(2131755441,
				new JournalNegativeClickListener(this));
		builder.show();
                return true;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DBSave opened in onCreate, which every resume and dialog callback uses until
        // now.
        db.close();
    }

    @Override
    public void onDialogResult(String result, int req) {
	// The name field takes the reply even when req does not match. Only the database write is
	// guarded, and the list is reloaded in either case.
	this.name = result;

	//rename
	if (req == requestCode) db.rename(selectedId, tableName, result);

	listView.setAdapter(db.getAdapter(context, tableName, objectId,
					  titleView, emptyView));
    }
}
