/*
 * Lists the saved records of one table, filtered by object_id, in a ListView. A tapped record
 * opens in the activity mapped to the table, and a long press gives a context menu for rename and
 * delete. The chosen record's ID is stored in Id, where the rename callback and the delete
 * confirmation later read it, so these commands act on one record at a time. In journal mode the
 * intent's journal, name_id, id and main_id extras are passed on to the opened activity.
 * updateList reloads the rows from DBSave on each resume and after each change.
 */
package ru.obvador.foreman.journal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.MDSave;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

public class JournalObject extends BaseActivity implements OnDialogClickListener {
    Context mContext;
    DBSave mDBConnector;
    myListAdapter mAdapter;
    DBObjects mDBConnObj;
    TextView empty, text;
    ListView mListView;
    /**
     * Record ID chosen in the context menu, shared by the rename callback and the delete dialog
     * that run later.
     */
    long Id;
    String filename, table;
    int UPDATE_NAME = 1;
    Long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_list);

        mContext = this;
        mDBConnector = new DBSave(this);
        mDBConnObj = new DBObjects(this);

        text = findViewById(R.id.text);
        mListView = findViewById(R.id.list);

        table = getIntent().getStringExtra("table");
        // Defaults to 0 when the extra is absent and is passed as the filter to every getAllObject
        // call.
        object_id = getIntent().getLongExtra("object_id", 0);

        mAdapter = new myListAdapter(mContext, mDBConnector.getAllObject(table, object_id));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemListener);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(mListView);

        // Looked up here but first used in updateList from onResume, which always runs after
        // onCreate.
        empty = findViewById(R.id.empty);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Class cs = Names_num.valueOf(table).getCs();
            if (getIntent().hasExtra("journal"))
                startActivity(new Intent(mContext, cs)
                        .putExtra("ID", l)
                        .putExtra("journal", getIntent().getStringExtra("journal"))
                        .putExtra("name_id", getIntent().getLongExtra("name_id", 0))
                        .putExtra("id", getIntent().getLongExtra("id", 0))
                        .putExtra("main_id", getIntent().getLongExtra("main_id", 0))
                        .putExtra("object_id", object_id));
            else startActivity(new Intent(mContext, cs)
                    .putExtra("ID", l)
                    .putExtra("object_id", object_id));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
        mDBConnObj.close();
    }

    @Override
    public void onDialogResult(String mResult, int requestCode, int saveAsNew) {
        filename = mResult;

        // Id was stored when the rename item was chosen, since the dialog reports back later.
        if (requestCode == UPDATE_NAME)
            mDBConnector.rename(Id, table, filename);

        updateList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item IDs 1 and 2 are the cases handled in onContextItemSelected.
        menu.add(0, 1, 0, R.string.rename);
        menu.add(0, 2, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id comes from getItemId, so it is the record ID, not the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                Id = info.id;
                filename = mDBConnector.select(info.id, table, "name");
                DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
                dialogNameFrag.setOnDialogClickListener(this);
                dialogNameFrag.setArg(filename, UPDATE_NAME);
                dialogNameFrag.show();
                return true;
            case 2:
                Id = info.id;
                DelDialog();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.delete_record);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletes the record stored in Id and reloads so the row disappears and the empty
                // view updates.
                mDBConnector.deleteItem(table, Id);
                updateList();
            }
        }
        );
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    static class myListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        ArrayList<MDSave> arrayMyData;

        public myListAdapter(Context context, ArrayList<MDSave> arrayItems) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayItems);
        }

        public void setArrayMyData(ArrayList<MDSave> arrayItems) {
            this.arrayMyData = arrayItems;
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        /**
         * Returns the position, not the record; rows are identified through getItemId.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Gives the ListView the record's database ID, or 0 for a null entry, which becomes the id
         * in click and context-menu callbacks.
         */
        @Override
        public long getItemId(int position) {
            MDSave mdData = arrayMyData.get(position);
            if (mdData != null) return mdData.getID();
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in; the text views are looked up again for
            // each row.
            if (convertView == null)
                convertView = mLayoutInflater.inflate(R.layout.save_item, parent, false);
            MDSave mdData = arrayMyData.get(position);
            TextView tv_num = convertView.findViewById(R.id.num);
            TextView tv_name = convertView.findViewById(R.id.name);
            TextView tv_date = convertView.findViewById(R.id.date);
            // One-based numbering, e.g. position 0 shows "1. ".
            tv_num.setText(String.format(Locale.US, "%d. ", position + 1));
            tv_name.setText(mdData.getName());
            tv_date.setText(mdData.getDate());

            return convertView;
        }
    }

    private void updateList() {
        mAdapter.setArrayMyData(mDBConnector.getAllObject(table, object_id));
        mAdapter.notifyDataSetChanged();
        // The empty view is shown only when the query returned no records.
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
        else
            empty.setVisibility(View.VISIBLE);
    }
}
