/*
 * Runs an unattended backup as soon as it is constructed, so creating the object is what triggers
 * the work. When both PrefsUtil.auto_save() and PrefsUtil.last_backup_l() allow it, a background
 * task copies the named database and the shared-preferences file into FileUtil.PathBackup. When
 * cloud backup is on, the cloud helper for the stored account is created as well. The caller gets
 * no result back; errors go only to MyCrash.
 */
package ru.obvador.foreman.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup_gd.AutoGDrive;
import ru.obvador.foreman.backup_gd.AutoHMSDrive;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class AutoBackup {


    final Context ctx;
    String base;
    File sdPath;
    boolean success;

    public AutoBackup(Context c, String db_name) {
        ctx = c;
        base = db_name;
        // Both flags must be true for the local copy; the cloud branch below is checked
        // separately.
        if (PrefsUtil.auto_save() && PrefsUtil.last_backup_l()) {
            new Write().execute();
        }
        // The cloud copy of the account chosen on the Drive screens follows the same changes.
        if (PrefsUtil.auto_backup_gd()) {
            // An account value other than "google" or "huawei" starts no cloud copy.
            if (PrefsUtil.backup_account().equals("google")) new AutoGDrive(c);
            if (PrefsUtil.backup_account().equals("huawei")) new AutoHMSDrive(c);
        }
    }

    class Write extends AsyncTask<Void, Void, Integer> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Missing storage or permission cancels the task before the copy starts, but only when
            // the context's string form contains "app"; otherwise the copy is attempted anyway.
            if (!(StorageUtil.State(ctx)) && ctx.toString().contains("app"))
                cancel(true);
            if (!new Permission().Storage(ctx) && ctx.toString().contains("app"))
                cancel(true);

            sdPath = new File(FileUtil.PathBackup);

            // The app folder is created first; in the end success only records whether the backup
            // folder exists.
            success = (new File(FileUtil.AppPath)).mkdir();
            success = sdPath.exists();
        }

        protected Integer doInBackground(Void... unused) {


            try {
                // mkdir creates only the last folder of the path and returns false if it already
                // exists, in which case the copy goes ahead into the existing folder.
                success = sdPath.mkdir();
                FileInputStream fis1 = new FileInputStream(ctx.getDatabasePath(base));
                String newFile = sdPath + "/" + base;
                OutputStream output1 = new FileOutputStream(newFile);
                // Copies in 1 KiB chunks until read reports end of file; a 2500-byte database is
                // written as 1024, 1024 and 452 bytes, and an existing file with the same name is
                // overwritten.
                byte[] buffer = new byte[1024];
                int len1;
                while ((len1 = fis1.read(buffer)) > 0) {
                    output1.write(buffer, 0, len1);
                }
                output1.flush();
                output1.close();
                fis1.close();

                // The settings are copied second, under the fixed name "Settings", so an error on
                // the database copy skips them.
                FileInputStream fis = new FileInputStream(FileUtil.getSharedPrefsFile());
                String newFile_ = sdPath + "/" + "Settings";
                OutputStream output = new FileOutputStream(newFile_);
                buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                output.close();
                fis.close();
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                new MyCrash().setCrash(e);
            } catch (ArrayIndexOutOfBoundsException | IOException e) {
                new MyCrash().setCrash(e);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);

            // Codes 1 to 3 show error toasts, and any other code shows nothing.
            if (res == 1)
                Toast.makeText(ctx, ctx.getString(R.string.error_format_file), Toast.LENGTH_LONG).show();
            if (res == 2)
                Toast.makeText(ctx, ctx.getString(R.string.error_read), Toast.LENGTH_LONG).show();
            if (res == 3)
                Toast.makeText(ctx, ctx.getString(R.string.error_read), Toast.LENGTH_LONG).show();
        }
    }

}
