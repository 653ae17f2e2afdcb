/*
 * Starts importing the file named fileName from the dir_mat folder under PROrab in shared storage.
 * The constructor stops early if the storage or permission check fails, which leaves db and file
 * null. Otherwise it opens the database and, if the file exists, runs ImportMat_Task on this
 * object; if not, it shows a not-found toast with the full path.
 */
package ru.obvador.foreman_free.smeta.price;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.StorageState;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.Permission;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.ImportMat_Task;

@SuppressWarnings("ALL")
public class ImportMat_ {
    public File dataDir, file;
    public DBSmeta db;
    public Context context;
    public ArrayList<String> rows = new ArrayList<>();
    public int rowCount;

    public ImportMat_(Context c, String fileName) {
        new ArrayList<>();
        context = c;
        if (!new StorageState().State(context)) {
            return;
        }
        if (!new Permission().State(context)) {
            return;
        }
        db = new DBSmeta(context);

        dataDir = new File(FileUtil.Storage() + "/PROrab/" + context.getString(R.string.dir_mat));
        file = new File(dataDir, fileName);
        if (!file.exists()) {
            Toast.makeText(context, file + context.getString(R.string.not_found), Toast.LENGTH_LONG).show();
        } else {
            new ImportMat_Task(this).execute();
        }

    }
}
