/*
 * Lists, adds, edits and deletes the payments recorded for one main_id. The payments are a list of
 * TPay that DBObjects stores as one JSON array, so every change rewrites the whole list through
 * insertPay and then stores a 1/0 flag from pay(main_id) through pay_update. The form adds a new
 * payment unless the context menu's Edit item has set edit and Pos, in which case it replaces that
 * entry. The "full" checkbox fills in the unpaid balance, which is the EstUtil total minus
 * sum_prepay, and the TextWatcher unticks it when a smaller amount is typed. A date picker chains
 * into a time picker, and together they set calendar.
 */
package ru.obvador.foreman.objects;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PayMain extends BaseActivity implements TextWatcher {
    EditText pay, note;
    TextView date, unit;
    CheckBox full;
    /**
     * edit is true while the form replaces arr_base at Pos instead of appending. show_date lets
     * callTime show its dialog only right after a date pick.
     */
    boolean edit, show_date;
    int Pos;
    Context mContext;
    ScrollView scroll;
    LinearLayout list_view;
    DBObjects mDBConnector;
    myListAdapter sAdapter;
    /**
     * The same list object is handed to the adapter, which sorts it in place. Its indices
     * therefore match list positions, and removals here show up after notifyDataSetChanged.
     */
    ArrayList<TPay> arr_base = new ArrayList<>();
    ListView list;
    /**
     * The payment time being entered. callDate and callTime change this Date in place.
     */
    Date calendar;
    long object_id, main_id;
    String currency;
    /**
     * sum_pay is the total already received, as reported by sum_prepay. It is used for the title
     * and the balance arithmetic.
     */
    double sum_npd, sum_nds, sum_pay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments);
        mContext = this;
        // Missing extras default to 0.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        mDBConnector = new DBObjects(this);
        currency = mDBConnector.Cur(main_id);
        arr_base = mDBConnector.selectPay(main_id);
        list_view = findViewById(R.id.list_view);
        scroll = findViewById(R.id.scroll);
        sAdapter = new myListAdapter(this, arr_base);
        list = findViewById(R.id.list);
        list.setAdapter(sAdapter);
        registerForContextMenu(list);
        pay = findViewById(R.id.pay);
        pay.requestFocus();
        pay.setOnClickListener(new CalcPaste(pay, "fin"));
        pay.addTextChangedListener(this);
        note = findViewById(R.id.note);
        full = findViewById(R.id.full);
        date = findViewById(R.id.date);
        unit = findViewById(R.id.unit);

        full.setOnCheckedChangeListener(check);

        sum_pay = mDBConnector.sum_prepay(main_id);
        // A fresh current time is set only on first creation. On recreation onRestoreInstanceState
        // supplies calendar before onResume formats it.
        if (savedInstanceState == null) {
            calendar = new Date(System.currentTimeMillis());
            // The title shows the received total only when it is non-zero.
            if (sum_pay != 0)
                setTitle(String.format("Получено: %s %s", NF.fin(Double.valueOf(sum_pay)), currency));
        }
    }

    /**
     * Ticking fills in the balance, floored at zero. For example, a total of 10000 with 7500
     * received gives 2500, and with 12000 received gives "0". Unticking clears the amount.
     */
    CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean state) {
            if (state) {
                double total = EstUtil.taxes_obj(main_id, true, true).getSum_total();
                if (sum_pay < total)
                    pay.setText(DF.fin(Double.valueOf(total - sum_pay)));
                else pay.setText("0");
                return;
            }
            pay.setText("");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the date from calendar, which may have come from saved state or from
        // onActivityResult.
        date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        unit.setText(currency);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
            case R.id.date_edit:
                callDate();
                break;

            case R.id.ok:
                // When Ftr.et(pay) is true, error_no_value is shown and nothing is saved.
                if (Ftr.et(pay)) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    return;
                }
                if (!Ftr.et(pay)) {
                    if (edit) {
                        // Editing replaces the entry at Pos in the sorted in-memory list, then
                        // stores the whole list.
                        arr_base.set(Pos, new TPay(note.getText().toString(), calendar.getTime(),
                                pay.getText().toString(), currency));
                        mDBConnector.insertPay(main_id,new Gson().toJson(arr_base));
                    } else {
                        // A new payment is appended to a fresh copy of the stored list, not to the
                        // one the adapter shows, and then the list is written back.
                        arr_base = mDBConnector.selectPay(main_id);
                        arr_base.add(new TPay(note.getText().toString(), calendar.getTime(),
                                pay.getText().toString(), currency));
                        mDBConnector.insertPay(main_id,new Gson().toJson(arr_base));
                    }
                    // The 1/0 flag is recomputed from pay(main_id) after each write, before the
                    // screen closes.
                    mDBConnector.pay_update(main_id, mDBConnector.pay(main_id) ? 1 : 0);
                    finish();
                }
                break;
        }
    }

    private void callDate() {
        // The picker opens on the currently chosen date. It allows dates from four years ago up to
        // twelve months ahead, because max is moved +12 months and then −5 years.
        Calendar c = Calendar.getInstance();
        c.setTime(calendar);
        DatePickerDialog date_dialog = new DatePickerDialog(this, R.style.MyAlertDialogThemeIndigo,
                (view, year, monthOfYear, dayOfMonth) -> {
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DATE, dayOfMonth);
                    calendar.setTime(c.getTimeInMillis());
                    // Once a date is picked, the time picker follows, keeping the chosen day in c.
                    callTime(c);
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Calendar max = Calendar.getInstance();
        max.add(Calendar.MONTH, 12);
        date_dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        max.add(Calendar.YEAR, -5);
        date_dialog.getDatePicker().setMinDate(max.getTimeInMillis());
        date_dialog.show();
        // Set after show, but the pick callback runs later. By then show_date is true, so callTime
        // shows its dialog and then resets the flag.
        show_date = true;
    }

    /**
     * The parameter shadows the calendar field, so this.calendar is the Date that is kept.
     */
    private void callTime(Calendar calendar) {
        TimePickerDialog mTimePicker = new TimePickerDialog(this, R.style.MyAlertDialogThemeIndigo,
                (timePicker, selectedHour, selectedMinute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                    calendar.set(Calendar.MINUTE, selectedMinute);
                    this.calendar.setTime(calendar.getTimeInMillis());
                    date.setText(PrefsUtil.sdf_date_min().format(this.calendar.getTime()));
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        if (show_date) mTimePicker.show();
        show_date = false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0 and 1 are the ones tested in onContextItemSelected.
        menu.add(0, 0, 0, R.string.edit);
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // acmi.position indexes arr_base directly. This works because the adapter sorted arr_base
        // itself.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            setTitle(getString(R.string.reedit));
            edit = true;
            // Switches the screen into edit mode. The list and the "full" checkbox are hidden
            // while the chosen entry's values are loaded into the form.
            scroll.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
            full.setVisibility(View.GONE);
            Pos = acmi.position;
            // A new Date is built from the entry's timestamp, so the picker edits a separate
            // object.
            calendar = new Date(arr_base.get(Pos).getDate());
            date.setText(PrefsUtil.sdf_date_min().format(arr_base.get(Pos).getDate()));
            pay.setText(arr_base.get(Pos).getValue());
            note.setText(arr_base.get(Pos).getNote());
            unit.setText(arr_base.get(Pos).getCurrency());
            return true;
        }

        if (item.getItemId() == 1) {
            // Deleting rewrites the list, refreshes the flag and sum_pay, and redraws. When the
            // last payment is removed, the screen closes.
            arr_base.remove(acmi.position);
            scroll.setVisibility(View.VISIBLE);
            mDBConnector.insertPay(main_id,new Gson().toJson(arr_base));
            mDBConnector.pay_update(main_id, mDBConnector.pay(main_id) ? 1 : 0);
            sum_pay = mDBConnector.sum_prepay(main_id);
            sAdapter.notifyDataSetChanged();
            if (sAdapter.isEmpty()) finish();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK result sets the time from the "date" extra. A missing extra gives time
            // 0.
            calendar = new Date(data.getLongExtra("date", 0));
            date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens CalcVar and returns false.
        if (item.getItemId() == R.id.calc) new CalcVar(this);
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing an amount below the remaining balance unchecks "full". The listener is taken off
        // meanwhile, so that it does not clear the typed amount as it does when the user unticks.
        if (s.length() > 0 && BigD.getD(pay) < EstUtil.taxes_obj(main_id, true, true).getSum_total() - sum_pay && full.isChecked()) {
            full.setOnCheckedChangeListener(null);
            full.setChecked(false);
            full.setOnCheckedChangeListener(check);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // main_id is kept under the "name_id" key and read back with the same key. object_id is
        // not saved because onCreate reads it from the intent again.
        outState.putLong("name_id", main_id);
        outState.putString("currency", currency);
        // The Date is stored as milliseconds and rebuilt in onRestoreInstanceState.
        outState.putLong("calendar", calendar.getTime());
        outState.putBoolean("edit", edit);
        // Pos and edit are restored so that a recreated screen still saves over the same entry.
        outState.putInt("pos", Pos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        main_id = savedInstanceState.getLong("name_id");
        currency = savedInstanceState.getString("currency");
        calendar = new Date(savedInstanceState.getLong("calendar"));
        edit = savedInstanceState.getBoolean("edit");
        Pos = savedInstanceState.getInt("pos");
    }

    /**
     * getItem returns the position and getItemId always returns 0, so callers identify rows by
     * position only.
     */
    static class myListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        ArrayList<TPay> arrayMyData;

        myListAdapter(Context context, ArrayList<TPay> allBasket) {
            this.mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(allBasket);
        }

        void setArrayMyData(ArrayList<TPay> arrayMyData) {
            // Sorting happens in place in TPay's natural order, so the caller's list is reordered
            // too.
            Collections.sort(arrayMyData);
            this.arrayMyData = arrayMyData;
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) view = mLayoutInflater.inflate(R.layout.pay_item, parent, false);
            else view = convertView;

            TPay tPay = arrayMyData.get(position);
            TextView note = (TextView) view.findViewById(R.id.note);
            TextView date = (TextView) view.findViewById(R.id.date);
            TextView value = (TextView) view.findViewById(R.id.value);
            TextView currency = (TextView) view.findViewById(R.id.currency);
            note.setText(tPay.getNote());
            date.setText(PrefsUtil.sdf_date_min().format(tPay.getDate()));
            // Values are stored as strings and parsed here. A non-numeric string makes
            // Double.valueOf throw NumberFormatException.
            value.setText(NF.fin(Double.valueOf(tPay.getValue())));
            currency.setText(tPay.getCurrency());
            return view;
        }
    }
}
