/*
 * Exports an act for one record over a date range, as PDF or XLS to be saved or shared, or as text
 * sent at once. onCreateView fills the form and sets the report date to today and the range to the
 * earliest and latest done dates, or restores all three after recreation. onClick opens the report
 * date picker, swaps the form for the range calendar and back, and handles OK. On OK, the text
 * choice goes straight to TextUtil.SendAkt; any other choice starts Write, which renders the file
 * into the cache directory and then either shares it or copies it into the object's folder.
 */
package ru.obvador.foreman.objects.export;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;
import com.melnykov.fab.FloatingActionButton;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.savvi.rangedatepicker.SubTitle;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpObjAkt extends DialogFragment implements View.OnClickListener {

    private DBSmeta mDBConnector;
    private DBObjects mDBConObj;
    private long main_id, object_id;
    private EditText Name;
    private RadioButton job, mat, all, pdf, xls, txt;
    String name;
    Button ok, dateReport, range;
    LinearLayout dialog;
    FrameLayout cal;
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";
    CheckBox Comments, Pay, Logo, Stamp, Sign;
    File sdPath;
    File cacheFile;
    Context ctx;
    Date date_report, date_start, date_end;
    /**
     * Job and material flags are set by the OK click and read later by Write, after this dialog
     * has been dismissed.
     */
    boolean job_, mat_;
    LinearLayout premium;
    CalendarPickerView calendar;
    FloatingActionButton button;
    private RadioButton send;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        ctx = getActivity();
        object_id = requireArguments().getLong("object_id");
        main_id = requireArguments().getLong("main_id");
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_export_akt, container, false);
        cal = view.findViewById(R.id.calendar);
        cal.setVisibility(View.GONE);
        dialog = view.findViewById(R.id.dialog);
        job = view.findViewById(R.id.job);
        mat = view.findViewById(R.id.mat);
        all = view.findViewById(R.id.all);
        RadioGroup radioForm = view.findViewById(R.id.form);
        pdf = view.findViewById(R.id.pdf);
        xls = view.findViewById(R.id.xls);
        txt = view.findViewById(R.id.txt);
        // The text format starts hidden and is shown only when the send option is chosen.
        txt.setVisibility(View.GONE);
        send = view.findViewById(R.id.send);
        ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        range = view.findViewById(R.id.date_range);
        range.setOnClickListener(this);
        range.setVisibility(PrefsUtil.est_list_date_vis() ? View.VISIBLE : View.GONE);
        dateReport = view.findViewById(R.id.date_report);
        dateReport.setOnClickListener(this);
        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);
        Comments = view.findViewById(R.id.comments);
        Pay = view.findViewById(R.id.payments);
        // The payments option is shown only when the record has a nonzero prepayment sum.
        Pay.setVisibility(mDBConObj.sum_prepay(main_id) == 0 ? View.GONE : View.VISIBLE);
        Name =  view.findViewById(R.id.ET);
        int num = mDBConObj.selectMain(main_id).getNum();
        // This default name is also the fallback in Write when the name field is left empty.
        name = ctx.getString(R.string.akt_to_est) + " №" + num;
        Name.setText(name);
        calendar = view.findViewById(R.id.calendar_view);
        button = view.findViewById(R.id.get_selected_dates);
        button.setOnClickListener(this);
        premium = view.findViewById(R.id.premium);
        // Premium options are hidden without a subscription, and Write also ANDs every premium
        // flag with the subscription state.
        premium.setVisibility(!PrefsUtil.sub_state()? View.GONE : View.VISIBLE);
        Logo = view.findViewById(R.id.logo);
        Stamp = view.findViewById(R.id.stamp);
        Sign = view.findViewById(R.id.sign);
        RadioGroup radioVar = view.findViewById(R.id.var);
        radioVar.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.save) {
                txt.setVisibility(View.GONE);
                // Switching back to saving moves the format to PDF, because text output is offered
                // only when sending.
                pdf.setChecked(true);
            } else if (checkedId == R.id.send) {
                txt.setVisibility(View.VISIBLE);
            }
        });
        // On a first start the range comes from the done dates in the database; after recreation
        // the three dates come back as the millisecond values that onSaveInstanceState stored.
        if (savedInstanceState == null) {
            date_report = new Date();
            date_start = new Date(mDBConObj.minDoneDate(main_id));
            date_end = new Date(mDBConObj.maxDoneDate(main_id));

        } else {
            date_report = new Date(savedInstanceState.getLong("date_report"));
            date_start = new Date(savedInstanceState.getLong("date_start"));
            date_end = new Date(savedInstanceState.getLong("date_end"));
        }
        dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
        range.setText(String.format("%s\n%s\n%s", ctx.getString(R.string.range_date), PrefsUtil.sdf_d_m_y().format(date_start), PrefsUtil.sdf_d_m_y().format(date_end)));
        // The job, material or both choice is shown only when both tables have rows for main_id;
        // the single & evaluates both counts.
        if (((mDBConObj.LenMain(tab_JOB, main_id) > 0)
                & (mDBConObj.LenMain(tab_MAT, main_id) > 0)))
            radioForm.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Marks the record's own start and end dates with captions in the range calendar.
     */
    private ArrayList<SubTitle> getSubTitles() {
        ArrayList<SubTitle> dates = new ArrayList<>();
        final Calendar nextTurn = Calendar.getInstance();
        nextTurn.add(Calendar.DATE, 0);
        Date day = new Date(mDBConObj.selectMain(main_id).getDate_start());
        dates.add(new SubTitle(day, "начало"));
        day = new Date(mDBConObj.selectMain(main_id).getDate_end());
        dates.add(new SubTitle(day, "конец"));
        return dates;
    }

    /**
     * The calendar spans one year ahead to five years back, in range mode, with the current start
     * and end preselected and scrolled to the start. It runs on each press of the range button.
     */
    void init() {
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Calendar minYear = Calendar.getInstance();
        minYear.add(Calendar.YEAR, -5);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        calendar.init(minYear.getTime(), nextYear.getTime(), simpleDateFormat)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSubTitles(getSubTitles()).withSelectedDate(date_start)
                .withSelectedDate(date_end);
        calendar.scrollToDate(date_start);
    }

    private void setDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(date_report);
        DatePickerDialog.OnDateSetListener d = (view, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date_report = new Date(c.getTimeInMillis());
            dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
        };
        DatePickerDialog dialog = new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo,
                d, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        // limit the selectable date range
        Calendar maxC = Calendar.getInstance();
        maxC.add(Calendar.MONTH, 12);
        dialog.getDatePicker().setMaxDate(maxC.getTimeInMillis());
        // The same calendar already moved 12 months ahead, so the minimum is four years before
        // today: today in year Y gives a maximum of year Y+1 and a minimum of year Y-4.
        maxC.add(Calendar.YEAR, -5);
        dialog.getDatePicker().setMinDate(maxC.getTimeInMillis());
        dialog.show();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        // The ids are tested one after another with no else, and each click matches at most one of
        // them.
        if (v.getId() == R.id.date_report) setDate();
        if (v.getId() == R.id.date_range) {
            cal.setVisibility(View.VISIBLE);
            dialog.setVisibility(View.GONE);
            init();
        }
        if (v.getId() == R.id.get_selected_dates) {
            // The picked range replaces the dates and the label, and the calendar is swapped back
            // for the form.
            date_start = (calendar.getStartDate());
            date_end = (calendar.getEndDate());
            cal.setVisibility(View.GONE);
            dialog.setVisibility(View.VISIBLE);
            range.setText(String.format("%s\n%s\n%s", ctx.getString(R.string.range_date), PrefsUtil.sdf_d_m_y().format(date_start), PrefsUtil.sdf_d_m_y().format(date_end)));


        }
        if (v.getId() == R.id.ok) {
            // "All" sets both flags, so the export holds jobs and materials together.
            job_ = job.isChecked() | all.isChecked();
            mat_ = mat.isChecked() | all.isChecked();
            // Text output is produced right here with no file or task, and the dialog closes
            // straight after.
            if (txt.isChecked()) {
                TextUtil.SendAkt(ctx, main_id, job_, mat_, date_report, date_start, date_end, Pay.isChecked(), Comments.isChecked());
            } else new Write().execute();
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dates are stored as epoch milliseconds and read back in onCreateView when the
        // fragment is recreated.
        outState.putLong("date_report", date_report.getTime());
        outState.putLong("date_start", date_start.getTime());
        outState.putLong("date_end", date_end.getTime());
    }

    /**
     * Writes the act file in the background and reports a result code: 0 is success, 1 is a write
     * or format error, 2 is a missing file whose name fails the symbol check, and 3 is a number
     * format error whose message is kept in ex.
     */
    class Write extends AsyncTask<Void, Void, Integer> {
        /**
         * The progress dialog is built with the context when the task object is created, before
         * onPreExecute runs.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);
        String ex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here skips doInBackground and onPostExecute, so a cancelled task shows no
            // progress dialog and closes the database here.
            if (!StorageUtil.State(ctx)) cancel(true);
            if (!new Permission().Storage(ctx)) cancel(true);
            pd.setMessage(ctx.getString(R.string.wait));
            // The connection is closed here only for a cancelled task; otherwise onPostExecute
            // closes it.
            if (!isCancelled())
                pd.show();
            else
                mDBConnector.close();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Integer doInBackground(Void... params) {
            // Only PDF or XLS can reach this point, because the text choice never starts the task.
            String ext = (pdf.isChecked()) ? ".pdf" : ".xls";
            // An empty name field falls back to the default name. The name then goes through
            // FileUtil.remPoint and gets " (start-end)" added, with both dates in the d-m-y format
            // from PrefsUtil.
            name = Name.getText().length() == 0 ? name : Name.getText().toString();
            name = FileUtil.remPoint(name);
            name += " (" + PrefsUtil.sdf_d_m_y().format(date_start) + "-" + PrefsUtil.sdf_d_m_y().format(date_end) + ")";
            int num = mDBConObj.selectMain(main_id).getNum();
            String pathName = mDBConObj.selectObject(object_id).getName().trim().replaceAll("\"", "'");
            // The save folder is the app's object path, then the object name with double quotes
            // turned into single ones, then the estimates folder, then the estimate label followed
            // by the record number.
            sdPath = new File(FileUtil.AppPathObj + "/" + pathName + "/" + ctx.getString(R.string.est_folder) + "/" + ctx.getString(R.string.est_n) + num);
            File dir = ctx.getCacheDir();
            FileUtil.createDir(dir);
            // The file is always written to the cache first; onPostExecute then shares it or
            // copies it to sdPath.
            cacheFile = new File(dir, name.trim() + ext);
            try {
                if (pdf.isChecked()) {
                    // The premium flags are static fields of the generator, so they are set just
                    // before each call and apply only with an active subscription.
                    PdfUtil.logo = PrefsUtil.sub_state() && Logo.isChecked();
                    PdfUtil.stamp = PrefsUtil.sub_state() && Stamp.isChecked();
                    PdfUtil.sign = PrefsUtil.sub_state() && Sign.isChecked();
                    PdfUtil.AktPdf(ctx, main_id, job_, mat_, date_report, date_start, date_end, Pay.isChecked(), Comments.isChecked(), cacheFile);
                }
                if (xls.isChecked()){
                    XlsUtil.logo = PrefsUtil.sub_state() && Logo.isChecked();
                    XlsUtil.stamp = PrefsUtil.sub_state() && Stamp.isChecked();
                    XlsUtil.sign = PrefsUtil.sub_state() && Sign.isChecked();
                    new XlsUtil().Akt_xls(ctx, main_id, job_, mat_, date_report, date_start, date_end, Pay.isChecked(), Comments.isChecked(), cacheFile);
                }
            } catch (JXLException | DocumentException ex) {
                new MyCrash().setCrash(ex);
                return 1;
            } catch (FileNotFoundException ex) {
                new MyCrash().setCrash(ex);
                // Code 2 is returned only when FileUtil.check_symbol is true for the name, and it
                // leads to the invalid-symbol message; any other case returns 1.
                return FileUtil.check_symbol(name) ? 2 : 1;
            } catch (NumberFormatException ex) {
                // The message is kept on the task so that onPostExecute can add it to the sum
                // error toast.
                Write.this.ex = ex.getMessage();
                new MyCrash().setCrash(ex);
                return 3;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                // Sending shares the cache file directly; saving copies it into sdPath, shows the
                // full path in an alert and then opens the copy.
                if (send.isChecked())
                    FileUtil.sendFile(ctx, cacheFile, ctx.getString(R.string.akt_));
                else {
                    FileUtil.createDir(sdPath);
                    File file = new File(sdPath, cacheFile.getName());
                    FileUtil.copy(cacheFile, file);
                    new AlertDialog.Builder(ctx)
                            .setMessage(ctx.getString(R.string.saved_file_sd) + file.getAbsoluteFile())
                            .setPositiveButton("OK", null)
                            .create().show();
                    FileUtil.openFile(ctx, file);
                }
            }
            if (result == 1)
                ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (result == 2)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
            if (result == 3)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum) + "\n" + ex);

            // Reached for every result that gets here, so the DBSmeta connection is closed whether
            // the write worked or not.
            mDBConnector.close();
            // The progress dialog is dismissed inside a try, so any failure is only printed and
            // the task still ends.
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
