/*
 * Restores the app's databases and preferences from a backup folder. The constructor checks
 * storage state and permission, asks for confirmation when smeta.db is already in that folder, and
 * then runs Write off the main thread. Write walks R.array.array_list_backup in order and copies
 * each non-empty file found under sdPath over the database of the same name; a Settings file is
 * handed to RestorePrefs instead. Write returns a code that picks the toast: 0 ok, 1 I/O error, 2
 * file not found, 3 rejected by FileUtil.check_base.
 */
package ru.obvador.foreman.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class LocalRestore {

    /**
     * Backup file names in resource order; the order matters because the loop stops for good at
     * Settings.
     */
    String[] db_name;
    Context ctx;
    File sdPath;
    AlertDialog alert;

    public LocalRestore(Context ctx, File sdPath) {

        this.ctx = ctx;
        db_name = ctx.getResources().getStringArray(R.array.array_list_backup);
        // If either check fails, the constructor returns with sdPath still null and no restore
        // starts.
        if (!StorageUtil.State(ctx)) return;
        if (!new Permission().Storage(ctx)) return;
        this.sdPath = sdPath;

        // An existing smeta.db in the backup folder leads to a confirmation dialog; otherwise
        // copying starts at once.
        if (new File(this.sdPath, "smeta.db").exists())
            Dialog();
        else
            new Write().execute();

    }

    private void Dialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
        adb.setMessage(ctx.getString(R.string.overwrite_db));
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // alert is assigned by create() before show(), so it is already set when a button
                // is pressed.
                alert.dismiss();
                new Write().execute();
            }
        });
        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.cancel();
            }
        });
        adb.setCancelable(true);
        alert = adb.create();
        alert.show();

    }

    class Write extends AsyncTask<Void, Void, Integer> {

        final ProgressDialog pd = new ProgressDialog(ctx);

        String Db_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(ctx.getString(R.string.wait));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Result 3 aborts before any database file is touched.
            if (FileUtil.check_base(sdPath))
                return 3;

            try {
                for (String name : db_name) {
                    if (new File(sdPath, name).exists()) {
                        Db_name = name;
                        // A Settings file ends the whole task with 0, so names listed after it in
                        // the array are not restored.
                        if (name.equals("Settings")) {
                            RestorePrefs();
                            return 0;
                        }
                        FileInputStream in = null;
                        FileOutputStream out = null;
                        try {
                            // empty backup files are skipped
                            if (FileUtil.check_base_empty(sdPath, name)) continue;
                            in = new FileInputStream(new File(sdPath, name));
                            out = new FileOutputStream(ctx.getDatabasePath(name));
                            // The copy goes in chunks: a 2500-byte file is written as 1024, 1024
                            // and 452 bytes, and then read returns -1.
                            byte[] buff = new byte[1024];
                            int read;
                            while ((read = in.read(buff)) > 0)
                                out.write(buff, 0, read);
                        } catch (FileNotFoundException e) {
                            // This also fires when the target database path cannot be opened;
                            // Db_name then still exists in sdPath, so onPostExecute shows nothing.
                            return 2;
                        } finally {
                            // An IOException from flush or close here reaches the outer catch and
                            // yields 1.
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                            if (in != null)
                                in.close();
                        }
                    }
                }
            } catch (IOException e) {
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer number) {
            super.onPostExecute(number);
            pd.cancel();
            switch (number) {
                case 3:
                    ViewUtils.toastLong(ctx, ctx.getString(R.string.error_base_old));
                    break;
                case 2:
                    // Only a missing source file gets a message; Db_name holds the last name the
                    // loop reached.
                    if (!new File(sdPath, Db_name).exists())
                        ViewUtils.toast(ctx, "База " + Db_name + " " + ctx.getString(R.string.file_missing));
                    break;
                case 1:
                    ViewUtils.toastLong(ctx, R.string.error_read_db);
                    break;
                case 0:
                    ViewUtils.toast(ctx, R.string.ok_db);
                    break;
            }
        }
    }

    /**
     * Runs from doInBackground, so the import and the activity start happen on the worker thread;
     * a missing Settings file only prints a stack trace, and the preference screen still opens.
     */
    private void RestorePrefs() {

        try {
            FileUtil.setPrefsXML(new FileInputStream(new File(sdPath, "Settings")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(ctx, MyPreferenceActivity.class);
        // CLEAR_TOP brings back an existing MyPreferenceActivity instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);

    }
}
