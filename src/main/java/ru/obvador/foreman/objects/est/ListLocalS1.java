/*
 * Shows the local estimates that belong to one main record of an object and lets the user open,
 * create, clone, rename, delete, copy and total them. onCreate reads object_id and main_id from
 * the intent, fills the adapter from names_local(main_id) and wires up drag and swipe, and
 * updateList reloads rows and title on every resume and after every dialog or activity result. A
 * long press starts an ActionMode, and from then on taps toggle record ids in selectedIds, which
 * the contextual actions read. The name_id field carries the chosen record from
 * onActionItemClicked or the new-name path to onDialogResult, where the request code picks the
 * database operation. Both database helpers live as long as the activity and are closed in
 * onDestroy.
 */
package ru.obvador.foreman.objects.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.objects.adapters.LocalList.LocalListAdapter1;
import ru.obvador.foreman.objects.adapters.LocalList.SwipeAndDragHelper;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemDecoration;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.dialogs.DialogCopyToNum;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ListLocalS1 extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {

    /**
     * Keys passed as the first argument to the DBSmeta totals queries in SumDialog, selecting the
     * job side or the material side of an estimate.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";

    /**
     * Taken from the launching intent, with 0 when an extra is absent, and written back from saved
     * state in onRestoreInstanceState.
     */
    long object_id;
    long main_id;
    /**
     * Record the pending dialog will act on: set before a dialog is shown, read in onDialogResult,
     * and overwritten with the inserted id on NEW_NAME.
     */
    long name_id;
    DBObjects mDBConnector;
    DBSmeta mDBConnSmeta;
    FloatingActionButton add;
    TextView empty;
    Context mContext;
    LocalListAdapter1 mAdapter1;
    /**
     * Request codes handed to DialogNameFrag2.setArg and returned to onDialogResult; SETTING is
     * also the activity request code, so all values must stay distinct.
     */
    private static final int COPY = 6;
    private static final int EDIT = 5;
    private static final int MAT = 4;
    private static final int JOB = 3;
    private static final int SETTING = 2;
    private static final int CLONE = 1;
    private static final int NEW_NAME = 0;
    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode resets it together with
     * isMultiSelect.
     */
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Holds database record ids rather than adapter positions, so a selection still names the same
     * rows after the list is reloaded.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Captured in onCreateActionMode; multiSelect uses it without a null check, which works
     * because the long-click path starts the action mode before its first multiSelect call.
     */
    Menu menu1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name_list_recycler_fab_right);

        mContext = this;
        mDBConnector = new DBObjects(this);
        mDBConnSmeta = new DBSmeta(this);

        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);

        add = findViewById(R.id.add);
        empty = findViewById(R.id.empty);

        // Subtitle combines the estimate label with the number of the main record, so
        // selectMain(main_id) must find a row here.
        String subtitle = String.format("%s №%s", getString(R.string.smeta_),
                mDBConnector.selectMain(main_id).getNum());

        getSupportActionBar().setSubtitle(subtitle);

        mAdapter1 = new LocalListAdapter1(mContext, mDBConnector.names_local(main_id));

        RecyclerView recyclerView = findViewById(R.id.list);
        // Ties the floating button to the list's scrolling, as that library's attach call does.
        add.attachToRecyclerView(recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ItemDecoration(mContext));
        recyclerView.setAdapter(mAdapter1);

        // The helper drives drag and swipe on the adapter's rows, and the adapter keeps a
        // reference to the ItemTouchHelper so it can start drags itself.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(mAdapter1);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);

        mAdapter1.setTouchHelper(touchHelper);

        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        // Change animations are off so rows rebound in place by notifyDataSetChanged or a
        // selection change are not cross-faded.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setItemAnimator(animator);
        touchHelper.attachToRecyclerView(recyclerView);

        mAdapter1.setOnItemClickListener(new LocalListAdapter1.ItemListener() {
            @Override
            public void onItemClick(View view, int position, long position2) {
                                
                // While a selection is active, a tap toggles the row instead of opening it.
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    // Opens the tapped estimate, passing its adapter id as name_id alongside the
                    // current object and main ids.
                    startActivity(new Intent(mContext, ObjListEst.class)
                            .putExtra("object_id", object_id)
                            .putExtra("main_id", main_id)
                            .putExtra("name_id", mAdapter1.getItemId(position)));
                }
            }

            @Override
            public void onItemLongClick(View view, int position, long position2) {

                // Only the first long press starts a fresh selection; later long presses just
                // toggle rows like taps do.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        // startActionMode calls onCreateActionMode at once, which sets menu1
                        // before multiSelect below touches it.
                        actionMode = startActionMode(ListLocalS1.this);
                    }
                }
                multiSelect(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The adapter is released before the database helpers are closed.
        mAdapter1.onDestroy();
        
        mDBConnector.close();
        mDBConnSmeta.close();
    }


    /**
     * Clears the ids and ends the mode; finishing runs onDestroyActionMode, which resets the rest
     * of the selection state. Callers must only use this while actionMode is non-null.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    /**
     * Asks for a name with request code NEW_NAME; the reply arrives in onDialogResult, which
     * creates the record and opens it.
     */
    public void Add(final View v) {
        DialogNameFrag2 dialogNameList2 = new DialogNameFrag2(this);
        dialogNameList2.setOnDialogClickListener(this);
        dialogNameList2.setArg(getString(R.string.item_), "", NEW_NAME);
        dialogNameList2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        dialogNameList2.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the preferences screen returns, both database helpers are reopened so they pick
        // up changed settings.
        if (requestCode == SETTING) {
            mDBConnector.close();
            mDBConnector = new DBObjects(this);

            mDBConnSmeta.close();
            mDBConnSmeta = new DBSmeta(this);
        }
        // Runs for every request code, so any returning screen refreshes the list and title.
        updateList();
    }

    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        
        // A name already present in DBSmeta is rejected with a toast; the early return skips
        // reset_action and updateList, leaving the selection open for another try.
        if (requestCode == COPY) {

            if (mDBConnSmeta.name_check(name)) {
                ViewUtils.toastLong(this, R.string.error_doc_duplicate);
                return;
            }
            mDBConnSmeta.copyToSmeta(name_id, name);
            ViewUtils.toast(this, R.string.ok);
            reset_action();
        }
        
        if (requestCode == NEW_NAME) {

            // The client of the main record is stored in the new entry's contractor slot.
            long contractor = mDBConnector.selectMain(main_id).getClient();

            // Id -1 marks a new row, and the position is count + 1 so it lands after the existing
            // entries (with 4 rows it gets 5); the entered name fills both name fields and the
            // time is the current milliseconds.
            MDNameLocal nmd = new MDNameLocal(-1, mAdapter1.getCount() + 1, new Date(System.currentTimeMillis()).getTime(),
                    name, name, contractor, "", main_id, object_id);
            // The insert returns the new id, which is used to open the fresh estimate straight
            // away.
            name_id = mDBConnector.insertNameLocal(nmd);

            startActivity(new Intent(mContext, ObjListEst.class)
                    .putExtra("object_id", object_id)
                    .putExtra("main_id", main_id)
                    .putExtra("name_id", name_id));
        }
        
        if (requestCode == CLONE) {

            long contractor = mDBConnector.selectMain(main_id).getClient();

            // Unlike NEW_NAME, the source record's name_id is passed, so cloneLocal knows which
            // estimate to copy under the new name.
            MDNameLocal nmd = new MDNameLocal(name_id, mAdapter1.getCount() + 1, new Date(System.currentTimeMillis()).getTime(),
                    name, name, contractor, "",main_id, object_id);
            mDBConnector.cloneLocal(nmd);
            reset_action();
        }
        
        if (requestCode == EDIT) {

            // The short constructor carries only the id and the two names, which is all
            // updateNameLocal needs for a rename.
            MDNameLocal nmd = new MDNameLocal(name_id, name, name);
            mDBConnector.updateNameLocal(nmd);
            reset_action();
        }

        updateList();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_local_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The same price list screen opens in two modes, selected by the boolean "price" extra.
        if (id == R.id.edit_price) {
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true));
        } 
        else if (id == R.id.edit_base) {
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false));
        } 
        else if (id == R.id.settings) {
            // SETTING comes back in onActivityResult, which reopens both database helpers before
            // reloading.
            startActivityIfNeeded(new Intent(mContext, MyPreferenceActivity.class), SETTING);
        } 
        else if (id == R.id.calc) {
            new CalcVar(mContext);
        } 
        else if (id == R.id.contractor) {
            startActivity(new Intent(mContext, ContractorList.class));
        } 
        else if (id == R.id.client) {
            startActivity(new Intent(mContext, ClientList.class));
        } 
        else if (id == R.id.help) {
            startActivity(new Intent(this, HelpWeb.class)
                    .putExtra("url", "file:///android_asset/help/help_est_m.html"));
        } 
        else if (id == R.id.export) {
            DialogChooseObjDoc dialogChooseObjDoc = new DialogChooseObjDoc();
            Bundle b = new Bundle();
            b.putLong("object_id", object_id);
            b.putLong("main_id", main_id);
            dialogChooseObjDoc.setArguments(b);
            dialogChooseObjDoc.show(getSupportFragmentManager(), getClass().getSimpleName());
            // Only the export branch reports the item as handled; the other branches start their
            // screen and still return false.
            return true; 
        }
        return false;
    }


    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title shows the selected count between the delete word and the unit word, e.g. 3 for
        // three selected rows.
        builder.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            for (long id : selectedIds) {
                // remove the estimate's exported files along with its record
                FileUtil.deleteDirectory(new File(FileUtil.AppPathObj + "/Сметы/" + mDBConnector.selectNameLocal(id).getName()));
                mDBConnector.deleteNameLocal(id, main_id);
            }
            // The selection is cleared first, then the list is reloaded without the deleted rows.
            reset_action();
            updateList();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {});
        builder.show();
    }

    /**
     * Totals the selected estimates: summa adds job and material sums for every id, while the done
     * percentages are summed over every id and divided by the number of ids with a positive sum on
     * that side. For example, two estimates with job sums 1000 and 500 and job percentages 40 and
     * 80 give 120 / 2 = 60 %.
     */
    private void SumDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder str = new StringBuilder();

        double job_done = 0;
        double job_done_sum = 0;
        double mat_done = 0;
        double mat_done_sum = 0;
        int job_done_num = 0;
        int mat_done_num = 0;
        double summa = 0;

        for (long id : selectedIds) {

            if (mDBConnSmeta.SumEst(tab_JOB, id) > 0) {
                job_done_num ++;
            }
            if (mDBConnSmeta.SumEst(tab_MAT, id) > 0) {
                mat_done_num ++;
            }
            summa = summa + mDBConnSmeta.SumEst(tab_JOB, id) + mDBConnSmeta.SumEst(tab_MAT, id);

            job_done = job_done + mDBConnSmeta.percent_done(tab_JOB, id);
            mat_done = mat_done + mDBConnSmeta.percent_done(tab_MAT, id);

            job_done_sum = job_done_sum + mDBConnSmeta.Sum_done(tab_JOB, id);
            mat_done_sum = mat_done_sum + mDBConnSmeta.Sum_done(tab_MAT, id);
        }

        // A line is dropped when its count is zero, which also keeps the average from dividing by
        // zero; the done amount in brackets appears only when positive.
        String work = job_done_num > 0 ? "\n" + getString(R.string.done_job) + ": " + NF.fin(job_done / job_done_num) + " %" : "";
        String work_sum = job_done_sum > 0 ? " (" + NF.fin(job_done_sum) + ")" : "";
        String mat = mat_done_num > 0 ? "\n" + getString(R.string.done_mat) + ": " + NF.fin(mat_done / mat_done_num) + " %" : "";
        String mat_sum = mat_done_sum > 0 ? " (" + NF.fin(mat_done_sum) + ")" : "";

        str.append(work).append(work_sum).append(mat).append(mat_sum);

        // The grand total of jobs plus materials goes in the title and the done figures in the
        // message.
        builder.setTitle(getString(R.string.all_sum) + ": " + NF.fin(summa));
        builder.setMessage(str);
        builder.show();
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so multiSelect can hide the single-item actions as the selection grows.
        menu1 = menu;
        mode.getMenuInflater().inflate(R.menu.smeta_local_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // A preference can hide the copy to estimate action; returning false tells the framework
        // the menu was not changed here.
        if (PrefsUtil.estimate_vis_disable()) {
            menu.findItem(R.id.copy_to_est).setVisible(false);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Ids are copied into an array; the single-item cases use pos[0], which exists because an
        // empty selection ends the mode and those items are hidden for more than one row.
        long[] pos = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            pos[i] = selectedIds.get(i);
        }

        final DialogNameFrag2 dialogNameFrag2 = new DialogNameFrag2(this);
        dialogNameFrag2.setOnDialogClickListener(this);

        switch (item.getItemId()) {

            case R.id.del:
                DelDialog();
                return true;

            case R.id.clone:
                name_id = pos[0];
                dialogNameFrag2.setArg("", CLONE);
                dialogNameFrag2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialogNameFrag2.show();
                return true;

            case R.id.rename:
                name_id = pos[0];
                // Rename dialog starts with the record's current name.
                dialogNameFrag2.setArg(mDBConnector.selectNameLocal(name_id).getName(), EDIT);
                dialogNameFrag2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialogNameFrag2.show();
                return true;

            case R.id.copy_to_est:
                name_id = pos[0];
                // Default copy name is the object name, a dot and the estimate name, and the COPY
                // reply is checked for duplicates in onDialogResult.
                dialogNameFrag2.setArg(mDBConnector.selectObject(object_id).getName() + ". " +
                        mDBConnector.selectNameLocal(name_id).getName(), COPY);
                dialogNameFrag2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                dialogNameFrag2.show();
                return true;
                
            case R.id.copy_to_num:
                name_id = pos[0];
                // This dialog receives its ids through fragment arguments rather than through
                // onDialogResult.
                DialogCopyToNum dialogCopyToNum = new DialogCopyToNum();
                Bundle b = new Bundle();
                b.putLong("name_id", pos[0]);
                b.putLong("object_id", object_id);
                dialogCopyToNum.setArguments(b);
                dialogCopyToNum.show(getSupportFragmentManager(), getClass().getSimpleName());
                return true;

            case R.id.auto_sum:
                SumDialog();
                return true;

            default:
                // Any other item ends the selection and reloads the list.
                reset_action();
                updateList();
                break;
        }
        return false;
    }


    /**
     * Toggles the tapped row's record id in the selection and mirrors the count in the action bar
     * title.
     */
    private void multiSelect(int position) {

        MDNameLocal selected = mAdapter1.getItem(position);
        if (selected != null && actionMode != null) {
            if (selectedIds.contains(selected.getID())) {
                // Long.valueOf makes this List.remove(Object), removing the id itself; a bare long
                // would select the index overload.
                selectedIds.remove(Long.valueOf(selected.getID()));
            } else {
                selectedIds.add(selected.getID());
            }

            if (selectedIds.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedIds.size()));
            } else {
                actionMode.setTitle("");
                // Deselecting the last row ends the mode, which in turn runs onDestroyActionMode.
                actionMode.finish();
            }
            // The adapter receives the current ids so it can mark the selected rows.
            mAdapter1.setSelectedIds(selectedIds);
        }
        // single-item actions are only offered while at most one entry is selected
        menu1.findItem(R.id.clone).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.rename).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.copy_to_est).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.copy_to_num).setVisible(selectedIds.size() <= 1);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Fresh lists are created rather than cleared, and the adapter gets its own empty list, so
        // the highlight and the next selection start from nothing.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<>());
    }

    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two ids are saved; name_id and the selection are not restored.
        outState.putLong("object_id", object_id);
        outState.putLong("main_id", main_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and before onResume, so the restored ids are the ones updateList
        // queries.
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
    }

    public void updateList() {
        try {
            // Title shows the totals text for the main record, then the rows are reloaded from the
            // database.
            setTitle(mDBConnector.SumTitleLocal2(main_id));
            mAdapter1.setArrayMyData(mDBConnector.names_local(main_id));
            mAdapter1.notifyDataSetChanged();
            // The empty label is hidden once the reloaded list has rows.
            if (mAdapter1.getCount() != 0) {
                empty.setVisibility(View.GONE);
            }
        } catch (Exception e){
            // Any exception while querying or updating closes the screen instead of showing a
            // partial list.
            finish();
        }
    }
}
