/*
 * Shows the estimate entries that belong to one main record of an object, loaded with
 * DBObjects.names_local(main_id), in a RecyclerView. A tap opens ObjListEstExp for that entry. A
 * long press starts a contextual action mode in which taps toggle selection. Rename, copy, clone
 * and new-entry actions open a name dialog whose text comes back through onDialogResult, switched
 * on the request code given to the dialog. The field name_id carries the chosen entry from the
 * action click to that callback. updateList reloads the title and rows on every resume and after
 * each change, and both database connections stay open until onDestroy.
 */
package ru.obvador.foreman.objects.est;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.notes.RecyclerItemClickListener;
import ru.obvador.foreman.objects.adapters.LocalList.LocalListAdapter;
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

public class ListLocalS extends BaseActivity implements ActionMode.Callback, OnDialogClickListener {

	/**
	 * True from the first long press until onDestroyActionMode; while it holds, taps toggle
	 * selection instead of opening the entry.
	 */
	private boolean isMultiSelect = false;

	Context mContext;
	/**
	 * Request codes handed to DialogNameFrag2 or startActivityIfNeeded; onDialogResult and
	 * onActivityResult branch on them, so each value must stay distinct.
	 */
	private static final int NEW_NAME = 0;
	private static final int CLONE = 1;
	private static final int SETTING = 2;
	DBObjects mDBConnector;
	DBSmeta mDBConnSmeta;
	/**
	 * Table names passed to the DBSmeta sum and progress queries in SumDialog.
	 */
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";
    private static final int JOB = 3;
    private static final int MAT = 4;
	private static final int EDIT = 5;
	private static final int COPY = 6;
	LocalListAdapter mAdapter1;
    /**
     * Selected entry IDs in the order they were tapped; single-item actions use the first one.
     */
    private List<Long> selectedIds = new ArrayList<>();
	private ActionMode actionMode;
	/**
	 * The contextual menu, captured in onCreateActionMode so multiSelect can hide items that act
	 * on one entry only.
	 */
	Menu menu1;
	FloatingActionButton add;
	TextView empty;


	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.name_list_recycler_fab_right);

		mContext = this;
		mDBConnector = new DBObjects(this);
		mDBConnSmeta = new DBSmeta(this);

		// Both IDs default to 0 when the launching intent lacks them.
		object_id = getIntent().getLongExtra("object_id", 0L);
		main_id = getIntent().getLongExtra("main_id", 0L);

        add = findViewById(R.id.add);
        empty = findViewById(R.id.empty);


		// The subtitle shows the number of the main record the list belongs to.
		getSupportActionBar().setSubtitle(String.format("%s №%s", 
				getString(R.string.smeta_), mDBConnector.selectMain(main_id).getNum()));

		mAdapter1 = new LocalListAdapter(mContext, mDBConnector.names_local(main_id));
        RecyclerView list = findViewById(R.id.list);
		// Lets the floating add button react to scrolling of this list.
		add.attachToRecyclerView(list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.addItemDecoration(new ItemDecoration(mContext));
		list.setAdapter(mAdapter1);

		list.addOnItemTouchListener(
				new RecyclerItemClickListener(this, list,
						new RecyclerItemClickListener.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// In selection mode a tap only toggles the row; otherwise it opens
								// the entry by the adapter's item ID.
								if (isMultiSelect)
									multiSelect(position);
								else
									startActivity(new Intent(mContext, ObjListEstExp.class)
											.putExtra("object_id", object_id)
											.putExtra("main_id", main_id)
											.putExtra("name_id", mAdapter1.getItemId(position))
                                    );
							}

							@Override
							public void onItemLongClick(View view, int position) {
								// Only the first long press clears the selection and starts the
								// action mode; later long presses just toggle rows like taps.
								if (!isMultiSelect) {
									selectedIds = new ArrayList<>();
									isMultiSelect = true;

									if (actionMode == null) {
										actionMode = startActionMode(ListLocalS.this);
									}
								}
								multiSelect(position);
							}
						}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up changes made in the screens this activity starts.
		updateList();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases adapter resources and closes both connections, which stay open for the whole
		// life of the activity.
		mAdapter1.onDestroy();
		mDBConnector.close();
		mDBConnSmeta.close();
	}


	/**
	 * Finishing the action mode calls onDestroyActionMode, which resets the flag and highlighting;
	 * actionMode must be non-null here.
	 */
	void reset_action() {
		selectedIds.clear();
		actionMode.finish();
	}

	/**
	 * Asks for a name for a new entry; the text returns through onDialogResult with NEW_NAME.
	 */
	public void Add(View v) {
		DialogNameFrag2 dia = new DialogNameFrag2(this);
		dia.setOnDialogClickListener(this);
		dia.setArg(getString(R.string.item_), "", NEW_NAME);
        dia.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		dia.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

			// After the settings screen the connections are closed and opened again, so later
			// queries use new DBObjects and DBSmeta instances.
			if (requestCode == SETTING) {
				mDBConnector.close();
				mDBConnector = new DBObjects(this);
				mDBConnSmeta.close();
				mDBConnSmeta = new DBSmeta(this);
			}

        // The list is reloaded after any activity result, not only after settings.
        updateList();
	}

    @Override
	public void onDialogResult(String text, int requestCode, int saveAsNew) {
		// Filled with the client value of the main record and stored in a new or cloned entry.
		long CONST_SMETA = 0;
		// A duplicate name shows an error and returns before updateList, leaving the selection and
		// action mode open.
		if (requestCode == COPY)
			if (mDBConnSmeta.name_check(text)) {
				ViewUtils.toastLong(this, R.string.error_doc_duplicate);
				return;
			}
			else {
				// name_id was set to the first selected entry when the copy dialog opened.
				mDBConnSmeta.copyToSmeta(name_id, text);
				ViewUtils.toast(this, R.string.ok);
				reset_action();
			}
		// A new entry is placed after the current ones, e.g. with 3 rows its position value is 4;
		// the typed text fills both name fields, and the entry opens right away.
		if (requestCode == NEW_NAME) {
			CONST_SMETA = mDBConnector.selectMain(main_id).getClient();
			name_id = mDBConnector.insertNameLocal(new MDNameLocal(-1, mAdapter1.getCount() + 1,
					new Date(System.currentTimeMillis()).getTime(), text,  text, CONST_SMETA, "", main_id, object_id));
			startActivity(new Intent(this, ObjListEstExp.class)
					.putExtra("object_id", object_id)
					.putExtra("main_id", main_id)
					.putExtra("name_id", name_id)

			);
		}

		if (requestCode == CLONE) {
			CONST_SMETA = mDBConnector.selectMain(main_id).getClient();
			// Clones the entry in name_id under the typed name, also placed at count + 1.
			mDBConnector.cloneLocal(new MDNameLocal(name_id, mAdapter1.getCount() + 1, text, CONST_SMETA, main_id, object_id));

			reset_action();
		}
		if (requestCode == EDIT) {
			mDBConnector.updateNameLocal(new MDNameLocal(name_id, text, text));

			reset_action();
		}

		// Runs for every request code except a duplicate copy.
		updateList();
	}

	/**
	 * name_id is shared between onActionItemClicked and onDialogResult and holds the entry a
	 * pending dialog acts on.
	 */
	long main_id, name_id, object_id;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.smeta_local_menu, menu);
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.edit_price:
				startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", true));
				break;
			case R.id.edit_base:
				startActivity(new Intent(mContext, ListItemsPrice.class).putExtra("price", false));
				break;

			case R.id.settings:
				// Started with SETTING so onActivityResult reopens the connections on return.
				startActivityIfNeeded(new Intent(mContext, MyPreferenceActivity.class),
						SETTING);
				break;
			case R.id.calc:
				new CalcVar(mContext);
				break;
            case R.id.contractor:
                startActivity(new Intent(mContext,ContractorList.class));
                break;
            case R.id.client:
                startActivity(new Intent(mContext,ClientList.class));
                break;

			case R.id.help:
				startActivity(new Intent(this, HelpWeb.class)
						.putExtra("url","file:///android_asset/help/help_est_m.html"));
				break;
            // Export returns true at once; the other handled cases break and fall to the final
            // return false.
            case R.id.export:
                DialogChooseObjDoc dialog = new DialogChooseObjDoc();
                Bundle arg = new Bundle();
                arg.putLong("object_id", object_id);
                arg.putLong("main_id", main_id);
                dialog.setArguments(arg);
                dialog.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                return true;
			default:
				return false;
		}

		return false;
	}



	/**
	 * Asks to confirm deleting every selected entry; the title shows how many.
	 */
	private void DelDialog() {

		Builder ab = new Builder(this);
		ab.setTitle(String.format("%s %s %s?", getString(R.string.delete),
                selectedIds.size(), getString(R.string.unit_piece)));

			ab.setPositiveButton(R.string.yes, (dialog, which) -> {
                for (long cur: selectedIds) {
                    // The folder name is read from the record before deleteNameLocal removes it,
                    // so this order must stay.
                    FileUtil.deleteDirectory(new File(FileUtil.AppPathObj + "/Сметы/"
                            + mDBConnector.selectNameLocal(cur).getName()));
                    mDBConnector.deleteNameLocal(cur, main_id);
                }
                reset_action();
				updateList();
			});

		ab.setNegativeButton(R.string.no, (dialog, which) -> {

        });
		ab.show();

	}

	/**
	 * Builds a summary over the selected entries: the title holds the total of work and material
	 * sums, and the message holds average completion and done amounts.
	 */
	private void SumDialog() {
		Builder ab = new Builder(this);

		StringBuilder mes_str = new StringBuilder();

		double sum_job = 0, sum_mat = 0;
		int job_empty = 0, mat_empty = 0;
		double all_sum = 0;
		double sum_perc_job = 0, sum_perc_mat = 0;

		// Sums with value 0 are left out of the counts, so averages cover only entries that have
		// work or materials.
		for (long cur: selectedIds) {
			 if (mDBConnSmeta.SumEst(tab_JOB, cur) > 0)
				 job_empty++;

			if (mDBConnSmeta.SumEst(tab_MAT, cur) > 0)
				mat_empty++;

			all_sum += mDBConnSmeta.SumEst(tab_JOB, cur) +
					mDBConnSmeta.SumEst(tab_MAT, cur);

			// sum_job gathers work completion percentages, sum_perc_job material percentages,
			// sum_mat done work amounts and sum_perc_mat done material amounts.
			sum_job += mDBConnSmeta.percent_done(tab_JOB, cur);
			sum_perc_job += mDBConnSmeta.percent_done(tab_MAT, cur);

			sum_mat += mDBConnSmeta.Sum_done(tab_JOB, cur);
			sum_perc_mat += mDBConnSmeta.Sum_done(tab_MAT, cur);
		}

		String s = "";
		// Average over entries with work, e.g. two such entries at 50 and 100 percent give 150 / 2
		// = 75 %; the line is skipped when no entry has work.
		if (job_empty > 0)
			s = String.format("\n%s: %s %s", getString(R.string.done_job),
					NF.fin(sum_job / job_empty), "%");

		// Bracketed amounts appear only when positive, and the material line only when some entry
		// has materials.
		s +=  (sum_mat > 0 ? String.format(" (%s)", NF.fin(sum_mat)) : "") +
					(mat_empty > 0 ? String.format("\n%s: %s %s", getString(R.string.done_mat),
					NF.fin(sum_perc_job / mat_empty), "%") : "") +
					(sum_perc_mat > 0 ? String.format(" (%s)", NF.fin(sum_perc_mat)) : "");

		ab.setTitle(getString(R.string.all_sum) + ": " + NF.fin(all_sum));

		ab.setMessage(mes_str.append(s));
		ab.show();


	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		menu1 = menu;
		mode.getMenuInflater().inflate(R.menu.smeta_local_context_menu, menu);
		return true;
	}

	/**
	 * Hides copying to an estimate when the preference disables it; returning false tells the
	 * framework the menu was not changed.
	 */
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if (PrefsUtil.estimate_vis_disable())
			menu.findItem(R.id.copy_to_est).setVisible(false);

		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Copies the selection into an array; single-item actions read index 0.
		long[] selected = new long[selectedIds.size()];
		for (int i = 0; i < selectedIds.size(); i++)
			selected[i] = selectedIds.get(i);
        DialogNameFrag2 dia;

        switch (item.getItemId()) {
			case R.id.rename:
				dia = new DialogNameFrag2(this);
				dia.setOnDialogClickListener(this);
				// Rename, copy and clone act on the first selected entry; multiSelect hides them
				// once more than one is selected.
				name_id = selected[0];
				dia.setArg(mDBConnector.selectNameLocal(name_id).getName(), EDIT);
				dia.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				dia.show();
				break;

			case R.id.copy_to_est:
				dia = new DialogNameFrag2(this);
				dia.setOnDialogClickListener(this);
				name_id = selected[0];
				dia.setArg(mDBConnector.selectObject(object_id).getName() + ". " +
                        mDBConnector.selectNameLocal(name_id).getName(), COPY);
				dia.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				dia.show();
				break;

			// The copy dialog gets the entry and object IDs through its arguments instead of
			// name_id.
			case R.id.copy_to_num:
				name_id = selected[0];
				DialogCopyToNum dialog = new DialogCopyToNum();
				Bundle arg = new Bundle();
				arg.putLong("name_id", selected[0]);
				arg.putLong("object_id", object_id);
				dialog.setArguments(arg);
				dialog.show(getSupportFragmentManager(), this.getClass().getSimpleName());
				break;

			case R.id.clone:
				dia = new DialogNameFrag2(this);
				dia.setOnDialogClickListener(this);
				name_id = selected[0];
				dia.setArg("", CLONE);
				dia.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				dia.show();
				break;

			case R.id.del:
				DelDialog();
				break;

			case R.id.auto_sum:
				SumDialog();
				break;

			// Any other item ends selection and reloads the list.
			default:
				reset_action();
				updateList();
				return false;
		}
		return true;
	}

    /**
     * Toggles the row's ID in the selection and shows the count as the action mode title; an empty
     * selection finishes the action mode.
     */
    private void multiSelect(int position) {
        MDNameLocal data = mAdapter1.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getID()))
                    selectedIds.remove(data.getID());
                else
                    selectedIds.add(data.getID());

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size()));// show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    actionMode.finish();//hide action mode.
                }

                mAdapter1.setSelectedIds(selectedIds);
            }
        }

        // Items that act on one entry stay visible only while zero or one entry is selected.
        menu1.findItem(R.id.clone).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.rename).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.copy_to_est).setVisible(selectedIds.size() <= 1);
        menu1.findItem(R.id.copy_to_num).setVisible(selectedIds.size() <= 1);
    }

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Resets all selection state, however the action mode ends, so the next long press starts
		// clean.
		actionMode = null;
		isMultiSelect = false;
		selectedIds = new ArrayList<>();

		mAdapter1.setSelectedIds(new ArrayList<>());
	}

	/**
	 * Refreshes the title totals and rows from the database; any exception closes the activity.
	 */
	public void updateList() {

        try {
            setTitle(mDBConnector.SumTitleLocal2(main_id));
            mAdapter1.setArrayMyData(mDBConnector.names_local(main_id));
            mAdapter1.notifyDataSetChanged();

            // The empty-state text is hidden once the list has rows.
            if (mAdapter1.getCount()!=0)
                empty.setVisibility(View.GONE);
        } catch (Exception e) {
            finish();
        }
	}

	/**
	 * Keeps the two IDs across recreation; onRestoreInstanceState reads them back after onCreate
	 * has set them from the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("object_id", object_id);
		outState.putLong("main_id", main_id);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		object_id = savedInstanceState.getLong("object_id");
		main_id = savedInstanceState.getLong("main_id");
	}
}
