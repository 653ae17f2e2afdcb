/*
 * Exports one or more finance records, either as shared plain text or as PDF/XLS files saved under
 * the app folder and then opened or sent. onCreateView reads the record ids and an optional object
 * id from the fragment arguments and wires the format and save/send radio buttons. The OK click
 * builds the text at once, or starts the Write task, and then dismisses the dialog. Write checks
 * storage state and permission, writes one file per id on a background thread into the shared
 * files and sdFile fields, then reports the outcome on the UI thread and closes the finance
 * database. Write_ runs the same export on a single-thread executor and posts its results through
 * a main-looper handler.
 */
package ru.obvador.foreman.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jxl.JXLException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.export.PdfUtil;
import ru.obvador.foreman.smeta.export.XlsUtil;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExportFin extends DialogFragment implements View.OnClickListener {
    RadioButton pdf, xls, txt;
    RadioButton send;
    /**
     * Ids of the finance records to export. Each id yields one text block or one file, and files
     * is sized to match.
     */
    long[] name_id;
    /**
     * Zero means the records belong to no object. Otherwise the object's name goes into the output
     * path and into the exported document.
     */
    long object_id;
    Context ctx;
    DBFin mDBConnector;
    DBObjects mDBConn;
    /**
     * Holds the last file written, so the saved message names only that path even when several
     * files are exported.
     */
    File sdFile;
    String folder, name;
    /**
     * Filled in doInBackground and read in onPostExecute. The write happens before the read
     * because AsyncTask orders the two calls.
     */
    File[] files;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        mDBConnector = new DBFin(getActivity());
        mDBConn = new DBObjects(getActivity());
        // requireArguments throws when the fragment has no arguments, so the caller must supply
        // name_id and object_id.
        Bundle b = requireArguments();
        name_id = b.getLongArray("name_id");
        object_id = b.getLong("object_id");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_export_all, container, false);
        pdf = v.findViewById(R.id.pdf);
        xls = v.findViewById(R.id.xls);
        txt = v.findViewById(R.id.txt);
        // The text format is offered only for sending and is shown again when the send option is
        // checked.
        txt.setVisibility(View.GONE);
        RadioGroup var = v.findViewById(R.id.var);
        RadioButton save = v.findViewById(R.id.save);
        send = v.findViewById(R.id.send);
        Button ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        pdf.setButtonDrawable(R.drawable.ic_pdf);
        xls.setButtonDrawable(R.drawable.ic_xls);
        txt.setButtonDrawable(R.drawable.ic_txt);
        // Below Lollipop, an empty StateListDrawable removes the default radio circle from the
        // save and send buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            save.setButtonDrawable(new StateListDrawable());
            send.setButtonDrawable(new StateListDrawable());
        }

        var.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.save:
                    txt.setVisibility(View.GONE);
                    // Going back to save hides txt and checks pdf, so a hidden text choice cannot
                    // stay selected.
                    pdf.setChecked(true);
                    break;
                case R.id.send:
                    txt.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The text path skips the storage checks and Write entirely; each record becomes
                // its Str output plus a balance line, with a blank line between records.
                if (txt.isChecked()) {
                    StringBuilder text = new StringBuilder();
                    for (long n_id : name_id) {
                        text.append(mDBConnector.Str(n_id));
                        text.append(String.format("%s: %s %s",
                                getString(R.string.balance),
                                NF.fin(mDBConnector.Sum(n_id)),
                                PrefsUtil.currency()));
                        text.append("\n\n");
                    }
                    FileUtil.sendText(requireActivity(), text.toString(), getString(R.string.finance));
                } else
                    new Write().execute();
                // The dialog is dismissed right after the task starts. Write keeps working through
                // ctx and the view fields it already holds.
                dismiss();
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class Write extends AsyncTask<Void, Void, Integer> {
        /**
         * Built when Write is instantiated on the UI thread, before onPreExecute runs.
         */
        final ProgressDialog pd = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // After a cancel here onPostExecute is never called, so a cancelled task shows no
            // progress dialog and closes the database here.
            if (!StorageUtil.State(ctx)) cancel(true);
            if (!new Permission().Storage(ctx)) cancel(true);
            pd.setMessage(ctx.getString(R.string.wait));
            if (!isCancelled())
                pd.show();
            else
                mDBConnector.close();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String data = "";
            // txt is never checked on this path, so any format other than pdf writes .xls.
            String suff = pdf.isChecked() ? ".pdf" : ".xls";
            files = new File[name_id.length];
            int i = 0;
            for (long n_id : name_id) {
                String name_obj = "";
                if (object_id != 0)
                    name_obj = mDBConn.selectObject(object_id).getName();
                String path = ctx.getString(R.string.finance);
                if (object_id != 0)
                    path = ctx.getString(R.string.objects) + "/" + name_obj + "/" + path;
                File folder = new File(FileUtil.AppPath + path);
                FileUtil.createDir(folder);
                data = mDBConnector.selectName(n_id).getName();
                // The file is named after the record's name. Two records with the same name write
                // the same file, and files then holds that path twice.
                sdFile = new File(folder, data + suff);
                files[i++] = sdFile;
                try {
                    if (pdf.isChecked()) {
                        PdfUtil.FinancePdf(ctx, n_id, name_obj, sdFile);
                    }
                    if (xls.isChecked()) {
                        XlsUtil.finance_xls(ctx, n_id, name_obj, sdFile);
                    }
                } catch (FileNotFoundException fnfe) {
                    new MyCrash().setCrash(fnfe);
                    // A missing file returns 2 when check_symbol flags the record name, which
                    // gives the symbol error toast; otherwise it returns 1. The loop stops at the
                    // first failure, and files written earlier stay on disk.
                    if (FileUtil.check_symbol(data)) {
                        return 2;
                    }
                    return 1;
                } catch (JXLException | IOException | DocumentException e) {
                    new MyCrash().setCrash(e);
                    return 1;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success the dialog shows the last saved path, then the files are sent or opened
            // one by one.
            if (result == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder
                        .setMessage(ctx.getString(R.string.saved_file_sd) + sdFile.getAbsoluteFile())
                        .setPositiveButton("OK", null);
                AlertDialog al = builder.create();
                al.show();

                if (send.isChecked())
                    if (name_id.length > 1)
                        FileUtil.sendList(ctx, "", files, ctx.getString(R.string.finance));
                    else
                        FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.finance));
                else {
                    for (File f : files)
                        FileUtil.openFile(ctx, f);
                }
            }
            if (result == 1) {
                ViewUtils.toastLong(ctx, R.string.error_write_file);
            }
            if (result == 2) {
                ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
            }

            // A failure while dismissing the progress dialog is only printed, so the database
            // below is still closed.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mDBConnector.close();

        }
    }

    /**
     * Runs the same export as Write on a background executor. If a check fails it returns before
     * showing the progress dialog. If a write fails it shows the error toast and returns before
     * posting to the handler.
     */
    private class Write_ {
        final ProgressDialog pd = new ProgressDialog(ctx);
        private final Executor executor;
        private final Handler handler;


        Write_() {
            // Each instance creates its own single-thread executor. The handler posts the final UI
            // work back to the main thread.
            executor = Executors.newSingleThreadExecutor();
            handler = new Handler(Looper.getMainLooper());
        }

        private void executeAsync() {
            if (!StorageUtil.State(ctx)) {
                return;
            }
            if (!new Permission().Storage(ctx)) {
                return;
            }
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();

            executor.execute(() -> {
                String suff = pdf.isChecked() ? ".pdf" : ".xls";
                files = new File[name_id.length];
                int i = 0;
                for (long n_id : name_id) {
                    String name_obj = "";
                    if (object_id != 0)
                        name_obj = mDBConn.selectObject(object_id).getName();
                    String path = ctx.getString(R.string.finance);
                    if (object_id != 0)
                        path = ctx.getString(R.string.objects) + "/" + name_obj + "/" + path;
                    File folder = new File(FileUtil.AppPath + path);
                    sdFile = new File(folder, mDBConnector.selectName(n_id).getName() + suff);
                    // Creates the parent folders directly instead of calling FileUtil.createDir.
                    if (!sdFile.getParentFile().exists())
                        sdFile.getParentFile().mkdirs();
                    files[i++] = sdFile;
                    try {
                        if (pdf.isChecked()) {
                            PdfUtil.FinancePdf(ctx, n_id, name_obj, sdFile);
                        }
                        if (xls.isChecked()) {
                            XlsUtil.finance_xls(ctx, n_id, name_obj, sdFile);
                        }
                    } catch (JXLException | IOException | DocumentException e) {
                        new MyCrash().setCrash(e);
                        ViewUtils.toastLong(ctx, R.string.error_write_file);
                        return;
                    }
                }

                // Dialogs, toasts and activity launches that follow must run on the main thread,
                // so they are posted through the handler.
                handler.post(() -> {
                    // Success is reported with a toast here, not with the alert that Write shows.
                    ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd) + sdFile);

                    if (send.isChecked())
                        if (name_id.length > 1)
                            FileUtil.sendList(ctx, "", files, ctx.getString(R.string.finance));
                        else
                            FileUtil.sendFile(ctx, sdFile, ctx.getString(R.string.finance));
                    else {
                        for (File f : files)
                            FileUtil.openFile(ctx, f);
                    }
                    if (pd.isShowing())
                        pd.dismiss();
                    mDBConnector.close();
                });
            });
        }
    }
}
