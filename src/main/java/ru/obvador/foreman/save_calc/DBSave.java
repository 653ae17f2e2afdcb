/*
 * Wraps one writable SQLite database, opened through SaveDBHelper in the constructor and shared by
 * every method via mDB; callers must release it with close. Insert, update and delete first
 * construct an AutoBackup on "saved_activity.db" whenever empty_base returns false, and the id,
 * object and rename helpers all route through them. Reads turn the shared _id, date, name and
 * object columns into MDSave rows, or count rows per Names_num table into MDItem summaries.
 */
package ru.obvador.foreman.save_calc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Objects;

import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.journal.Names_num;

public class DBSave {

    /**
     * Column names shared by the saved tables; getAll and several selections spell the same names
     * literally, so renaming a column means changing both places.
     */
    private static final String ID = "_id";
    private static final String OBJECT = "object";
    private static final String DATE = "date";
    private static final String NAME = "name";
    public SQLiteDatabase mDB;
    Context ctx;

    public DBSave(Context ctx) {
        this.ctx = ctx;
        SaveDBHelper mDBHelper = new SaveDBHelper(ctx);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 on failure; the AutoBackup is
     * constructed before the row is written.
     */
    public long insert(ContentValues contentValues, String table) {
        if (!empty_base())
            new AutoBackup(ctx, "saved_activity.db");
        return mDB.insert(table, null, contentValues);
    }

    public long update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        if (!empty_base())
            new AutoBackup(ctx, "saved_activity.db");
        return mDB.update(table, contentValues, whereClause, whereArgs);
    }

    /**
     * Updates only the row whose _id equals id and returns the number of rows changed, 0 when none
     * match.
     */
    public long update(ContentValues contentValues, String tab_name, long id) {
        return update(tab_name, contentValues, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void delete(String table, String whereClause, String[] whereArgs) {
        if (!empty_base())
            new AutoBackup(ctx, "saved_activity.db");
        mDB.delete(table, whereClause, whereArgs);
    }

    /**
     * The row must exist: the cursor is read right after moveToFirst without checking its result.
     */
    public String select(long id, String tab, String col) {
        Cursor cursor = mDB.query(tab, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        String string = cursor.getString(cursor.getColumnIndexOrThrow(col));
        cursor.close();
        return string;
    }

    //выбираем все данные
    public ArrayList<MDSave> getAll(String table) {
        // "_id desc" lists the highest ids first; a NULL object column becomes 0, which the list
        // adapter treats as no attached object.
        Cursor cursor = mDB.query(table, null, null, null, null, null, "_id desc");
        ArrayList<MDSave> arrayList = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long ID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                long obj = cursor.isNull(cursor.getColumnIndexOrThrow("object")) ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow("object"));
                arrayList.add(new MDSave(ID, date, name, obj));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    //выбираем данные по соответсвующему объекту
    public ArrayList<MDSave> getAllObject(String table, long obj) {
        // A zero or negative obj drops the filter and returns every row; obj 7 yields the
        // selection object = '7'.
        String selectQuery = obj <= 0 ? null : "object = '" + obj + "'";
        Cursor cursor = mDB.query(table, null, selectQuery, null, null, null, "_id desc");
        ArrayList<MDSave> arrayList = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long ID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow(DATE));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                long object = cursor.isNull(cursor.getColumnIndexOrThrow(OBJECT)) ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow(OBJECT));
                arrayList.add(new MDSave(ID, date, name, object));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Removes every row attached to obj, going through delete so the backup check still runs.
     */
    public void deleteObj(String table, long obj) {
        delete(table, "object = ?", new String[]{String.valueOf(obj)});
    }

    public void deleteItem(String table, long id) {
        delete(table, "_id = ?", new String[]{String.valueOf(id)});
    }

    public long rename(long id, String table, String name) {
        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        return update(table, cv, "_id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<String> list_tables() {

        ArrayList<String> tables = new ArrayList<>();

        // Lists only the app's own tables, skipping Android's locale table and SQLite's
        // AUTOINCREMENT counter table.
        Cursor c = mDB.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' and name != 'android_metadata' and name != 'sqlite_sequence'", null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                tables.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return tables;
    }

    /**
     * Adds one MDItem per Names_num table that has matching rows, with id -1, the localized name,
     * the row count and the table name; tables with no matches are left out, and obj 0 counts all
     * rows.
     */
    public ArrayList<MDItem> list_object(long obj) {
        ArrayList<MDItem> list = new ArrayList<>();
        for (int i = 0; i < Names_num.values().length; i++) {
            Names_num ar = Names_num.values()[i];
            String objRequest = obj != 0 ? "object = '" + obj + "'" : null;

            Cursor cursor = mDB.query(ar.getTab(), null, objRequest, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                list.add(new MDItem(-1, ctx.getString(ar.getName()), cursor.getCount(), ar.getTab()));
            }
            Objects.requireNonNull(cursor).close();
        }
        return list;
    }

    /**
     * Same walk as list_object but sums the counts: 2 matching rows in one table and 3 in another
     * give 5.
     */
    public int count_calc_obj(long o){
        int count = 0;
        for (int i = 0; i < Names_num.values().length; i++) {
            Names_num ar = Names_num.values()[i];
            String objRequest = o !=0 ? "object = '" + o + "'" : null;

            Cursor cursor = mDB.query(ar.getTab(), null, objRequest, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                count += cursor.getCount();
            }
            Objects.requireNonNull(cursor).close();
        }
        return count;
    }

    public ArrayList<MDItem> list_all() {
        ArrayList<MDItem> list = new ArrayList<>();
        for (int i = 0; i < Names_num.values().length; i++) {
            Names_num ar = Names_num.values()[i];
            Cursor cursor;
            cursor = mDB.query(ar.getTab(), null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                list.add(new MDItem(-1, ctx.getString(ar.getName()), cursor.getCount(), ar.getTab()));
                cursor.close();
            }
        }
        return list;
    }

    /**
     * sqlite_sequence holds one row per AUTOINCREMENT table that has received an insert, so one
     * row gives true, two or more give false, and a result with no rows also gives true.
     */
    public boolean empty_base() {
        Cursor cursor = mDB.rawQuery("select seq from sqlite_sequence", null);
        boolean empty_base = true;
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() >= 2)
                empty_base = false;
            cursor.close();
        }
        return empty_base;
    }

    /**
     * Synchronized so concurrent callers do not close the shared connection together; once closed,
     * mDB can no longer be used by any method here.
     */
    public synchronized void close() {
        if (mDB != null)
            mDB.close();
    }


}
