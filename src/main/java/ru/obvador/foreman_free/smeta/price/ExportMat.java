/*
 * Writes the materials price list to a .csv file in the dir_mat folder under PROrab in shared
 * storage. The constructor does all the work: it stops early if StorageState or Permission report
 * false, opens the database, builds targetFile and creates its folder. When the file already
 * exists, it asks whether to replace it and runs ExportMatTask only on confirmation; otherwise it
 * runs the task at once.
 */
package ru.obvador.foreman_free.smeta.price;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.StorageState;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.Permission;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.ExportMatTask;
import unnamed.TextFieldUtils;

@SuppressWarnings("ALL")
public class ExportMat {

    public File dataDir;
    public File targetFile;
    public DBSmeta db;
    public Context context;
    public AlertDialog overwriteDialog;
    /**
     * Formats the existing file's modification time for the file_exist message of the overwrite
     * prompt.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss", Locale.ENGLISH);

    public ExportMat(Context c, String fileName) {
        context = c;
        // An early return leaves db, dataDir and targetFile null.
        if (!new StorageState().State(context)) {
            return;
        }
        if (!new Permission().State(context)) {
            return;
        }
        db = new DBSmeta(context);

        dataDir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.dir_mat));
        targetFile = new File(dataDir, TextFieldUtils.withExtension(fileName, ".csv"));
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        if (targetFile.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String lastModified = dateFormat.format(new Date(targetFile.lastModified()));
            builder.setMessage(context.getString(R.string.file_exist, lastModified));
            // The task receives this object, so it reaches db and targetFile through these public
            // fields.
            builder.setPositiveButton(R.string.replace, (dialogInterface, i) -> new ExportMatTask(this).execute());
            builder.setNegativeButton(R.string.not_replace, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                dialogInterface.cancel();
                overwriteDialog = null;
            });

            builder.setCancelable(true);
            overwriteDialog = builder.create();
            overwriteDialog.show();
        } else {
            new ExportMatTask(this).execute();
        }
    }

}
