/*
 * Lists the payments recorded for one estimate and lets the user add, edit or delete them. The
 * payments are a list of TPay loaded with selectPay, and every change writes the whole list back
 * as JSON with insertPay, then calls pay_update with a 1 or 0 flag from pay(). Choosing Edit in
 * the context menu fills the form from an entry, and the ok button replaces that entry or appends
 * a new one, then closes the activity. The full checkbox fills the amount with what is still owed
 * (estimate total with taxes minus the sum received), and the text watcher unticks it when a
 * smaller amount is typed.
 */
package ru.obvador.foreman.smeta.details;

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
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Registered as a TextWatcher on the amount field only.
 */
public class Payment extends BaseActivity implements TextWatcher {

    EditText note, pay;
    /**
     * Timestamp of the payment being entered; the pickers change it in place with setTime, and it
     * is kept across recreation through the saved state.
     */
    Date calendar;
    TextView date, unit;
    myListAdapter sAdapter;
    /**
     * The adapter holds this same list object, so removing from it and calling
     * notifyDataSetChanged updates the rows shown.
     */
    ArrayList<TPay> arr_base = new ArrayList<>();
    /**
     * Index of the entry being edited; used only when edit is true.
     */
    int Pos;
    DBSmeta mDBConnector;
    CheckBox full;
    String currency;
    /**
     * edit is set by the Edit menu item; show_date is set by callDate and lets callTime show its
     * picker once.
     */
    boolean edit, show_date;
    ListView list;
    /**
     * Total already received, from sum_prepay; used for the title and the remaining amount.
     */
    double sum_pay;
    ScrollView scroll;
    long name_id;
    Context mContext;
    LinearLayout list_view;

    AdapterView.OnItemClickListener itemListener = (parent, view, position, id) -> {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments);
        mContext = this;
        Intent i1 = this.getIntent();
        name_id = i1.getLongExtra("name_id", 0);
        mDBConnector = new DBSmeta(this);
        currency = mDBConnector.Cur(name_id);
        arr_base = mDBConnector.selectPay(name_id);
        list_view = findViewById(R.id.list_view);
        scroll = findViewById(R.id.scroll);
        // The adapter sorts arr_base in place, so row positions, context-menu positions and list
        // indices all match.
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
        sum_pay = mDBConnector.sum_prepay(name_id);
        // On recreation calendar is instead restored in onRestoreInstanceState, which runs before
        // onResume reads it; the title shows the received total only when it is not zero.
        if (savedInstanceState == null) {
            calendar = new Date(System.currentTimeMillis());
            if (sum_pay != 0) {
                setTitle(String.format("Получено: %s %s",
                        NF.fin(sum_pay), currency));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
                // When Ftr.et flags the amount field, an error toast is shown and nothing is
                // saved.
                if (Ftr.et(pay)) {
                    Toast.makeText(mContext, R.string.error_no_value, Toast.LENGTH_LONG).show();
                } else {
                    if (!Ftr.et(pay)) {
                        // Editing replaces the entry at Pos in place; a new payment is appended to
                        // a freshly loaded list. On save the entry always takes the activity's
                        // currency, not the one shown from the entry.
                        if (edit) {
                            arr_base.set(Pos, new TPay(note.getText().toString(), calendar.getTime(), pay.getText().toString(), currency));
                        } else {
                            arr_base = mDBConnector.selectPay(name_id);
                            arr_base.add(new TPay(note.getText().toString(), calendar.getTime(), pay.getText().toString(), currency));
                        }
                        Gson gson = new Gson();
                        mDBConnector.insertPay(name_id, gson.toJson(arr_base));
                        // The flag is computed by pay() after insertPay, so it reflects the list
                        // just stored.
                        mDBConnector.pay_update(name_id, mDBConnector.pay(name_id) ? 1 : 0);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Opens a date picker limited as in FirstFragment, from now minus 48 months to now plus 12
     * months; a chosen day sets the date and then hands c to callTime for the hour and minute.
     */
    private void callDate() {
        final Calendar c = Calendar.getInstance();
        c.setTime(calendar);
        DatePickerDialog.OnDateSetListener mDateSetListener = (view1, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.setTime(c.getTimeInMillis());
            callTime(c);
        };
        DatePickerDialog mDatePicker = new DatePickerDialog(this, R.style.MyAlertDialogThemeIndigo,
                mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, 12);
        mDatePicker.getDatePicker().setMaxDate(minDate.getTimeInMillis()); // Текущее время + 12 месяцев

        minDate.add(Calendar.YEAR, -5);
        mDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis()); // Текущее время - 4 года
        mDatePicker.show();
        // Set after the picker is shown; callTime shows its picker only while this is true and
        // then clears it, so each confirmed date leads to at most one time picker.
        show_date = true;
    }

    private void callTime(Calendar c) {
        TimePickerDialog.OnTimeSetListener mTimeSetListener = (view1, hour, min) -> {
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, min);
            calendar.setTime(c.getTimeInMillis());
            date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        };

        // The final true selects a 24-hour clock; a chosen time updates calendar and the date
        // text.
        TimePickerDialog mTimePicker = new TimePickerDialog(this, R.style.MyAlertDialogThemeIndigo,
                mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        if (show_date)
            mTimePicker.show();
        show_date = false;
    }

    /**
     * Item ids 0 and 1 are the ones onContextItemSelected tests for editing and deleting.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, R.string.edit);
        menu.add(0, 1, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Edit hides the list and the full checkbox, shows the form, and fills it from the entry
        // at the pressed row, including its own date and currency.
        if (item.getItemId() == 0) {
            setTitle(getString(R.string.reedit));
            edit = true;
            scroll.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
            full.setVisibility(View.GONE);
            Pos = acmi.position;
            calendar = new Date(arr_base.get(Pos).getDate());
            date.setText(PrefsUtil.sdf_date_min().format(arr_base.get(Pos).getDate()));
            pay.setText(arr_base.get(Pos).getValue());
            note.setText(arr_base.get(Pos).getNote());
            unit.setText(arr_base.get(Pos).getCurrency());
            return true;
        } else if (item.getItemId() == 1) {
            // A delete is stored at once and sum_pay is recomputed; the activity closes once no
            // payments remain.
            arr_base.remove(acmi.position);
            scroll.setVisibility(View.VISIBLE);
            mDBConnector.insertPay(name_id, new Gson().toJson(arr_base));
            mDBConnector.pay_update(name_id, mDBConnector.pay(name_id) ? 1 : 0);
            sum_pay = mDBConnector.sum_prepay(name_id);
            sAdapter.notifyDataSetChanged();
            if (sAdapter.isEmpty())
                finish();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the date; a missing "date" extra gives 0.
        if (resultCode == RESULT_OK) {
            calendar = new Date(data.getLongExtra("date", 0));
            date.setText(PrefsUtil.sdf_date_min().format(calendar.getTime()));
        }
    }

    /**
     * Sorts with TPay's own ordering, in place, on the list it is given, and keeps that list
     * rather than a copy.
     */
    static class myListAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;
        private ArrayList<TPay> arrayMyData;

        myListAdapter(Context context, ArrayList<TPay> arr) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arr);
        }

        void setArrayMyData(ArrayList<TPay> arr) {
            Collections.sort(arr);
            arrayMyData = arr;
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
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.pay_item, parent, false);
            }
            final TPay temp = arrayMyData.get(position);
            TextView note = view.findViewById(R.id.note);
            TextView date = view.findViewById(R.id.date);
            TextView value = view.findViewById(R.id.value);
            TextView unit = view.findViewById(R.id.currency);
            note.setText(temp.getNote());
            date.setText(PrefsUtil.sdf_date_min().format(temp.getDate()));
            // The amount is stored as text and parsed with Double.valueOf, which throws
            // NumberFormatException on text that is not a number.
            value.setText(NF.fin(Double.valueOf(temp.getValue())));
            unit.setText(temp.getCurrency());
            return view;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calc)
            new CalcVar(this);
        // Returning false whatever the item lets other menu handlers also see the selection.
        return false;
    }

    /**
     * Ticking fills in the remainder: with a total of 1000 and 400 received the field gets 600,
     * while with 1200 received it gets 0. Unticking empties the field.
     */
    CompoundButton.OnCheckedChangeListener check = (buttonView, isChecked) -> {
        if (isChecked) {
            double sum_smeta = EstUtil.taxes_est(name_id, true, true).getSum_total();
            if (sum_pay < sum_smeta)
                pay.setText(DF.fin(sum_smeta - sum_pay));
            else pay.setText("0");
        } else
            pay.setText("");
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, as unticking leaves, is skipped. Ticking writes exactly the remainder, which
        // is not less than itself, so the box stays ticked.
        if (s.length() > 0) {
            // If the typed amount is less than the remainder, it no longer means full payment, so
            // the checkbox is cleared. The listener is taken off meanwhile, so that it does not
            // clear the typed amount as it does when the user unticks the box.
            if (BigD.getD(pay) < EstUtil.taxes_est(name_id, true, true).getSum_total() - sum_pay)
                if (full.isChecked()) {
                    full.setOnCheckedChangeListener(null);
                    full.setChecked(false);
                    full.setOnCheckedChangeListener(check);
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Only the form state is saved; the payment list itself is reloaded from the database in
        // onCreate.
        super.onSaveInstanceState(state);
        state.putLong("name_id", name_id);
        state.putString("currency", currency);
        state.putLong("calendar", calendar.getTime());
        state.putBoolean("edit", edit);
        state.putInt("Pos", Pos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        name_id = state.getLong("name_id");
        currency = state.getString("currency");
        calendar = new Date(state.getLong("calendar"));
        edit = state.getBoolean("edit");
        Pos = state.getInt("Pos");
    }
}
