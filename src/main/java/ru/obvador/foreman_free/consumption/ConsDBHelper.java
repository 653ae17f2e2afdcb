/*
 * Creates and migrates the SQLite file behind the consumption screens. It holds a table of groups,
 * each with a unit, and a table of named materials whose name_id points at a group row and which
 * carry a per-unit consumption rate and an output unit. On first creation both tables are filled
 * from a CSV asset. Each open turns off write-ahead logging on newer Android, an upgrade from
 * version 1 adds the output unit column, and downgrades are accepted without error.
 */
package ru.obvador.foreman_free.consumption;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ru.obvador.foreman_free.R;

public class ConsDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "consumption.db";
    /**
     * Raising this value runs onUpgrade on existing installs; version 1 files lack the output_unit
     * column.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TAB_ITEMS = "Items_cons";
    public static final String TAB_BASE = "Base_cons";
    public static final String ID = "_id";
    public static final String ITEM = "item";
    public static final String UNIT = "unit";
    public static final String NAME_ID = "name_id";
    public static final String NAME = "name";
    public static final String TEXT = "text";
    public static final String CONSUMPTION = "consumption";
    public static final String OUT_UNIT = "output_unit";
    /**
     * Kept for onCreate, which reads the asset and shows the error toast through it.
     */
    public Context context;

    public ConsDBHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        context = c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final BufferedReader reader;

        db.execSQL("CREATE TABLE " + TAB_ITEMS + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM
                + " TEXT, " + UNIT + " TEXT); ");
        db.execSQL("CREATE TABLE " + TAB_BASE + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME_ID
                + " INTEGER, " + NAME + " TEXT, " + CONSUMPTION
                + " REAL, " + TEXT + " TEXT DEFAULT '', " + OUT_UNIT + " TEXT DEFAULT 'кг.'); ");

        //Открываем файл и заносим данные в базу
        try {
            // The asset is decoded as Windows-1251, and each line is split on ";" into group,
            // unit, material name and rate, e.g. "A;m2;x;1.5". A line with fewer than four fields
            // or a non-numeric rate throws an unchecked exception, which the IOException handler
            // does not catch.
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("base_mat.csv"),
                            "Windows-1251"));
            String line;
            String pos = "";
            int id = 0;
            while ((line = reader.readLine()) != null) {
                String[] str = line.split(";");
                ContentValues cv = new ContentValues();
                String items = str[0];
                String unit = str[1];
                String name = str[2];
                float cons = Float.parseFloat(str[3]);
                // A group row is written only when the group text differs from the previous line,
                // and id is counted in step so it equals the AUTOINCREMENT _id of the new group in
                // the fresh table. For lines with groups A, A, B the groups get ids 1 and 2 and
                // the materials get name_id 1, 1, 2; a group whose lines are not kept together in
                // the CSV gets a second row.
                if (!items.equals(pos)) {
                    id ++;
                    cv.put(ITEM, items);
                    cv.put(UNIT, unit);
                    db.insert(TAB_ITEMS, null, cv);
                    pos = items;
                }
                ContentValues cval = new ContentValues();
                cval.put(NAME_ID, id);
                cval.put(NAME, name);
                cval.put(CONSUMPTION, cons);
                // The text and output_unit columns are left to their defaults.
                db.insert(TAB_BASE, null, cval);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Both tables already exist at this point, so a missing asset leaves them empty rather
            // than failing creation.
            Toast.makeText(context, R.string.open_file_err, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 26 and later, write-ahead logging is turned off on each open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 1) {
            try {
                // A SQLiteException here, such as a duplicate column, is logged to Crashlytics
                // instead of thrown, so the open still completes.
                db.execSQL("ALTER TABLE Base_cons ADD COLUMN output_unit TEXT DEFAULT 'кг.';");
            } catch (SQLiteException e) {
                Crashlytics.log(ConsDBHelper.class.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * The empty body replaces the default, which throws on a downgrade, so an older build can open
     * a newer file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
