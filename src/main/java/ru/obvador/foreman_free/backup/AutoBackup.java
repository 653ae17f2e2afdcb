/*
 * Copies the app's SQLite databases to a backup folder on shared storage, either silently on an
 * automatic run or after asking the user. The constructor does all the work. It collects which of
 * five known database files exist, checks storage and permission, and resolves the backup folder.
 * It then either starts AutoBackupTask or shows a yes/no dialog whose click handlers receive this
 * instance. The public fields are the state those classes can read, so they are filled before the
 * task or dialog is created.
 */
package ru.obvador.foreman_free.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.StorageState;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.Permission;

import unnamed.AutoBackupNegativeClick;
import unnamed.AutoBackupPositiveClick;
import unnamed.AutoBackupTask;

public class AutoBackup {
    /**
     * Holds file names only, not paths, of the known database files found on disk. A missing file
     * is left out, so the list may be empty.
     */
    public List databaseNames = new ArrayList();
    public Context context;
    public File backupDir;
    public boolean backupExists;
    public SimpleDateFormat dateFormat;
    public AlertDialog dialog;
    public boolean automatic;

    public AutoBackup(Context ctx, boolean auto) {
        // Two spaces separate date and time. Locale.ENGLISH keeps the digits ASCII whatever the
        // device language.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss", Locale.ENGLISH);
        context = ctx;
        automatic = auto;
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        // getFilesDir() points at the files folder. Its parent is the app's data directory, where
        // SQLiteOpenHelper keeps databases under databases/.
        File dir = new File(this.context.getFilesDir().getParent() + "/databases/");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().equals("smeta.db"))
                    databaseNames.add(f.getName());
                if (f.getName().equals("finance.db"))
                    databaseNames.add(f.getName());
                if (f.getName().equals("note.db"))
                    databaseNames.add(f.getName());
                if (f.getName().equals("saved_activity.db"))
                    databaseNames.add(f.getName());
                if (f.getName().equals("consumption.db"))
                    databaseNames.add(f.getName());
            }
        }
        // If either check fails, the constructor returns early, leaving backupDir null and
        // starting neither task nor dialog.
        if (!new StorageState().State(context)) {
            return;
        }
        if (!new Permission().State(context)) {
            return;
        }
        backupDir = new File(FileUtil.Storage()+"/PROrab/backup");
        // create the app folder; the flag then reports whether the backup folder exists
        backupExists = new File(FileUtil.Storage()+"/PROrab/").mkdir();
        backupExists = backupDir.exists();
        // Example: automatic true with the auto_backup_ preference off does nothing. Automatic
        // false always acts, prompting only when the backup folder already exists.
        if (sharedpref.getBoolean("auto_backup_", false) && automatic) {
            new AutoBackupTask(this).execute();
        }
        else if (!automatic) {
            if (backupExists) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The folder's last-modified time is what the prompt shows as the date of the
                // previous backup.
                String time = dateFormat.format(new Date(backupDir.lastModified()));
                builder.setMessage(ctx.getString(R.string.backup_date, time));
                builder.setPositiveButton(R.string.yes, new AutoBackupPositiveClick(this));
                builder.setNegativeButton(R.string.no, new AutoBackupNegativeClick(this));
                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();
            } else {
                new AutoBackupTask(this).execute();
            }
        }
    }
}
