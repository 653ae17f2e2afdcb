/*
 * Shows the saved rows of the table named by the "table" extra and lets the user pick one or act
 * on several. A plain tap returns the row's _id as the "ID" extra with RESULT_OK and finishes; a
 * long tap opens an ActionMode whose menu renames, deletes or attaches the selection to an object.
 * The activity and its adapter share the selectedIds list: multiSelect edits it and hands the same
 * reference to the adapter for highlighting, and onDestroyActionMode replaces both with fresh
 * lists. The list is reloaded from DBSave on every onResume and after each rename or delete.
 */
package ru.obvador.foreman.save_calc;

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
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

public class ListSave extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {


    /**
     * Request code passed to the name dialog and checked in onDialogResult before renaming.
     */
    int UPDATE_NAME = 1;
    DBSave mDBConnector;
    MyListAdapter mAdapter;
    TextView empty;
    RecyclerView recyclerView;
    String filename, table;
    DBObjects mDBConnObj;
    ActionMode actionMode;
    Menu menu1;
    /**
     * True only while the ActionMode is open; it routes taps to selection toggling instead of
     * returning a result.
     */
    boolean isMultiSelect = false;
    List<Long> selectedIds = new ArrayList<>();
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main_dummy_);
        mContext = this;
        mDBConnector = new DBSave(this);
        mDBConnObj = new DBObjects(this);
        Intent intent = getIntent();
        table = intent.getStringExtra("table");
        mAdapter = new MyListAdapter(this, mDBConnector.getAll(table));
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyListAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    // getIntent() is reused as the result, so the caller gets back its own extras,
                    // including "table", plus the chosen "ID".
                    setResult(RESULT_OK, getIntent().putExtra("ID", id));
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View v, int position, long id) {
                // Only the first long press resets the selection and opens the mode; later long
                // presses toggle a row like a tap.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = startActionMode(ListSave.this); // показываем ActionMode
                    }
                }
                multiSelect(position);
            }
        });

        if (mAdapter.getItemCount() != 0) empty.setVisibility(View.GONE);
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

    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    private void multiSelect(int position) {
        MDSave data = mAdapter.getItem(position);

        if (data != null) {
            if (actionMode != null) {
                // data.getID() is a long, boxed for remove, so the id is removed by value, not
                // taken as an index.
                if (selectedIds.contains(data.getID())) selectedIds.remove(data.getID());
                else selectedIds.add(data.getID());

                // The title shows the count, e.g. three selected ids give "3"; removing the last
                // id closes the mode.
                if (selectedIds.size() > 0) actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }

                mAdapter.setSelectedIds(selectedIds); // обновление списка
            }
        }
        // Rename and attach read only selectedIds.get(0), so their items are shown only for zero
        // or one selected row; delete stays visible for any count.
        menu1.findItem(1).setVisible(selectedIds.size() <= 1);
        menu1.findItem(3).setVisible(selectedIds.size() <= 1);
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by Back, by reset_action or by an emptied selection,
        // so all selection state is reset here.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<>());
    }


    @Override
    public void onDialogResult(String result, int requestCode, int saveAsNew) {
        filename = result;
        if (requestCode == UPDATE_NAME) mDBConnector.rename(selectedIds.get(0), table, filename);
        reset_action();
        updateList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        // Item ids 1, 2 and 3 are the ones switched on in onActionItemClicked and hidden in
        // multiSelect.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.rename).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.attach_to_obj);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu was not changed here; visibility is adjusted
        // directly in multiSelect instead.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:

                long id = selectedIds.get(0);
                // The current name is read so the dialog receives it through setArg.
                filename = mDBConnector.select(id, table, "name");

                DialogNameFrag2 dialog_name = new DialogNameFrag2(this);
                dialog_name.setOnDialogClickListener(this);
                dialog_name.setArg(filename, UPDATE_NAME);
                dialog_name.show();
                return true;
            case 2:
                DelDialog();
                return true;
            case 3:
                // Attaching needs at least one object; with an empty result a toast is shown and
                // the mode stays open.
                if (mDBConnObj.objects("").size()==0) {
                    Toast.makeText(this, R.string.error_no_object, Toast.LENGTH_LONG).show();
                    return true;
                }
                DialogAttachObj dialogAO = new DialogAttachObj();
                Bundle bundle = new Bundle();
                bundle.putString("tab", table);
                bundle.putLong("id", selectedIds.get(0));
                dialogAO.setArguments(bundle);
                dialogAO.show(getSupportFragmentManager(), getClass().getSimpleName());
                // The id was already copied into the bundle, so clearing selectedIds when the mode
                // closes does not affect the dialog.
                reset_action();
                return true;
        }
        return false;
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title joins the delete label, the selection count and the unit label; with three
        // rows selected the middle part is 3.
        builder.setTitle(String.format("%s %s %s?",
                getString(R.string.delete),
                selectedIds.size(),
                getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // Each id is deleted with its own call, so DBSave runs its backup check once per row.
            for (long id : selectedIds) {
                mDBConnector.deleteItem(table, id);
            }
            reset_action();
            updateList();
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {

        });
        builder.show();
    }


    public void updateList() {
        // Replaces the adapter data with a fresh query and redraws everything; the empty
        // placeholder then follows the new count.
        mAdapter.setArrayMyData(mDBConnector.getAll(table));
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() != 0) empty.setVisibility(View.GONE);
        else empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("table", table);
    }

    /**
     * Runs after onCreate, whose first load already used the intent's "table" extra; this restores
     * the field for later reloads.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        table = savedInstanceState.getString("table");

    }


    /**
     * Binds MDSave rows to save_item_ views, numbering them from 1, showing the attached object's
     * name and highlighting rows whose id is in selectedIds. Taps are forwarded to ItemListener,
     * which must be set before any row is tapped.
     */
    public static class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
        Context context;
        DBObjects mDBConnObj;
        private ItemListener listener;
        private ArrayList<MDSave> arrayMyData;
        private List<Long> selectedIds = new ArrayList<>();

        public MyListAdapter(Context context, ArrayList<MDSave> arrayMyData) {
            this.context = context;
            // Separate connection used to look up object names while binding; it is closed only
            // through onDestroy.
            mDBConnObj = new DBObjects(context);
            setArrayMyData(arrayMyData);
        }

        public void onDestroy() {
            mDBConnObj.close();
        }

        public void setArrayMyData(ArrayList<MDSave> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        public void setOnItemClickListener(ItemListener listener) {
            this.listener = listener;
        }

        public MDSave getItem(int position) {
            return arrayMyData.get(position);
        }

        @Override
        public int getItemCount() {
            return arrayMyData.size();
        }

        /**
         * Keeps the reference it is given, so later edits the activity makes to the same list
         * appear on the next redraw.
         */
        public void setSelectedIds(List<Long> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.save_item_, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            MDSave D = arrayMyData.get(position);
            // Locale.US keeps ASCII digits; position 0 is shown as "1. ".
            holder.num.setText(String.format(Locale.US, "%d. ", position + 1));
            holder.name.setText(D.getName());
            if (D.getObject() != 0) {
                holder.object.setVisibility(View.VISIBLE);
                // Rows with an object cost a database lookup on every bind; object 0 means none
                // and hides the line.
                String obj_name = mDBConnObj.selectObject(D.getObject()).getName();
                holder.object.setText(String.format("%s: %s", context.getString(R.string.object), obj_name));
            } else holder.object.setVisibility(View.GONE);
            holder.date.setText(D.getDate());

            holder.rootView.setOnClickListener(view -> listener.onItemClick(holder.rootView, position, D.getID()));
            holder.rootView.setOnLongClickListener(v -> {
                listener.onItemLongClick(holder.rootView, position, D.getID());
                return true;
            });

            // Unselected rows get a transparent foreground because recycled holders may still
            // carry the highlight.
            if (selectedIds.contains(D.getID())) {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
            } else {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }

        }


        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView num, name, object, date;
            FrameLayout rootView;

            MyViewHolder(View itemView) {
                super(itemView);
                num = itemView.findViewById(R.id.num);
                name = itemView.findViewById(R.id.name);
                object = itemView.findViewById(R.id.object);
                date = itemView.findViewById(R.id.date);
                rootView = itemView.findViewById(R.id.root_view);
            }

        }

        public interface ItemListener {
            void onItemClick(View v, int position, long ID);

            void onItemLongClick(View v, int position, long ID);
        }


    }


}
