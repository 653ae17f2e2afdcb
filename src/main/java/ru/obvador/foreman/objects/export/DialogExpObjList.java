/*
 * Builds an export of one list (main_id) of an object as a PDF, XLS or plain-text report. The user
 * picks works, materials or both, a done/not-done filter, a report layout (volumes, sums or full),
 * the format, a report date and whether to save or send. onCreateView reads the ids from the
 * arguments, derives the default name from the list number, and makes the format group visible
 * only when both the Smeta and Materials tables have rows for the list. On OK, onClick turns the
 * choices into var, job_ and mat_; text goes straight to TextUtil, and other formats go through
 * Write. Write renders into the cache directory in the background, then shares the file or copies
 * it into the object's estimate folder.
 */
package ru.obvador.foreman.objects.export;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpObjList extends DialogFragment implements View.OnClickListener {

    private long object_id;
    private long main_id;
    private RadioButton job;
    private RadioButton mat;
    private RadioButton all;
    private RadioButton all_;
    private RadioButton done;
    private RadioButton no_done;
    private RadioButton volumes;
    private RadioButton sum;
    private RadioButton all_list;
    private RadioButton txt;
    private RadioButton pdf;
    private RadioButton xls;
    private RadioButton send;
    private DBSmeta mDBConnector;
    private DBObjects mDBConObj;
    Button ok;
    CheckBox Comments;
    Button dateReport;
    private EditText Name;
    private EditText Title;
    File sdPath;
    Date date_report;
    File cacheFile;
    Context ctx;
    /**
     * Row filter passed to every exporter: onClick sets 2 for all_, 1 for done and 0 for no_done;
     * it stays 2 when none is checked.
     */
    int var = 2;
    /**
     * Table names given to LenMain in onCreateView to count the list's rows of each kind.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";
    /**
     * Report sections to include, set together in onClick from the job/mat/all radio buttons.
     */
    boolean job_;
    boolean mat_;
    String name;
    String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mDBConObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        ctx = getActivity();

        // Получаем данные из фрагмента откуда вызвали
        object_id = requireArguments().getLong("object_id");
        // requireArguments throws if the caller passed no arguments bundle; both ids are expected
        // there.
        main_id = requireArguments().getLong("main_id");


        // Removes the dialog title bar; this has to happen before the dialog gets its content
        // view, which DialogFragment sets after onCreateView returns.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_export_list, container, false);
        job = v.findViewById(R.id.job);
        mat = v.findViewById(R.id.mat);
        all = v.findViewById(R.id.all);
        RadioGroup form = v.findViewById(R.id.form);
        pdf = v.findViewById(R.id.pdf);
        xls = v.findViewById(R.id.xls);
        txt = v.findViewById(R.id.txt);
        // Text output is hidden at first and revealed only when send is chosen, via the listener
        // on the var group below.
        txt.setVisibility(View.GONE);
        all_ = v.findViewById(R.id.all_);
        // Preselects "all" so var keeps its default of 2 unless the user changes the filter.
        all_.setChecked(true);
        done = v.findViewById(R.id.done);
        no_done = v.findViewById(R.id.no_done);
        volumes = v.findViewById(R.id.volumes);
        sum = v.findViewById(R.id.sum);
        all_list = v.findViewById(R.id.all_list);
        RadioButton save = v.findViewById(R.id.save);
        send = v.findViewById(R.id.send);

        dateReport = v.findViewById(R.id.date_report);
        dateReport.setOnClickListener(this);

        ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);

        Comments = v.findViewById(R.id.comments);

        Name = v.findViewById(R.id.ET);
        // Default file name and title come from the list number, e.g. NUM 5 gives the list string
        // followed by " №5".
        int NUM = mDBConObj.selectMain(main_id).getNum();
        name = ctx.getString(R.string.list) + " №" + NUM;
        Name.setText(name);

        Title = v.findViewById(R.id.title);
        Title.setText(name);

        // Before Lollipop, an empty StateListDrawable replaces each radio button's standard
        // indicator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            volumes.setButtonDrawable(new StateListDrawable());
            sum.setButtonDrawable(new StateListDrawable());
            all_list.setButtonDrawable(new StateListDrawable());
            save.setButtonDrawable(new StateListDrawable());
            send.setButtonDrawable(new StateListDrawable());
            all_.setButtonDrawable(new StateListDrawable());
            done.setButtonDrawable(new StateListDrawable());
            no_done.setButtonDrawable(new StateListDrawable());
            job.setButtonDrawable(new StateListDrawable());
            mat.setButtonDrawable(new StateListDrawable());
            all.setButtonDrawable(new StateListDrawable());
        }

        // This local RadioGroup shadows the int field var inside onCreateView only.
        RadioGroup var = v.findViewById(R.id.var);
        // Choosing save hides txt and forces pdf, so a text choice cannot remain selected when a
        // file must be written to storage.
        var.setOnCheckedChangeListener((group, checkedId) -> {
            //Нельзя показать в txt
            if (checkedId == R.id.save) {
                txt.setVisibility(View.GONE);
                pdf.setChecked(true);
            }
            if (checkedId == R.id.send)
                txt.setVisibility(View.VISIBLE);
        });

        // The report date is reset on a fresh start and otherwise restored from the key written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            date_report = new Date();
        } else {
            // Восстанавливаем дату отчёта
                date_report = new Date(savedInstanceState.getLong("date_report"));
        }
        String date = ctx.getString(R.string.report_date) +
                "\n" + PrefsUtil.sdf_d_m_y().format(date_report);
        dateReport.setText(date);

        // The non-short-circuit & runs both counts; FLAG is true only when the list has both work
        // and material rows.
        boolean FLAG = ((mDBConObj.LenMain(tab_JOB, main_id) > 0)
                & (mDBConObj.LenMain(tab_MAT, main_id) > 0));

        if (FLAG) {
            form.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Opens a date picker seeded from date_report; on confirmation only year, month and day are
     * replaced in cal, so the time of day from date_report is kept, and the button label is
     * refreshed.
     */
    private void setDate() {

        final Calendar cal = Calendar.getInstance();
        cal.setTime(date_report);

        DatePickerDialog.OnDateSetListener d = (view, year, monthOfYear, dayOfMonth) -> {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date_report = new Date(cal.getTimeInMillis());
            String date = ctx.getString(R.string.report_date) +
                    "\n" + PrefsUtil.sdf_d_m_y().format(date_report);
            dateReport.setText(date);
        };

        DatePickerDialog picker = new DatePickerDialog(ctx, R.style.MyAlertDialogThemeIndigo, d,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        picker.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.date_report)
            setDate();
        if (v.getId() == R.id.ok) {
            // An empty title field falls back to the default list name built in onCreateView.
            title = Title.length() == 0 ? name : Title.getText().toString();

            if (all_.isChecked()) var = 2;
            if (done.isChecked()) var = 1;
            if (no_done.isChecked()) var = 0;

            // "all" sets both flags; for example, with mat checked job_ is false and mat_ is true.
            job_ = job.isChecked() | all.isChecked();
            mat_ = mat.isChecked() | all.isChecked();

            // The text branch runs on the UI thread and writes no file; every other format goes
            // through the background Write task.
            if (txt.isChecked()) {
                if (volumes.isChecked())
                    TextUtil.SendList(ctx, main_id, job_, mat_, var, Comments.isChecked());
                else if (sum.isChecked())
                    TextUtil.ListSum(ctx, main_id, job_, mat_, var, Comments.isChecked());
                else if (all_list.isChecked())
                    TextUtil.SendListAll(ctx, main_id, job_, mat_, var, Comments.isChecked());
            } else {
                new Write().execute();
            }
            // The dialog closes right after starting Write; the task keeps reading this fragment's
            // views and fields while it runs.
            dismiss();
        }
    }

    /**
     * Renders the chosen report into cacheFile in the background. It returns 0 on success, 1 for a
     * write or library error, 2 for a file-not-found error when check_symbol accepts the name, and
     * 3 for a number format error, whose message is kept in ex.
     */
    class Write extends AsyncTask<Void, Void, Integer> {

        final ProgressDialog pd = new ProgressDialog(ctx);
        String ex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // cancel(true) skips doInBackground and onPostExecute, so the progress dialog below
            // is shown only when the task was not cancelled; otherwise the database is closed.
            if (!StorageUtil.State(ctx)) cancel(true);
            if (!new Permission().Storage(ctx)) cancel(true);
            // show progress dialog
            pd.setMessage(ctx.getString(R.string.wait));
            if (!isCancelled())
                pd.show();
            else
                mDBConnector.close();

        }

        @Override
        protected Integer doInBackground(Void... param) {
            // Any format other than pdf is treated as xls for the extension.
            String ext = pdf.isChecked() ? ".pdf" : ".xls";
            // The name field is overwritten with the edited name, or with its previous value when
            // the field is empty, and then passed through remPoint.
            name = Name.getText().length() == 0 ? name : Name.getText().toString();
            name = FileUtil.remPoint(name);
            int NUM = mDBConObj.selectMain(main_id).getNum();

            String NAME_OBJECT = mDBConObj.selectObject(object_id).getName().trim();
            // Destination used only for saving: AppPathObj/<object
            // name>/<est_folder>/<est_n><NUM>.
            sdPath = new File(FileUtil.AppPathObj + "/" + NAME_OBJECT + "/" +
                    ctx.getString(R.string.est_folder) + "/" + ctx.getString(R.string.est_n) + NUM);
            File cacheDir = ctx.getCacheDir();
            FileUtil.createDir(cacheDir);
            cacheFile = new File(cacheDir, name.trim() + ext);

            try {
                // The pdf and xls blocks are independent; if neither is checked, nothing is
                // written and the task still returns 0.
                if (pdf.isChecked()) {
                    if (volumes.isChecked())
                        PdfUtil.ListVol(ctx, main_id, job_, mat_, date_report, var,
                                title, Comments.isChecked(), cacheFile);
                    else if (sum.isChecked())
                        PdfUtil.ListSum(ctx, main_id, job_, mat_, date_report, var,
                                title, Comments.isChecked(), cacheFile);
                    else if (all_list.isChecked())
                        PdfUtil.ListAll(ctx, main_id, job_, mat_, date_report, var,
                                title, Comments.isChecked(), cacheFile);
                }

                if (xls.isChecked()) {
                    if (volumes.isChecked())
                        new XlsUtil().ListVol(ctx, main_id, job_, mat_, date_report,
                                var, title, Comments.isChecked(), cacheFile);
                    else if (sum.isChecked())
                        new XlsUtil().ListSum(ctx, main_id, job_, mat_, date_report,
                                var, title, Comments.isChecked(), cacheFile);
                    else if (all_list.isChecked())
                        new XlsUtil().ListAll(ctx, main_id, job_, mat_, date_report,
                                var, title, Comments.isChecked(), cacheFile);
                }

            } catch (JXLException | DocumentException e) {
                new MyCrash().setCrash(e);
                return 1;
            } catch (FileNotFoundException e) {
                new MyCrash().setCrash(e);
                // Returns 2 when FileUtil.check_symbol(name) is true, which onPostExecute reports
                // with the error_symbol message; otherwise it returns the generic code 1.
                if (FileUtil.check_symbol(name)) return 2;
                return 1;
            } catch (NumberFormatException e) {
                new MyCrash().setCrash(e);
                ex = e.getMessage();
                return 3;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                // Sending shares the cache copy directly; saving copies it into sdPath, creating
                // the folder first, then shows the full path and opens the copy.
                if (send.isChecked()) {
                    FileUtil.sendFile(ctx, cacheFile, ctx.getString(R.string.list));
                } else {
                    FileUtil.createDir(sdPath);
                    File DestFile = new File(sdPath, cacheFile.getName());
                    FileUtil.copy(cacheFile, DestFile);
                    new AlertDialog.Builder(ctx)
                            .setMessage(ctx.getString(R.string.saved_file_sd) + DestFile.getAbsoluteFile())
                            .setPositiveButton("OK", null).create().show();
                    FileUtil.openFile(ctx, DestFile);
                }
            }
            if (result == 1)
                ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (result == 2)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
            if (result == 3)
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_write_sum) +
                        "\n" + ex);
            // The database is closed on every outcome; dismissing the progress dialog is guarded
            // because the window may already be gone.
            mDBConnector.close();
            try {
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the chosen date as milliseconds so onCreateView can rebuild it after recreation.
        outState.putLong("date_report", date_report.getTime());
    }
}
