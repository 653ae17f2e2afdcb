/*
 * Registers the app's database files and preference files with Android's key-value backup, so the
 * system can save and restore them. requestBackup only tells BackupManager that data changed; the
 * system decides when the backup runs.
 */
package ru.obvador.foreman_free.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class MyBackupAgent extends BackupAgentHelper {
    public static void requestBackup(Context mContext) {
        BackupManager mBackupManager = new BackupManager(mContext);
        mBackupManager.dataChanged();
    }

    @Override
    public void onCreate() {
        // FileBackupHelper paths are relative to the files directory, so "../databases/" reaches
        // the sibling database folder.
        BackupHelper dbs = new FileBackupHelper(this, "../databases/" + "finance" + ".db");
        addHelper("finance.db", dbs);
        dbs =  new FileBackupHelper(this, "../databases/" + "smeta" + ".db");
        addHelper("smeta.db", dbs);
        dbs =  new FileBackupHelper(this, "../databases/" + "note" + ".db");
        addHelper("note.db", dbs);
        dbs =  new FileBackupHelper(this, "../databases/" + "saved_activity" + ".db");
        addHelper("saved_activity.db", dbs);
        // The default preferences file is registered under the key prefs. The second helper, added
        // under the same key, lists that file together with gap.
        BackupHelper prefs = new SharedPreferencesBackupHelper(this, "ru.obvador.foreman_free_preferences");
        addHelper("prefs", prefs);
        prefs = new SharedPreferencesBackupHelper(this, "ru.obvador.foreman_free_preferences", "gap");
        addHelper("prefs", prefs);
    }
}
