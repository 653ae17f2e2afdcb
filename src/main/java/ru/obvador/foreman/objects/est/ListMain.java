/*
 * Shows the main records that belong to one object, loaded from DBObjects by the object_id the
 * launching intent passes. Tapping a row opens ListLocalS1 for that record. A long press starts a
 * contextual action mode, and later taps toggle rows in selectedIds. The action menu exports one
 * record, deletes the selected records and their folders, or shows combined totals. The list is
 * reloaded in onResume and after every activity result. Both database helpers are opened in
 * onCreate and closed in onDestroy.
 */
package ru.obvador.foreman.objects.est;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.objects.adapters.MainListAdapter;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.dialogs.DialogNewMain;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.price.ListItemsPrice;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.utils.FileUtil;

public class ListMain extends BaseActivity implements ActionMode.Callback {
    /**
     * Request codes given to startActivityIfNeeded and checked again in onActivityResult: NEW when
     * creating a record, SETTING for the preferences screen.
     */
    private static final int NEW = 0;
    private static final int SETTING = 2;
    /**
     * Table names passed to the DBObjects sum and percent queries in SumDialog, to pick job rows
     * or material rows.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";
    FloatingActionButton add;
    DBSmeta mDBConnSmeta;
    DBObjects mDBConnObj;
    MainListAdapter mAdapter1;
    TextView empty;
    /**
     * Defaults to 0 when the intent has no extra; main_id is only read from the intent and carried
     * through instance state.
     */
    long object_id;
    long main_id;
    Context mContext;
    String name;
    /**
     * The action-mode menu, stored by onCreateActionMode; multiSelect uses it to show or hide the
     * export item.
     */
    Menu menu1;
    private ActionMode actionMode;
    /**
     * Selection state; onDestroyActionMode resets both fields, however the action mode ends.
     */
    private boolean isMultiSelect = false;
    private List<Long> selectedIds = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name_list_recycler_fab_center);
        mContext = this;

        mDBConnObj = new DBObjects(this);
        mDBConnSmeta = new DBSmeta(this);

        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);

        add = findViewById(R.id.add);
        empty = findViewById(R.id.empty);
        RecyclerView listView = findViewById(R.id.list);

        add.attachToRecyclerView(listView);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // The initial load uses the same query that updateList repeats later.
        mAdapter1 = new MainListAdapter(mContext, mDBConnObj.names_main(object_id));
        listView.setAdapter(mAdapter1);
        empty.setVisibility(mAdapter1.getCount() != 0 ? View.GONE : View.VISIBLE);

        mAdapter1.setOnItemClickListener(new MainListAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // While selecting, a tap toggles the row instead of opening it.
                if (isMultiSelect)
                    multiSelect(position);
                else
                    startActivity(new Intent(mContext, ListLocalS1.class).putExtra("object_id", object_id).putExtra("main_id", id));
            }

            @Override
            public void onItemLongClick(View view, int position, long id) {
                // The first long press starts a fresh selection. startActionMode calls
                // onCreateActionMode before it returns, so menu1 is set before multiSelect
                // dereferences it.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = startActionMode(ListMain.this);
                    }
                }
                multiSelect(position);
            }
        });

        // The title comes from a lookup of the object row by object_id.
        name = mDBConnObj.selectObject(object_id).getName();
        setTitle(name);

    } // end create

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so records added or changed in child screens appear on return.
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnObj.close();
        mDBConnSmeta.close();
    }

    /**
     * Finishing the action mode leads to onDestroyActionMode, which also drops the selection
     * highlight. The caller must be in action mode, because actionMode is dereferenced.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    public void Add(View v) {
        // The result comes back to onActivityResult under NEW.
        startActivityIfNeeded(new Intent(mContext, DialogNewMain.class).putExtra("object_id", object_id), NEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful creation, opens the new record at once, using the main_id returned in
        // the result data (0 if absent).
        if ((resultCode == RESULT_OK) && (requestCode == NEW)) {
            startActivity(new Intent(this, ListLocalS1.class).putExtra("object_id", object_id).putExtra("main_id", data.getLongExtra("main_id", 0)));
        }
        // After returning from settings, whatever the result code, replaces the DBObjects
        // connection with a newly opened one.
        if (requestCode == SETTING) {
            mDBConnObj.close();
            mDBConnObj = new DBObjects(this);
        }
        // Runs for every result, including cancelled ones.
        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.object_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit_price) {
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true));
        } else if (id == R.id.edit_base) {
            startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false));
        } else if (id == R.id.settings) {
            startActivityIfNeeded(new Intent(mContext, MyPreferenceActivity.class), SETTING);
        } else if (id == R.id.calc) {
            new CalcVar(mContext);
        } else if (id == R.id.contractor) {
            startActivity(new Intent(mContext, ContractorList.class));
        } else if (id == R.id.client) {
            startActivity(new Intent(mContext, ClientList.class));
        }  else if (id == R.id.help) {
            startActivity(new Intent(this, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_obj.html"));
        }
        // Returns false even when an item was handled.
        return false;
    }

    /**
     * Exports only the first selected id. multiSelect hides the export item once two or more rows
     * are selected, so this is the single selected record.
     */
    private void Export() {
        DialogChooseObjDoc dcd = new DialogChooseObjDoc();
        Bundle args = new Bundle();
        args.putLong("object_id", object_id);
        args.putLong("main_id", selectedIds.get(0));
        dcd.setArguments(args);
        dcd.show(getSupportFragmentManager(), getClass().getSimpleName());
        // The dialog already holds its arguments, so the selection can be cleared right after
        // showing it.
        reset_action();
    }

    private void DelDialog() {
        var builder = new AlertDialog.Builder(this);
        // With three rows selected, the title reads the delete string, then 3, then the unit
        // string, followed by a question mark.
        builder.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                for (Long aLong : selectedIds) {
                    // The folder path is built from the storage root, the app path, the object
                    // name and the record number. It must be computed before deleteMain, because
                    // selectMain needs the row to still exist.
                    FileUtil.deleteDirectory(new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/Объекты/" + mDBConnObj.selectObject(object_id).getName() + "/Сметы/Смета №" + mDBConnObj.selectMain(aLong).getNum()));
                    mDBConnObj.deleteMain(aLong);
                }
                // Leaves selection mode first, then reloads so the deleted rows disappear.
                reset_action();
                updateList();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * For each selected id, counts records that have job or material rows (SMain greater than 0).
     * It adds both tables' SumMainR into a BigDecimal total and accumulates done percentages and
     * done sums. Percentages are averaged over those counts: two job records at 40 and 60 give 100
     * / 2 = 50 %.
     */
    private void SumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        var done_mat_count = 0;
        var done_job_count = 0;
        var done_job_p = 0.0;
        var done_job_v = 0.0;
        var done_mat_p = 0.0;
        var done_mat_v = 0.0;
        StringBuilder msg = new StringBuilder();
        BigDecimal summa = new BigDecimal(0);
        for (Long aLong : selectedIds) {
            if (mDBConnObj.SMain(tab_JOB, aLong) > 0) done_job_count++;
            if (mDBConnObj.SMain(tab_MAT, aLong) > 0) done_mat_count++;
            summa = summa.add(BigDecimal.valueOf(mDBConnObj.SumMainR(tab_JOB, aLong)+mDBConnObj.SumMainR(tab_MAT, aLong)));
            done_job_p += mDBConnObj.percent_done(tab_JOB, aLong);
            done_mat_p += mDBConnObj.percent_done(tab_MAT, aLong);

            done_job_v += mDBConnObj.Sum_done(tab_JOB, aLong);
            done_mat_v += mDBConnObj.Sum_done(tab_MAT, aLong);
        }

        // A job or material line appears only when at least one record has such rows. Its done
        // amount is added in brackets only when it is above zero.
        msg.append(done_job_count > 0 ? String.format("\n%s: %s %s", getString(R.string.done_job), NF.fin(done_job_p / done_job_count), "%"):"")
                .append(done_job_v > 0 ? String.format(" (%s)", NF.fin(done_job_v)): "")
                .append(done_mat_count > 0 ? String.format("\n%s: %s %s", getString(R.string.done_mat), NF.fin(done_mat_p / done_mat_count), "%"):"")
                .append(done_mat_v > 0 ? String.format(" (%s)", NF.fin(done_mat_v)): "");
        // The title carries the grand total of job and material sums over all selected records.
        builder.setTitle(getString(R.string.all_sum)+ ": "+ NF.fin(summa.doubleValue()));
        builder.setMessage(msg);
        builder.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu1 = menu;
        mode.getMenuInflater().inflate(R.menu.main_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.export) {
            Export();
            return true;
        }
        if (id == R.id.del) {
            DelDialog();
            return true;
        }
        if (id == R.id.auto_sum) {
            SumDialog();
            return true;
        }
        return false;
    }

    /**
     * Toggles the record at this position. Long.valueOf makes remove delete the element by value
     * rather than by index.
     */
    private void multiSelect(int position) {
        MDMain data = mAdapter1.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getID()))
                    selectedIds.remove(Long.valueOf(data.getID()));
                else
                    selectedIds.add(data.getID());

                // The title shows the selection count; deselecting the last row ends the action
                // mode.
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                mAdapter1.setSelectedIds(selectedIds);
            }
        }
        // Export is offered only while at most one row is selected, since Export uses just the
        // first id.
        menu1.findItem(R.id.export).setVisible(selectedIds.size()<=1);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs after finish from reset_action, from multiSelect or from the system's back or close
        // action, and restores normal tap behaviour.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter1.setSelectedIds(new ArrayList<>());
    }

    //************************ Смета ****************************//

    public void updateList() {
        // Re-queries the database rather than editing the adapter's list in place.
        mAdapter1.setArrayMyData(mDBConnObj.names_main(object_id));
        mAdapter1.notifyDataSetChanged();
        empty.setVisibility(mAdapter1.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so these saved values replace the intent
        // values for later calls.
        savedInstanceState.putLong("object_id", object_id);
        savedInstanceState.putLong("main_id", main_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        object_id = savedInstanceState.getLong("object_id");
        main_id = savedInstanceState.getLong("main_id");
    }
}
