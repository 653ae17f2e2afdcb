/*
 * Shows the saved records of one table, filtered by the intent's object_id, in a RecyclerView and
 * lets the user open, rename, delete or attach them to an object. A tap opens the activity class
 * mapped to the table and passes the record ID. A long tap starts a contextual action mode, in
 * which taps toggle record IDs in selectedIds; the adapter reads that same list to tint the
 * selected rows. The action-mode commands act on selectedIds, then clear the selection and reload
 * the rows through updateList, which also runs on every resume.
 */
package ru.obvador.foreman.journal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.DialogAttachObj;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.MDSave;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

public class JournalList extends BaseActivity implements android.view.ActionMode.Callback, OnDialogClickListener {
    Context mContext;
    DBSave mDBConnector;
    myListAdapter mAdapter;
    DBObjects mDBConnObj;
    TextView empty, text;
    RecyclerView recyclerView;
    String filename, table;
    /**
     * Request code handed to the name dialog and checked in onDialogResult to tell a rename apart
     * from other results.
     */
    int UPDATE_NAME = 1;
    ActionMode actionMode;
    Menu menu1;
    /**
     * True from the first long tap until onDestroyActionMode runs; while it is set, a plain tap
     * toggles selection instead of opening the record.
     */
    boolean isMultiSelect = false;
    /**
     * Holds record IDs, not row positions, so the selection matches the rows by identity even
     * after the list is reloaded.
     */
    List<Long> selectedIds = new ArrayList<>();
    Long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_dummy_);

        mContext = this;
        mDBConnector = new DBSave(this);
        mDBConnObj = new DBObjects(this);

        table = getIntent().getStringExtra("table");
        // Falls back to 0 when the extra is absent; the value is passed unchanged as the filter to
        // getAllObject.
        object_id = getIntent().getLongExtra("object_id", 0);

        mAdapter = new myListAdapter(mContext, mDBConnector.getAllObject(table, object_id));
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new myListAdapter.ItemListener() {
            @Override
            public void onItemClick(View v, int pos, long id) {
                if (isMultiSelect) multiSelect(pos);
                else {
                    // The table name from the intent is looked up in Names_num to get the activity
                    // class that edits records of that table.
                    Class cs = Names_num.valueOf(table).getCs();
                    // In journal mode this list is started without history and finishes here, so
                    // it leaves the back stack; the "journal" marker is passed on to the opened
                    // activity.
                    if (getIntent().hasExtra("journal")) {
                        startActivity(new Intent(mContext, cs).putExtra("ID", id)
                            .putExtra("journal", "").addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                        finish();
                    } else {
                        startActivity(new Intent(mContext, cs).putExtra("ID", id)
                            .putExtra("object_id", object_id));
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int pos, long id) {
                // Only the first long tap starts a fresh selection and the action mode; later long
                // taps just toggle like normal taps.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = startActionMode(JournalList.this);
                    }
                }

                // Runs after startActionMode, so actionMode and menu1 are already set and the
                // long-pressed row becomes the first selected one.
                multiSelect(pos);
            }
        });
    }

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

    /**
     * Needs an active action mode; finishing it triggers onDestroyActionMode, which resets
     * isMultiSelect and the adapter's tint list.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Toggles the record at pos and updates the count in the title. Example: with IDs [5, 8]
     * selected, tapping the row with ID 8 leaves [5] and the title "1"; tapping 5 next empties the
     * list, clears the title and ends the mode.
     */
    private void multiSelect(int pos) {
        MDSave data = mAdapter.getItem(pos);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getID())) {
                    selectedIds.remove(data.getID());
                }
                else
                    selectedIds.add(data.getID());

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                // Hands the activity's own list to the adapter and redraws every row so the tints
                // follow the new selection.
                mAdapter.setSelectedIds(selectedIds);
            }
        }

        // Rename and attach act on a single record only
        menu1.findItem(1).setVisible(selectedIds.size() <= 1);
        menu1.findItem(3).setVisible(selectedIds.size() <= 1);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs both when the user leaves the mode and after actionMode.finish(); clearing
        // actionMode lets the next long tap start a new mode.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        // A new empty list removes every tint, because the adapter no longer shares the old
        // selectedIds.
        mAdapter.setSelectedIds(new ArrayList<>());
    }

    @Override
    public void onDialogResult(String mResult, int requestCode, int saveAsNew) {
        filename = mResult;

        // The name dialog returns UPDATE_NAME as its request code; the rename applies to the single
        // selected record.
        if (requestCode == UPDATE_NAME)
            mDBConnector.rename(selectedIds.get(0), table, filename);

        // Ends the selection after the rename and reloads so the new name shows.
        reset_action();
        updateList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so multiSelect can show or hide items 1 and 3; the item IDs 1, 2 and 3 are the
        // cases handled in onActionItemClicked.
        menu1 = menu;

        menu1.add(0, 1, 0, R.string.rename).setIcon(android.R.drawable.ic_menu_edit);
        menu1.add(0, 2, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
        menu1.add(0, 3, 0, R.string.attach_to_obj);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The record's current name is read as the dialog's starting text; the selection
                // stays until onDialogResult applies the rename to the same first ID.
                filename = mDBConnector.select(selectedIds.get(0), table, "name");
                DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
                dialogNameFrag.setOnDialogClickListener(this);
                dialogNameFrag.setArg(filename, UPDATE_NAME);
                dialogNameFrag.show();
                return true;
            case 2:
                DelDialog();
                return true;
            case 3:
                // With no objects to attach to, a toast is shown and the selection stays active.
                if (mDBConnObj.objects("").size()==0) {
                    Toast.makeText(this, R.string.error_no_object, Toast.LENGTH_LONG).show();
                    return true;
                }
                DialogAttachObj dialogAttachObj = new DialogAttachObj();
                Bundle bundle = new Bundle();
                bundle.putString("tab", table);
                // The table and the first selected ID travel in the bundle, so the action mode can
                // be ended right after the dialog is shown.
                bundle.putLong("id", selectedIds.get(0));
                dialogAttachObj.setArguments(bundle);
                dialogAttachObj.show(getSupportFragmentManager(), getClass().getSimpleName());
                reset_action();
                return true;
        }

        return false;
    }


    /**
     * Asks for confirmation with the selection count in the title, built as the delete text, the
     * count, the unit text and a question mark. On yes it deletes each selected ID, ends the mode
     * and reloads; on no the selection stays.
     */
    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                for (long id: selectedIds) {
                    mDBConnector.deleteItem(table, id);
                }
                reset_action();
                updateList();
            }
        );
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        builder.show();
    }


    /**
     * Binds the MDSave list in its order and tints rows whose ID is in selectedIds. It opens its
     * own DBObjects to look up the name of each row's attached object.
     */
    static class myListAdapter
            extends RecyclerView.Adapter<myListAdapter.MyViewHolder> {

        private ArrayList<MDSave> arrayMyData;
        private ItemListener listener;
        private List<Long> selectedIds = new ArrayList<>();
        Context context;
        DBObjects mDBConnObj;

        public myListAdapter(Context context, ArrayList<MDSave> arrayItems) {
            this.context = context;
            mDBConnObj = new DBObjects(context);
            setArrayMyData(arrayItems);
        }

        public void onDestroy(){
            mDBConnObj.close();
        }

        public void setArrayMyData(ArrayList<MDSave> arrayItems) {
            this.arrayMyData = arrayItems;
        }

        public void setOnItemClickListener(ItemListener l) {
            this.listener = l;
        }

        public MDSave getItem(int pos) {
            return arrayMyData.get(pos);
        }

        @Override
        public int getItemCount() {
            return arrayMyData.size();
        }

        /**
         * Keeps the caller's list by reference, so later changes to it show up on the next bind;
         * notifyDataSetChanged forces that bind for all rows.
         */
        public void setSelectedIds(List<Long> list) {
            this.selectedIds = list;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.save_item_, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int pos) {
            MDSave mdData = arrayMyData.get(pos);
            // Row numbers are one-based positions, e.g. the third row shows "3. ".
            holder.num.setText(String.format(Locale.US, "%d. ", pos + 1));
            holder.name.setText(mdData.getName());
            // An object value of 0 means no attached object, so the label is hidden; otherwise the
            // object's name is read from DBObjects on each bind.
            if (mdData.getObject() != 0) {
                holder.object.setVisibility(View.VISIBLE);
                String object = mDBConnObj.selectObject(mdData.getObject()).getName();
                holder.object.setText(String.format("%s: %s", context.getString(R.string.object), object));
            } else {
                holder.object.setVisibility(View.GONE);
            }
            holder.date.setText(mdData.getDate());

            // The position and ID are captured at bind time and reported to the activity's
            // ItemListener.
            holder.rootView.setOnClickListener(v -> {
                listener.onItemClick(holder.rootView, pos, mdData.getID());
            });
            holder.rootView.setOnLongClickListener(v -> {
                listener.onItemLongClick(holder.rootView, pos, mdData.getID());
                return true;
            });

            // The tint is a foreground overlay, so the row's own content and background stay as
            // they are.
            if (selectedIds.contains(mdData.getID()))
                holder.rootView.setForeground(new ColorDrawable(ContextCompat
                        .getColor(context, R.color.select_item)));
            else
                holder.rootView.setForeground(new ColorDrawable(ContextCompat
                        .getColor(context, android.R.color.transparent)));
        }

        public interface ItemListener {
            void onItemClick(View v, int pos, long id);

            void onItemLongClick(View v, int pos, long id);
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView num, name, object, date;
            FrameLayout rootView;

            MyViewHolder(View view) {
                super(view);
                num = view.findViewById(R.id.num);
                name = view.findViewById(R.id.name);
                object = view.findViewById(R.id.object);
                date = view.findViewById(R.id.date);
                rootView = view.findViewById(R.id.root_view);
            }
        }
    }

    /**
     * Replaces the adapter's data with a fresh query, redraws it and shows the empty view only
     * when no rows came back.
     */
    public void updateList() {
        mAdapter.setArrayMyData(mDBConnector.getAllObject(table, object_id));
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() != 0)
            empty.setVisibility(View.GONE);
        else
            empty.setVisibility(View.VISIBLE);
    }
}
