/*
 * Wraps one writable connection to the consumption database and maps its rows to MDBaseCons
 * objects. Group rows come from Items_cons, either as a list sorted by name or by id, and material
 * rows come from Base_cons, either searched within a group or by id. Callers also write through
 * the public database field directly. Each owner must call close when done, because every instance
 * opens its own helper.
 */
package ru.obvador.foreman_free.consumption;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import unnamed.TextFieldUtils;

import static ru.obvador.foreman_free.consumption.ConsDBHelper.CONSUMPTION;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.ID;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.ITEM;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.NAME;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.NAME_ID;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.OUT_UNIT;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.TAB_BASE;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.TAB_ITEMS;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.TEXT;
import static ru.obvador.foreman_free.consumption.ConsDBHelper.UNIT;

@SuppressWarnings("WeakerAccess")
public class DBConsumption {

    /**
     * Public; the dialogs insert and update rows through it directly.
     */
    public SQLiteDatabase database;

    public DBConsumption(Context c) {
        ConsDBHelper dbHelper = new ConsDBHelper(c);
        database = dbHelper.getWritableDatabase();
    }

    public ArrayList loadItems() {
        // Reads the whole groups table, ordered by the item text.
        Cursor cursor = database.query(TAB_ITEMS, null, null, null, null, null, ITEM);
        ArrayList mData = TextFieldUtils.newList(cursor);
        // Rows are read from the cursor's current position until moveToNext returns false; a
        // cursor already past the last row yields the list from newList with nothing added.
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                String items = cursor.getString(cursor.getColumnIndex(ITEM));
                String unit = cursor.getString(cursor.getColumnIndex(UNIT));
                mData.add(new MDBaseCons(id, items, unit));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return mData;
    }

    public MDBaseCons loadItem(long id) {
        Cursor cursor = database.query(TAB_ITEMS, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // Reads the first row matching the id, so a row with this id is expected to exist.
        cursor.moveToFirst();
        String items = cursor.getString(cursor.getColumnIndex(ITEM));
        String unit = cursor.getString(cursor.getColumnIndex(UNIT));
        cursor.close();

        return new MDBaseCons(id, items, unit);
    }

    public ArrayList searchBase(long name_id, String search) {
        // Both conditions are bound parameters. The search text is wrapped by concat with the %
        // wildcard on both sides, so it matches anywhere in the name, and SQLite's LIKE ignores
        // case only for ASCII letters.
        Cursor cursor = database.query(TAB_BASE, null, NAME_ID + " = ? AND " + NAME + " LIKE ?",
                new String[]{String.valueOf(name_id), TextFieldUtils.concat("%", search, "%")},
                null, null, null);
        ArrayList mData = TextFieldUtils.newList(cursor);
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                float cons = cursor.getFloat(cursor.getColumnIndex(CONSUMPTION));
                String text = cursor.getString(cursor.getColumnIndex(TEXT));
                String unit = cursor.getString(cursor.getColumnIndex(OUT_UNIT));
                mData.add(new MDBaseCons(id, name, cons, text, unit));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return mData;
    }

    public MDBaseCons loadBase(long id) {
        Cursor cursor = database.query(TAB_BASE, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // Reads the first matching row, so a material with this id is expected to exist.
        cursor.moveToFirst();
        String name = cursor.getString(cursor.getColumnIndex(NAME));
        float cons = cursor.getFloat(cursor.getColumnIndex(CONSUMPTION));
        String text = cursor.getString(cursor.getColumnIndex(TEXT));
        String unit = cursor.getString(cursor.getColumnIndex(OUT_UNIT));
        cursor.close();
        return new MDBaseCons(id, name, cons, text, unit);
    }

    /**
     * Synchronized on this instance, so two closes cannot run at the same time.
     */
    public synchronized void close() {
        if (database != null) database.close();
    }

    /**
     * Empties both tables; AUTOINCREMENT keeps its counters, so rows added later get ids above the
     * deleted ones instead of starting again at 1.
     */
    public void del() {
        database.delete(TAB_ITEMS, null, null);
        database.delete(TAB_BASE, null, null);
    }
}
