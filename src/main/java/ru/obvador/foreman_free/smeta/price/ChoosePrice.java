/*
 * Lists the .csv files of the price or the materials folder and, after confirmation, imports the
 * chosen one. The int extra "price" picks the folder: 0 means dir_price and any other value means
 * dir_mat. onCreate first makes sure the application folder exists and records the result in
 * state; only then does it build the list of file names with their modification times. A click
 * asks for confirmation, saves the file name without its extension to the Preferences row with _id
 * 1, starts ImportPrice_ or ImportMat_, and closes the screen.
 */
package ru.obvador.foreman_free.smeta.price;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseListActivity;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.TextFieldUtils;

@SuppressWarnings("ALL")
public class ChoosePrice extends BaseListActivity {
    /**
     * Each entry is a map with "name" and "date" keys, the same keys the SimpleAdapter binds to
     * text_list and date_list.
     */
    public ArrayList<Map> items = new ArrayList<>();
    public SimpleAdapter listAdapter;
    public Map fileEntry;
    public DBSmeta db;
    public Context context;
    /**
     * Set by the folder checks in onCreate; when it is false, no list adapter is set and only the
     * hint text is shown.
     */
    public boolean state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_item);
        context = this;
        db = new DBSmeta(this);

        try {
            File fileRes = new File(FileUtil.Storage() + "/" + this.getString(R.string.app_name) + "/" + this.getString(R.string.dir_price));
            File fileMat = new File(FileUtil.Storage() + "/" + this.getString(R.string.app_name) + "/" + this.getString(R.string.dir_mat));
            // Both paths end in a sub-folder of the application folder, so getParentFile gives the
            // application folder in each case, and mkdir creates only that one level.
            boolean dirExistsRes = fileRes.getParentFile().exists();
            if (!dirExistsRes) {
                dirExistsRes = fileRes.getParentFile().mkdir();
            }
            state = dirExistsRes;
            boolean dirExistsMat = fileMat.getParentFile().exists();
            if (!dirExistsMat) {
                dirExistsMat = fileMat.getParentFile().mkdir();
            }
            state = dirExistsMat;
        } catch (NullPointerException ex) {
            Crashlytics.logException(ex);
        }

        int tab = getIntent().getIntExtra("price",0);
        String dir = tab == 0 ? this.getString(R.string.dir_price) : this.getString(R.string.dir_mat);
        if (state) {
            File dataDir = new File(FileUtil.Storage() + "/" + this.getString(R.string.app_name) + "/" + dir + "/");
            // listFiles returns null when the folder is missing or unreadable; the loop then
            // throws, the catch below leaves items empty, and the empty-folder branch closes the
            // screen.
            File[] list = dataDir.listFiles();
            items.clear();
            try {
                for (File aList : list) {
                    String filename = aList.getName();
                    String extension = "";

                    // Only the last dot counts, and a dot at position 0 is ignored: "prices.csv"
                    // gives p = 6 and extension "csv", while ".csv" gives p = 0 and no extension.
                    // The match is case-sensitive, so "prices.CSV" is skipped.
                    int i = filename.lastIndexOf(".");
                    int p = filename.lastIndexOf(".");

                    if (i != -1 && p != 0) {
                        extension = filename.substring(p + 1);
                    }
                    if (extension.equals("csv")) {
                        Date date = new Date(aList.lastModified());
                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
                        Map m1 = new HashMap();
                        fileEntry = m1;
                        m1.put("name", aList.getName());
                        fileEntry.put("date", curFormater.format(date));
                        items.add(fileEntry);
                    }
                }
            } catch (RuntimeException ex) {
                // Any runtime failure during the scan throws away the entries collected so far.
                items = new ArrayList<>();
            }

            String[] from = {"name", "date"};
            int[] to = {R.id.text_list, R.id.date_list};
            listAdapter = new SimpleAdapter(this, items, R.layout.common_list_item_csv, from, to);

            setListAdapter(listAdapter);
            // An empty folder closes the screen right after the toast, so an empty list is never
            // left open.
            if (items.isEmpty()) {
                ViewUtils.toastLong(this, "Каталог пустой");
                finish();
            }
        }
        TextView tv = findViewById(R.id.hint);
        tv.setText("Выбор прайса");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String n1 = items.get(position).get("name").toString();
        // Only the bare name is wrapped, so selected is a relative File used only for getName; the
        // import classes rebuild the full path from their own folder.
        File selected = new File(n1);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Подтверждение");
        ad.setMessage(TextFieldUtils.newMessage("Загрузить прайс ")
                .append(selected.getName())
                .append("?")
                .toString());
        ad.setPositiveButton("Да", (dialog, arg1) -> {
            ContentValues cv = new ContentValues();
            if (getIntent().getIntExtra("price",0) == 0) {
                // replace removes every ".csv" occurrence, e.g. "work.csv" is stored as "work";
                // the extra is read again here, so the same value picks both the column and the
                // importer.
                cv.put("name_price_job", selected.getName().replace(".csv", ""));
                new ImportPrice_(context, selected.getName());
            } else {
                cv.put("name_price_mat", selected.getName().replace(".csv", ""));
                new ImportMat_(context, selected.getName());
            }
            // Writes into the Preferences row with _id 1; if no such row exists, the update
            // changes no rows.
            db.mDataBase.update("Preferences", cv, "_id = 1", null);
            finish();
        });
        // Both buttons close the screen; only the positive one starts an import.
        ad.setNegativeButton("Нет", (dialog, arg1) -> finish());
        ad.show();
    }
}
