/*
 * Shows the finance records of one name id on a three-page pager: all records, income and expense.
 * Each page has its own MyListAdapterFL, and updateList refills all three from DBFin together. On
 * first start it fills the numeric date_l column from each record's text date. New records come
 * from the Fin activity, and the lists reload on return. The activity is also the ActionMode
 * callback for multi-selection, while toggleSelection keeps the shared selectedIds list and the
 * mode title in step. The title shows a total for the current page, and the export item opens
 * DialogExportFin.
 */
package ru.obvador.foreman_free.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.DeleteCancelListener2;
import unnamed.DeleteConfirmListener;
import unnamed.ListPagerAdapter;
import unnamed.PageChangeListener2;

public class ListFin extends BaseActivity implements ActionMode.Callback {

	public Context context;
	public ViewPager pager;
	public ListPagerAdapter pagerAdapter;
	public String currency;
	public MyListAdapterFL adapterAll, adapterIncome, adapterExpense;
	public FloatingActionButton fabAdd;
	/**
	 * Passed to startActivityForResult when Fin is opened; onActivityResult does not check it.
	 */
	public int requestCode = 0;
	public ActionMode actionMode;
	public boolean actionModeActive = false;
	/**
	 * Ids of the selected records, shared by all three pages; onActionItemClicked reads each
	 * element back with a cast to long.
	 */
	public List selectedIds = new ArrayList();

	public DBFin db;
	public long idName;
	public long idObject;
	/**
	 * The current page: 1 for all records, 2 for income, 3 for expense. It picks the adapter that
	 * toggleSelection uses and the total that onResume shows in the title.
	 */
	public int pageNumber = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fin_pager);

		context = this;
		// id записи
		idName = getIntent().getLongExtra(FinDBHelper.NAME_ID, 0);
		// Both ids are 0 when the intent lacks them; idObject is only passed on to the export
		// dialog.
		idObject = getIntent().getLongExtra("object_id", 0);
		currency = PrefsUtil.currency();
		db = new DBFin(this);
		fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// Заполнение date_l из текстовой даты записей
        if (sp.getInt("db_fin_ver", 2) == 2) {

            // This block runs only while the key is missing or 2. Each text date in the
            // day.month.year, two spaces, hour:minute form is parsed with the English locale and
            // the default time zone. Its epoch milliseconds are then written into date_l, which
            // the export dialog orders by.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();

            Cursor cr = db.database.query(FinDBHelper.TAB_FIN, null, null, null, null, null, null);

            for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
                long id = cr.getLong(cr.getColumnIndex(FinDBHelper.ID));
                String date = cr.getString(cr.getColumnIndex(FinDBHelper.DATE));
                try {
                    Date date_l = sdf.parse(date);
                    cal.setTime( new Date(date_l.getTime()));
                    ContentValues cv = new ContentValues();
                    cv.put(FinDBHelper.DATE_, cal.getTimeInMillis());
                    db.database.update(FinDBHelper.TAB_FIN, cv, FinDBHelper.ID + " = ?", new String[]{String.valueOf(id)});

                } catch (ParseException e) {
                    // A date that fails to parse leaves that record's date_l unchanged, and the
                    // loop moves on to the next record.
                    e.printStackTrace();
                }
            }
            cr.close();
            // Setting the key to 1 makes the check above fail on later starts, whether or not
            // every date parsed.
            sp.edit().putInt("db_fin_ver", 1).apply();
        }


		// updateList refills and counts these three adapters, so they must exist before it first
		// runs.
		adapterAll = new MyListAdapterFL(this, db.selectAll(idName));
        adapterIncome = new MyListAdapterFL(this, db.selectIncome(idName));
        adapterExpense = new MyListAdapterFL(this, db.selectExpense(idName));

		pagerAdapter = new ListPagerAdapter(this);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new PageChangeListener2(this));

		// если нет записей, нажатие на кнопку + сразу
		if (db.selectAll(idName).size() == 0) Add(null);

		// When there were no records, Add has already opened Fin before the lists are filled here.
		updateList();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK. After a successful return, a db.Sum of exactly 0 for this name
		// closes the activity, yet updateList still runs in every case, even right after finish.
		if (resultCode == -1) {
			final float sum = db.Sum(idName);
			if (sum == 0) finish();
		}
		updateList();
	}

	/**
	 * Reloads all three lists for idName and notifies them and the pager. Each page's empty
	 * placeholder is then shown only when its adapter has no items.
	 */
	public final void updateList() {
		adapterAll.setArrayMyData(db.selectAll(idName));
        adapterIncome.setArrayMyData(db.selectIncome(idName));
        adapterExpense.setArrayMyData(db.selectExpense(idName));

        adapterAll.notifyDataSetChanged();
		adapterIncome.notifyDataSetChanged();
		adapterExpense.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();

		// заглушки пустых списков
        pagerAdapter.emptyAll.setVisibility(pagerAdapter.activity.adapterAll.getCount() == 0? View.VISIBLE : View.GONE);
        pagerAdapter.emptyIncome.setVisibility(pagerAdapter.activity.adapterIncome.getCount() == 0? View.VISIBLE : View.GONE);
        pagerAdapter.emptyExpense.setVisibility(pagerAdapter.activity.adapterExpense.getCount() == 0? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens Fin for the current name id; its result returns to onActivityResult.
	 */
	public void Add(View v) {
		startActivityForResult(new Intent(context, Fin.class).putExtra(
				FinDBHelper.NAME_ID, idName), requestCode);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
        // restoring values from bundle
        idName = savedInstanceState.getLong(FinDBHelper.NAME_ID);
        pageNumber = savedInstanceState.getInt("pageNumber");
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onResume() {
		super.onResume();
		updateList();

		// Page 1 shows db.Sum, while pages 2 and 3 show the db.sumByTag total for the income and
		// expense tags. Any other page number leaves the title as it was.
		if (pageNumber == 1) setTitle(String.format("%s: %s %s", getString(R.string.title_total),
				NF.fin(db.Sum(idName)), currency));
		if (pageNumber == 2) setTitle(String.format("%s %s %s",
				getString(R.string.label_summa),
                NF.fin(db.sumByTag(idName, "ДОХОД")),currency));
		if (pageNumber == 3) setTitle(String.format("%s %s %s",
				getString(R.string.label_summa),
                NF.fin(db.sumByTag(idName, "РАСХОД")),currency));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// saving values into bundle
		outState.putLong(FinDBHelper.NAME_ID, idName);
		outState.putInt("pageNumber", pageNumber);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fin_list, menu);
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the action menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		long[] callId = new long[selectedIds.size()];
		for (int i = 0; i < selectedIds.size(); i++) {
			callId[i] = (long)selectedIds.get(i);
		}

		switch (item.getItemId()) {
			case R.id.action_delete:
				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				// The title counts the selected records, and both the yes and no listeners receive
				// this activity.
				dlg.setTitle(getString(R.string.dialog_delete) + " " +selectedIds.size() + " шт.?");
				dlg.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
				dlg.setNegativeButton(R.string.no, new DeleteCancelListener2(this));
				dlg.show();
				return true;

			case R.id.action_detail_item:
				AlertDialog.Builder dlg2 = new AlertDialog.Builder(context);
				double allCalls = 0.0;

				// Totals the selected records, found by id among all records of this name: an
				// income ("ДОХОД") adds its sum, an expense takes it off.
				for (MyDataFin record : (List<MyDataFin>) adapterAll.items) {
					if (selectedIds.contains(record.getID()))
						allCalls += record.getTag().equals("ДОХОД") ? record.getSum() : -record.getSum();
				}
				dlg2.setTitle(getString(R.string.all_sum) + ": " + NF.fin(allCalls) );
				dlg2.setMessage("\n");
				dlg2.show();
				return true;

			default:
				return false;
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ends the selection: the flag and the id list are reset, and each adapter gets its own
		// new empty list, so no page keeps showing records as selected.
		actionMode = null;
		actionModeActive = false;
		selectedIds = new ArrayList();
		adapterAll.setSelectedIds(new ArrayList());
        adapterIncome.setSelectedIds(new ArrayList());
        adapterExpense.setSelectedIds(new ArrayList());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Расчетная таблица
			case R.id.action_calc_var: {

				new CalcVar(this);

				return false;
			}
			case R.id.action_exp: {
                DialogExportFin dlg = new DialogExportFin();
                Bundle args = new Bundle();
                // The dialog accepts an array of name ids, but only the current one is passed, so
                // the export covers this name alone.
                args.putLongArray(FinDBHelper.NAME_ID, new long[]{idName});
                args.putLong("object_id", idObject);
                dlg.setArguments(args);
                dlg.show(getSupportFragmentManager(), "Details");
                return true;
			}
			default:

				return false;
		}
	}

	/**
	 * Toggles the record at position on the current page. It acts only while an action mode exists
	 * and the adapter returns an item: the id is added if absent or removed if present. The count
	 * then goes into the mode title, and the mode finishes once the count drops to 0. Example:
	 * tapping the only selected record removes it, the count becomes 0, and the mode ends.
	 */
	public static void toggleSelection(ListFin mainActivityFL, int position) {
        if (mainActivityFL.pageNumber == 1) {
            MyDataFin data = mainActivityFL.adapterAll.getItem(position);
            if (data != null && mainActivityFL.actionMode != null) {
                if (mainActivityFL.selectedIds.contains(data.getID()))
                    mainActivityFL.selectedIds.remove(data.getID());
                else mainActivityFL.selectedIds.add(data.getID());
                if (mainActivityFL.selectedIds.size() > 0) {
                    mainActivityFL.actionMode.setTitle(String.valueOf(mainActivityFL.selectedIds.size()));
                } else {
                    mainActivityFL.actionMode.setTitle("");
                    mainActivityFL.actionMode.finish();
                }
                mainActivityFL.adapterAll.setSelectedIds(mainActivityFL.selectedIds);
            }
        }
        // Same steps as page 1, against the income adapter.
        if (mainActivityFL.pageNumber == 2) {
	    MyDataFin data = mainActivityFL.adapterIncome.getItem(position);
	    if (data != null && mainActivityFL.actionMode != null) {
                if (mainActivityFL.selectedIds.contains(data.getID()))
                    mainActivityFL.selectedIds.remove(data.getID());
                else mainActivityFL.selectedIds.add(data.getID());
                if (mainActivityFL.selectedIds.size() > 0) {
                    mainActivityFL.actionMode.setTitle(String.valueOf(mainActivityFL.selectedIds.size()));
                } else {
                    mainActivityFL.actionMode.setTitle("");
                    mainActivityFL.actionMode.finish();
                }
                mainActivityFL.adapterIncome.setSelectedIds(mainActivityFL.selectedIds);
            }
        }
        // Same steps as page 1, against the expense adapter.
        if (mainActivityFL.pageNumber == 3) {
            MyDataFin data = mainActivityFL.adapterExpense.getItem(position);
            if (data != null && mainActivityFL.actionMode != null) {
                if (mainActivityFL.selectedIds.contains(data.getID()))
                    mainActivityFL.selectedIds.remove(data.getID());
                else mainActivityFL.selectedIds.add(data.getID());
                if (mainActivityFL.selectedIds.size() > 0) {
                    mainActivityFL.actionMode.setTitle(String.valueOf(mainActivityFL.selectedIds.size()));
                } else {
                    mainActivityFL.actionMode.setTitle("");
                    mainActivityFL.actionMode.finish();
                }
                mainActivityFL.adapterExpense.setSelectedIds(mainActivityFL.selectedIds);
            }
        }
	}
}
