/*
 * Creates and migrates the SQLite file that holds material groups (Items_cons) and per-material
 * consumption rates (Base_cons), where Base_cons.name_id points at an Items_cons _id. When the
 * file is first created, it tries to copy both tables from a content provider and otherwise fills
 * them from a Windows-1251 CSV asset. DBConsumption opens this helper for its reads and writes, so
 * the column names here must match the constants that class repeats.
 */
package ru.obvador.foreman.consumption;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;

public class ConsDBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "consumption.db";
    public static final String TAB_ITEMS = "Items_cons";
    public static final String TAB_BASE = "Base_cons";
    public static final String TAB_TEMP = "temp_tab";
    public static final String ID = "_id";
    public static final String TEXT ="text";
    public static final String NAME = "name";
    public static final String GROUPS ="groups";
    public static final String NAME_ID = "name_id";
    public static final String ITEM = "item";
    public static final String UNIT = "unit";
    public static final String OUT_UNIT = "output_unit";
    public static final String CONSUMPTION = "consumption";

    /**
     * Context used for the content resolver, the asset reader and toasts, all of which onCreate
     * may need while the database is first being built.
     */
    Context ctx;

    public ConsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    /**
     * On Android O and newer, write-ahead logging is switched off every time the database opens,
     * so the file stays in rollback-journal mode.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Items_cons holds one row per material group with its display unit, and its AUTOINCREMENT
        // ids are what Base_cons.name_id refers to.
        String CREATE_TAB_ITEMS = "CREATE TABLE " + TAB_ITEMS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ITEM + " TEXT, "
                + UNIT + " TEXT" + "); ";

        // Base_cons rows carry the rate in consumption, a free text that defaults to empty, and an
        // output unit that defaults to the same string onUpgrade adds for older files.
        String CREATE_TAB_BASE = "CREATE TABLE " + TAB_BASE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME_ID + " INTEGER, "
                + NAME + " TEXT, "
                + CONSUMPTION + " REAL, "
                + TEXT + " TEXT DEFAULT '', "
                + OUT_UNIT + " TEXT DEFAULT 'кг.'" + "); ";

        db.execSQL(CREATE_TAB_ITEMS);
        db.execSQL(CREATE_TAB_BASE);
        // The fresh tables are filled once. A non-null cursor from the provider URI sends the work
        // to Transfer; a null cursor or any exception falls back to the bundled CSV, and the
        // exception is also reported through MyCrash.
        try {
            Uri uri = Uri.parse("content://ru.obvador.provider.consumption/Items_cons");
            Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
            if (c != null)
                Transfer(db);
            else
                load_base(db);
        } catch (Exception e){
            load_base(db);
            new MyCrash().setCrash(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only files created at version 1 lack output_unit; the ALTER adds it, and existing rows
        // take the default value.
        if (oldVersion <= 1) {
            try {
                db.execSQL("ALTER TABLE " + TAB_BASE + " ADD COLUMN " + OUT_UNIT + " TEXT DEFAULT 'кг.';");
            } catch (SQLiteException e) {
                // An SQLiteException from the ALTER is reported and not rethrown, so the upgrade
                // still completes and the version is raised to 2.
                new MyCrash().setCrash(e);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Does not call the base implementation, which would throw, so the user only sees a
        // warning and the schema is left as the newer version built it.
        Toast.makeText(ctx, ctx.getString(R.string.warning_update), Toast.LENGTH_LONG).show();
    }

    /**
     * Reads lines of the form group;unit;name;rate. A new Items_cons row is inserted whenever the
     * first column differs from the previous line, and item_id counts those inserts so it matches
     * the ids the fresh AUTOINCREMENT table hands out, starting at 1. Example: lines A;u;x;1.5,
     * A;u;y;2 and B;v;z;0.3 give groups A=1 and B=2, with x and y under name_id 1 and z under 2. A
     * group name that reappears after another group gets a second group row.
     */
    private void load_base(SQLiteDatabase db){
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("base_mat.csv"), "Windows-1251"));

            ArrayList<String> items_base = new ArrayList<>();
            String mLine;
            String prev_item = "";
            ContentValues cv;
            int item_id = 0;
            while ((mLine = reader.readLine()) != null) {
                String[] arr = mLine.split(";");
                String item = arr[0];
                String units = arr[1];
                // новая группа начинается, когда меняется название в первой колонке
                if(!item.equals(prev_item)){
                    cv = new ContentValues();
                    item_id ++;
                    cv.put(ITEM, item);
                    cv.put(UNIT, units);
                    db.insert(TAB_ITEMS, null, cv);
                    prev_item = item;
                }
                String name = arr[2];
                // A line with fewer than four fields, or a rate that is not a number, throws an
                // unchecked exception that the IOException handler below does not catch.
                float cons = Float.parseFloat(arr[3]);
                cv = new ContentValues();
                cv.put(NAME_ID, item_id);
                cv.put(NAME, name);
                cv.put(CONSUMPTION, cons);
                db.insert(TAB_BASE, null, cv);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ctx, R.string.error_read_db, Toast.LENGTH_LONG).show();
            new MyCrash().setCrash(e);
        }
    }

    /**
     * Loads every CSV line into a flat temp_tab table that keeps the group name and unit on each
     * material row, then queries that table grouped by the group column.
     */
    private void load_base1(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + TAB_TEMP + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GROUPS + " TEXT, "
                + UNIT + " TEXT, "
                + NAME + " TEXT DEFAULT '', "
                + CONSUMPTION + " REAL" + "); ");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("base_mat.csv"), "Windows-1251"));
            String mLine;
            ContentValues cv;
            while ((mLine = reader.readLine()) != null) {
                String[] arr = mLine.split(";");
                cv = new ContentValues();
                cv.put(GROUPS, arr[0]);
                cv.put(UNIT, arr[1]);
                cv.put(NAME, arr[2]);
                cv.put(CONSUMPTION, Float.parseFloat(arr[3]));
                db.insert(TAB_TEMP, null, cv);
            }

            Cursor c = db.query(TAB_TEMP, null, null,null,  GROUPS, null, null);
            c.moveToFirst();
            if(!c.isAfterLast()){
                do{
                    Long ID = c.getLong(c.getColumnIndex(ConsDBHelper.ID));
                    String name = c.getString(c.getColumnIndex(ConsDBHelper.NAME));
                    Float consumption = c.getFloat(c.getColumnIndex(ConsDBHelper.CONSUMPTION));
                    String text = c.getString(c.getColumnIndex(ConsDBHelper.TEXT));
                    String output_unit = c.getString(c.getColumnIndex(ConsDBHelper.OUT_UNIT));
                } while (c.moveToNext());
            }
            c.close();
        } catch (IOException e) {
            Toast.makeText(ctx, R.string.error_read_db, Toast.LENGTH_LONG).show();
            new MyCrash().setCrash(e);
        }
    }

    /**
     * Copies both provider tables row by row and keeps the source _id values, so Base_cons.name_id
     * still points at the right group. Items_cons is queried first, and the loop stops at the
     * first null cursor, so a missing items cursor also skips Base_cons. Any exception is reported
     * to MyCrash, and rows inserted before it stay in the database.
     */
    private void Transfer(SQLiteDatabase db){

        ContentValues cv;
        String url;
        url = "content://ru.obvador.provider.consumption/";
        String[] URL = new String[]{url + TAB_ITEMS, url + TAB_BASE};

        try {
            for (String s : URL) {
                Uri uri = Uri.parse(s);
                Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
                if (c != null) {
                    if (s.equals(url + TAB_ITEMS)) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ConsDBHelper.ID)));
                                cv.put(ITEM, c.getString(c.getColumnIndex(ITEM)));
                                cv.put(UNIT, c.getString(c.getColumnIndex(UNIT)));
                                db.insert(TAB_ITEMS, null, cv);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    if (s.equals(url + TAB_BASE)) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                cv = new ContentValues();
                                cv.put(ID, c.getLong(c.getColumnIndex(ConsDBHelper.ID)));
                                cv.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                                cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                cv.put(CONSUMPTION, c.getFloat(c.getColumnIndex(CONSUMPTION)));
                                cv.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                                cv.put(OUT_UNIT, c.getString(c.getColumnIndex(OUT_UNIT)));
                                db.insert(TAB_BASE, null, cv);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                } else {
                    Log.d("dddd", "Cursor c == null.");
                    break;
                }
            }
        } catch (Exception e) {
            new MyCrash().setCrash(e);
        }
    }
}
