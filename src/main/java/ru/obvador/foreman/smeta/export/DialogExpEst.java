/*
 * Dialog that exports one estimate, chosen by the "name_id" argument, as PDF, XLS or plain text,
 * with job rows, materials or both, a report date and optional extras. onCreateView reads the
 * estimate through DBSmeta and sets up the controls. onClick sends text export straight to
 * TextUtil, or starts the Write task for PDF/XLS, then closes the dialog. Write builds the file in
 * the cache directory on a background thread. Its onPostExecute then either shares the file or
 * copies it into a folder for the estimate and opens it. Write closes the DBSmeta connection when
 * it is cancelled or when it finishes.
 */
package ru.obvador.foreman.smeta.export;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jxl.write.WriteException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpEst extends DialogFragment implements View.OnClickListener {
    /**
     * Group names passed to QuantEstGroup to count the estimate's job rows and material rows.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
    DBSmeta mDBConnector;
    Button dateReport, ok;
    private EditText Name;
    private RadioButton job, mat, all, pdf, xls, txt, send;
    Context ctx;
    CheckBox Comments, Pay, Logo, Stamp, Sign;
    LinearLayout premium;
    String name;
    private File sdFile;
    /**
     * Filled in onClick before Write starts, then read by doInBackground as the job/materials
     * selection.
     */
    boolean job_, mat_;
    /**
     * Report date shown on the date button and passed to both exporters; kept across recreation
     * through onSaveInstanceState.
     */
    Date date_report;
    long name_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBSmeta(getActivity());
        ctx = getActivity();
        // requireArguments throws if the dialog was created without arguments, so callers must
        // supply "name_id".
        name_id = requireArguments().getLong("name_id");
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_export_est, container, false);
        job = view.findViewById(R.id.job);
        mat = view.findViewById(R.id.mat);
        all = view.findViewById(R.id.all);
        RadioGroup form = view.findViewById(R.id.form);
        pdf = view.findViewById(R.id.pdf);
        xls = view.findViewById(R.id.xls);
        txt = view.findViewById(R.id.txt);
        txt.setVisibility(View.GONE);
        Comments = view.findViewById(R.id.comments);
        Pay = view.findViewById(R.id.payments);
        // The payments option only appears when the estimate has a nonzero prepayment sum.
        Pay.setVisibility(mDBConnector.sum_prepay(name_id) == 0 ? View.GONE:View.VISIBLE);
        RadioButton save = view.findViewById(R.id.save);
        send = view.findViewById(R.id.send);
        dateReport = view.findViewById(R.id.date_report);
        dateReport.setOnClickListener(this);
        ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);
        Name = view.findViewById(R.id.ET);
        String s = mDBConnector.selectName(name_id).getName().trim();
        Name.setText(s);
        premium = view.findViewById(R.id.premium);
        // Extras are shown only with an active subscription; doInBackground checks sub_state
        // again, so a checked but hidden box has no effect.
        premium.setVisibility(PrefsUtil.sub_state() ? View.VISIBLE : View.GONE);
        Logo = view.findViewById(R.id.logo);
        Stamp = view.findViewById(R.id.stamp);
        Sign = view.findViewById(R.id.sign);
        ((RadioGroup) view.findViewById(R.id.var)).setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == save.getId()) {
                txt.setVisibility(View.GONE);
                pdf.setChecked(true);
            } else if (i == send.getId()) {
                txt.setVisibility(View.VISIBLE);
            }
        });
        // On first creation the estimate's stored date is used; after recreation the date saved in
        // onSaveInstanceState is used, so a picked date survives rotation.
        if (savedInstanceState == null) {
            date_report = new Date(mDBConnector.selectName(name_id).getDate());
        } else date_report = new Date(savedInstanceState.getLong("date_report"));
        dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
        boolean job_quant = mDBConnector.QuantEstGroup(tab_JOB, name_id) > 0;
        boolean mat_quant = mDBConnector.QuantEstGroup(tab_MAT, name_id) > 0;
        // The job/materials/all group is shown only when both groups have rows; otherwise it keeps
        // its layout visibility.
        if (job_quant & mat_quant) form.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Opens a date picker seeded from date_report. Calendar.MONTH and the picker's month are both
     * zero-based, so the month passes through unchanged.
     */
    private void setDate() {
        int YYYY, MM, DD;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_report);
        YYYY = calendar.get(Calendar.YEAR);
        MM = calendar.get(Calendar.MONTH);
        DD = calendar.get(Calendar.DATE);
        DatePickerDialog.OnDateSetListener myCallBack = (view, year, monthOfYear, dayOfMonth) -> {
            // Only the year, month and day are replaced; the time of day from the previous
            // date_report is kept.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DATE, dayOfMonth);
            date_report = new Date(calendar.getTimeInMillis());
            dateReport.setText(String.format("%s\n%s", ctx.getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date_report)));
        };
        new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, myCallBack, YYYY, MM, DD).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.date_report) setDate();
        if (v.getId() == R.id.ok) {
            // "all" sets both flags. With "job" checked the result is job_=true, mat_=false; with
            // "all" checked both are true.
            job_ = job.isChecked() | all.isChecked();
            mat_ = mat.isChecked() | all.isChecked();
            if (txt.isChecked())
                TextUtil.SendEst(ctx, name_id, job_, mat_, Pay.isChecked(), Comments.isChecked());
            else
                new Write().execute();
            // The dialog closes at once, while Write keeps using ctx and the dialog's views until
            // it finishes.
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as milliseconds under the same key that onCreateView reads back.
        outState.putLong("date_report", date_report.getTime());
    }

    /**
     * Result codes: 0 success, 1 write failure, 2 failure where check_symbol flags the file name,
     * 3 number format failure, with the message in ex.
     */
    class Write extends AsyncTask<Void, Void, Integer> {
        final ProgressDialog pd = new ProgressDialog(ctx);
        String ex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // cancel(true) here does not stop the rest of onPreExecute, and onPostExecute is then
            // never called, so a cancelled task shows no progress dialog and closes mDBConnector
            // here.
            if (!StorageUtil.State(ctx)) this.cancel(true);
            Permission permission = new Permission();
            if (!permission.Storage(ctx)) this.cancel(true);
            pd.setMessage(ctx.getString(R.string.wait));
            if (!isCancelled())
                pd.show();
            else
                mDBConnector.close();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Any choice other than PDF gets ".xls"; text export never reaches this task because
            // onClick handles it directly.
            String ext = pdf.isChecked() ? ".pdf" : ".xls";
            name = mDBConnector.selectName(name_id).getName().trim();
            // A non-empty edited name wins over the stored one, and remPoint is applied to the
            // result. For example, an empty field and a stored name " Flat " give "Flat".
            name = FileUtil.remPoint(Name.getText().length() == 0 ? name : Name.getText().toString());
            File AppPath = ctx.getCacheDir();
            FileUtil.createDir(AppPath);
            // The file goes in the cache directory, so exporting again under the same name writes
            // to the same path.
            sdFile = new File(AppPath, name.trim() + ext);
            try {
                if (pdf.isChecked()) {
                    // These static flags must be set before SmetaPdf runs. Each one needs both a
                    // subscription and its checkbox.
                    PdfUtil.logo = PrefsUtil.sub_state() && Logo.isChecked();
                    PdfUtil.stamp = PrefsUtil.sub_state() && Stamp.isChecked();
                    PdfUtil.sign = PrefsUtil.sub_state() && Sign.isChecked();
                    PdfUtil.SmetaPdf(ForemanApp.ctx, name_id, job_, mat_, date_report, Pay.isChecked(), Comments.isChecked(), sdFile);
                }
                if (xls.isChecked()) {
                    XlsUtil.logo = PrefsUtil.sub_state() && Logo.isChecked();
                    XlsUtil.stamp = PrefsUtil.sub_state() && Stamp.isChecked();
                    XlsUtil.sign = PrefsUtil.sub_state() && Sign.isChecked();
                    XlsUtil.est_xls(ForemanApp.ctx, name_id, job_, mat_, date_report, Pay.isChecked(), Comments.isChecked(), sdFile);
                }
            } catch (FileNotFoundException e) {
                new MyCrash().setCrash(e);
                // A missing-file error becomes code 2 when check_symbol accepts the name,
                // otherwise code 1.
                if (FileUtil.check_symbol(name)) return 2;
                else return 1;
            } catch (DocumentException | NullPointerException | IOException | WriteException e) {
                new MyCrash().setCrash(e);
                return 1;
            } catch (NumberFormatException e) {
                // Kept so onPostExecute can append the message to the toast.
                ex = e.getMessage();
                new MyCrash().setCrash(e);
                return 3;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer == 0) {
                // Sending shares the cache file directly. Saving copies it into AppPathEst under a
                // folder named from the stored estimate name, not the edited one.
                if (send.isChecked())
                    FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.smeta_));
                else {
                    File AppPath = new File(FileUtil.AppPathEst + "/" + mDBConnector.selectName(name_id).getName().trim());
                    FileUtil.createDir(AppPath);
                    File newFile = new File(AppPath, sdFile.getName());
                    FileUtil.copy(sdFile, newFile);
                    new AlertDialog.Builder(ctx)
                            .setMessage(ctx.getString(R.string.saved_file_sd) + newFile.getAbsoluteFile())
                            .setPositiveButton("OK", null)
                            .create().show();
                    // Runs right after the confirmation alert is shown, without waiting for OK.
                    FileUtil.openFile(ctx, newFile);
                }
            }
            if (integer == 1) ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (integer == 2)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
            if (integer == 3)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum) + "\n" + ex);
            // Closed only after the selectName call above, since the save branch still reads from
            // the database.
            mDBConnector.close();
            try {
                // Any exception from dismissing the progress dialog is printed and otherwise
                // ignored.
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
