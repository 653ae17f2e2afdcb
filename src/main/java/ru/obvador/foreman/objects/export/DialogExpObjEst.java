/*
 * Exports one estimate of an object, either as plain text handed to TextUtil at once or as a PDF
 * or XLS file built off the main thread. onCreateView reads object_id and main_id from the
 * arguments, fills the name field and report date from the main record, and wires the radio
 * groups. onClick either calls TextUtil directly or starts Write. Write renders into the cache
 * directory in doInBackground, then onPostExecute either shares the file or copies it under
 * AppPathObj and opens it. The report date is kept across recreation through onSaveInstanceState.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.Permission;

import static ru.obvador.foreman.tools.utils.FileUtil.AppPathObj;
import static ru.obvador.foreman.tools.utils.FileUtil.check_symbol;
import static ru.obvador.foreman.tools.utils.FileUtil.copy;
import static ru.obvador.foreman.tools.utils.FileUtil.createDir;
import static ru.obvador.foreman.tools.utils.FileUtil.openFile;
import static ru.obvador.foreman.tools.utils.FileUtil.remPoint;
import static ru.obvador.foreman.tools.utils.FileUtil.sendFile;
import static ru.obvador.foreman.tools.utils.PrefsUtil.sdf_d_m_y;
import static ru.obvador.foreman.tools.utils.PrefsUtil.sub_state;
import static ru.obvador.foreman.tools.utils.StorageUtil.State;
import static ru.obvador.foreman.tools.utils.ViewUtils.toastLong;

public class DialogExpObjEst extends DialogFragment implements View.OnClickListener
{
    private EditText Name;
    private long main_id;
    private long object_id;
    private RadioButton pdf, xls, job, mat, txt, all, send;
    LinearLayout premium;
    CheckBox Comments, Pay, Logo, Stamp, Sign;
    /**
     * Both are assigned in Write.doInBackground and read in onPostExecute, so they hold the paths
     * of the latest export only.
     */
    File cacheFile, sdPath;
    Button dateReport, ok;
    Date date_report;
    String name;
    private DBObjects mDBConObj;
    private DBSmeta mDBConnector;
    Context ctx;
    /**
     * Table names passed to LenMain to count the job and material rows of the estimate.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";
    /**
     * Set in onClick before Write starts and read by doInBackground, so they reflect the
     * checkboxes at the moment OK was pressed.
     */
    boolean job_, mat_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        ctx = getActivity();
        // Bundle.getLong yields 0 when a key is absent, so callers must supply both ids.
        object_id = requireArguments().getLong("object_id");
        main_id = requireArguments().getLong("main_id");
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_export_est, container, false);
        job = view.findViewById(R.id.job);
        mat = view.findViewById(R.id.mat);
        all = view.findViewById(R.id.all);
        RadioGroup form = view.findViewById(R.id.form);
        pdf = view.findViewById(R.id.pdf);
        xls = view.findViewById(R.id.xls);
        txt = view.findViewById(R.id.txt);
        // Text output is hidden at start and only offered once the send option is picked by the
        // listener below.
        txt.setVisibility(View.GONE);
        RadioButton save = view.findViewById(R.id.save);
        send = view.findViewById(R.id.send);
        dateReport = view.findViewById(R.id.date_report);
        dateReport.setOnClickListener(this);
        ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);
        Comments = view.findViewById(R.id.comments);
        Pay = view.findViewById(R.id.payments);
        Name = view.findViewById(R.id.ET);
        // Default name is the smeta_ string plus " №" and the main number, e.g. number 5 gives
        // that string followed by " №5".
        int num_main = mDBConObj.selectMain(main_id).getNum();
        name = ctx.getString(R.string.smeta_) + " №" + num_main;
        Name.setText(name);
        premium = view.findViewById(R.id.premium);
        // Logo, stamp and signature options are shown only when sub_state() is true; Write checks
        // sub_state() again before using them.
        premium.setVisibility(sub_state() ? View.VISIBLE : View.GONE);
        Logo = view.findViewById(R.id.logo);
        Stamp = view.findViewById(R.id.stamp);
        Sign = view.findViewById(R.id.sign);
        RadioGroup check_var = view.findViewById(R.id.var);

        // Picking save hides txt and checks pdf, so a hidden text option can never stay selected
        // for a file export.
        check_var.setOnCheckedChangeListener((radioGroup, check_id) -> {

            if (check_id == R.id.save) {
                txt.setVisibility(View.GONE);
                pdf.setChecked(true);
            } else if (check_id == R.id.send) {
                txt.setVisibility(View.VISIBLE);
            }
        });

        // On first creation the date comes from the main record; after recreation it comes from
        // the value stored in onSaveInstanceState.
        if (savedInstanceState == null) {
            date_report = new Date(mDBConObj.selectMain(main_id).getDate());
        } else
            date_report = new Date(savedInstanceState.getLong("date_report"));

        dateReport.setText(String.format("%s\n%s",
                ctx.getString(R.string.report_date), sdf_d_m_y().format(date_report)));

        // The non-short-circuit & runs both LenMain calls; the form group is made visible only
        // when both tables have rows, e.g. 3 jobs and 0 materials leaves the layout's own
        // visibility.
        boolean jobData = mDBConObj.LenMain(tab_JOB, main_id) > 0 & mDBConObj.LenMain(tab_MAT, main_id) > 0;
        if (jobData)
            form.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * The picker is seeded from date_report and only year, month and day are replaced, so the time
     * of day of the previous date is kept.
     */
    private void setDate() {
        final Calendar dateAndTime = Calendar.getInstance();
        dateAndTime.setTime(date_report);

        DatePickerDialog.OnDateSetListener d = (view, year, monthOfYear, dayOfMonth) -> {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date_report = new Date(dateAndTime.getTimeInMillis());
            dateReport.setText(String.format("%s\n%s",
                    ctx.getString(R.string.report_date), sdf_d_m_y().format(date_report)));
        };

        new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo,
                d, dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View p1) {
        // The two checks are independent because the ids differ; a click matches at most one.
        if (p1.getId() == R.id.date_report)
            setDate();

        if (p1.getId() == R.id.ok)
        {
            // The all option turns on both parts, e.g. only job checked gives job_ true and mat_
            // false.
            job_ = job.isChecked() | all.isChecked();
            mat_ = mat.isChecked() | all.isChecked();

            // Text goes through TextUtil synchronously with no file; PDF and XLS go through Write,
            // and dismiss runs without waiting for that task.
            if (txt.isChecked())
                TextUtil.SendEst(ctx, main_id, job_, mat_, Pay.isChecked(), Comments.isChecked());
            else
                new Write().execute();

            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as milliseconds and read back under the same key in onCreateView.
        outState.putLong("date_report", date_report.getTime());
    }

    @SuppressLint("StaticFieldLeak")
    class Write extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Created with ctx when the task is constructed; onPostExecute dismisses it if it is
         * showing.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);
        /**
         * Holds the NumberFormatException message so onPostExecute can append it to the result 3
         * toast.
         */
        String ex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask.cancel(true) from onPreExecute does not stop this method, and
            // onPostExecute then never runs, so a cancelled task shows no progress dialog and
            // closes the database here.
            if (!State(ctx))
                cancel(true);
            if (!new Permission().Storage(ctx))
                cancel(true);
            pd.setMessage(ctx.getString(R.string.wait));
            if (!isCancelled())
                pd.show();
            else
                mDBConnector.close();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Anything but pdf means XLS here, since text exports never start this task.
            String format = (pdf.isChecked() ? ".pdf" : ".xls");
            // An empty name field falls back to the previous name; the result also replaces the
            // name field for later runs.
            name = remPoint(Name.getText().length() == 0
                    ? name
                    : Name.getText().toString());
            int num_main = mDBConObj.selectMain(main_id).getNum();
            // The object name, trimmed and with double quotes turned into apostrophes, becomes a
            // folder under AppPathObj, followed by est_folder and est_n plus the main number.
            String object = mDBConObj.selectObject(object_id).getName().trim().replaceAll("\"", "'");
            sdPath = new File(AppPathObj + "/" + object + "/" + ctx.getString(R.string.est_folder) +
                    "/" + ctx.getString(R.string.est_n) + num_main);
            File CacheDir = ctx.getCacheDir();
            createDir(CacheDir);
            // The file is first written to the cache directory under the trimmed name plus
            // extension; it is copied to sdPath only on save.
            cacheFile = new File(CacheDir, name.trim() + format);
            try {
                // Смета
                if (pdf.isChecked()) {
                    // These are static flags on PdfUtil that must be set before SmetaPdf runs;
                    // each needs both a subscription and its checkbox.
                    PdfUtil.logo = sub_state() && Logo.isChecked();
                    PdfUtil.stamp = sub_state() && Stamp.isChecked();
                    PdfUtil.sign = sub_state() && Sign.isChecked();
                    PdfUtil.SmetaPdf(ctx, main_id, job_, mat_, date_report, Pay.isChecked(), Comments.isChecked(), cacheFile);
                }
                if (xls.isChecked()) {
                    // Same pattern for XlsUtil, whose static flags are read by est_xls.
                    XlsUtil.logo = sub_state() && Logo.isChecked();
                    XlsUtil.stamp = sub_state() && Stamp.isChecked();
                    XlsUtil.sign = sub_state() && Sign.isChecked();
                    new XlsUtil().est_xls(ctx, main_id, job_, mat_, date_report, Pay.isChecked(), Comments.isChecked(), cacheFile);
                }
            } catch (JXLException | DocumentException e) {
                new MyCrash().setCrash(e);
                return 1;
            } catch (FileNotFoundException e) {
                new MyCrash().setCrash(e);
                // A missing file counts as code 2 only when check_symbol(name) holds, otherwise as
                // a generic write error.
                return check_symbol(name) ? 2 : 1;
            } catch (NumberFormatException e) {
                ex = e.getMessage();
                new MyCrash().setCrash(e);
                return 3;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                // Sending shares the cache file directly; saving first copies it into the object's
                // folder.
                if (send.isChecked()) {
                    sendFile(ctx, cacheFile, ctx.getString(R.string.smeta_));
                } else {
                    // The directory is created before copying; the dialog shows the full path and
                    // the file is then opened.
                    createDir(sdPath);
                    File File1 = new File(sdPath, cacheFile.getName());
                    copy(cacheFile, File1);
                    new AlertDialog.Builder(ctx)
                            .setMessage(ctx.getString(R.string.saved_file_sd) + File1.getAbsoluteFile())
                            .setPositiveButton("OK", null)
                            .create()
                            .show();
                    openFile(ctx, File1);
                }
            }
            if (result == 1)
                toastLong(ctx, R.string.error_write_file);
            if (result == 2)
                toastLong(ctx, ctx.getString(R.string.error_symbol));
            if (result == 3)
                toastLong(ctx, ctx.getString(R.string.error_write_sum) + "\n" + ex);
            // Закрываем подключения
            mDBConnector.close();
            // Any exception from dismissing the progress dialog is printed and swallowed, so the
            // handler always finishes.
            try {
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
