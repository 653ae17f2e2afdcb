/*
 * Decides how a restore from the PROrab/backup folder on external storage begins. After the
 * storage and permission checks, the presence of smeta.db alone decides the path. If it is found,
 * a yes/no dialog hands this instance to its click handlers. If it is absent, RestoreTask starts
 * at once with a null second argument.
 */
package ru.obvador.foreman_free.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.StorageState;
import ru.obvador.foreman_free.other.utils.Permission;

import unnamed.RestoreNegativeClick;
import unnamed.RestorePositiveClick;
import unnamed.RestoreTask;

public class Restore {
    public String[] fileNames;
    public Context context;
    public AlertDialog dialog;

    public Restore(Context mContext, String[] mFileNames) {
        context = mContext;
        fileNames = mFileNames;
        // If either check fails, the constructor returns with fileNames stored but no dialog or
        // task started.
        if (!new StorageState().State(context)) {
            return;
        }
        if (!new Permission().State(context)) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PROrab/backup/");
        File f = new File(file,"smeta.db");
    boolean backupExists = f.exists();
        if (backupExists) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.restore_doreastore));
        builder.setPositiveButton(R.string.yes, new RestorePositiveClick(this));
        builder.setNegativeButton(R.string.no, new RestoreNegativeClick(this));
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    } else {
        new RestoreTask(this, null).execute();
    }
    }
}
