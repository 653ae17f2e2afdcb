/*
 * Starts importing the file named fileName from the dir_price folder under PROrab in shared
 * storage, working from an Activity. The constructor stops early if the storage or permission
 * check fails, which leaves db and file null. Otherwise it opens the database and, if the file
 * exists, runs ImportPriceTask on this object; if not, it shows a not-found toast with the full
 * path.
 */
package ru.obvador.foreman_free.smeta.price;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.StorageState;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.Permission;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.ImportPriceTask;

@SuppressWarnings("ALL")
public class ImportPrice {
    public File dataDir, file;
    public DBSmeta db;
    public Activity activity;
    public ArrayList<String> rows = new ArrayList<>();
    public int rowCount;

    public ImportPrice(Activity c, String fileName) {
        new ArrayList<>();
        activity = c;
        if (!new StorageState().State(activity)) {
            return;
        }
        if (!new Permission().State(activity)) {
            return;
        }
        db = new DBSmeta(activity);

        dataDir = new File(FileUtil.Storage() + "/PROrab/" + activity.getString(R.string.dir_price));
        file = new File(dataDir, fileName);
        if (!file.exists()) {
            Toast.makeText(activity, file + activity.getString(R.string.not_found), Toast.LENGTH_LONG).show();
        } else {
            new ImportPriceTask(this).execute();
        }

    }
}
