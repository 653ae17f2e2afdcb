/*
 * Copies the data of the content provider ru.obvador.provider.smeta into a local SQLiteDatabase,
 * all inside the Transfer constructor. The constructor queries the provider URIs in a fixed order,
 * turns each cursor row into ContentValues, substitutes defaults for null columns, and inserts the
 * row into the target table of the same name. Right after the Smeta and Materials rows are
 * inserted, setPosJob or setPosMat fills pos_item from the item column, but only when no copied
 * row carried a pos_item. A null cursor or any exception ends the loop, and the URIs after it are
 * not read.
 */
package ru.obvador.foreman.smeta.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Перенос данных из провайдера ru.obvador.provider.smeta в базу
 *
 * вызов: new Transfer(smetaDB);
 */

public class Transfer {
    /**
     * Most column constants below name a column both in the provider cursor and in the target
     * table, so renaming one changes what is read and what is written. OBJECT_NAME is the
     * exception: it is written from the provider's name column.
     */
    public static final String DATABASE_NAME = "smeta.db";
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String POSITION = "position";
    private static final String OBJECT_ID = "object";
    public static final String MAIN_ID = "main_id";
    private static final String DATE = "date";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    private static final String RATIO = "ratio";
    private static final String RATIO_MAT = "ratio_mat";
    private static final String PREPAY = "prepay";
    private static final String CLIENT_WEBSITE = "client_website";
    /**
     * Table names in the target database. For each of these that the constructor fills, the name
     * matches the last path segment of its provider URI.
     */
    private static final String TAB_NAMES = "Names";
    private static final String TAB_SMETA_JOB = "Smeta";
    private static final String TAB_SMETA_MAT = "Materials";
    private static final String TAB_BASE_JOB = "Base";
    private static final String TAB_BASE_MAT = "Base_materials";
    public static final String TAB_UNITS = "Units";
    private static final String TAB_CLIENTS = "Clients";
    private static final String TAB_PREFS = "Preferences";
    private static final String TAB_REPORT_IMAGES = "Report_images";
    private static final String TAB_SMETA_REPORTS = "Smeta_reports";
    private static final String OBJECT_NAME = "object_name";
    private static final String PAYMENTS = "payments";
    private static final String CLIENT = "client";
    private static final String NOTE = "note";
    private static final String ITEM = "item";
    private static final String TEXT = "text";
    private static final String MEASURE = "measure";
    private static final String QUANTITY = "quantity";
    private static final String PRICE = "price";
    private static final String SUM = "sum";
    private static final String VISIBLE = "visible";
    private static final String NAME_ID = "name_id";
    private static final String CHECK_DONE = "check_done";

    private static final String POS_ITEM = "pos_item";
    private static final String ARCHIVE = "archive";
    public static final String UNIT = "unit";
    private static final String TYPE = "type";
    private static final String PAY = "payment";
    private static final String NUM = "number";

    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";
    public static final String NDS_VAR = "nds_var";
    public static final String RATIO_PRICE = "ratio_price";
    private static final String PRICE_O = "price_other";

    private static final String CONTRACTOR = "contractor";
    private static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    private static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    private static final String CONTRACTOR_EMAIL = "contractor_email";
    private static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    private static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    private static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    private static final String CONTRACTOR_WEBSITE = "contractor_website";
    private static final String COMPANY = "company";

    private static final String CLIENT_ADDRESS1 = "client_address1";
    private static final String CLIENT_ADDRESS2 = "client_address2";
    private static final String CLIENT_PHONE1 = "client_phone1";
    private static final String CLIENT_PHONE2 = "client_phone2";
    private static final String CLIENT_PHONE3 = "client_phone3";
    private static final String CLIENT_EMAIL = "client_email";


    /**
     * Reads each table of the content provider ru.obvador.provider.smeta and inserts its rows
     * into db. Errors are passed to MyCrash and are not rethrown, so the caller cannot tell a full
     * copy from a partial one.
     */
    public Transfer(SQLiteDatabase db) {
        // The order matters: each table is copied completely, and setPosJob or setPosMat runs on
        // it, before the next URI is queried.
        String[] tabs = new String[]{"content://ru.obvador.provider.smeta/Names",
                "content://ru.obvador.provider.smeta/Smeta",
                "content://ru.obvador.provider.smeta/Base",
                "content://ru.obvador.provider.smeta/Base_materials",
                "content://ru.obvador.provider.smeta/Materials",
                "content://ru.obvador.provider.smeta/Clients",
                "content://ru.obvador.provider.smeta/Preferences"
        };

        // Each URI gets its own try, but the catch and the null-cursor branch both break out of
        // the loop. One failing table therefore stops every table listed after it, while rows
        // already inserted stay in db.
        for (String tabUri: tabs) {
            try {
                Uri contentUri = Uri.parse(tabUri);
                // All columns and all rows of the provider table are requested, with no selection
                // and no sort order, so rows arrive in the provider's order.
                Cursor c = ForemanApp.ctx.getContentResolver().query(contentUri, null, null, null, null);
                if (c != null) {
                    // Only one of the URI comparisons below matches on each pass, and the matching
                    // branch closes the cursor itself.
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Names")) {
                        c.moveToFirst();
                        // On an empty cursor moveToFirst leaves it after the last row, so this
                        // check skips the do-while, which would otherwise read a row before its
                        // first moveToNext test.
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndexOrThrow(ID)));
                                values.put(DATE, c.getLong(c.getColumnIndexOrThrow(DATE)));
                                // A null start_date or end_date falls back to date. For example, a
                                // row with date 1000 and null start_date is stored with start_date
                                // 1000.
                                values.put(START_DATE, c.isNull(c.getColumnIndexOrThrow(START_DATE)) ? c.getLong(c.getColumnIndexOrThrow(DATE)) : c.getLong(c.getColumnIndexOrThrow(START_DATE)));
                                values.put(END_DATE, c.isNull(c.getColumnIndexOrThrow(END_DATE)) ? c.getLong(c.getColumnIndexOrThrow(DATE)) : c.getLong(c.getColumnIndexOrThrow(END_DATE)));
                                values.put(NAME, c.getString(c.getColumnIndexOrThrow(NAME)));
                                values.put(RATIO, c.getFloat(c.getColumnIndexOrThrow(RATIO)));
                                // Nulls become defaults here: payment and archive become 0,
                                // ratio_mat becomes 1, and client becomes -1.
                                values.put(PAY, c.isNull(c.getColumnIndexOrThrow(PAY)) ? 0 : c.getInt(c.getColumnIndexOrThrow(PAY)));
                                // object_name is filled from the provider's name column, so on
                                // insert it holds the same text as name.
                                values.put(OBJECT_NAME, c.getString(c.getColumnIndexOrThrow(NAME)));
                                values.put(ARCHIVE, c.isNull(c.getColumnIndexOrThrow(ARCHIVE)) ? 0 : c.getInt(c.getColumnIndexOrThrow(ARCHIVE)));
                                values.put(RATIO_MAT, c.isNull(c.getColumnIndexOrThrow(RATIO_MAT)) ? 1 : c.getFloat(c.getColumnIndexOrThrow(RATIO_MAT)));
                                values.put(CLIENT, c.isNull(c.getColumnIndexOrThrow(CLIENT)) ? -1 : c.getInt(c.getColumnIndexOrThrow(CLIENT)));
                                // A null payments column is left out of values entirely, so the
                                // insert leaves it to the target table's default.
                                if (!c.isNull(c.getColumnIndexOrThrow(PAYMENTS))) {
                                    // платежи в старом текстовом формате переводятся в JSON
                                    if (!FileUtil.isJSONValid(c.getString(c.getColumnIndexOrThrow(PAYMENTS)))) {
                                        String pay = c.getString(c.getColumnIndexOrThrow(PAYMENTS));
                                        List<Map<String, String>> maps = new ArrayList<>();
                                        // An empty payments string skips the split and produces an
                                        // empty list, which Gson writes as [].
                                        if (pay.length() != 0) {
                                            // Records are separated by the "¦" character.
                                            // String.split treats its argument as a regex, and
                                            // this character has no special meaning there, so the
                                            // split is literal. Each record must hold at least
                                            // four fields, or the index reads below throw and the
                                            // catch ends the transfer.
                                            String[] strPays = pay.split("¦");
                                            for (String strPay : strPays) {
                                                String[] strP = strPay.split("\uffeb", -1);
                                                Map<String, String> data = new HashMap<>();
                                                data.put("note", strP[0]);
                                                data.put("date", strP[1]);
                                                data.put("value", strP[2]);
                                                data.put("currency", strP[3]);
                                                maps.add(data);
                                            }
                                        }
                                        // The list of maps becomes a JSON array of objects with
                                        // keys note, date, value and currency. For example, one
                                        // record n1, d1, 5, c1 becomes a one-element array holding
                                        // those four strings.
                                        values.put(PAYMENTS, new Gson().toJson(maps));
                                    } else {
                                        // Text that FileUtil.isJSONValid accepts is copied
                                        // unchanged, which keeps payments already in JSON from
                                        // being converted a second time.
                                        values.put(PAYMENTS, c.getString(c.getColumnIndexOrThrow(PAYMENTS)));
                                    }
                                }
                                // A null note is stored as an empty string, not as NULL.
                                values.put(NOTE, c.isNull(c.getColumnIndexOrThrow(NOTE)) ? "" : c.getString(c.getColumnIndexOrThrow(NOTE)));
                                values.put(PREPAY, c.isNull(c.getColumnIndexOrThrow(PREPAY)) ? 0 : c.getInt(c.getColumnIndexOrThrow(PREPAY)));
                                // Putting a null Long into ContentValues stores SQL NULL, so
                                // main_id and object stay NULL when they are NULL in the provider.
                                values.put(MAIN_ID, c.isNull(c.getColumnIndexOrThrow(MAIN_ID)) ? null : c.getLong(c.getColumnIndexOrThrow(MAIN_ID)));
                                values.put(OBJECT_ID, c.isNull(c.getColumnIndexOrThrow(OBJECT_ID)) ? null : c.getLong(c.getColumnIndexOrThrow(OBJECT_ID)));
                                // _id is copied from the provider, so the Names ids match the
                                // name_id values in the Smeta and Materials rows copied after it.
                                db.insert(TAB_NAMES, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Smeta")) {
                        // posItem turns true as soon as any row has a non-null pos_item. pos_item
                        // is then regenerated only when every copied row lacked one.
                        boolean posItem = false;
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndexOrThrow(ID)));
                                // position, quantity, measure and price are read and written as
                                // they are. Quantity and price are read as strings and sum as a
                                // float.
                                values.put(POSITION, c.getInt(c.getColumnIndexOrThrow(POSITION)));
                                values.put(TEXT, c.getString(c.getColumnIndexOrThrow(TEXT)));
                                values.put(QUANTITY, c.getString(c.getColumnIndexOrThrow(QUANTITY)));
                                values.put(MEASURE, c.getString(c.getColumnIndexOrThrow(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndexOrThrow(PRICE)));
                                values.put(SUM, c.getFloat(c.getColumnIndexOrThrow(SUM)));
                                values.put(ITEM, c.isNull(c.getColumnIndexOrThrow(ITEM)) ? null : c.getString(c.getColumnIndexOrThrow(ITEM)));
                                values.put(POS_ITEM, c.isNull(c.getColumnIndexOrThrow(POS_ITEM)) ? null : c.getString(c.getColumnIndexOrThrow(POS_ITEM)));
                                values.put(VISIBLE, c.isNull(c.getColumnIndexOrThrow(VISIBLE)) ? 1 : c.getInt(c.getColumnIndexOrThrow(VISIBLE)));
                                values.put(NAME_ID, c.getLong(c.getColumnIndexOrThrow(NAME_ID)));
                                values.put(CHECK_DONE, c.getInt(c.getColumnIndexOrThrow(CHECK_DONE)));
                                values.put(NOTE, c.isNull(c.getColumnIndexOrThrow(NOTE)) ? "" : c.getString(c.getColumnIndexOrThrow(NOTE)));
                                if (!c.isNull(c.getColumnIndexOrThrow(POS_ITEM))) {
                                    posItem = true;
                                }
                                // A null ratio or a ratio of 0 becomes 1, and any other value is
                                // kept. For example, 0 is stored as 1 and 1.5 stays 1.5.
                                values.put(RATIO, c.isNull(c.getColumnIndexOrThrow(RATIO)) || c.getDouble(c.getColumnIndexOrThrow(RATIO)) == 0 ? 1 : c.getDouble(c.getColumnIndexOrThrow(RATIO)));
                                values.put(MAIN_ID, c.isNull(c.getColumnIndexOrThrow(MAIN_ID)) ? null : c.getLong(c.getColumnIndexOrThrow(MAIN_ID)));
                                values.put(OBJECT_ID, c.isNull(c.getColumnIndexOrThrow(OBJECT_ID)) ? null : c.getLong(c.getColumnIndexOrThrow(OBJECT_ID)));
                                db.insert(TAB_SMETA_JOB, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                        // setPosJob renumbers every row now in the target Smeta table, not only
                        // the rows copied in this pass.
                        if (!posItem) {
                            setPosJob(db);
                        }
                    }
                    // The Base and Base_materials branches copy only item, text, measure and
                    // price. No _id is copied, so the target table assigns its own.
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Base")) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ITEM, c.getString(c.getColumnIndexOrThrow(ITEM)));
                                values.put(TEXT, c.getString(c.getColumnIndexOrThrow(TEXT)));
                                values.put(MEASURE, c.getString(c.getColumnIndexOrThrow(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndexOrThrow(PRICE)));
                                db.insert(TAB_BASE_JOB, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Base_materials")) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ITEM, c.getString(c.getColumnIndexOrThrow(ITEM)));
                                values.put(TEXT, c.getString(c.getColumnIndexOrThrow(TEXT)));
                                values.put(MEASURE, c.getString(c.getColumnIndexOrThrow(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndexOrThrow(PRICE)));
                                db.insert(TAB_BASE_MAT, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Mirrors the Smeta branch column for column, but writes to Materials and
                    // renumbers with setPosMat.
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Materials")) {
                        boolean posItem = false;
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndexOrThrow(ID)));
                                values.put(POSITION, c.getInt(c.getColumnIndexOrThrow(POSITION)));
                                values.put(TEXT, c.getString(c.getColumnIndexOrThrow(TEXT)));
                                values.put(QUANTITY, c.getString(c.getColumnIndexOrThrow(QUANTITY)));
                                values.put(MEASURE, c.getString(c.getColumnIndexOrThrow(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndexOrThrow(PRICE)));
                                values.put(SUM, c.getFloat(c.getColumnIndexOrThrow(SUM)));
                                values.put(ITEM, c.isNull(c.getColumnIndexOrThrow(ITEM)) ? null : c.getString(c.getColumnIndexOrThrow(ITEM)));
                                values.put(POS_ITEM, c.isNull(c.getColumnIndexOrThrow(POS_ITEM)) ? null : c.getString(c.getColumnIndexOrThrow(POS_ITEM)));
                                values.put(VISIBLE, c.isNull(c.getColumnIndexOrThrow(VISIBLE)) ? 1 : c.getInt(c.getColumnIndexOrThrow(VISIBLE)));
                                values.put(NAME_ID, c.getLong(c.getColumnIndexOrThrow(NAME_ID)));
                                values.put(CHECK_DONE, c.getInt(c.getColumnIndexOrThrow(CHECK_DONE)));
                                values.put(NOTE, c.isNull(c.getColumnIndexOrThrow(NOTE)) ? "" : c.getString(c.getColumnIndexOrThrow(NOTE)));
                                if (!c.isNull(c.getColumnIndexOrThrow(POS_ITEM))) {
                                    posItem = true;
                                }
                                values.put(RATIO, c.isNull(c.getColumnIndexOrThrow(RATIO)) || c.getDouble(c.getColumnIndexOrThrow(RATIO)) == 0 ? 1 : c.getDouble(c.getColumnIndexOrThrow(RATIO)));
                                values.put(MAIN_ID, c.isNull(c.getColumnIndexOrThrow(MAIN_ID)) ? null : c.getLong(c.getColumnIndexOrThrow(MAIN_ID)));
                                values.put(OBJECT_ID, c.isNull(c.getColumnIndexOrThrow(OBJECT_ID)) ? null : c.getLong(c.getColumnIndexOrThrow(OBJECT_ID)));
                                db.insert(TAB_SMETA_MAT, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                        // Like the Smeta case, this runs only when no copied material row had a
                        // pos_item.
                        if (!posItem) {
                            setPosMat(db);
                        }
                    }
                    // Only client, client_address1, client_email and the three phone columns are
                    // copied, and client is read as a string. No _id is copied.
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Clients")) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(CLIENT, c.getString(c.getColumnIndexOrThrow(CLIENT)));
                                values.put(CLIENT_ADDRESS1, c.getString(c.getColumnIndexOrThrow(CLIENT_ADDRESS1)));
                                values.put(CLIENT_EMAIL, c.getString(c.getColumnIndexOrThrow(CLIENT_EMAIL)));
                                values.put(CLIENT_PHONE1, c.getString(c.getColumnIndexOrThrow(CLIENT_PHONE1)));
                                values.put(CLIENT_PHONE2, c.getString(c.getColumnIndexOrThrow(CLIENT_PHONE2)));
                                values.put(CLIENT_PHONE3, c.getString(c.getColumnIndexOrThrow(CLIENT_PHONE3)));
                                db.insert(TAB_CLIENTS, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Only the first cursor row is read, and it is stored with _id fixed at 1, so
                    // the target Preferences table receives a single row.
                    if (tabUri.equals("content://ru.obvador.provider.smeta/Preferences")) {
                        c.moveToFirst();
                        ContentValues values = new ContentValues();
                        values.put(ID, 1);
                        values.put(NAME_PRICE_JOB, c.getString(c.getColumnIndexOrThrow(NAME_PRICE_JOB)));
                        values.put(NAME_PRICE_MAT, c.getString(c.getColumnIndexOrThrow(NAME_PRICE_MAT)));

                        values.put(CONTRACTOR, c.getString(c.getColumnIndexOrThrow(CONTRACTOR)));
                        values.put(CONTRACTOR_ADDRESS1, c.getString(c.getColumnIndexOrThrow(CONTRACTOR_ADDRESS1)));
                        values.put(CONTRACTOR_EMAIL, c.getString(c.getColumnIndexOrThrow(CONTRACTOR_EMAIL)));
                        values.put(CONTRACTOR_PHONE1, c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE1)));
                        values.put(CONTRACTOR_PHONE2, c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE2)));
                        values.put(CONTRACTOR_PHONE3, c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE3)));
                        values.put(CLIENT_WEBSITE, c.getString(c.getColumnIndexOrThrow(CLIENT_WEBSITE)));
                        db.insert(TAB_PREFS, null, values);

                        c.close();
                    }
                } else {
                    // A null cursor ends the whole transfer, not just this table: the loop breaks
                    // and the later URIs are never queried.
                    Log.d("dddd", "Cursor c == null.");
                    break;
                }
            } catch (Exception e) {
                // The exception is reported through MyCrash, and then break skips the URIs that
                // have not been read yet.
                new MyCrash().setCrash(e);
                break;
            }
        }
    }

    /**
     * Assigns pos_item to each row of the target Smeta table. Within each name_id, rows are
     * ordered by item, and each distinct item value gets the next number, starting at 1.
     */
    private void setPosJob(SQLiteDatabase smetaDB) {
        // Ordering by name_id makes equal values adjacent, so recording a value only when it
        // changes lists each name_id once. For example, rows with name_id 3, 3, 5 give the list
        // [3, 5].
        Cursor c = smetaDB.query(TAB_SMETA_JOB, null, null, null, null, null, NAME_ID);
        ArrayList<Long> names_id = new ArrayList<>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            long name_id = 0;
            do {
                if (name_id != c.getLong(c.getColumnIndexOrThrow(NAME_ID))) {
                    names_id.add(c.getLong(c.getColumnIndexOrThrow(NAME_ID)));
                    name_id = c.getLong(c.getColumnIndexOrThrow(NAME_ID));
                }
            } while (c.moveToNext());
        }
        c.close();
        // Each name_id is numbered separately, so the counter restarts at 1 for every one of them.
        for (long id : names_id) {
            // The positional arguments are groupBy _id, having "<id> = name_id" and orderBy item.
            // Grouping by _id keeps each row in its own group, the having clause keeps only the
            // rows of this name_id (for id 5 it reads "5 = name_id"), and the ordering makes equal
            // items adjacent.
            Cursor cp = smetaDB.query(TAB_SMETA_JOB, null, null, null, ID, id + " = name_id", ITEM);
            ContentValues values = new ContentValues();
            cp.moveToFirst();
            int i = 0;
            // If the first row's item is null, the whole name_id is skipped and its rows keep
            // their current pos_item.
            if (cp.getString(cp.getColumnIndexOrThrow(ITEM)) != null) {
                // str starts as the first row's item, so the first row does not increment i and is
                // given pos_item 1.
                String str = cp.getString(cp.getColumnIndexOrThrow(ITEM));
                if (!cp.isAfterLast()) {
                    do {
                        String str2 = cp.getString(cp.getColumnIndexOrThrow(ITEM));
                        // SQLite sorts NULL first in ascending order, so once the first item is
                        // non-null, no later str2 can be null. The counter rises only when the
                        // item changes: items a, a, b, c get pos_item 1, 1, 2, 3.
                        if (!str2.equals(str)) {
                            i++;
                        }
                        // The same ContentValues is reused for every row. It only ever holds
                        // pos_item, and each update targets a single row by its _id.
                        values.put(POS_ITEM, i + 1);
                        smetaDB.update(TAB_SMETA_JOB, values, ID + " = ?",
                                new String[]{String.valueOf(cp.getLong(cp.getColumnIndexOrThrow(ID)))});
                        str = str2;
                    } while (cp.moveToNext());
                }
            }
            cp.close();
        }
    }

    /**
     * Does the same numbering as setPosJob, but on the target Materials table. pos_item restarts
     * at 1 for each name_id and rises with each new item value in item order.
     */
    private void setPosMat(SQLiteDatabase smetaDB) {
        // All material rows are sorted by name_id so each distinct value is collected once. For
        // example, name_id 2, 2, 7 gives [2, 7].
        Cursor c = smetaDB.query(TAB_SMETA_MAT, null, null, null, null, null, NAME_ID);
        ArrayList<Long> names_id = new ArrayList<>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            long name_id = 0;
            do {
                if (name_id != c.getLong(c.getColumnIndexOrThrow(NAME_ID))) {
                    names_id.add(c.getLong(c.getColumnIndexOrThrow(NAME_ID)));
                    name_id = c.getLong(c.getColumnIndexOrThrow(NAME_ID));
                }
            } while (c.moveToNext());
        }
        c.close();
        for (long id : names_id) {
            // Grouping by _id with a having clause on name_id selects the rows of one name_id, and
            // item ordering puts equal items next to each other.
            Cursor cp = smetaDB.query(TAB_SMETA_MAT, null, null, null, ID, id + " = name_id", ITEM);
            ContentValues values = new ContentValues();
            cp.moveToFirst();
            int i = 0;
            // A null item in the first sorted row skips that name_id entirely, leaving its
            // pos_item untouched.
            if (cp.getString(cp.getColumnIndexOrThrow(ITEM)) != null) {
                String str = cp.getString(cp.getColumnIndexOrThrow(ITEM));
                if (!cp.isAfterLast()) {
                    do {
                        String str2 = cp.getString(cp.getColumnIndexOrThrow(ITEM));
                        if (!str2.equals(str)) {
                            i++;
                        }
                        // The value i + 1 makes numbering start at 1 and rise by one at each
                        // change of item, so items x, y, y get 1, 2, 2.
                        values.put(POS_ITEM, i + 1);
                        smetaDB.update(TAB_SMETA_MAT, values, ID + " = ?",
                                new String[]{String.valueOf(cp.getLong(cp.getColumnIndexOrThrow(ID)))});
                        str = str2;
                    } while (cp.moveToNext());
                }
            }
            cp.close();
        }
    }

    private void setGson(SQLiteDatabase smetaDB) {
        Cursor c = smetaDB.query(TAB_NAMES, null, null, null, null, null, null);
        ContentValues values = new ContentValues();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                String pay = c.getString(c.getColumnIndexOrThrow(PAYMENTS));
                List<Map<String, String>> maps = new ArrayList<>();
                if (pay.length() != 0) {
                    String[] strPays = pay.split("¦");
                    for (String strPay : strPays) {
                        String[] strP = strPay.split("\uffeb");
                        Map<String, String> data = new HashMap<>();
                        data.put("note", strP[0]);
                        data.put("date", strP[1]);
                        data.put("value", strP[2]);
                        data.put("currency", strP[3]);
                        maps.add(data);
                    }
                }
                values.put(PAYMENTS, new Gson().toJson(maps));
                smetaDB.update(TAB_NAMES, values, ID + " = ?",
                        new String[]{String.valueOf(c.getLong(c.getColumnIndexOrThrow(ID)))});
            } while (c.moveToNext());
        }
        c.close();
    }
}
