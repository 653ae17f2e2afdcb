/*
 * Registers five SQLite database files and the default preferences with Android's key/value
 * backup, and lets other code ask for a new backup pass.
 */
package ru.obvador.foreman.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.util.Log;

public class MyBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        // FileBackupHelper paths are relative to the files directory, so ../databases reaches the
        // sibling databases folder; the helper keys must stay stable, or restores will not match
        // earlier backups.
        addHelper("finance.db", new FileBackupHelper(this, "../databases/finance.db"));
        addHelper("smeta.db", new FileBackupHelper(this, "../databases/smeta.db"));
        addHelper("note.db", new FileBackupHelper(this, "../databases/note.db"));
        addHelper("saved_activity.db", new FileBackupHelper(this, "../databases/saved_activity.db"));
        addHelper("consumption.db", new FileBackupHelper(this, "../databases/consumption.db"));
        // packageName + "_preferences" is the file behind the default SharedPreferences.
        addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
        Log.d("dddd", "backup");
    }

    public static void requestBackup(Context ctx) {
        BackupManager bm = new BackupManager(ctx);
        // dataChanged only schedules a pass; the system later creates this agent and runs its
        // helpers.
        bm.dataChanged();
        Log.d("dddd", "request_backup");
    }
}
