/*
 * Lists the .csv price files in either the job price folder or the materials price folder and
 * loads the chosen one after a yes/no confirmation. The intent's int extra "price" picks the
 * folder. onCreate makes sure the folders exist and passes the folder listing to fill, which
 * builds name/date maps for a SimpleAdapter. A list tap passes a File to dialog, which records the
 * file name without ".csv" through updateChoosePrice and starts LoadPriceJob or LoadPriceMat. Both
 * answers in the dialog close the activity.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseListActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ChoosePrice extends BaseListActivity {

    Context ctx;
    DBSmeta mDBConnector;
    /**
     * Reused for each row map built in fill; each map is added to arr_files, so the field ends up
     * holding only the last one.
     */
    Map<String, Object> fileInfo;
    /**
     * Backs the SimpleAdapter; list positions from onListItemClick index straight into it.
     */
    ArrayList<Map<String, Object>> arr_files = new ArrayList<>();
    SimpleAdapter sAdapter;
    boolean job;
    boolean success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        ctx = this;
        mDBConnector = new DBSmeta(this);
        int p = getIntent().getIntExtra("price", 3);
        // 3 (also the default when the extra is missing) selects job prices; any other value, for
        // example 2, selects materials.
        job = p == 3;
        try {
            File file = new File(FileUtil.PathPriceJ);
            File file1 = new File(FileUtil.PathPriceM);
            // Each parent folder is created when missing; the second assignment replaces the
            // first, so success ends up holding the result for the PathPriceM parent.
            success = file.getParentFile().exists() || file.getParentFile().mkdir();
            success = file1.getParentFile().exists() || file1.getParentFile().mkdir();
        } catch (NullPointerException e) {
            new MyCrash().setCrash(e);
        }

        String path;
        if (job) {
            path = ctx.getString(R.string.price_job);
        } else {
            path = ctx.getString(R.string.price_mat);
        }
        if (success) {
            // The folder path is built from the storage root, the app folder name and the job or
            // materials folder name; when success is false nothing is listed and the empty screen
            // stays open.
            fill(new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + path + "/").listFiles());
        }
        TextView mTitle = findViewById(R.id.titleManager);
        mTitle.setText("Выбор прайса");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    private void dialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Подтверждение");
        builder.setMessage("Загрузить прайс " + file.getName() + "?");
        builder.setPositiveButton("Да", (dialog, which) -> {
            ContentValues cv = new ContentValues();
            if (job) {
                // The stored price name is the file name with ".csv" removed, for example
                // "base.csv" becomes "base".
                cv.put("name_price_job", file.getName().replace(".csv", ""));
                new LoadPriceJob(ctx, file.getName());
            } else {
                cv.put("name_price_mat", file.getName().replace(".csv", ""));
                new LoadPriceMat(ctx, file.getName());
            }
            mDBConnector.updateChoosePrice(cv);
            finish();
        });
        builder.setNegativeButton("Нет", (dialog, which) -> {
            finish();
        });
        builder.show();
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot leads the
     * name: "a.csv" gives "csv", ".csv" and "readme" give "".
     */
    private static String getFileExtension(File file) {
        String name = file.getName();

        if (name.lastIndexOf(".") == -1 || name.lastIndexOf(".") == 0) {
            return "";
        } else {
            return name.substring(name.lastIndexOf(".") + 1);
        }
    }

    private void fill(File[] list) {
        arr_files.clear();
        try {
            for (File f : list) {
                // The comparison is case-sensitive, so a file named "A.CSV" is not listed.
                if (getFileExtension(f).equals("csv")) {
                    Date lastMod = new Date(f.lastModified());
                    Format formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
                    fileInfo = new HashMap<>();
                    fileInfo.put("name", f.getName());
                    fileInfo.put("date", formater.format(lastMod));
                    arr_files.add(fileInfo);
                }
            }
        } catch (RuntimeException e) {
            // If listFiles() returned null, iterating it throws here and the list is reset to
            // empty, which leads to the toast and finish below.
            arr_files = new ArrayList<>();
        }

        String[] from = { "name", "date"};
        int[] to = { R.id.name, R.id.date};
        sAdapter = new SimpleAdapter(this, arr_files, R.layout.item_choose_price, from, to);
        setListAdapter(sAdapter);
        // With no .csv files the user gets an error toast and the activity closes instead of
        // showing an empty list.
        if (arr_files.isEmpty()) {
            ViewUtils.toastLong(this, getString(R.string.error_cat_empty));
            finish();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row map keeps only the file name, so the File built from it carries that name
        // without the folder path.
        String item = arr_files.get(position).get("name").toString();
        File file  = new File(item);
        dialog(file);
    }
}
