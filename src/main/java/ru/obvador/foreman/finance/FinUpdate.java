/*
 * Screen for editing one stored finance record: on a fresh start it loads the record with
 * DBFin.selectFin(Id) into the form, lets the user change the sum, note, sign and date-time, by
 * hand or by QR scan, and writes the result back with DBFin.updateFin. The title shows the balance
 * from DBFin.Sum(name_id). Like the insert screen, calendar, d, pos and check_profit are shared by
 * the click handler, the pickers and the scan callback, and they are saved and restored across
 * recreation. The DBFin connector opened in onCreate is closed in onDestroy.
 */
package ru.obvador.foreman.finance;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.DateUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class FinUpdate extends BaseActivity {

    EditText sumText, note;
    Calendar calendar = Calendar.getInstance();
    String d, currency, profit, expense;
    TextView Date;
    Button Pos, Next;
    /**
     * Id defaults to 0 here when the intent has no "id" extra, and it is the key used both to load
     * and to update the record.
     */
    long Id, name_id, object_id;
    /**
     * pos is 1 for profit and 0 for expense, and every handler sets it together with check_profit
     * and the Pos button text.
     */
    int pos;
    boolean check_profit;
    DBFin mDBConnector;
    Context mContext;
    TextInputLayout Sum_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        currency = PrefsUtil.currency();
        profit = getString(R.string.profit).toUpperCase();
        expense = getString(R.string.expense).toUpperCase();


        Sum_hint = findViewById(R.id.sum_hint);
        Sum_hint.setHint(getString(R.string.sum) + ", " + currency);

        mContext = this;
        mDBConnector = new DBFin(this);
        note = findViewById(R.id.fin_text);
        sumText = findViewById(R.id.sum_fin);
        Date = findViewById(R.id.date);
        Pos = findViewById(R.id.button_pos);
        Next = findViewById(R.id.next);


        sumText.setOnClickListener(new CalcPaste(sumText, "fin"));
        Id = getIntent().getLongExtra("id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        object_id = getIntent().getLongExtra("object_id", 0);

        // The title balance is read once at start and is not recomputed after the update, because
        // finishing closes the screen.
        String full = getString(R.string.balance) + ": " + NF.fin(mDBConnector.Sum(name_id)) + " " + currency;
        setTitle(full);

        // The record is loaded only on a fresh start, so edits are not overwritten by the stored
        // values after recreation.
        if (savedInstanceState == null) {
            MyDataFin mData = mDBConnector.selectFin(Id);
            note.setText(mData.getNote());
            // The cursor is placed at the end of the loaded note so typing appends to it.
            note.setSelection(note.length());
            sumText.setText(DF.fin(mData.getSum()));

            // Any stored pos other than 1 is shown as expense and normalised to pos 0.
            if (mData.getPos() == 1) {
                pos = 1;
                Pos.setText(profit);
                Pos.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
                check_profit = true;
            } else {
                pos = 0;
                Pos.setText(expense);
                Pos.setTextColor(ContextCompat.getColor(mContext, R.color.red_2));
                check_profit = false;
            }
            // d takes the record's stored date text, and calendar takes its stored milliseconds,
            // so the pickers and later saves start from the record's own time.
            d = mData.getDate();
            Date.setText(d);
            calendar.setTime(new Date(mData.getDateLong()));
        }
    }

    /**
     * Dispatches by view id; unlike the insert screen there is no next case, so the only save path
     * updates the record and closes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                // When this check on sumText returns true, only the no-value toast is shown and
                // the record is left untouched.
                if (Ftr.et(sumText)) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    return;
                }
                // The record is rebuilt with the same Id, and with the sign stored both as pos and
                // as the upper-cased button text.
                MyDataFin mData = new MyDataFin(Id, pos, Pos.getText().toString().toUpperCase(), note.getText().toString(), Ftr.getD(sumText), d, name_id, calendar.getTimeInMillis(), object_id);

                mDBConnector.updateFin(mData);
                setResult(RESULT_OK, this.getIntent());
                finish();
                break;

            case R.id.date:
            case R.id.date_edit:
                callDate();
                break;

            case R.id.scan:
                // Scanning always marks the record as expense before the scan starts, even if the
                // scan later fails.
                Pos.setText(expense);
                Pos.setTextColor(ContextCompat.getColor(mContext, R.color.red_2));
                check_profit = false;
                pos = 0;
                scan();
                break;

            case R.id.button_pos:
                // The toggle reads the current button text: profit becomes expense and any other
                // text becomes profit; colour, check_profit and pos follow the new text.
                Pos.setText(Pos.getText().equals(profit) ? expense : profit);
                Pos.setTextColor(Pos.getText().equals(profit) ? ContextCompat.getColor(mContext, R.color.yellow) : ContextCompat.getColor(mContext, R.color.red_2));
                check_profit = Pos.getText().equals(profit);
                pos = check_profit ? 1 : 0;
                break;
        }
    }

    void scan() {
        QrConfig qrConfig = new QrConfig.Builder()
                .setScanLineStyle(3)
                .setShowDes(false)
                .setShowTitle(false)
                .setLineSpeed(3000)
                .setPlaySound(false)
                .create();
        QrManager.getInstance().init(qrConfig).startScan(this, result -> {
            Log.e("ddd", "onScanSuccess: " + result);

            try {
                // For content such as "t=T&s=150.00", the parts are "t=T" and "s=150.00"; the
                // first gives the date text T, and the second gives the sum "150.00".
                List<String> fullList = Arrays.asList(result.getContent().split("&"));
                if (fullList.get(0).equals("http"))
                    fullList.remove(0);

                String s = fullList.get(0).replace("https://consumer.test-naofd.ru/v1/?t=", "").replace("t=", "");

                // Steps run in order, so a failure on the sum part leaves the scanned time already
                // in calendar and the Date label.
                calendar.setTime(DateUtil.parseDate1(s));
                Logger.L(DateUtil.parseDate(s));

                d = PrefsUtil.sdf_date_min().format(calendar.getTime());
                Date.setText(d);

                String sum = fullList.get(1).replaceAll("s=", "");
                sumText.setText(sum);
            } catch (Exception e) {
                // Every exception in parsing ends in this toast, and the form keeps whatever was
                // filled before the failure.
                ViewUtils.toastLong(mContext, R.string.error_validation_check);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    private void callDate() {
        DatePickerDialog alert = ViewUtils.dateDialog(this, calendar.getTimeInMillis());
        // Choosing a date writes the year, month and day into calendar and then chains to the time
        // picker.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            calendar.set(Calendar.YEAR, alert.getDatePicker().getYear());
            calendar.set(Calendar.MONTH, alert.getDatePicker().getMonth());
            calendar.set(Calendar.DATE, alert.getDatePicker().getDayOfMonth());
            callTime();
        });
        alert.show();
    }

    private void callTime() {

        // Only this callback rewrites d and the Date label, so a date picked without a time
        // changes calendar but not the shown text.
        new TimePickerDialog(this, R.style.MyAlertDialogThemeIndigo, (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            d = PrefsUtil.sdf_date_min().format(calendar.getTime());
            Date.setText(d);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The calc item opens CalcVar; the method returns false for every item.
        if (id == R.id.calc) {
            new CalcVar(this);
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the sign, calendar and d so that a recreated screen, which skips the database
        // load, keeps the user's edits.
        outState.putInt("pos", pos);
        outState.putBoolean("check_profit", check_profit);
        outState.putLong("calendar", calendar.getTimeInMillis());
        outState.putString("d", d);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the sign and date state, then redraws the Pos button and the Date label to
        // match it.
        pos = savedInstanceState.getInt("pos");
        check_profit = savedInstanceState.getBoolean("check_profit");
        Pos.setText(check_profit ? profit : expense);
        Pos.setTextColor(check_profit ? ContextCompat.getColor(mContext, R.color.yellow) : ContextCompat.getColor(mContext, R.color.red_2));
        calendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
        d = savedInstanceState.getString("d");
        Date.setText(d);
    }
}
