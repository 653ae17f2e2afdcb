/*
 * Wraps the writable database from ConsDBHelper and converts between its rows and MDBaseCons
 * objects. Items_cons rows are groups, and Base_cons rows are materials whose name_id holds the
 * group's _id; deleteItem keeps that link by removing a group's materials along with it. One
 * instance holds one open connection until close, which may first trigger an AutoBackup of the
 * database file.
 */
package ru.obvador.foreman.consumption;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.obvador.foreman.backup.AutoBackup;

@SuppressWarnings("ALL")
public class DBConsumption {

    /**
     * Opened in the constructor and shared by every method; no method reopens it after close.
     */
    public SQLiteDatabase mDB;
    Context ctx;
    private static final String TAB_ITEMS = "Items_cons";
    private static final String TAB_BASE = "Base_cons";
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String NAME_ID = "name_id";
    private static final String ITEM = "item";
    private static final String UNIT = "unit";
    private static final String TEXT = "text";
    private static final String CONSUMPTION = "consumption";
    private static final String OUT_UNIT = "output_unit";

    public DBConsumption(Context context) {
        this.ctx = context;
        mDB = new ConsDBHelper(context).getWritableDatabase();
    }

    // ##################### РАБОТА С БД ################################################################################
    // вставка нового материала
    public long insert(String tab, ContentValues cv) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return mDB.insert(tab, null, cv);
    }

    // обновление материала
    public long update(String tab, ContentValues cv, long id) {
        // Returns how many rows matched _id, so 0 means no such row.
        return mDB.update(tab, cv, ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void delete(String tab, long id) {
        // An id of 0 means every row of the table, since AUTOINCREMENT ids start at 1 and no row
        // can have 0.
        if (id == 0)
            mDB.delete(tab, null, null);
        else
            mDB.delete(tab, ID + " = ?", new String[]{String.valueOf(id)});
    }

    // #################  ВСТАВКА, ОБНОВЛЕНИЕ ЗАПИСИ #####################################################
    public void insertItems(MDBaseCons mat) {
        ContentValues cv = new ContentValues();
        cv.put(ITEM, mat.getItems());
        cv.put(UNIT, mat.getUnit());
        insert(TAB_ITEMS, cv);
    }

    /**
     * _id is left to AUTOINCREMENT, and the group comes from the object's getNameID.
     */
    public void insertBase(MDBaseCons mat) {
        ContentValues cv = new ContentValues();
        cv.put(NAME_ID, mat.getNameID());
        cv.put(NAME, mat.getName());
        cv.put(CONSUMPTION, mat.getCons());
        cv.put(TEXT, mat.getText());
        cv.put(OUT_UNIT, mat.getOut_unit());
        insert(TAB_BASE, cv);
    }

    public void updateItem(MDBaseCons mat) {
        ContentValues cv = new ContentValues();
        cv.put(ITEM, mat.getItems());
        cv.put(UNIT, mat.getUnit());
        update(TAB_ITEMS, cv, mat.getID());
    }

    public void updateBase(MDBaseCons mat) {
        // name_id is not written, so an update cannot move a material to another group.
        ContentValues cv = new ContentValues();
        cv.put(NAME, mat.getName());
        cv.put(CONSUMPTION, mat.getCons());
        cv.put(TEXT, mat.getText());
        cv.put(OUT_UNIT, mat.getOut_unit());
        update(TAB_BASE, cv, mat.getID());
    }

    // ################ УДАЛЕНИЕ ЗАПИСИ  ################################################################
    public void deleteName(long ID) { // удаляем конкретное название материала
        delete(TAB_BASE, ID);
    }

    /**
     * Deletes the group row with that _id and the Base_cons rows of the group (name_id).
     */
    public void deleteItem(long ID) { // удаляем конкретный материал
        // With ID 0, the first call empties all of Items_cons, while the second removes only
        // materials whose name_id is 0.
        delete(TAB_ITEMS, ID);
        mDB.delete(TAB_BASE, NAME_ID + " = ?", new String[]{String.valueOf(ID)});
    }

    public void del() { // удаляем все записи из базы
        delete(TAB_ITEMS, 0);
        delete(TAB_BASE, 0);
    }

    // ##################### ВЫБОРКА ИЗ БАЗЫ ############################################################
    // Выбираем материал по ID
    public MDBaseCons selectITEM(long item_id) {
        // When no group has this id, the result still carries the id, with empty item and unit
        // strings.
        Cursor cursor = mDB.query(TAB_ITEMS, null, ID + " = ?", new String[]{String.valueOf(item_id)}, null, null, null);
        String i = "";
        String un = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                i = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                un = cursor.getString(cursor.getColumnIndexOrThrow(UNIT));
            }
        }
        cursor.close();
        return new MDBaseCons(item_id, i, un);
    }

    // Выбираем все материалы
    public ArrayList<MDBaseCons> list_items() {
        // All groups, sorted by group name.
        Cursor cursor = mDB.query(TAB_ITEMS, null, null, null, null, null, ITEM);

        ArrayList<MDBaseCons> items = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                String unit = cursor.getString(cursor.getColumnIndexOrThrow(UNIT));
                items.add(new MDBaseCons(id, name, unit));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public ArrayList<MDBaseCons> names(long item_id) {
        // Grouping by name keeps one row per distinct name in the group, and for duplicate names
        // SQLite supplies the columns of one of those rows; results are sorted by name.
        Cursor cursor = mDB.query(TAB_BASE, null, NAME_ID + " = ?", new String[]{String.valueOf(item_id)}, NAME, null, NAME);

        ArrayList<MDBaseCons> names = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                float cons = cursor.getFloat(cursor.getColumnIndexOrThrow(CONSUMPTION));
                String text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                String out_unit = cursor.getString(cursor.getColumnIndexOrThrow(OUT_UNIT));
                names.add(new MDBaseCons(id, name, cons, text, out_unit));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return names;
    }

    public MDBaseCons select_name(long id) {
        Cursor cursor = mDB.query(TAB_BASE, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        // Precondition: the row must exist. With no match, moveToFirst is false and the getString
        // below throws.
        cursor.moveToFirst();
        String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
        float cons = cursor.getFloat(cursor.getColumnIndexOrThrow(CONSUMPTION));
        String text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
        String out_unit = cursor.getString(cursor.getColumnIndexOrThrow(OUT_UNIT));
        cursor.close();
        return new MDBaseCons(id, name, cons, text, out_unit);
    }

    // Поиск материала
    public ArrayList<MDBaseCons> base_search(long item_id, String input) {
        // The input is wrapped in % so it matches anywhere in the name, and any % or _ it contains
        // acts as a wildcard; SQLite LIKE ignores case only for ASCII letters. Example: the input
        // ab matches slab and Abc, and an empty input returns every material of the group.
        Cursor cursor = mDB.query(TAB_BASE, null, NAME_ID + " = ? AND " + NAME + " LIKE ?",
                new String[]{String.valueOf(item_id), "%" + input + "%"}, null, null, NAME);
        ArrayList<MDBaseCons> names = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                float cons = cursor.getFloat(cursor.getColumnIndexOrThrow(CONSUMPTION));
                String text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                String out_unit = cursor.getString(cursor.getColumnIndexOrThrow(OUT_UNIT));
                names.add(new MDBaseCons(id, name, cons, text, out_unit));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return names;
    }

    // Проверяем не пуста ли база данных
    public boolean empty_base() {
        // sqlite_sequence holds a row for each AUTOINCREMENT table that has ever received an
        // insert, and deleting rows does not remove that row, so false means some insert has
        // happened, not that rows exist now.
        Cursor cursor = mDB.rawQuery("select seq from sqlite_sequence", null);
        boolean empty = true;
        if ((cursor != null) && cursor.moveToFirst() && cursor.getCount() != 0)
            empty = false;
        cursor.close();
        return empty;
    }

    // Закрываем курсор и базу
    public synchronized void close() {
        // The backup is started before the connection closes and is skipped if no insert has ever
        // happened.
        if (!empty_base())
            new AutoBackup(ctx, ConsDBHelper.DATABASE_NAME);
        if (mDB != null) mDB.close();
    }
}
