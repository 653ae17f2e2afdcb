/*
 * Payment activity for one estimate, whose id comes from the "name_id" intent extra: it shows the
 * payments already received and lets the user add, edit or delete one. The payments are stored in
 * DBSmeta as a single delimited string; get() parses it into the list p of maps with the keys
 * note, date, value and currency, and to_base() turns the list back into that string. list()
 * builds display copies of p in data2 for the SimpleAdapter, with each date formatted. After any
 * change the whole string is written back through insertPay and the paid flag is set again through
 * pay_update. The OK button and the last deletion both close the activity.
 */
package ru.obvador.foreman_free.smeta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.custom.MyDateTimePicker;
import ru.obvador.foreman_free.other.filters.BigD;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.PaymentCheckListener;
import unnamed.TextFieldUtils;

@SuppressWarnings("unchecked")
public class Payment extends BaseActivity implements TextWatcher {

    /**
     * Formats the list rows and the date button while editing; onResume and onActivityResult use
     * PrefsUtil.sdf_min() for the same button instead.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.ENGLISH);
    /**
     * p holds the raw records (date as an epoch-millis string, value as a string) and data2 holds
     * their display copies in the same order, so a list position is also the index into p that the
     * context menu uses.
     */
    public ArrayList<Map<String, Object>> p = new ArrayList<>(), data2 = new ArrayList<>();
    public Map<String, Object> m;
    public EditText num_input, note_input;
    public TextView date_bt, cur_tv;
    public ScrollView listScroll;
    public DBSmeta db;
    public CheckBox pay_cb;
    public LinearLayout input_lay;
    public long smeta_id;
    public Date date;
    public SimpleAdapter adapter;
    public ListView lvSimple;
    /**
     * Once Edit is chosen in the context menu, this is true and OK replaces p[position] instead of
     * appending a new record.
     */
    public boolean edit = false;
    /**
     * Starts as the total of all payments; choosing Edit subtracts the edited record's value from
     * it.
     */
    public float sum_all;
    public String s_cur, saved_text;
    public Context c;
    /**
     * Index of the record being edited; it is only meaningful after Edit has set it.
     */
    public int position = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        c = this;
        smeta_id = getIntent().getLongExtra("name_id", 0);
        db = new DBSmeta(this);
        s_cur = db.Cur(smeta_id);
        p = get(db.selectPay(smeta_id));
        list();
        input_lay = findViewById(R.id.input_lay);
        listScroll = findViewById(R.id.listScroll);
        if (db.selectName(smeta_id).getPay() == 1) {
            listScroll.setVisibility(View.GONE);
        }
        String[] from = new String[]{"date", "value", "currency", "note"};
        int[] to = new int[]{R.id.date_bt, R.id.num_tv, R.id.currency_tv, R.id.note_input};
        adapter = new SimpleAdapter(this, data2, R.layout.item_pay, from, to);
        lvSimple = findViewById(R.id.listView);
        lvSimple.setAdapter(adapter);
        registerForContextMenu(lvSimple);
        num_input = findViewById(R.id.num_input);
        num_input.requestFocus();
        TextFieldUtils.setFilter(num_input, "fin");
        num_input.addTextChangedListener(this);
        note_input = findViewById(R.id.note_input);
        pay_cb = findViewById(R.id.pay_cb);
        date_bt = findViewById(R.id.date_bt);
        cur_tv = findViewById(R.id.cur_tv);
        cur_tv.setText(s_cur);
        sum_all = sum_pay();
        pay_cb.setOnCheckedChangeListener(checkListener);
        // date is set here only on a fresh start; after recreation onRestoreInstanceState sets it,
        // before onResume formats it.
        if (savedInstanceState == null) {
            date = new Date(System.currentTimeMillis());
            // The title shows the total received only when it is nonzero; for example, payments of
            // 100 and 250.5 give "Получено: " followed by NF.fin(350.5) and the currency.
            if (sum_pay() != 0)
                setTitle(String.format("Получено: %s %s", NF.fin(sum_pay()), s_cur));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Edit is offered only while the estimate is not marked paid; Delete is offered in every
        // case.
        if (db.selectName(smeta_id).getPay() != 1)
            menu.add(0, 0, 0, R.string.edit);
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Edit switches the screen into editing mode: it hides the input layout and the checkbox,
        // then loads the chosen record's date (parsed from its millis string), value, note and
        // currency into the fields.
        if (item.getItemId() == 0) {
            setTitle("Редактирование");
            edit = true;
            listScroll.setVisibility(View.VISIBLE);
            input_lay.setVisibility(View.GONE);
            pay_cb.setVisibility(View.GONE);
            position = acmi.position;
            date = new Date(Long.parseLong(p.get(position).get("date").toString()));
            date_bt.setText(sdf.format(Long.parseLong(p.get(position).get("date").toString())));
            num_input.setText(p.get(position).get("value").toString());
            note_input.setText(p.get(position).get("note").toString());
            cur_tv.setText(p.get(position).get("currency").toString());
            // For example, with payments 300 and 200 the total is 500, and editing the 200 record
            // leaves 300.
            sum_all = sum_all - Float.parseFloat(p.get(position).get("value").toString());
            return true;
        }
        // Delete removes the same index from both lists so they stay aligned, rewrites the stored
        // string, resets the paid flag to 0 and closes the screen once nothing is left.
        if (item.getItemId() == 1) {
            p.remove(acmi.position);
            data2.remove(acmi.position);
            listScroll.setVisibility(View.VISIBLE);
            db.insertPay(smeta_id, to_base(p));
            db.pay_update(smeta_id, 0);
            adapter.notifyDataSetChanged();
            if (adapter.isEmpty()) {
                finish();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Appends every record of p to data2, then replaces each one with a new map whose date is
     * formatted by sdf. p itself is not changed, and data2 is not cleared first.
     */
    public void list() {
        data2.addAll(p);
        for (int i = 0; i < data2.size(); i++) {
            m = new HashMap<>();
            m.put("note", data2.get(i).get("note").toString());
            m.put("date", sdf.format(Long.parseLong(data2.get(i).get("date").toString())));
            m.put("value", data2.get(i).get("value").toString());
            m.put("currency", data2.get(i).get("currency").toString());
            data2.get(i).get("date").toString();
            data2.set(i, m);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            date = new Date(data.getLongExtra("date", 0));
            date_bt.setText(PrefsUtil.sdf_min().format(date.getTime()));
        }
    }

    /**
     * The date buttons open the picker with the current date and request code 0, and the chosen
     * date comes back in onActivityResult. For OK, a true result from Ftr.et(num_input) shows the
     * no-sum error and nothing is saved.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_bt:
            case R.id.date_tv:
                startActivityForResult(new Intent(this, MyDateTimePicker.class)
                        .putExtra("date", date.getTime()), 0);
                break;
            case R.id.ok_bt:
                if (Ftr.et(num_input)) {
                    Toast.makeText(c, R.string.err_no_sum, Toast.LENGTH_LONG).show();
                } else if (!Ftr.et(num_input)) {
                    if (edit)
                    {
                        m = new HashMap<>();
                        m.put("note", note_input.getText().toString());
                        m.put("date", date.getTime());
                        m.put("value", num_input.getText().toString());
                        m.put("currency", s_cur);
                        p.set(position, m);
                        db.insertPay(smeta_id, to_base(p));
                    }
                    else
                    {
                        // A new payment reloads p from the database before appending, so the
                        // string written back is built from the stored records plus the new one.
                        p = get(db.selectPay(smeta_id));
                        m = new HashMap<>();
                        m.put("note", note_input.getText().toString());
                        m.put("date", date.getTime());
                        m.put("value", num_input.getText().toString());
                        m.put("currency", s_cur);
                        p.add(m);
                        db.insertPay(smeta_id, to_base(p));
                    }
                    // The estimate is marked paid when the box is ticked, or when the estimate
                    // total minus all payments (now including the new one) is at most zero and the
                    // total is nonzero. For example, an estimate of 1000 with payments 600 and 400
                    // gives 0 and is marked paid. The non-short-circuit | evaluates both sides.
                    if (pay_cb.isChecked() | (BigD.d((sum_est() - sum_pay())) <= 0 && sum_est() != 0))
                        db.pay_update(smeta_id, 1);
                    else
                        db.pay_update(smeta_id, 0);
                    finish();
                }
                break;
        }
    }

    /**
     * Estimate total: the sum of jobs plus the sum of materials, passed through BigD.d.
     */
    public double sum_est() {
        PrefsUtil.nds();
        return BigD.d(db.SumJob(smeta_id) + db.SumMat(smeta_id));
    }

    public CompoundButton.OnCheckedChangeListener checkListener = new PaymentCheckListener(this);

    /**
     * Adds every record's value after parsing it as a double and passing it through BigD.d; an
     * empty list gives 0. A value that is not numeric makes parseDouble throw.
     */
    public float sum_pay() {
        float sum = 0;
        for (int i = 0; i < p.size(); i++) {
            sum += BigD.d(Double.parseDouble(String.valueOf(p.get(i).get("value"))));
        }
        return sum;
    }

    // records are separated by "\u00a6", fields inside a record by "\uffeb"
    public String to_base(ArrayList<Map<String, Object>> mArray) {
        // For each record, note, date and value are passed to TextFieldUtils.appendValue with the
        // field separator; currency is appended last and the record separator closes the record,
        // so a non-empty result ends with a record separator.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mArray.size(); i++) {
            TextFieldUtils.appendValue(mArray.get(i), "note", sb, "\uffeb");
            TextFieldUtils.appendValue(mArray.get(i), "date", sb, "\uffeb");
            TextFieldUtils.appendValue(mArray.get(i), "value", sb, "\uffeb");
            sb.append(mArray.get(i).get("currency"));
            sb.append("\u00a6");
        }
        return sb.toString();
    }

    /**
     * Reverses to_base: an empty string gives an empty list, and split drops the trailing empty
     * piece left by the last record separator. Each record must split into at least four fields.
     * split also drops trailing empty strings, so a record whose last fields are empty yields
     * fewer pieces.
     */
    public ArrayList<Map<String, Object>> get(String db_array) {
        ArrayList<Map<String, Object>> array;
        final String DIVIDER = "\uffeb";
        final String DIVIDER1 = "\u00a6";
        array = new ArrayList<>();
        if (db_array.length() != 0) {
            String[] elements = db_array.split(DIVIDER1);
            for (String element : elements) {
                String[] divide = element.split(DIVIDER);
                Map<String, Object> m = new HashMap<>();
                m.put("note", divide[0]);
                m.put("date", divide[1]);
                m.put("value", divide[2]);
                m.put("currency", divide[3]);
                array.add(m);
            }
        }
        return array;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and restores the id, currency, saved text and chosen date written by
        // onSaveInstanceState.
        smeta_id = savedInstanceState.getLong("name_id");
        s_cur = savedInstanceState.getString("currency");
        saved_text = savedInstanceState.getString("d");
        date = new Date(savedInstanceState.getLong("calendar"));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DBSmeta opened in onCreate.
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires date to have been set in onCreate or in onRestoreInstanceState.
        date_bt.setText(PrefsUtil.sdf_min().format(date.getTime()));
        cur_tv.setText(s_cur);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", smeta_id);
        outState.putString("currency", s_cur);
        outState.putString("d", saved_text);
        outState.putLong("calendar", date.getTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calc menu item opens CalcVar on this activity.
        if (item.getItemId() == R.id.calc)
            new CalcVar(this);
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
        // Unticks the "paid" box when the amount typed is less than the balance still owed. For
        // example, an estimate of 1000 with 300 already paid leaves 700 owed, so typing 500 clears
        // the box.
        if (s.length() > 0) {
            if (BigD.in_d(num_input) < sum_est() - sum_pay() && pay_cb.isChecked()) {
                pay_cb.setChecked(false);
            }
        }
    }
}
