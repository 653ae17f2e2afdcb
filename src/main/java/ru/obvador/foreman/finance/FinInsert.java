/*
 * Screen for entering new finance records for one name_id: the user types a sum and a note, picks
 * profit or expense and a date-time, or fills the date and sum by scanning a QR code, and each
 * record is written through DBFin. The title shows the balance from DBFin.Sum(name_id) and is
 * refreshed after each save that keeps the screen open. The fields calendar, d, pos and
 * check_profit are shared by the click handler, the pickers, the scan callback and the save path,
 * and they survive recreation through the saved instance state. The DBFin connector opened in
 * onCreate is closed in onDestroy.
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
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.DateUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class FinInsert extends BaseActivity {

    EditText sumText, note;

    Calendar calendar = Calendar.getInstance();
    TextView Date;
    Button Pos, Next;
    /**
     * Id defaults to -1 when the intent has no "id" extra, while name_id and object_id default to
     * 0; all three go unchanged into every record built here.
     */
    long Id, name_id, object_id;

    /**
     * pos is 1 for profit and 0 for expense, and every handler sets it together with check_profit
     * and the Pos button text, so the three always agree.
     */
    int pos;
    DBFin mDBConnector;
    Context mContext;
    /**
     * d is the date-time text shown in Date and saved with the record; it is always formatted from
     * calendar by PrefsUtil.sdf_date_min, and calendar supplies the millisecond value saved beside
     * it.
     */
    String d, currency, profit, expense;
    boolean check_profit;
    TextInputLayout Sum_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin);
        // Keeping the soft keyboard visible, together with the focus request below, lets the user
        // type the sum straight away.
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
        sumText.requestFocus();
        Date = findViewById(R.id.date);
        Pos = findViewById(R.id.button_pos);
        Next = findViewById(R.id.next);
        Next.setVisibility(View.VISIBLE);

        sumText.setOnClickListener(new CalcPaste(sumText, "fin"));
        Id = getIntent().getLongExtra("id", -1);
        name_id = getIntent().getLongExtra("name_id", 0);
        object_id = getIntent().getLongExtra("object_id", 0);

        // The balance is built from DBFin.Sum(name_id), passed through NF.fin, and suffixed with
        // the currency from preferences.
        String full = getString(R.string.balance) + ": " + NF.fin(mDBConnector.Sum(name_id)) + " " + currency;
        setTitle(full);

        // Defaults apply only on a fresh start: profit and the current time. After recreation this
        // block is skipped and onRestoreInstanceState refills the same fields and views.
        if (savedInstanceState == null) {
            Pos.setText(profit);
            check_profit = true;
            pos = 1;
            d = PrefsUtil.sdf_date_min().format(calendar.getTimeInMillis());
            Date.setText(d);
        }

    }

    /**
     * Dispatches by view id: finish saves and closes, next saves and stays for another entry,
     * either date view opens the date-then-time pickers, scan forces expense before scanning, and
     * button_pos toggles the sign.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                Res(true);
                break;

            case R.id.date:
            case R.id.date_edit:
                callDate();
                break;

            case R.id.scan:
                Pos.setText(expense);
                Pos.setTextColor(ContextCompat.getColor(mContext, R.color.red_2));
                check_profit = false;
                pos = 0;
                scan();
                break;

            case R.id.next:
                Res(false);
                break;

            case R.id.button_pos:
                // The toggle reads the button's current text: profit becomes expense and any other
                // text becomes profit; colour, check_profit and pos are then derived from the new
                // text.
                Pos.setText(Pos.getText().equals(profit) ? expense : profit);
                Pos.setTextColor(Pos.getText().equals(profit) ? ContextCompat.getColor(mContext, R.color.yellow) : ContextCompat.getColor(mContext, R.color.red_2));
                check_profit = (Pos.getText().equals(profit));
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

                // Fields are filled in order, so if a later step throws, for example when there is
                // no second part, the calendar and Date label already hold the scanned time while
                // the sum stays unchanged.
                calendar.setTime(DateUtil.parseDate1(s));
                Logger.L(DateUtil.parseDate(s));

                d = PrefsUtil.sdf_date_min().format(calendar.getTime());
                Date.setText(d);

                String sum = fullList.get(1).replaceAll("s=", "");
                sumText.setText(sum);
            } catch (Exception e) {
                // Any exception in parsing, including an unparseable date or too few parts, ends
                // here with a toast, and the screen stays usable.
                ViewUtils.toastLong(mContext, R.string.error_validation_check);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    /**
     * Shared save path: finish true saves and closes with RESULT_OK, while finish false saves and
     * resets the form for the next record under the same name_id.
     */
    void Res(boolean finish) {
        // When this check on sumText returns true, only the no-value toast is shown and nothing is
        // saved.
        if (Ftr.et(sumText)) {
            ViewUtils.toastLong(this, R.string.error_no_value);
            return;
        }

        // The sign is stored twice, as pos and as the upper-cased button text, next to d and
        // calendar's milliseconds.
        MyDataFin mData = new MyDataFin(Id, pos, Pos.getText().toString().toUpperCase(), note.getText().toString(), Ftr.getD(sumText), d, name_id, calendar.getTimeInMillis(), object_id);

        if (finish) {
            mDBConnector.insertFin(mData);
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            mDBConnector.insertFin(mData);

            // Only the note and the sum are cleared, so the date, calendar and profit/expense
            // choice carry over to the next entry. The title is recomputed so the balance includes
            // the record just inserted.
            note.setText("");
            sumText.setText("");
            sumText.requestFocus();
            String full = getString(R.string.balance) + ": " + NF.fin(mDBConnector.Sum(name_id)) + " " + currency;
            setTitle(full);
        }
    }

    /**
     * The positive button is replaced so that choosing a date writes the year, month and day into
     * calendar and then opens the time picker.
     */
    private void callDate() {
        DatePickerDialog alert = ViewUtils.dateDialog(this, calendar.getTimeInMillis());
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            // Until a time is chosen, the Date label and d keep their previous text even though
            // calendar already has the new day.
            calendar.set(Calendar.YEAR, alert.getDatePicker().getYear());
            calendar.set(Calendar.MONTH, alert.getDatePicker().getMonth());
            calendar.set(Calendar.DATE, alert.getDatePicker().getDayOfMonth());
            callTime();
        });
        alert.show();
    }

    private void callTime() {
        // The time picker is in 24-hour mode, starts from calendar's current hour and minute, and
        // only its callback rewrites d and the Date label.
        new TimePickerDialog(this, R.style.MyAlertDialogThemeIndigo, (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            d = PrefsUtil.sdf_date_min().format(calendar.getTime());
            Date.setText(d);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The calc item opens CalcVar; the method returns false for every item, including this
        // one.
        if (id == R.id.calc) {
            new CalcVar(this);
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves exactly the state the handlers keep in sync; the note and sum text are not
        // included here.
        outState.putInt("pos", pos);
        outState.putBoolean("check_profit", check_profit);
        outState.putLong("calendar", calendar.getTimeInMillis());
        outState.putString("d", d);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores pos and check_profit, and redraws the Pos button text and colour from
        // check_profit so it matches what was saved.
        pos = savedInstanceState.getInt("pos");
        check_profit = savedInstanceState.getBoolean("check_profit");
        Pos.setText(check_profit ? profit : expense);
        Pos.setTextColor(check_profit ? ContextCompat.getColor(mContext, R.color.yellow) : ContextCompat.getColor(mContext, R.color.red_2));
        calendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
        d = savedInstanceState.getString("d");
        Date.setText(d);
    }
}
