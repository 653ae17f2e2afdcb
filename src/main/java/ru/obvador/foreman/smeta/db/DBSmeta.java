/*
 * Stores and reads construction estimates in one SQLite database. A Names table holds one row per
 * estimate. Job and material tables hold its line rows, grouped by an item name. Base tables hold
 * the reusable price lists, and other tables hold clients, contractors, units, reports, images and
 * one preferences row with _id 1. Writes made through insert, update and delete first construct an
 * AutoBackup when Names has any row, while several cascade and repair steps call mDB directly and
 * skip that step. Reads turn cursors into MD objects or flat display lists with group headers and
 * subtotals, and every sum switches between the stored sum and price_other × quantity × ratio by
 * the estimate's conversion flag, read through Convert.
 */
package ru.obvador.foreman.smeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Each instance opens its own writable handle in the constructor. The mutable currency field is
 * shared by Cur and SumTitle, so it holds whatever the last of those calls set.
 */
public class DBSmeta {

    /**
     * Column on line rows and Names that links them to a parent row. insertJob and insertMat store
     * NULL here when the id is 0, and setObj later fills it from the Names row.
     */
    public static final String MAIN_ID = "main_id";
    private static final String TAB_REPORT_IMAGES = "Report_images";
    private static final String TAB_SMETA_REPORTS = "Smeta_reports";
    private static final String TAB_CONTRACTORS = "Contractors";
    private static final String TAB_CLIENTS = "Clients";
    /**
     * Besides Names, deleteContractor and deleteClient reset references in this table to -1, and
     * setPay walks its rows through DBObjects.
     */
    public static final String TAB_MAIN_SMETA = "Main_smeta";
    /**
     * Holds a single row, and every preferences query and update in this class addresses it as _id
     * 1.
     */
    private static final String TAB_PREFS = "Preferences";
    /**
     * Passed to AutoBackup together with the context on each wrapped write.
     */
    public static final String DATABASE_NAME = "smeta.db";
    public static final String TAB_UNITS = "Units";
    public static final String TAB_NAMES = "Names";
    private static final String TAB_SMETA_JOB = "Smeta";
    private static final String TAB_SMETA_MAT = "Materials";
    private static final String TAB_BASE_JOB = "Base";
    private static final String TAB_BASE_MAT = "Base_materials";
    /**
     * NULL when a row has no done date, because updateDateDone writes NULL for 0; the act lists
     * and act sums pick rows by this column with BETWEEN.
     */
    private static final String DATE_DONE = "date_done";
    /**
     * 1 marks a row as done and 0 as not done. out_list_list also accepts 2 as a request for all
     * rows, but 2 is never stored here.
     */
    private static final String CHECK_DONE = "check_done";
    /**
     * Holds a JSON array of TPay, "[]" for none; selectPay parses it and setGson converts older
     * non-JSON values.
     */
    private static final String PAYMENTS = "payments";
    /**
     * When 1, Convert returns true, and every list and sum then uses price_other instead of price
     * and the stored sum.
     */
    private static final String CONVERSION = "conversion";
    private static final String TEXT = "text";
    private static final String QUANTITY = "quantity";
    private static final String MEASURE = "measure";
    private static final String SUM = "sum";
    private static final String ITEM = "item";
    public static final String UNIT = "unit";
    private static final String NAME_ID = "name_id";
    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";
    private static final String CLIENT_ADDRESS1 = "client_address1";
    private static final String CLIENT_PHONE1 = "client_phone1";
    private static final String CLIENT_PHONE2 = "client_phone2";
    private static final String CLIENT_PHONE3 = "client_phone3";
    private static final String CLIENT_EMAIL = "client_email";
    private static final String CLIENT = "client";
    public static final String NDS_VAR = "nds_var";
    /**
     * 0 or 1; names_archive lists rows with 1, and the other name lists require 0.
     */
    private static final String ARCHIVE = "archive";
    private static final String CUR_RATE = "currency_rate";
    private static final String CURRENCY = "currency";
    private static final String VISIBLE = "visible";
    /**
     * Order of a group inside one estimate, starting at 1. All rows of a group share the same
     * value, which moveParent, moveGroup, deleteItemEst and setPos keep gapless.
     */
    private static final String POS_ITEM = "pos_item";
    /**
     * On Names this is the estimate-wide job multiplier; on line rows it is a per-row multiplier
     * applied to the price.
     */
    private static final String RATIO = "ratio";
    private static final String RATIO_MAT = "ratio_mat";
    /**
     * Price in the converted currency, filled by convertSmeta and read instead of price when
     * conversion is on.
     */
    private static final String PRICE_O = "price_other";
    private static final String PRICE = "price";
    public static final String NPD_L_VAR = "npd_locale_var";
    public static final String NPD_VAR = "npd_var";
    /**
     * 1 marks a paid estimate; names excludes it, names_pay requires it, and pay_update and setPay
     * write it.
     */
    private static final String PAY = "payment";
    private static final String PREPAY = "prepay";
    private static final String CLIENT_ADDRESS2 = "client_address2";
    private static final String CLIENT_WEBSITE = "client_website";
    private static final String SIGNATURE = "signature";
    private static final String STAMP = "stamp";
    private static final String RELATION = "relation";
    private static final String URI = "images_uri";
    private static final String THUMB = "thumbnail";
    private static final String PATH = "path_uri";
    private static final String LOGO = "logo";
    private static final String TYPE = "type";
    private static final String DATE = "date";
    private static final String NOTE = "note";
    /**
     * Order of a row inside its group, starting at 1; deleteEst renumbers it after a removal.
     */
    private static final String POSITION = "position";
    public static final String AKT_NOTE = "akt_note";
    private static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    private static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    private static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    private static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    private static final String CONTRACTOR_EMAIL = "contractor_email";
    private static final String CONTRACTOR_NAME = "contractor";
    private static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    private static final String CONTRACTOR_WEBSITE = "contractor_website";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String RATIO_JOB_VIS = "ratio_job_vis";
    private static final String RATIO_MAT_VIS = "ratio_mat_vis";
    private static final String NUM = "number";
    /**
     * Names column read as the object label; copyToObj and copyToSmeta set it to the new
     * estimate's name.
     */
    private static final String OBJECT_NAME = "object_name";
    private static final String NAME = "name";
    public static final String CONTRACTOR_ID = "contractor_id";
    private static final String RATIO_PRICE = "ratio_price";
    public static final String ID = "_id";
    private static final String COMPANY = "company";
    /**
     * NULL marks a standalone estimate, and every name list here selects with "object IS NULL";
     * copyToObj sets it for estimates inside an object.
     */
    private static final String OBJECT_ID = "object";
    /**
     * Used for string resources, for AutoBackup and for the DBObjects helper in copyToObj and
     * setPay.
     */
    Context ctx;
    /**
     * Starts from the PrefsUtil default and is overwritten by Cur for whichever estimate was last
     * asked about.
     */
    private String currency;
    /**
     * Public handle; code that writes through it directly bypasses the empty_base check and the
     * AutoBackup step of the wrappers below.
     */
    public SQLiteDatabase mDB;

    /**
     * Opens the database through SmetaDBHelper, whose getWritableDatabase creates or upgrades it
     * as needed, and seeds currency with the app-wide setting until Cur replaces it.
     */
    public DBSmeta(Context c) {
        this.ctx = c;
        SmetaDBHelper mDBHelper = new SmetaDBHelper(c);
        mDB = mDBHelper.getWritableDatabase();
        currency = PrefsUtil.currency();
    }


    /**
     * Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert does.
     * The AutoBackup is constructed before the write, and only when Names already has a row. Each
     * call costs one extra query of Names.
     */
    public long insert(String table, ContentValues values) {
        if (!empty_base())
            new AutoBackup(ctx, DATABASE_NAME);
        return mDB.insert(table, null, values);
    }

    /**
     * Returns the number of rows changed; 0 means no row matched the where clause. The backup step
     * runs even when nothing matches.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!empty_base())
            new AutoBackup(ctx, DATABASE_NAME);
        return mDB.update(table, values, whereClause, whereArgs);
    }

    /**
     * Same backup rule as insert and update; the number of deleted rows is not returned.
     */
    public void delete(String table, String whereClause, String[] whereArgs) {
        if (!empty_base())
            new AutoBackup(ctx, DATABASE_NAME);
        mDB.delete(table, whereClause, whereArgs);
    }

    /**
     * A new estimate starts with ratio 1, not paid, an empty contractor name, the note it was given
     * and "[]" as payments, so selectPay parses it without conversion.
     */
    public long insertName(MDName data) {
        ContentValues values = new ContentValues();
        values.put(DATE, data.getDate());
        values.put(START_DATE, data.getDate_start());
        values.put(END_DATE, data.getDate_end());
        values.put(NAME, data.getName());
        values.put(OBJECT_NAME, data.getObject());
        // Stores the client row id, not a name; -1 means no client, the value deleteClient and set
        // write.
        values.put(CLIENT, data.getClientID());
        values.put(CONTRACTOR_ID, data.getContractor_id());
        values.put(CONTRACTOR_NAME, "");
        values.put(RATIO, "1");
        values.put(PAY, "0");
        values.put(NOTE, data.getNote());
        values.put(PAYMENTS, "[]");
        return insert(TAB_NAMES, values);
    }

    /**
     * Returns the new _id, or -1 on failure; this id is what selectContractor and updateEstContr
     * take.
     */
    public long insertContractor(MDContractor data) {
        ContentValues values = new ContentValues();
        values.put(CONTRACTOR_NAME, data.getName());
        values.put(CONTRACTOR_ADDRESS1, data.getAddress());
        values.put(CONTRACTOR_EMAIL, data.getEmail());
        values.put(CONTRACTOR_PHONE1, data.getPhone1());
        values.put(CONTRACTOR_PHONE2, data.getPhone2());
        values.put(CONTRACTOR_PHONE3, data.getPhone3());
        values.put(CONTRACTOR_WEBSITE, data.getWeb_site());
        return insert(TAB_CONTRACTORS, values);
    }

    /**
     * Returns the new _id of the client row, which updateEstClient stores into an estimate's
     * client column.
     */
    public long insertClient(MDClient data) {
        ContentValues values = new ContentValues();
        values.put(CLIENT, data.getClientName());
        values.put(CLIENT_ADDRESS1, data.getClient_address());
        values.put(CLIENT_EMAIL, data.getClient_email());
        values.put(CLIENT_PHONE1, data.getClient_phone1());
        values.put(CLIENT_PHONE2, data.getClient_phone2());
        values.put(CLIENT_PHONE3, data.getClient_phone3());
        return insert(TAB_CLIENTS, values);
    }

    /**
     * Rewrites only the descriptive columns of one Names row. Ratios, the payment flag, the
     * payments JSON, the currency settings and the archive flag keep their values.
     */
    public void updateDetails(MDName dataName) {
        ContentValues values = new ContentValues();
        long nameid = dataName.getID();
        values.put(DATE, dataName.getDate());
        values.put(START_DATE, dataName.getDate_start());
        values.put(END_DATE, dataName.getDate_end());
        values.put(NAME, dataName.getName());
        values.put(OBJECT_NAME, dataName.getObject());
        values.put(CLIENT, dataName.getClientID());
        values.put(NOTE, dataName.getNote());
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Links an estimate to a contractor row id. -1 is the value deleteContractor writes for no
     * contractor, and selectContractor answers -1 with an empty record.
     */
    public void updateEstContr(long nameid, long id) {
        ContentValues values = new ContentValues();
        values.put(CONTRACTOR_ID, id);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Links an estimate to a client row id; -1 is the none value written by deleteClient and set,
     * and selectClient answers it with an empty record.
     */
    public void updateEstClient(long nameid, long id) {
        ContentValues values = new ContentValues();
        values.put(CLIENT, id);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Writes whatever columns the caller put into values to preferences row 1. If Prefs_info has
     * not created that row yet, no row matches and nothing changes.
     */
    public void updateChoosePrice(ContentValues values) {
        update(TAB_PREFS, values, ID + " = ?", new String[]{String.valueOf((long) 1)});
    }

    public void updateContractor(MDContractor data) {
        ContentValues values = new ContentValues();
        long id = data.getID();
        values.put(CONTRACTOR_NAME, data.getName());
        values.put(CONTRACTOR_ADDRESS1, data.getAddress());
        values.put(CONTRACTOR_EMAIL, data.getEmail());
        values.put(CONTRACTOR_PHONE1, data.getPhone1());
        values.put(CONTRACTOR_PHONE2, data.getPhone2());
        values.put(CONTRACTOR_PHONE3, data.getPhone3());
        values.put(CONTRACTOR_WEBSITE, data.getWeb_site());
        update(TAB_CONTRACTORS, values, ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void updateClient(MDClient data) {
        ContentValues values = new ContentValues();
        long id = data.getClientID();
        values.put(CLIENT, data.getClientName());
        values.put(CLIENT_ADDRESS1, data.getClient_address());
        values.put(CLIENT_EMAIL, data.getClient_email());
        values.put(CLIENT_PHONE1, data.getClient_phone1());
        values.put(CLIENT_PHONE2, data.getClient_phone2());
        values.put(CLIENT_PHONE3, data.getClient_phone3());
        update(TAB_CLIENTS, values, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets the estimate-wide job multiplier that SumEstR, SumTitle, RatioText and the act sums
     * read back. They treat both 0 and 1 as no change.
     */
    public void ratio_job_update(long nameid, double ratio) {
        ContentValues values = new ContentValues();
        values.put(RATIO, ratio);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Sets the material multiplier, read by SumEstR, RatioText and SumMatOutAkt under the same
     * rule: 0 and 1 mean no change.
     */
    public void ratio_mat_update(long nameid, double ratio) {
        ContentValues values = new ContentValues();
        values.put(RATIO_MAT, ratio);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Flips the visible flag of a whole group. The current value comes from the first matching
     * row, and the opposite is written to every row of that item in the estimate. Example: first
     * row visible 1 → all rows get 0. The group must have a row, since the cursor is read right
     * after moveToFirst.
     */
    public void vis_update_job(long nameid, String item) {
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null,
                ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(nameid)}, null, null, null);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        int vis = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
        vis = vis == 0 ? 1 : 0;
        values.put(VISIBLE, vis);
        update(TAB_SMETA_JOB, values, ITEM  + " = ? AND " + NAME_ID + " = ?", new String[]{item, String.valueOf(nameid)});
        cursor.close();
    }

    /**
     * Same group-wide visibility toggle on the materials table, with the same need for at least
     * one row of the item.
     */
    public void vis_update_mat(long nameid, String item) {
        Cursor cursor = mDB.query(TAB_SMETA_MAT, null,
                ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(nameid)}, null, null, null);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        int vis = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
        vis = vis == 0 ? 1 : 0;
        values.put(VISIBLE, vis);
        update(TAB_SMETA_MAT, values, ITEM  + " = ? AND " + NAME_ID + " = ?", new String[]{item, String.valueOf(nameid)});
        cursor.close();
    }


    /**
     * zn is stored as given. names_pay lists estimates whose payment is 1, names lists the others,
     * and setPay writes 0 or 1 from the payment totals.
     */
    public void pay_update(long nameid, int zn) {
        ContentValues values = new ContentValues();
        values.put(PAY, zn);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * 1 moves the estimate into names_archive; 0 returns it to names, names1 or names_pay.
     */
    public void archive_update(long nameid, int zn) {
        ContentValues values = new ContentValues();
        values.put(ARCHIVE, zn);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * The currency is stored as an index into the currency string array that Cur reads. Conversion
     * 1 makes every list and sum use price_other. No price is recalculated here; convertSmeta
     * fills price_other from the rate.
     */
    public void currency_update(MDName dat) {
        ContentValues values = new ContentValues();
        long nameid = dat.getID();
        values.put(CONVERSION, dat.getConversion());
        values.put(CUR_RATE, dat.getCurrency_rate());
        values.put(CURRENCY, dat.getCurrency());
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }


    /**
     * table must have check_done and _id, which means the job or material table; the done date is
     * written separately by updateDateDone.
     */
    public void done_setCheck(long id, String table, boolean bool) {
        ContentValues values = new ContentValues();
        values.put(CHECK_DONE, bool ? 1 : 0);
        update(table, values, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Marks every row of one group in one estimate as done or not done in a single update.
     */
    public void done_Group_setCheck(long nameID, String table, String item, boolean bool) {
        ContentValues values = new ContentValues();
        values.put(CHECK_DONE, bool ? 1 : 0);
        String where = NAME_ID + " = ? AND " + ITEM + " = ? ";
        String[] whereArgs = {String.valueOf(nameID), String.valueOf(item)};
        update(table, values, where, whereArgs);
    }


    /**
     * Recomputes price_other from price for every row of the job and material tables across all
     * estimates, since no name_id filter is applied; cur is the rate the price is divided by.
     * values is reused, and each pass overwrites its single key, so nothing stale carries over.
     */
    public void convertSmeta(float cur) {
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, null, null, null, null, "_id");
        ContentValues values = new ContentValues();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Jobs: price_other = price ÷ cur, as SmetaInsert shows it. Example: 150 ÷ 75 = 2.
                values.put(PRICE_O, BigD.big(cursor.getFloat(cursor.getColumnIndexOrThrow(PRICE))).
                        divide(BigD.big(cur), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
                update(TAB_SMETA_JOB, values, ID + " = ?", new String[]{String.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
            cursor.close();
        }
        // Materials get price_other from MoneyCalc.getAverage on the price and the rate, not from
        // the plain division used for jobs above.
        Cursor cursor2 = mDB.query(TAB_SMETA_MAT, null, null, null, null, null, "_id");
        ContentValues values2 = new ContentValues();
        if (cursor2 != null && cursor2.moveToFirst()) {
            do {
                values2.put(PRICE_O, new MoneyCalc(BigD.big(cursor2.getFloat(cursor2.getColumnIndexOrThrow(PRICE))),
                        BigD.big(cur)).getAverage().doubleValue());
                update(TAB_SMETA_MAT, values2, ID + " = ?", new String[]{String.valueOf(
                        cursor2.getLong(cursor2.getColumnIndexOrThrow(ID)))});
            } while (cursor2.moveToNext());
            cursor2.close();
        }
    }

    /**
     * A row joining an existing group in the same estimate copies the visible flag of that group's
     * lowest-_id row, so a hidden group stays hidden; the first row of a new group is visible (1).
     */
    public void insertJob(MDSmeta dataPrice) {
        String[] whereArgs = {dataPrice.getItem(), String.valueOf(dataPrice.getName_id())};
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, ITEM + " = ? AND " + NAME_ID + " = ?",
        whereArgs, null, null, "_id");
        int vis = 1;
        if(cursor != null && cursor.moveToFirst()) {
            vis = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(POSITION, dataPrice.getPosition());
        // Semicolons are stripped from text and measure; the same character is the field separator
        // listCsv writes.
        values.put(TEXT, dataPrice.getText().replace(";",""));
        values.put(QUANTITY, dataPrice.getQuantity());
        values.put(MEASURE, dataPrice.getMeasure().replace(";",""));
        double pricer = BigD.d(dataPrice.getPrice());
        values.put(PRICE, pricer);
        pricer = BigD.d(dataPrice.getSum());
        values.put(SUM, pricer);
        values.put(ITEM, dataPrice.getItem());
        values.put(NAME_ID, dataPrice.getName_id());
        values.put(PRICE_O, dataPrice.getPrice_other());
        values.put(POS_ITEM, dataPrice.getItem_pos());
        values.put(VISIBLE, vis);
        values.put(RATIO, BigD.d(dataPrice.getRatio()));
        values.put(NOTE, dataPrice.getNote());
        long main = dataPrice.getMain_id();
        // A main or object id of 0 is stored as SQL NULL, which is what setObj tests with isNull
        // before filling these columns from Names.
        values.put(MAIN_ID, main == 0 ? null : dataPrice.getMain_id());
        values.put(OBJECT_ID, dataPrice.getObject_id() == 0 ? null : dataPrice.getObject_id());
        insert(TAB_SMETA_JOB, values);
    }

    /**
     * Material counterpart of insertJob, with the same visibility inheritance, semicolon stripping
     * and 0-to-NULL rule for main_id and object.
     */
    public void insertMat(MDSmeta dataPrice) {
        String[] whereArgs = {dataPrice.getItem(), String.valueOf(dataPrice.getName_id())};
        Cursor cursor = mDB.query(TAB_SMETA_MAT, null, ITEM + " = ? AND " + NAME_ID + " = ?",
        whereArgs, null, null, "_id");
        int vis = 1;
        if(cursor != null && cursor.moveToFirst()) {
            vis = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(POSITION, dataPrice.getPosition());
        values.put(TEXT, dataPrice.getText().replace(";",""));
        values.put(QUANTITY, dataPrice.getQuantity());
        values.put(MEASURE, dataPrice.getMeasure().replace(";",""));
        double pricer = BigD.d(dataPrice.getPrice());
        values.put(PRICE, pricer);
        pricer = BigD.d(dataPrice.getSum());
        values.put(SUM, pricer);
        values.put(ITEM, dataPrice.getItem());
        values.put(NAME_ID, dataPrice.getName_id());
        values.put(PRICE_O, dataPrice.getPrice_other());
        values.put(POS_ITEM, dataPrice.getItem_pos());
        values.put(VISIBLE, vis);
        values.put(RATIO, BigD.d(dataPrice.getRatio()));
        values.put(NOTE, dataPrice.getNote());
        long main = dataPrice.getMain_id();
        values.put(MAIN_ID, main == 0 ? null : dataPrice.getMain_id());
        values.put(OBJECT_ID, dataPrice.getObject_id() == 0 ? null : dataPrice.getObject_id());
        insert(TAB_SMETA_MAT, values);
    }

    /**
     * Price list entries keep price as text, with commas turned into dots, e.g. "150,5" → "150.5",
     * and listCsv turns them back. Semicolons are removed from item, text and measure so they
     * cannot split a CSV field.
     */
    public void insertPriceJob(MDPrice dataPrice) {
        ContentValues values = new ContentValues();
        values.put(ITEM, dataPrice.getItems().replace(";", ""));
        values.put(TEXT, dataPrice.getText().replace(";", ""));
        values.put(MEASURE, dataPrice.getMeasure().replace(";", ""));
        values.put(PRICE, dataPrice.getPrice().replace(",", "."));
        insert(TAB_BASE_JOB, values);
    }

    /**
     * Same cleaning as insertPriceJob, for the base materials table.
     */
    public void insertBaseMat(MDPrice dataPrice) {
        ContentValues values = new ContentValues();
        values.put(ITEM, dataPrice.getItems().replace(";", ""));
        values.put(TEXT, dataPrice.getText().replace(";", ""));
        values.put(MEASURE, dataPrice.getMeasure().replace(";", ""));
        values.put(PRICE, dataPrice.getPrice().replace(",", "."));
        insert(TAB_BASE_MAT, values);
    }

    /**
     * The item column takes getItems, which selectReport and list_reports later read back as an
     * int.
     */
    public void insertReport(MDReport data) {
        ContentValues values = new ContentValues();
        values.put(DATE, data.getDate());
        values.put(ITEM, data.getItems());
        values.put(NOTE, data.getNote());
        values.put(NAME_ID, data.getNameId());
        insert(TAB_SMETA_REPORTS, values);
    }

    /**
     * Adds one unit name; duplicate_unit is the matching check for an existing name.
     */
    public void insertUnit(MDUnits data) {
        ContentValues values = new ContentValues();
        values.put(UNIT, data.getUnit());
        insert(TAB_UNITS, values);
    }

    /**
     * Rewrites every column of one report by _id, including name_id, so a report can be moved to
     * another estimate.
     */
    public void updateReport(MDReport data) {
        ContentValues values = new ContentValues();
        values.put(DATE, data.getDate());
        values.put(ITEM, data.getItems());
        values.put(NOTE, data.getNote());
        values.put(NAME_ID, data.getNameId());
        update(TAB_SMETA_REPORTS, values, ID + " = ?", new String[]{String.valueOf(data.getID())});
    }

    public void updateUnit(MDUnits data) {
        ContentValues values = new ContentValues();
        values.put(UNIT, data.getUnit());
        update(TAB_UNITS, values, ID + " = ?", new String[]{String.valueOf(data.getID())});
    }

    /**
     * Stores var as given on one Names row; selectName returns it as NDS_var.
     */
    public void updateNDS(long nameid, int var) {
        ContentValues values = new ContentValues();
        values.put(NDS_VAR, var);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Stores var as given in npd_var of one Names row.
     */
    public void updateNPD(long nameid, int var) {
        ContentValues values = new ContentValues();
        values.put(NPD_VAR, var);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }

    /**
     * Stores var as given in npd_locale_var of one Names row.
     */
    public void updateNPD_L(long nameid, int var) {
        ContentValues values = new ContentValues();
        values.put(NPD_L_VAR, var);
        update(TAB_NAMES, values, ID + " = ?", new String[]{String.valueOf(nameid)});
    }


    /**
     * 0 means no date and becomes SQL NULL, so the BETWEEN filters of akt_list_job, akt_list_mat
     * and the act sums skip the row, and MIN and MAX in minDoneDate and maxDoneDate ignore it.
     */
    public void updateDateDone(long id, String table, long dat) {
        ContentValues values = new ContentValues();
        if (dat == 0) {
            values.putNull(DATE_DONE);
        } else
            values.put(DATE_DONE, dat);
        update(table, values, ID + " = ?", new String[]{String.valueOf(id)});
    }


    /**
     * Image record for one estimate: the note column takes the image text, images_uri the location
     * and thumbnail the image data from getImg.
     */
    public void insertThumb(MDImages data) {
        ContentValues values = new ContentValues();
        values.put(DATE, data.getDate());
        values.put(NOTE, data.getText());
        values.put(URI, data.getUrl());
        values.put(THUMB, data.getImg());
        values.put(NAME_ID, data.getNameId());
        insert(TAB_REPORT_IMAGES, values);
    }

    /**
     * Same cleaning as insertPriceJob, applied to one row by _id in the given base table.
     */
    public void updatePrice(String table, MDPrice data) {
        ContentValues values = new ContentValues();
        values.put(ITEM, data.getItems().replace(";", ""));
        values.put(TEXT, data.getText().replace(";", ""));
        values.put(MEASURE, data.getMeasure().replace(";", ""));
        values.put(PRICE, data.getPrice().replace(",", "."));
        update(table, values, ID + " = ?", new String[]{String.valueOf(data.getID())});
    }

    /**
     * Renames a group in every row of table whose item matches, without a name_id filter. Example:
     * every "Walls" row in the table becomes item_new.
     */
    public void updatePriceGroup(String table, String item_old, String item_new) {
        ContentValues values = new ContentValues();
        values.put(ITEM, item_new);
        update(table, values, ITEM + " = ?", new String[]{String.valueOf(item_old)});
    }

    /**
     * Renames a group across the whole table, for every estimate, since only item is matched. The
     * loop repeats the same update once per row found; after the first pass the later passes match
     * no rows.
     */
    public void updateEstGroup(String table, String item_old, String item_new) {
        ContentValues values = new ContentValues();
        Cursor cursor = mDB.query(table, null, ITEM + " = ?",
        new String[]{item_old}, null, null, "_id");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                values.put(ITEM, item_new);
                update(table, values, ITEM + " = ?", new String[]{item_old});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Rewrites a row's values but not its item, position, pos_item, visible flag or done state, so
     * the row keeps its place in its group.
     */
    public void updateEst(String table, MDSmeta dataPrice) {
        ContentValues values = new ContentValues();
        values.put(TEXT, dataPrice.getText().replace(";",""));
        values.put(QUANTITY, dataPrice.getQuantity());
        values.put(MEASURE, dataPrice.getMeasure().replace(";",""));
        double pricer = BigD.d(dataPrice.getPrice());
        values.put(PRICE, pricer);
        pricer = BigD.d(dataPrice.getSum());
        values.put(SUM, pricer);
        values.put(PRICE_O, dataPrice.getPrice_other());
        values.put(RATIO, BigD.d(dataPrice.getRatio()));
        values.put(NOTE, dataPrice.getNote());
        update(table, values, ID + " = ?", new String[]{String.valueOf(dataPrice.getID())});
    }

    /**
     * Changes only the given row's position; other rows of the group keep theirs.
     */
    public void moveItem(String table, long rowID, int position) {
        ContentValues values = new ContentValues();
        values.put(POSITION, position);
        update(table, values, ID + " = ?", new String[]{String.valueOf(rowID)});
    }

    /**
     * Gives every row of one group the same pos_item, keeping the rule that a group's rows share
     * one value.
     */
    public void moveParent(String table, long nameid, String item, int pos_item) {
        ContentValues values = new ContentValues();
        values.put(POS_ITEM, pos_item);
        update(table, values, NAME_ID + " = ? AND " + ITEM + " = ?",
        new String[]{String.valueOf(nameid), String.valueOf(item)});
    }

    /**
     * Swaps a group with its neighbour. Direction 1 moves it one place toward pos_item 1, -1 moves
     * it one place toward the end, and any other value does nothing. The current pos_item comes
     * from the group's last row by _id, and a group already first or last returns unchanged. The
     * group must have a row, since the cursor is read after moveToLast without a check.
     */
    public void moveGroup(String table, long nameid, String item, int direction) {
        ContentValues values = new ContentValues();
        int pos_item = 0;
        Cursor cursor = mDB.query(table, null,
                NAME_ID + " = ? AND " + ITEM + " = ?",
                new String[]{String.valueOf(nameid), String.valueOf(item)}, null, null, "_id");
        cursor.moveToLast();
        pos_item = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
        cursor.close();
        if (direction == 1) {
            if (pos_item == 1) {
                return;
            }
            values.put(POS_ITEM, pos_item);
            // Order matters: first the neighbour at pos_item - 1 takes this group's number, then
            // this group is matched by item as well, because both now share it. Example: B at 3, A
            // at 2 → A's rows become 3, then B's rows with 3 become 2.
            update(table, values, NAME_ID + " = ? AND " + POS_ITEM + " = ?",
            new String[]{String.valueOf(nameid), String.valueOf(pos_item - 1)});
            values.put(POS_ITEM, pos_item - 1);
            update(table, values, NAME_ID + " = ? AND " + ITEM + " = ? AND " + POS_ITEM + " = ?",
                    new String[]{String.valueOf(nameid), String.valueOf(item), String.valueOf(pos_item)});
        }
        if (direction == -1) {
            // QuantEstGroup counts distinct items, so this end check holds only while pos_item
            // runs 1..n without gaps.
            if (pos_item == QuantEstGroup(table, nameid)) {
                return;
            }
            values.put(POS_ITEM, pos_item);
            // Mirror case for -1: the neighbour at pos_item + 1 moves back first. Example: B at 3,
            // C at 4 → C's rows become 3, then B's rows with item B and 3 become 4.
            update(table, values, NAME_ID + " = ? AND " + POS_ITEM + " = ?",
            new String[]{String.valueOf(nameid), String.valueOf(pos_item + 1)});
            values.put(POS_ITEM, pos_item + 1);
            update(table, values, NAME_ID + " = ? AND " + ITEM + " = ? AND " + POS_ITEM + " = ?",
                    new String[]{String.valueOf(nameid), String.valueOf(item), String.valueOf(pos_item)});
        }
    }

    /**
     * Removes the Names row and then its job, material and report rows. Each step goes through
     * delete and repeats the empty_base check, so once Names is empty the later steps construct no
     * AutoBackup.
     */
    public void deleteName(long id) {
        delete(TAB_NAMES, ID + " = ?", new String[]{String.valueOf(id)});
        delete(TAB_SMETA_JOB, NAME_ID + " = ?", new String[]{String.valueOf(id)});
        delete(TAB_SMETA_MAT, NAME_ID + " = ?", new String[]{String.valueOf(id)});
        delete(TAB_SMETA_REPORTS, NAME_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The contractor row is removed through mDB directly. Every Names row that pointed at it is
     * then set to -1, the value selectContractor answers with an empty record. The where clause
     * compares contractor_id with the id written as a quoted literal.
     */
    public void deleteContractor(long id) {
        mDB.delete(TAB_CONTRACTORS, "_id = ?", new String[]{String.valueOf(id)});
        String where = CONTRACTOR_ID + " = " + "'" + id + "'";
        Cursor cursor = mDB.query(TAB_NAMES, null, where, null, null, null, null);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long rowID = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                values.put(CONTRACTOR_ID, -1);
                update(TAB_NAMES, values, ID + " = ?",
                        new String[]{String.valueOf(rowID)});
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The same where text is reused on Main_smeta, so that table also needs a contractor_id
        // column; its matching rows get -1 too.
        Cursor cursor2 = mDB.query(TAB_MAIN_SMETA, null, where, null, null, null, null);
        cursor2.moveToFirst();
        if (!cursor2.isAfterLast()) {
            do {
                long rowID = cursor2.getLong(cursor2.getColumnIndexOrThrow(ID));
                values.put(CONTRACTOR_ID, -1);
                update(TAB_MAIN_SMETA, values, ID + " = ?",
                        new String[]{String.valueOf(rowID)});
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    }

    /**
     * Client counterpart of deleteContractor: the client row goes through mDB directly, and every
     * Names and Main_smeta row that referenced it is reset to -1.
     */
    public void deleteClient(long id) {
        mDB.delete(TAB_CLIENTS, "_id = ?", new String[]{String.valueOf(id)});
        String where = CLIENT + " = " + "'" + id + "'";
        Cursor cursor = mDB.query(TAB_NAMES, null, where, null, null, null, null);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long rowID = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                values.put(CLIENT, -1);
                update(TAB_NAMES, values, ID + " = ?",
                        new String[]{String.valueOf(rowID)});
            } while (cursor.moveToNext());
        }
        cursor.close();
        Cursor cursor2 = mDB.query(TAB_MAIN_SMETA, null, where, null, null, null, null);
        cursor2.moveToFirst();
        if (!cursor2.isAfterLast()) {
            do {
                long rowID = cursor2.getLong(cursor2.getColumnIndexOrThrow(ID));
                values.put(CLIENT, -1);
                update(TAB_MAIN_SMETA, values, ID + " = ?",
                        new String[]{String.valueOf(rowID)});
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    }

    /**
     * After removing one row, renumbers the rest of its group 1..n in their current position
     * order, so positions stay gapless. Example: positions 1, 2, 3, 4 with row 2 deleted → 1, 3, 4
     * become 1, 2, 3. getPosition is 0-based, hence the + 1.
     */
    public void deleteEst(String table, long id, long nameid, String item) {
        delete(table, ID + " = ?", new String[]{String.valueOf(id)});
        Cursor cursor = mDB.query(table, null,
                NAME_ID + " = ? AND " + ITEM + " = ?",
                new String[]{String.valueOf(nameid), item}, null, null, POSITION);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long rowID = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                values.put(POSITION, cursor.getPosition() + 1);
                update(table, values, ID + " = ?",
                        new String[]{String.valueOf(rowID)});
            }
            cursor.close();
        }
    }

    /**
     * Deletes a whole group from one estimate, then renumbers pos_item of the remaining groups
     * 1..n in their old order. Grouping the query by item gives one row per group. Example: groups
     * at 1, 2, 3 with group 2 deleted → the group at 3 becomes 2.
     */
    public void deleteItemEst(String table, long nameid, String item) {
        delete(table, NAME_ID + " = ? AND " + ITEM + " = ?",
                new String[]{String.valueOf(nameid), String.valueOf(item)});
        String SELECTION = NAME_ID + " = " + "'" + nameid + "'";
        Cursor cursor = mDB.query(table, null, SELECTION, null, ITEM, null, POS_ITEM);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                values.put(POS_ITEM, cursor.getPosition() + 1);
                // These per-group updates go straight to mDB, so only the delete above passes
                // through the AutoBackup step.
                mDB.update(table, values, NAME_ID + " = ? AND " + ITEM + " = ?",
                        new String[]{String.valueOf(nameid), String.valueOf(name)});
            }
            cursor.close();
        }
    }

    /**
     * Removes every entry of one group from the given base table, whatever its text.
     */
    public void deleteItemPrice(String table, String item) {
        delete(table, ITEM + " = ?", new String[]{String.valueOf(item)});
    }

    public void deleteTextPrice(String table, long id) {
        delete(table, ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteReport(long id) {
        delete(TAB_SMETA_REPORTS, ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteUnit(long id) {
        delete(TAB_UNITS, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Reads one base job entry by _id, with the price as stored text. The row must exist, since
     * its fields are read right after moveToFirst.
     */
    public MDPrice selectPRICE(long id) {
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, "_id = ?",
        new String[]{String.valueOf(id)}, null, null, null);
        String Items = null, Text = null, Measure = null, Price = null;
        cursor.moveToFirst();
        Items = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
        Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
        Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
        Price = cursor.getString(cursor.getColumnIndexOrThrow(PRICE));
        cursor.close();
        return new MDPrice(
                id,
                Items,
                Text,
                Measure,
                Price);
    }

    /**
     * Same read for the base materials table, under the same need for an existing row.
     */
    public MDPrice selectBASE(long id) {
        Cursor cursor = mDB.query(TAB_BASE_MAT, null, "_id = ?",
        new String[]{String.valueOf(id)}, null, null, null);
        String Items = null, Text = null, Measure = null, Price = null;
        cursor.moveToFirst();
        Items = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
        Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
        Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
        Price = cursor.getString(cursor.getColumnIndexOrThrow(PRICE));
        cursor.close();
        return new MDPrice(
                id,
                Items,
                Text,
                Measure,
                Price);
    }

    /**
     * Fetches one line row by _id. table must be the job or material table, since pos_item,
     * main_id and object are read. NULL main_id and object read back as 0 through getLong. The row
     * must exist.
     */
    public MDSmeta selectEst(String table, long id) {
        Cursor cursor = mDB.query(table, null, ID + " = ?",
        new String[]{String.valueOf(id)}, null, null, null);
        int Position = 0;
        String Text = null, Measure = null, Item = null, Note = null;
        long Main_id = 0, Object_id = 0;
        double Quantity = 0, Price = 0, Sum = 0, Price_other = 0;
        int Pos_item = 0, Check_done = 0;
        float Ratio = 0;
        cursor.moveToFirst();
        Position = cursor.getInt(cursor.getColumnIndexOrThrow(POSITION));
        Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
        Quantity = cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY));
        Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
        Price = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE));
        Sum = cursor.getDouble(cursor.getColumnIndexOrThrow(SUM));
        Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
        long name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
        Check_done = cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE));
        Price_other = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE_O));
        Pos_item = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
        Ratio = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO));
        Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
        Main_id = cursor.getLong(cursor.getColumnIndexOrThrow(MAIN_ID));
        Object_id = cursor.getLong(cursor.getColumnIndexOrThrow(OBJECT_ID));
        cursor.close();
        return new MDSmeta(
                id,
                Position,
                Text,
                Quantity,
                Measure,
                Price,
                Sum,
                Item,
                name,
                Check_done,
                Price_other,
                Pos_item,
                Ratio,
                Note,
                Main_id,
                Object_id);
    }

    /**
     * Reads one report; the item column is read as an int. The returned MDReport is built without
     * the _id.
     */
    public MDReport selectReport(long id) {
        Cursor cursor = mDB.query(TAB_SMETA_REPORTS, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        long Date = 0, Name = 0;
        int Items = 0;
        String Note = null;
        cursor.moveToFirst();
        Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
        Items = cursor.getInt(cursor.getColumnIndexOrThrow(ITEM));
        Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
        Name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
        cursor.close();
        return new MDReport(
                Date,
                Items,
                Note,
                Name);
    }

    /**
     * Collects, in _id order, the values of the Names column whose name is passed as table, over
     * standalone estimates only. NULLs are skipped, and so is any value equal to the one just
     * added; only adjacent repeats drop out, e.g. A, A, B, A gives A, B, A.
     */
    public ArrayList<String> List_object(String table) {
        Cursor cursor = mDB.query(TAB_NAMES, null, "object IS NULL", null, null, null, "_id");
        ArrayList<String> lsdor = new ArrayList<>();
        String s = "";
        cursor.moveToFirst();
        String name;
        if (!cursor.isAfterLast()) {
            do {
                if (cursor.getString(cursor.getColumnIndexOrThrow(table)) != null) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(table));
                    if (!name.equals(s)) {
                        lsdor.add(name);
                        s = name;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Lightweight list of id and name pairs, sorted by contractor name; the other contractor
     * fields are left out.
     */
    public ArrayList<MDContractor> List_contractor() {
        Cursor cursor = mDB.query(TAB_CONTRACTORS, null, null, null, null, null, CONTRACTOR_NAME);
        ArrayList<MDContractor> lsdor = new ArrayList<>();
        cursor.moveToFirst();
        String Name = "";
        long id = -1;
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Name = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_NAME));
                lsdor.add(new MDContractor(id, Name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Id and name pairs of all clients, sorted by client name.
     */
    public ArrayList<MDClient> List_clients() {
        Cursor cursor = mDB.query(TAB_CLIENTS, null, null, null, null, null, CLIENT);
        ArrayList<MDClient> lsdor = new ArrayList<>();
        cursor.moveToFirst();
        String Name = "";
        long id = -1;
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Name = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT));
                lsdor.add(new MDClient(id, Name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Gives each distinct measure of table once. The query sorts by measure, so equal values sit
     * next to each other and the one-back comparison drops all repeats, e.g. m, m2, m2, pcs → m,
     * m2, pcs. NULL measures are skipped.
     */
    public ArrayList<String> List_unit(String table) {
        Cursor cursor = mDB.query(table, null, null, null, null, null, MEASURE);
        ArrayList<String> lsdor = new ArrayList<>();
        String s = "";
        cursor.moveToFirst();
        String name;
        if (!cursor.isAfterLast()) {
            do {
                if (cursor.getString(cursor.getColumnIndexOrThrow(MEASURE)) != null) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                    if (!name.equals(s)) {
                        lsdor.add(name);
                        s = name;
                    }
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }


    /**
     * Returns the single preferences row. When it is missing, a row holding only the contractor
     * name from PrefsUtil is inserted straight into mDB, and this call returns an all-empty
     * MDPrefs with a null logo; the next call reads the stored row. In an empty table SQLite gives
     * that first row _id 1, the id every preferences method uses.
     */
    public MDPrefs Prefs_info() {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        String Name = "", Address1 = "", Email = "", Phone1 = "", Phone2 = "", Phone3 = "", Web = "";
        String jobPrice = "", MatPrice = "";
        byte[] svg = null;
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(CONTRACTOR_NAME, PrefsUtil.contractor());
            mDB.insert(TAB_PREFS, null, values);
            return new MDPrefs(
                    svg,
                    jobPrice,
                    MatPrice,
                    Name,
                    Address1,
                    Email,
                    Phone1,
                    Phone2,
                    Phone3,
                    Web);
        }
        cursor.moveToFirst();
        svg = cursor.getBlob(cursor.getColumnIndexOrThrow(LOGO));
        jobPrice = cursor.getString(cursor.getColumnIndexOrThrow(NAME_PRICE_JOB));
        MatPrice = cursor.getString(cursor.getColumnIndexOrThrow(NAME_PRICE_MAT));
        Name = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_NAME));
        Address1 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_ADDRESS1));
        Email = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_EMAIL));
        Phone1 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE1));
        Phone2 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE2));
        Phone3 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE3));
        Web = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_WEBSITE));
        cursor.close();
        return new MDPrefs(
                svg,
                jobPrice,
                MatPrice,
                Name,
                Address1,
                Email,
                Phone1,
                Phone2,
                Phone3,
                Web);
    }

    /**
     * Stores the signature blob in preferences row 1. With no row 1 the update matches nothing, so
     * Prefs_info has to create the row first.
     */
    public void setSignature(byte[] svg) {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        cursor.moveToFirst();
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(SIGNATURE, svg);
        update(TAB_PREFS, values, ID + " = ?",
                new String[]{String.valueOf((long) 1)});
    }

    /**
     * A NULL signature comes back as an empty array, never as null. Row 1 must exist, since the
     * cursor is read after moveToFirst.
     */
    public byte[] getSignature() {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        cursor.moveToFirst();
        byte[] svg = cursor.getBlob(cursor.getColumnIndexOrThrow(SIGNATURE)) == null
                ? new byte[0] : cursor.getBlob(cursor.getColumnIndexOrThrow(SIGNATURE));
        cursor.close();
        return svg;
    }

    /**
     * Stores the stamp blob in preferences row 1, under the same row-1 rule as setSignature.
     */
    public void setStamp(byte[] svg) {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        cursor.moveToFirst();
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(STAMP, svg);
        update(TAB_PREFS, values, ID + " = ?",
                new String[]{String.valueOf((long) 1)});
    }

    /**
     * Returns the stamp blob, or an empty array when the column is NULL; row 1 must exist.
     */
    public byte[] getStamp() {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        cursor.moveToFirst();
        byte[] svg = cursor.getBlob(cursor.getColumnIndexOrThrow(STAMP)) == null
                ? new byte[0] : cursor.getBlob(cursor.getColumnIndexOrThrow(STAMP));
        cursor.close();
        return svg;
    }

    /**
     * Returns the logo blob, or an empty array for NULL. Prefs_info, by contrast, hands the raw
     * blob, which may be null, to MDPrefs.
     */
    public byte[] getLogo() {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        cursor.moveToFirst();
        byte[] svg = cursor.getBlob(cursor.getColumnIndexOrThrow(LOGO)) == null
                ? new byte[0] : cursor.getBlob(cursor.getColumnIndexOrThrow(LOGO));
        cursor.close();
        return svg;
    }

    /**
     * Writes the logo blob to preferences row 1; nothing changes when that row is missing.
     */
    public void setLogo(byte[] svg) {
        Cursor cursor = mDB.query(TAB_PREFS, null, "_id = ?",
                new String[]{String.valueOf((long) 1)}, null, null, null);
        cursor.moveToFirst();
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(LOGO, svg);
        update(TAB_PREFS, values, ID + " = ?",
                new String[]{String.valueOf((long) 1)});
    }

    /**
     * A missing id, including the -1 written by deleteContractor, yields a placeholder with id -1
     * and empty strings, never null, so callers can read its fields directly.
     */
    public MDContractor selectContractor(long id1) {
        Cursor cursor = mDB.query(TAB_CONTRACTORS, null, ID + " = ?",
                new String[]{String.valueOf(id1)}, null, null, null);
        if (cursor == null || !cursor.moveToFirst())
            return new MDContractor(
                    -1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "");

        String Name = "", Address1 = "", Email = "", Phone1 = "", Phone2 = "", Phone3 = "", Web = "";

        Name = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_NAME));
        Address1 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_ADDRESS1));
        Email = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_EMAIL));
        Phone1 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE1));
        Phone2 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE2));
        Phone3 = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE3));
        Web = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_WEBSITE));
        cursor.close();
        return new MDContractor(
                id1,
                Name,
                Address1,
                Email,
                Phone1,
                Phone2,
                Phone3,
                Web);
    }

    /**
     * Same placeholder rule as selectContractor: an unknown id or -1 gives id -1 with empty
     * fields.
     */
    public MDClient selectClient(long id1) {
        Cursor cursor = mDB.query(TAB_CLIENTS, null, ID + " = ?",
                new String[]{String.valueOf(id1)}, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return new MDClient(-1, "", "", "", "", "", "");
        }

        String Name = "", Address1 = "", Email = "", Phone1 = "", Phone2 = "", Phone3 = "";

        Name = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT));
        Address1 = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT_ADDRESS1));
        Email = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT_EMAIL));
        Phone1 = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT_PHONE1));
        Phone2 = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT_PHONE2));
        Phone3 = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT_PHONE3));
        cursor.close();
        return new MDClient(
                id1,
                Name,
                Address1,
                Email,
                Phone1,
                Phone2,
                Phone3);
    }

    /**
     * Returns null when no Names row has this id. Convert relies on that by catching the
     * NullPointerException, while RatioText, SumEstR and the act sums call getters on the result
     * directly and so need the row to exist.
     */
    public MDName selectName(long id1) {
        long id = id1;
        long Date = 0, Date_start = 0, Date_end = 0, Client = 0, Contractor = 0;
        String Name = null, Object = null, Note = null;
        float Ratio = 0, Ratio_mat = 0;
        int Payment = 0, Conversion = 0, NDS_var = 0, NPD_var = 0, NPD_l_var = 0, Archive = 0, Ratio_job_vis = 1, Ratio_mat_vis = 1;
        String Payments = "";
        float Currency_rate = 0;
        int Currency = 0;
        long object_id = 0;


        Cursor cursor = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, DATE);

        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
        Date_start = cursor.getLong(cursor.getColumnIndexOrThrow(START_DATE));
        Date_end = cursor.getLong(cursor.getColumnIndexOrThrow(END_DATE));
        Name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
        Ratio = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO));
        Ratio_mat = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO_MAT));
        Payment = cursor.getInt(cursor.getColumnIndexOrThrow(PAY));
        NDS_var = cursor.getInt(cursor.getColumnIndexOrThrow(NDS_VAR));
        NPD_var = cursor.getInt(cursor.getColumnIndexOrThrow(NPD_VAR));
        NPD_l_var = cursor.getInt(cursor.getColumnIndexOrThrow(NPD_L_VAR));
        Object = cursor.getString(cursor.getColumnIndexOrThrow(OBJECT_NAME));
        Client = cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT));
        Contractor = cursor.getLong(cursor.getColumnIndexOrThrow(CONTRACTOR_ID));
        Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
        Conversion = cursor.getInt(cursor.getColumnIndexOrThrow(CONVERSION));
        Currency_rate = cursor.getFloat(cursor.getColumnIndexOrThrow(CUR_RATE));
        Currency = cursor.getInt(cursor.getColumnIndexOrThrow(CURRENCY));
        Archive = cursor.getInt(cursor.getColumnIndexOrThrow(ARCHIVE));
        Ratio_job_vis = cursor.getInt(cursor.getColumnIndexOrThrow(RATIO_JOB_VIS));
        Ratio_mat_vis = cursor.getInt(cursor.getColumnIndexOrThrow(RATIO_MAT_VIS));
        Payments = cursor.getString(cursor.getColumnIndexOrThrow(PAYMENTS));
        object_id = cursor.getLong(cursor.getColumnIndexOrThrow(OBJECT_ID));
        cursor.close();
        return new MDName(
                id,
                Date,
                Date_start,
                Date_end,
                Name,
                Ratio,
                Ratio_mat,
                Payment,
                NDS_var,
                NPD_var,
                NPD_l_var,
                Object,
                Client,
                Contractor,
                Note,
                Conversion,
                Currency_rate,
                Currency,
                Archive,
                Ratio_job_vis,
                Ratio_mat_vis,
                Payments,
                object_id);
    }

    /**
     * Reads only the currency settings. With no row it falls back to conversion 0, the literal
     * Currency_rate above and currency index 1, so callers always get an object.
     */
    public MDName selectNameCur(long id1) {
        Cursor cursor = mDB.query(TAB_NAMES, null, ID + " = ?",
                new String[]{String.valueOf(id1)}, null, null, DATE);
        int Conversion = 0;
        float Currency_rate = 75.6f;
        int Currency = 1;
        if (cursor != null && cursor.moveToFirst()) {
            Conversion = cursor.getInt(cursor.getColumnIndexOrThrow(CONVERSION));
            Currency_rate = cursor.getFloat(cursor.getColumnIndexOrThrow(CUR_RATE));
            Currency = cursor.getInt(cursor.getColumnIndexOrThrow(CURRENCY));
        }
        cursor.close();
        return new MDName(
                id1,
                Conversion,
                Currency_rate,
                Currency);
    }

    /**
     * Grouping by item gives each group name once, sorted by name, for the base job table.
     */
    public ArrayList<String> listItemsBaseJob() {
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, null, null, ITEM, null, ITEM);
        ArrayList<String> lsdor = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                lsdor.add(cursor.getString(cursor.getColumnIndexOrThrow(ITEM)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Distinct group names of the base materials table, sorted by name.
     */
    public ArrayList<String> listItemsBaseMat() {
        Cursor cursor = mDB.query(TAB_BASE_MAT, null, null, null, ITEM, null, ITEM);
        ArrayList<String> lsdor = new ArrayList<>();

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                lsdor.add(cursor.getString(cursor.getColumnIndexOrThrow(ITEM)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Stores data exactly as given. selectPay expects a JSON array of TPay, or "[]" for none.
     */
    public void insertPay(long namd_id, String data) {
        ContentValues values = new ContentValues();
        values.put(PAYMENTS, data);
        update(TAB_NAMES, values, ID + " = ?",
                new String[]{String.valueOf(namd_id)});
    }

    /**
     * Parses the payments JSON of one estimate into TPay objects. If parsing throws, this call
     * returns the empty list it started with, and later calls read the text setGson wrote. The row
     * must exist, since it is read after moveToFirst.
     */
    public ArrayList<TPay> selectPay(long name_id) {
        Cursor cursor1 = mDB.query(TAB_NAMES, null, ID + " = ?",
        new String[]{String.valueOf(name_id)}, null, null, DATE);
        cursor1.moveToFirst();
        Type gsonType = new TypeToken<ArrayList<TPay>>() {}.getType();
        ArrayList<TPay> list = new ArrayList<>();
        try {
            list = new Gson().fromJson(cursor1.getString(cursor1.getColumnIndexOrThrow(PAYMENTS)), gsonType);
        } catch (Exception e) {
            // old payment format: convert all rows to JSON
            setGson(mDB);
        }
        // Gson returns null for an empty string, so an empty payments value is mapped to an empty
        // list here instead.
        if(cursor1.getString(cursor1.getColumnIndexOrThrow(PAYMENTS)).length() == 0) {
            list = new ArrayList<>();
        }
        cursor1.close();
        return list;
    }

    /**
     * Groups by _id, so each row is its own group, and the name_id test sits in the having clause,
     * where it then filters row by row. Results come newest _id first.
     */
    public ArrayList<MDReport> list_reports(long name_id) {
        String SELECTION = name_id + "=" + NAME_ID;
        Cursor cursor = mDB.query(TAB_SMETA_REPORTS, null, null,
                null, ID, SELECTION, ID + " desc");
        ArrayList<MDReport> lsdor = new ArrayList<>();
        long id = -1, Date = 0, Name = 0;
        int Items = 0;
        String Note = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
                Items = cursor.getInt(cursor.getColumnIndexOrThrow(ITEM));
                Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
                Name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
                lsdor.add(new MDReport(
                        id,
                        Date,
                        Items,
                        Note,
                        Name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Standalone estimates (object NULL) that are neither archived nor paid and whose name
     * contains ss; % or _ inside ss act as LIKE wildcards. The ORDER BY text comes from PrefsUtil.
     * Each MDName carries only the fields a list needs.
     */
    public ArrayList<MDName> names(String ss) {
        String sort = PrefsUtil.sorting_smeta_nameDb();
        Cursor cursor = mDB.query(TAB_NAMES, null,
                "object IS NULL AND " + ARCHIVE + " = ? AND " + PAY + " != ?"
                        + " AND " + NAME + " LIKE ?" , new String[] { "0", "1", "%" + ss + "%" }, null, null, sort);
        ArrayList<MDName> lsdor = new ArrayList<>();
        long id, Date, Client, Contractor;
        String Name = null;
        float Ratio = 0;
        int Payment = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
                Name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                Ratio = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO));
                float Ratio_mat = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO_MAT));
                Payment = cursor.getInt(cursor.getColumnIndexOrThrow(PAY));
                Client = cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT));
                Contractor = cursor.getLong(cursor.getColumnIndexOrThrow(CONTRACTOR_ID));
                lsdor.add(new MDName(
                        id,
                        Date,
                        Name,
                        Ratio,
                        Ratio_mat,
                        Payment,
                        Client,
                        Contractor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Like names, but paid estimates are included as well; only the archive flag and the name
     * filter apply.
     */
    public ArrayList<MDName> names1(String ss) {
        String sort = PrefsUtil.sorting_smeta_nameDb();
        Cursor cursor = mDB.query(TAB_NAMES, null,
                "object IS NULL AND " + ARCHIVE + " = ? AND " + NAME + " LIKE ?" , new String[] { "0", "%" + ss + "%" }, null, null, sort);
        ArrayList<MDName> lsdor = new ArrayList<>();
        long id, Date, Client, Contractor;
        String Name = null;
        float Ratio = 0;
        int Payment = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
                Name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                Ratio = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO));
                float Ratio_mat = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO_MAT));
                Payment = cursor.getInt(cursor.getColumnIndexOrThrow(PAY));
                Client = cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT));
                Contractor = cursor.getLong(cursor.getColumnIndexOrThrow(CONTRACTOR_ID));
                lsdor.add(new MDName(
                        id,
                        Date,
                        Name,
                        Ratio,
                        Ratio_mat,
                        Payment,
                        Client,
                        Contractor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Only non-archived standalone estimates whose payment flag is 1, under the same name filter
     * and sort.
     */
    public ArrayList<MDName> names_pay(String ss) {
        String sort = PrefsUtil.sorting_smeta_nameDb();
        Cursor cursor = mDB.query(TAB_NAMES, null,
                "object IS NULL AND " + ARCHIVE + " = ? AND " + PAY + " = ?"
                        + " AND " + NAME + " LIKE ?" , new String[] { "0", "1", "%" + ss + "%" }, null, null, sort);
        ArrayList<MDName> lsdor = new ArrayList<>();
        long id, Date, Client, Contractor;
        String Name = null;
        float Ratio = 0;
        int Payment = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
                Name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                Ratio = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO));
                float Ratio_mat = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO_MAT));
                Payment = cursor.getInt(cursor.getColumnIndexOrThrow(PAY));
                Client = cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT));
                Contractor = cursor.getLong(cursor.getColumnIndexOrThrow(CONTRACTOR_ID));
                lsdor.add(new MDName(
                        id,
                        Date,
                        Name,
                        Ratio,
                        Ratio_mat,
                        Payment,
                        Client,
                        Contractor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Archived standalone estimates, paid or not, under the same name filter and sort.
     */
    public ArrayList<MDName> names_archive(String ss) {
        String sort = PrefsUtil.sorting_smeta_nameDb();
        Cursor cursor = mDB.query(TAB_NAMES, null,
                "object IS NULL AND " + ARCHIVE + " = ?" + " AND " + NAME + " LIKE ?" , new String[] { "1", "%" + ss + "%" }, null, null, sort);
        ArrayList<MDName> lsdor = new ArrayList<>();
        long id, Date, Client, Contractor;
        String Name = null;
        float Ratio = 0;
        int Payment = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
                Name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                Ratio = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO));
                float Ratio_mat = cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO_MAT));
                Payment = cursor.getInt(cursor.getColumnIndexOrThrow(PAY));
                Client = cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT));
                Contractor = cursor.getLong(cursor.getColumnIndexOrThrow(CONTRACTOR_ID));
                lsdor.add(new MDName(
                        id,
                        Date,
                        Name,
                        Ratio,
                        Ratio_mat,
                        Payment,
                        Client,
                        Contractor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Entries of one base job group whose text contains nameDb. Grouping by text keeps one row per
     * distinct text, whereas list_text_mat below has no grouping, so repeated texts all appear
     * there.
     */
    public ArrayList<MDPrice> list_text_job(String ITEM1, String nameDb) {
        String sort = PrefsUtil.sorting_price_name();
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, ITEM + " = ?" + " AND " + TEXT + " LIKE ?" , new String[] { ITEM1, "%" + nameDb + "%" }, TEXT, null, sort);
        ArrayList<MDPrice> lsdor = new ArrayList<>();
        long id;
        String Text = null, Measure = null, Price = null, Item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                Price = cursor.getString(cursor.getColumnIndexOrThrow(PRICE));
                lsdor.add(new MDPrice(
                        id,
                        Item,
                        Text,
                        Measure,
                        Price));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Material entries of one group matching nameDb, sorted by the PrefsUtil order, with
     * duplicates kept.
     */
    public ArrayList<MDPrice> list_text_mat(String ITEM1, String nameDb) {
        String sort = PrefsUtil.sorting_price_name();
        Cursor cursor = mDB.query(TAB_BASE_MAT, null, ITEM + " = ?" + " AND " + TEXT + " LIKE ?" , new String[] { ITEM1, "%" + nameDb + "%" }, null, null, sort);
        ArrayList<MDPrice> lsdor = new ArrayList<>();
        long id;
        String Text = null, Measure = null, Price = null, Item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                Price = cursor.getString(cursor.getColumnIndexOrThrow(PRICE));
                lsdor.add(new MDPrice(
                        id,
                        Item,
                        Text,
                        Measure,
                        Price));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Builds the flat display list for one estimate's table: a header element when the item
     * changes, one element per row, and a sum element closing each group. Example rows (A, 10),
     * (A, 20), (B, 5) give header A, 10, 20, sum 30, header B, 5, sum 5. Rows come in pos_item
     * then position order, so each group's rows must share one pos_item to stay together.
     */
    public ArrayList<MDSmeta> out_list_est(long nameID, String table) {
        String SELECTION = nameID + "=" + NAME_ID;
        Cursor cursor = mDB.query(table, null, null,
                null, ID, SELECTION, POS_ITEM + ", " + POSITION);
        boolean change = Convert(nameID);
        ArrayList<MDSmeta> lsdor = new ArrayList<>();
        long id = -1;
        String s = "";
        String sum_item_logo = "sum";
        String Item_logo = "item";
        int Position = 0, Pos_item = 0, Check_done = 0, Visible = 1;
        double Quantity = 0, Price = 0, Sum = 0, Price_other = 0;
        double Ratio = 0;
        BigDecimal Sum_item = new BigDecimal(0);
        String numeration_smeta = PrefsUtil.numeration_smeta();
        String Text = null, Measure = null, Item = null, Note = null;
        long Name = 0, Check_done_date = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            // i numbers the elements. With numeration_smeta "items" it restarts in every group,
            // e.g. 1, 2 | 1; otherwise it runs through the whole estimate, e.g. 1, 2 | 3.
            int i = 0;
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Position = cursor.getInt(cursor.getColumnIndexOrThrow(POSITION));
                Pos_item = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
                Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                Quantity = cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY));
                Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                Price = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE));
                Name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
                Check_done = cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE));
                Check_done_date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE_DONE));
                Price_other = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE_O));
                Ratio = cursor.getDouble(cursor.getColumnIndexOrThrow(RATIO));
                Sum = cursor.getDouble(cursor.getColumnIndexOrThrow(SUM));
                Visible = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
                Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
                // Item must be non-null here; set2 gives NULL items in the job table a group name.
                if (!Item.equals(s)) {
                    if (!s.equals("")) {
                        // s is "" only before the first group, so no sum element precedes the
                        // first header.
                        lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
                        Sum_item = new BigDecimal(0);
                    }
                    lsdor.add(new MDSmeta(-1, Item, Visible, Pos_item, Item_logo));
                    s = Item;
                    if (numeration_smeta.equals("items"))
                        i = 0;
                }
                i++;
                // Price is shown times the row ratio, while Sum keeps the stored value unless
                // conversion is on. With conversion both come from price_other, e.g. price_other
                // 2, quantity 3, ratio 1.5 → price 3 and sum 9, each passed through BigD.d.
                Price = Price * Ratio;
                if (change) {
                    Price = BigD.d(Price_other * Ratio);
                    Sum = BigD.d(Price_other * Quantity * Ratio);
                }
                // Group subtotals add up in BigDecimal and start again from zero only when a new
                // header is added.
                Sum_item = Sum_item.add(BigD.big(Sum));
                lsdor.add(new MDSmeta(id, Position, Text, Quantity, Measure, Price, Sum, Name, i,
                        Check_done, Check_done_date, Price_other, Visible, Ratio, Note, "element"));
                // The last row closes the final group, since no later item change will emit its
                // sum element.
                if (cursor.isLast())
                    lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Same layout as out_list_est, but always from the job table and only for done rows
     * (check_done 1) whose date_done lies in [start, end]; BETWEEN includes both ends.
     */
    public ArrayList<MDSmeta> akt_list_job(long nameID, long start, long end) {
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?" + " AND " + CHECK_DONE + " = ?"
                + " AND " + DATE_DONE + " BETWEEN ? AND ?", new String[]{String.valueOf(nameID), "1", String.valueOf(start),
        String.valueOf(end)}, ID, null, POS_ITEM + ", " + POSITION);
        boolean change = Convert(nameID);
        ArrayList<MDSmeta> lsdor = new ArrayList<>();
        long id = -1;
        String s = "";
        String sum_item_logo = "sum";
        String Item_logo = "item";
        int Position = 0, Pos_item = 0, Check_done = 0, Visible = 1;
        double Quantity = 0, Price = 0, Sum = 0, Price_other = 0;
        double Ratio = 0;
        BigDecimal Sum_item = new BigDecimal(0);
        String numeration_smeta = PrefsUtil.numeration_smeta();
        String Text = null, Measure = null, Item = null, Note = null;
        long Name = 0, Check_done_date = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int i = 0;
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Position = cursor.getInt(cursor.getColumnIndexOrThrow(POSITION));
                Pos_item = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
                Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                Quantity = cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY));
                Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                Price = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE));
                Name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
                Check_done = cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE));
                Check_done_date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE_DONE));
                Price_other = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE_O));
                Ratio = cursor.getDouble(cursor.getColumnIndexOrThrow(RATIO));
                Sum = cursor.getDouble(cursor.getColumnIndexOrThrow(SUM));
                Visible = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
                Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
                if (!Item.equals(s)) {
                    if (!s.equals("")) {
                        lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
                        Sum_item = new BigDecimal(0);
                    }
                    lsdor.add(new MDSmeta(-1, Item, Visible, Pos_item, Item_logo));
                    s = Item;
                    if (numeration_smeta.equals("items"))
                        i = 0;
                }
                i++;
                Price = Price * Ratio;
                if (change) {
                    Price = BigD.d(Price_other * Ratio);
                    Sum = BigD.d(Price_other * Quantity * Ratio);
                }
                Sum_item = Sum_item.add(BigD.big(Sum));
                lsdor.add(new MDSmeta(id, Position, Text, Quantity, Measure, Price, Sum, Name, i,
                        Check_done, Check_done_date, Price_other, Visible, Ratio, Note, "element"));
                if (cursor.isLast())
                    lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * Materials version of the act list. Unlike the job lists it never restarts numbering per
     * group, so i runs through the whole act.
     */
    public ArrayList<MDSmeta> akt_list_mat(long nameID, long start, long end) {
        Cursor cursor = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?" + " AND " + CHECK_DONE + " = ?"
                + " AND " + DATE_DONE + " BETWEEN ? AND ?", new String[]{String.valueOf(nameID), "1", String.valueOf(start),
                String.valueOf(end)}, ID, null, POS_ITEM + ", " + POSITION);
        ArrayList<MDSmeta> lsdor = new ArrayList<>();
        long id = -1;
        String s = "";
        String sum_item_logo = "sum";
        String Item_logo = "item";
        int Position = 0, Pos_item = 0, Check_done = 0, Visible = 1;
        double Quantity = 0, Price = 0, Sum = 0, Price_other = 0;
        double Ratio = 0;
        BigDecimal Sum_item = new BigDecimal(0);
        String Text = null, Measure = null, Item = null, Note = null;
        long Name = 0, Check_done_date = 0;
        boolean change = Convert(nameID);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int i = 0;
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Position = cursor.getInt(cursor.getColumnIndexOrThrow(POSITION));
                Pos_item = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
                Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                Quantity = cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY));
                Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                Price = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE));
                Name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
                Check_done = cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE));
                Check_done_date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE_DONE));
                Price_other = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE_O));
                Ratio = cursor.getDouble(cursor.getColumnIndexOrThrow(RATIO));
                Sum = cursor.getDouble(cursor.getColumnIndexOrThrow(SUM));
                Visible = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
                Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
                if (!Item.equals(s)) {
                    if (!s.equals("")) {
                        lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
                        Sum_item = new BigDecimal(0);
                    }
                    lsdor.add(new MDSmeta(-1, Item, Visible, Pos_item, Item_logo));
                    s = Item;
                }
                i++;
                Price = Price * Ratio;
                if (change) {
                    Price = BigD.d(Price_other * Ratio);
                    Sum = BigD.d(Price_other * Quantity * Ratio);
                }
                Sum_item = Sum_item.add(BigD.big(Sum));
                lsdor.add(new MDSmeta(id, Position, Text, Quantity, Measure, Price, Sum, Name, i,
                        Check_done, Check_done_date, Price_other, Visible, Ratio, Note, "element"));
                if (cursor.isLast())
                    lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * check_done 2 selects all rows of the estimate; any other value selects only rows with that
     * check_done. The selection is built as text from the numbers and used as a having clause over
     * one-row _id groups. The output layout matches out_list_est.
     */
    public ArrayList<MDSmeta> out_list_list(String table, long name, int check_done) {
        String SELECTION;
        if (check_done == 2) SELECTION = NAME_ID + " = " + name;
        else SELECTION = NAME_ID + " = " + name +
                " AND " + CHECK_DONE + " = " + check_done;
        Cursor cursor = mDB.query(table, null, null,
                null, ID, SELECTION, POS_ITEM + ", " + POSITION);
        boolean change = Convert(name);
        ArrayList<MDSmeta> lsdor = new ArrayList<>();
        long id = -1;
        String s = "";
        String sum_item_logo = "sum";
        String Item_logo = "item";
        int Position = 0, Pos_item = 0, Check_done = 0, Visible = 1;
        double Quantity = 0, Price = 0, Sum = 0, Price_other = 0;
        double Ratio = 0;
        BigDecimal Sum_item = new BigDecimal(0);
        String numeration_smeta = PrefsUtil.numeration_smeta();
        String Text = null, Measure = null, Item = null, Note = null;
        long Name = 0, Check_done_date = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int i = 0;
            do {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Position = cursor.getInt(cursor.getColumnIndexOrThrow(POSITION));
                Pos_item = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
                Item = cursor.getString(cursor.getColumnIndexOrThrow(ITEM));
                Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                Quantity = cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY));
                Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                Price = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE));
                Name = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));
                Check_done = cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE));
                Check_done_date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE_DONE));
                Price_other = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE_O));
                Ratio = cursor.getDouble(cursor.getColumnIndexOrThrow(RATIO));
                Sum = cursor.getDouble(cursor.getColumnIndexOrThrow(SUM));
                Visible = cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE));
                Note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE));
                if (!Item.equals(s)) {
                    if (!s.equals("")) {
                        lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
                        Sum_item = new BigDecimal(0);
                    }
                    lsdor.add(new MDSmeta(-1, Item, Visible, Pos_item, Item_logo));
                    s = Item;
                    if (numeration_smeta.equals("items"))
                        i = 0;
                }
                i++;
                Price = Price * Ratio;
                if (change) {
                    Price = BigD.d(Price_other * Ratio);
                    Sum = BigD.d(Price_other * Quantity * Ratio);
                }
                Sum_item = Sum_item.add(BigD.big(Sum));
                lsdor.add(new MDSmeta(id, Position, Text, Quantity, Measure, Price, Sum, Name, i,
                        Check_done, Check_done_date, Price_other, Visible, Ratio, Note, "element"));
                if (cursor.isLast())
                    lsdor.add(new MDSmeta(Sum_item.doubleValue(), sum_item_logo));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsdor;
    }

    /**
     * For each requested group, adds a header MDPrice holding the group name, even when no entries
     * follow, then that group's entries sorted by text.
     */
    public ArrayList<MDPrice> out_list_price(String table, ArrayList<String> items) {
        ArrayList<MDPrice> lsdor = new ArrayList<>();
        for (String item : items) {
            Cursor cursor = mDB.query(table, null, "item = ?",
            new String[]{item}, null, null,
                    ITEM + ", " + TEXT);
            String Text = null, Measure = null, Price1 = null;
            cursor.moveToFirst();
            lsdor.add(new MDPrice(item));
            if (!cursor.isAfterLast()) {
                do {
                    Text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT));
                    Measure = cursor.getString(cursor.getColumnIndexOrThrow(MEASURE));
                    Price1 = cursor.getString(cursor.getColumnIndexOrThrow(PRICE));
                    lsdor.add(new MDPrice(Text, Measure, Price1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lsdor;
    }

    /**
     * Unit names only, sorted alphabetically; units below also returns the ids.
     */
    public ArrayList<String> list_units() {
        ArrayList<String> lsUnits = new ArrayList<>();
        Cursor cursor = mDB.query(TAB_UNITS, null, null, null,
                null, null, UNIT);
        cursor.moveToFirst();
        String Unit = null;
        if (!cursor.isAfterLast()) {
            do {
                Unit = cursor.getString(cursor.getColumnIndexOrThrow(UNIT));
                lsUnits.add(Unit);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lsUnits;
    }

    /**
     * Unit records with ids, sorted by name; an empty table gives an empty list.
     */
    public ArrayList<MDUnits> units() {
        Cursor cursor = mDB.query(TAB_UNITS, null, null, null,
                null, null, UNIT);
        ArrayList<MDUnits> lsUnits = new ArrayList<>();
        long id = -1;
        if (cursor != null && cursor.moveToFirst()) {
            String Unit = null;
            if (!cursor.isAfterLast()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                    Unit = cursor.getString(cursor.getColumnIndexOrThrow(UNIT));
                    lsUnits.add(new MDUnits(id, Unit));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lsUnits;
    }

    /**
     * Describes an estimate ratio for display. With PrefsUtil.ratio_var it shows the multiplier
     * itself; otherwise a markup above 1 or a discount below 1, in percent. Example: 1.5 →
     * NF.num(50) with the markup label, 0.75 → NF.num(25) with the discount label. 0 and 1 give an
     * empty string, and the estimate must exist.
     */
    public String RatioText(String table, long nameId) {
        double ratio = 0;
        if (table.equals(TAB_SMETA_JOB)) ratio = selectName(nameId).getRatio_job();
        else ratio = selectName(nameId).getRatio_mat();
        String text = "";
        double rat = 0;
        if (PrefsUtil.ratio_var()) {
            text = "Коэф.: " + NF.num(ratio);
        } else {
            if (ratio > 1) {
                rat = ratio - 1;
                text = "Наценка: " + NF.num(rat * 100) + " %";
            } else {
                rat = 1 - ratio;
                text = "Скидка: " + NF.num(rat * 100) + " %";
            }
        }
        if (ratio == 0 || ratio == 1) text = "";
        return text;
    }

    /**
     * Short form of RatioText with "* ", "+ " or "- " in front and the same cases, e.g. 0.75 gives
     * "- " followed by NF.num(25) and " %".
     */
    public String RatioTxt(String table, long nameId) {
        double ratio;
        if (table.equals(TAB_SMETA_JOB)) ratio = selectName(nameId).getRatio_job();
        else ratio = selectName(nameId).getRatio_mat();
        String text = "";
        double rat = 0;
        if (PrefsUtil.ratio_var()) {
            text = "* " + NF.num(ratio);
        } else {
            if (ratio > 1) {
                rat = ratio - 1;
                text = "+ " + NF.num(rat * 100) + " %";
            } else {
                rat = 1 - ratio;
                text = "- " + NF.num(rat * 100) + " %";
            }
        }
        if (ratio == 0 || ratio == 1) text = "";
        return text;
    }

    /**
     * Builds the total line: the table sum from SumEst, times the estimate ratio unless that is 0
     * or 1, followed by the RatioText suffix. Cur runs first and sets the currency field used in
     * the text. Example: sum 1000, ratio 1.5 → 1500 with the markup label.
     */
    public String SumTitle(String table, long nameId) {
        currency = Cur(nameId);
        BigDecimal r = BigD.big(SumEst(table, nameId));
        double ratio = 0;
        if (table.equals(TAB_SMETA_JOB)) ratio = selectName(nameId).getRatio_job();
        else ratio = selectName(nameId).getRatio_mat();
        String text = null;
        // The non-short-circuit | evaluates both comparisons; for these plain tests the result
        // equals ||.
        if (ratio == 0 | ratio == 1) {
            text = ctx.getString(R.string.total) + ": "
                    + NF.fin(r.doubleValue()) + " " + currency;
        } else {
            r = r.multiply(BigD.big(ratio));
            text = ctx.getString(R.string.total) + ": "
                    + NF.fin(r.doubleValue()) + " " + currency
                    + " " + RatioText(table, nameId);
        }
        return text;
    }

    /**
     * Sums the rows chosen by SELECTION and linc. With conversion on for nameId each row adds
     * price_other × quantity × ratio, otherwise its stored sum. Example, converted: rows (2, 3,
     * 1.5) and (4, 1, 1) → 9 + 4 = 13. No matching row gives 0, and the estimate ratio is left to
     * the callers.
     */
    public double SumDB(String table, long nameId, String SELECTION, String[] linc) {
        Cursor cursor = mDB.query(table, null, SELECTION, linc, null, null, null);
        BigDecimal r;
        double Quantity = 0, Price_other = 0, ratio = 0, SumDataBase;
        boolean change = Convert(nameId);
        SumDataBase = 0;
        r = new BigDecimal(0);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (change) {
                    Price_other = cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE_O));
                    Quantity = cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY));
                    ratio = cursor.getDouble(cursor.getColumnIndexOrThrow(RATIO));
                    r = r.add(BigD.big(Price_other * Quantity * ratio));
                } else {
                    SumDataBase = cursor.getDouble(cursor.getColumnIndexOrThrow(SUM));
                    r = r.add(BigD.big(SumDataBase));
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        SumDataBase = BigD.d(r.doubleValue());
        return SumDataBase;
    }

    /**
     * Total of one estimate's table before the estimate ratio; percent_done and SumTitle build on
     * it.
     */
    public double SumEst(String table, long nameId) {
        return BigD.d(SumDB(table, nameId, NAME_ID + " = " + "?",
                new String[]{String.valueOf(nameId)}));
    }

    /**
     * Applies the estimate ratio on top of SumEst, multiplying in BigDecimal: 1000 with ratio 0.9
     * → 900; a ratio of 0 or 1 leaves the sum as it is.
     */
    public double SumEstR(String table, long nameId) {
        BigDecimal r = BigD.big(SumEst(table, nameId));
        double ratio = 0;
        if (table.equals(TAB_SMETA_JOB)) ratio = selectName(nameId).getRatio_job();
        else ratio = selectName(nameId).getRatio_mat();
        if (ratio == 0 | ratio == 1) {
            return BigD.d(r.doubleValue());
        } else {
            return BigD.d(r.multiply(BigD.big(ratio)).doubleValue());
        }
    }

    /**
     * Done job rows with date_done in [start, end], times the estimate job ratio unless that is 0
     * or 1. Here the product is taken in double before BigD.big, while SumEstR multiplies in
     * BigDecimal.
     */
    public double SumJobOutAkt(long nameId, long start, long end) {
        BigDecimal r = BigD.big(SumDB(TAB_SMETA_JOB, nameId, NAME_ID + " = ?" + " AND " + CHECK_DONE + " = ?"
                + " AND " + DATE_DONE + " BETWEEN ? AND ?", new String[]{String.valueOf(nameId), "1", String.valueOf(start),
                String.valueOf(end)}));
        double ratio = selectName(nameId).getRatio_job();
        if (ratio == 0 | ratio == 1) {
            return BigD.d(r.doubleValue());
        } else {
            return BigD.d(BigD.big(r.doubleValue() * ratio).doubleValue());
        }
    }

    /**
     * Material act sum under the same rules, using the estimate's material ratio.
     */
    public double SumMatOutAkt(long nameId, long start, long end) {
        BigDecimal r = BigD.big(SumDB(TAB_SMETA_MAT, nameId, NAME_ID + " = ?" + " AND " + CHECK_DONE + " = ?"
                + " AND " + DATE_DONE + " BETWEEN ? AND ?", new String[]{String.valueOf(nameId), "1", String.valueOf(start),
                String.valueOf(end)}));
        double ratio = selectName(nameId).getRatio_mat();
        if (ratio == 0 | ratio == 1) {
            return BigD.d(r.doubleValue());
        } else {
            return BigD.d(BigD.big(r.doubleValue() * ratio).doubleValue());
        }
    }

    /**
     * Returns SumDB's sum of the rows with check_done 1, without the estimate ratio. percent_done
     * divides it by SumEst, which also leaves the ratio out, so both sides match.
     */
    public double Sum_done(String table, long nameId) {
        BigDecimal r = BigD.big(SumDB(table, nameId, NAME_ID + " = ?" + " AND " + CHECK_DONE + " = ?",
                new String[]{String.valueOf(nameId), "1"}));
        double ratio = 0;
        if (table.equals(TAB_SMETA_JOB)) ratio = selectName(nameId).getRatio_job();
        else ratio = selectName(nameId).getRatio_mat();

        double NDS = 0, NPD = 0;
        boolean job = table.equals(TAB_SMETA_JOB), mat = table.equals(TAB_SMETA_MAT);
        NDS = EstUtil.taxes_est(nameId, job, mat).getNds();
        NPD = EstUtil.taxes_est(nameId, job, mat).getNpd();
        return r.doubleValue();
    }
    /**
     * Sum of one group of one estimate, in the conversion-aware form of SumDB and without any
     * ratio.
     */
    public double SumItem(String table, long nameId, String item) {
        BigDecimal r = BigD.big(SumDB(table, nameId, NAME_ID + " = ?" + " AND " + ITEM + " = ?",
                new String[]{String.valueOf(nameId), item}));
        return r.doubleValue();
    }

    /**
     * Adds EstUtil's two tax sums, computed over both jobs and materials of the estimate.
     */
    public double SumTaxes(long nameId) {
        double nds_sum = EstUtil.taxes_est(nameId, true, true).getNds_sum();
        double npd_sum = EstUtil.taxes_est(nameId, true, true).getNpd_sum();
        BigDecimal r = BigD.big(nds_sum).add(BigD.big(npd_sum));
        return r.doubleValue();
    }

    /**
     * Exports base entries one per line as item;text;measure;price, with the dots in the price
     * turned into commas, e.g. "Walls;Paint;m2;150,5\n". Groups follow the order of items, and
     * entries within a group are sorted by text.
     */
    public StringBuilder listCsv(String table, ArrayList<String> items) {
        StringBuilder sb1 = new StringBuilder();
        for (String item : items) {
            Cursor cursor = mDB.query(table, null, "item = ?",
            new String[]{item}, null, null,
                    ITEM + ", " + TEXT);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    StringBuilder sb = new StringBuilder();
                    sb.append(item + ";").append(cursor.getString(cursor.getColumnIndexOrThrow(TEXT)) + ";");
                    sb.append(cursor.getString(cursor.getColumnIndexOrThrow(MEASURE)) + ";");
                    sb.append(cursor.getString(cursor.getColumnIndexOrThrow(PRICE)).replace(".", ",") + "\n");
                    sb1.append(sb);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sb1;
    }

    /**
     * True when any row of estimate id in table has quantity 0; the quantity is compared with the
     * bound argument "0".
     */
    public boolean Check_zero_value(String table, long id) {
        Cursor cursor = mDB.query(table, null, NAME_ID + " = ?" + " AND " + QUANTITY + " = ?"
                , new String[] { String.valueOf(id), String.valueOf(0) }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                return true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Adds the values of all payments of an estimate through BigD.big; with no payments it returns
     * 0.
     */
    public double sum_prepay(long id) {
        BigDecimal sum = BigDecimal.ZERO;
        ArrayList<TPay> paysArr = selectPay(id);
        for (TPay pay : paysArr) {
            sum = sum.add(BigD.big(pay.getValue()));
        }
        return sum.doubleValue();
    }

    /**
     * True when at least one of the two totals is nonzero and payments cover both. Example: jobs
     * 600 and materials 400 against payments 500 + 500 → 1000 ≤ 1000 → true, while 900 paid →
     * false.
     */
    public boolean pay(long nameId) {
        BigDecimal sum_prepay = BigDecimal.ZERO;
        ArrayList<TPay> paysArr = selectPay(nameId);
        for (TPay pay : paysArr) {
            sum_prepay = sum_prepay.add(BigD.big(pay.getValue()));
        }
        return ((SumEstR(TAB_SMETA_JOB, nameId) != 0 | SumEstR(TAB_SMETA_MAT, nameId) != 0)
                && SumEstR(TAB_SMETA_JOB, nameId) + SumEstR(TAB_SMETA_MAT, nameId) <= sum_prepay.doubleValue());
    }

    /**
     * With PrefsUtil.done_var_sum it is the share of the sum done, floored, e.g. 250 of 1000 → 25.
     * Otherwise it is the share of rows marked done, e.g. 3 of 4 rows → 75.
     */
    public double percent_done(String table, long nameId) {
        double percent = 0;
        if (PrefsUtil.done_var_sum()) {
            percent = Math.floor(Sum_done(table, nameId) / SumEst(table, nameId) * 100);
        } else {
            Cursor cursor = mDB.query(table, new String[]{CHECK_DONE}, null, null, ID,
                    nameId + "=" + NAME_ID, ID);
            int i = 0;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE)) == 1) ++i;
                } while (cursor.moveToNext());
                // With no done rows i stays 0, percent stays 0 and the division is skipped.
                if (i != 0) percent = (double) i * 100 / cursor.getCount();
                cursor.close();
            }
        }
        return percent;
    }

    /**
     * Always the sum-based share, whatever the preference; the floor drops the fraction, e.g. 333
     * of 1000 → 33.
     */
    public double percent_done_sum(String table, long nameId) {
        return Math.floor(Sum_done(table, nameId) / SumEst(table, nameId) * 100);
    }

    /**
     * Number of distinct items in an estimate's table, since grouping by item gives one row per
     * group; with no rows it is 0. moveGroup and PosGroup treat it as the highest pos_item.
     */
    public int QuantEstGroup(String table, long name) {
        int i = 0;
        Cursor cursor = mDB.query(table, null, NAME_ID + " = '" + name + "'", null, ITEM,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            i = cursor.getCount();
            cursor.close();
        }
        return i;
    }

    /**
     * Next position in a group: the rows already in it plus one, e.g. three rows → 4; an empty
     * group gives 1. The count is also logged through Logger.
     */
    public int PosEst(String table, long nameid, String item) {
        int i = 0;
        Cursor cursor = mDB.query(table, null, ITEM + " = ? AND " + NAME_ID + " = ?",
                new String[]{item, String.valueOf(nameid)}, null, null, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            i = cursor.getCount();
            cursor.close();
        }
        Logger.L(i + " group");
        return i + 1;
    }

    /**
     * Returns the pos_item of an existing group, read from its first matching row. For a new group
     * it returns the slot after the existing ones, e.g. 2 groups → 3.
     */
    public int PosGroup(String table, long nameid, String item) {
        int i = 0;
        Cursor cursor = mDB.query(table, null, NAME_ID + " = ? AND " + ITEM + " = ?",
        new String[]{String.valueOf(nameid), item}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            i = cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM));
            cursor.close();
        } else i = QuantEstGroup(table, nameid) + 1;
        return i;
    }

    /**
     * Number of base job entries in one group; 0 when the group has none.
     */
    public int LenGroupPrice(String item) {
        int i = 0;
        Cursor cursor = mDB.query(TAB_BASE_JOB, null, ITEM + " = ?",
        new String[]{item}, null, null, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            i = cursor.getCount();
        }
        cursor.close();
        return i;
    }

    /**
     * Copies every row of one estimate's table to newNameID, in item then position order, through
     * insert. Only the columns put here are copied, so check_done, date_done, price_other, main_id
     * and object take the table defaults in the copies. values keeps the same keys on every pass,
     * so each row fully replaces the previous one.
     */
    public void cloneEst(String table, long nameID, long newNameID) {
        ContentValues values = new ContentValues();
        String SELECTION = nameID + " = " + NAME_ID;
        Cursor cursor = mDB.query(table, null, null, null, ID, SELECTION, ITEM + ", " + POSITION);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                values.put(POSITION, cursor.getInt(cursor.getColumnIndexOrThrow(POSITION)));
                values.put(TEXT, cursor.getString(cursor.getColumnIndexOrThrow(TEXT)));
                values.put(QUANTITY, cursor.getDouble(cursor.getColumnIndexOrThrow(QUANTITY)));
                values.put(MEASURE, cursor.getString(cursor.getColumnIndexOrThrow(MEASURE)));
                values.put(PRICE, cursor.getDouble(cursor.getColumnIndexOrThrow(PRICE)));
                values.put(SUM, cursor.getDouble(cursor.getColumnIndexOrThrow(SUM)));
                values.put(ITEM, cursor.getString(cursor.getColumnIndexOrThrow(ITEM)));
                values.put(POS_ITEM, cursor.getInt(cursor.getColumnIndexOrThrow(POS_ITEM)));
                values.put(VISIBLE, cursor.getInt(cursor.getColumnIndexOrThrow(VISIBLE)));
                values.put(NOTE, cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
                values.put(RATIO, cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO)));
                values.put(NAME_ID, newNameID);
                insert(table, values);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Copies a standalone estimate into an object. The new Names row is linked by main_id and
     * object, placed after the object's local estimates as counted by DBObjects.ListLocalEst, and
     * named object_name, with ratio 1, unpaid and an empty note; dates and client come from the
     * source. Its job and material rows follow through insertJob and insertMat. The source row
     * must exist.
     */
    public void copyToObj(long name_Id, long main_id, long object_id, String object_name) {
        ContentValues values = new ContentValues();
        String[] ids = {String.valueOf(name_Id)};
        Cursor cursor = mDB.query(TAB_NAMES, null, "_id = ?", ids, null, null, null);
        cursor.moveToFirst();
        long newID;
        DBObjects db = new DBObjects(ctx);
        values.put(POSITION, db.ListLocalEst(main_id).size() + 1);
        values.put(DATE, cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
        values.put(START_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(START_DATE)));
        values.put(END_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(END_DATE)));
        values.put(NAME, object_name);
        values.put(OBJECT_NAME, object_name);
        values.put(CLIENT, cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT)));
        values.put(CONTRACTOR_NAME, "");
        values.put(RATIO, "1");
        values.put(PAY, "0");
        values.put(NOTE, "");
        values.put(MAIN_ID, main_id);
        values.put(OBJECT_ID, object_id);
        newID = insert(TAB_NAMES, values);
        cursor.close();
        String[] id1 = {String.valueOf(name_Id)};
        Cursor cursor1 = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?", id1, null, null, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            do {
                // The -1 id is not read by insertJob, so SQLite assigns a fresh _id; the 0 sits
                // where selectEst passes price_other. check_done is carried in the object, but
                // insertJob does not write it.
                MDSmeta dataPrice = new MDSmeta(
                        -1,
                        cursor1.getInt(cursor1.getColumnIndexOrThrow(POSITION)),
                        cursor1.getString(cursor1.getColumnIndexOrThrow(TEXT)),
                        cursor1.getDouble(cursor1.getColumnIndexOrThrow(QUANTITY)),
                        cursor1.getString(cursor1.getColumnIndexOrThrow(MEASURE)),
                        cursor1.getDouble(cursor1.getColumnIndexOrThrow(PRICE)),
                        cursor1.getDouble(cursor1.getColumnIndexOrThrow(SUM)),
                        cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM)),
                        newID,
                        cursor1.getInt(cursor1.getColumnIndexOrThrow(CHECK_DONE)),
                        0,
                        cursor1.getInt(cursor1.getColumnIndexOrThrow(POS_ITEM)),
                        cursor1.getDouble(cursor1.getColumnIndexOrThrow(RATIO)),
                        cursor1.getString(cursor1.getColumnIndexOrThrow(NOTE)),
                        main_id,
                        object_id
                );
                // insertJob makes the first row of each group visible and lets later rows copy
                // that flag, so the source's visibility is not carried over.
                insertJob(dataPrice);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        Cursor cursor2 = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?", id1, null, null, null);
        cursor2.moveToFirst();
        if (!cursor2.isAfterLast()) {
            do {
                MDSmeta dataPrice = new MDSmeta(
                        -1,
                        cursor2.getInt(cursor2.getColumnIndexOrThrow(POSITION)),
                        cursor2.getString(cursor2.getColumnIndexOrThrow(TEXT)),
                        cursor2.getDouble(cursor2.getColumnIndexOrThrow(QUANTITY)),
                        cursor2.getString(cursor2.getColumnIndexOrThrow(MEASURE)),
                        cursor2.getDouble(cursor2.getColumnIndexOrThrow(PRICE)),
                        cursor2.getDouble(cursor2.getColumnIndexOrThrow(SUM)),
                        cursor2.getString(cursor2.getColumnIndexOrThrow(ITEM)),
                        newID,
                        cursor2.getInt(cursor2.getColumnIndexOrThrow(CHECK_DONE)),
                        0,
                        cursor2.getInt(cursor2.getColumnIndexOrThrow(POS_ITEM)),
                        cursor2.getDouble(cursor2.getColumnIndexOrThrow(RATIO)),
                        cursor2.getString(cursor2.getColumnIndexOrThrow(NOTE)),
                        main_id,
                        object_id
                );
                insertMat(dataPrice);
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    }

    /**
     * Makes a new standalone estimate named name from an existing one. main_id and object stay
     * unset, so the copy shows in the name lists that test object IS NULL. Rows are copied with
     * price_other 0, and visible, check_done and date_done are not copied.
     */
    public void copyToSmeta(long name_Id, String name) {
        ContentValues values = new ContentValues();
        String[] ids = {String.valueOf(name_Id)};
        Cursor cursor = mDB.query(TAB_NAMES, null, "_id = ?", ids, null, null, null);
        cursor.moveToFirst();
        long newID;
        values.put(DATE, cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
        values.put(START_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(START_DATE)));
        values.put(END_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(END_DATE)));
        values.put(NAME, name);
        values.put(OBJECT_NAME, name);
        values.put(CLIENT, cursor.getLong(cursor.getColumnIndexOrThrow(CLIENT)));
        values.put(CONTRACTOR_NAME, "");
        values.put(RATIO, "1");
        values.put(PAY, "0");
        values.put(NOTE, "");
        newID = insert(TAB_NAMES, values);
        cursor.close();
        String[] id1 = {String.valueOf(name_Id)};
        Cursor cursor1 = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?", id1, null, null, null);
        cursor1.moveToFirst();
        // Cleared so the Names columns put above do not go into the job rows.
        values.clear();
        if (!cursor1.isAfterLast()) {
            do {
                values.put(POSITION, cursor1.getInt(cursor1.getColumnIndexOrThrow(POSITION)));
                values.put(TEXT, cursor1.getString(cursor1.getColumnIndexOrThrow(TEXT)));
                values.put(QUANTITY, cursor1.getDouble(cursor1.getColumnIndexOrThrow(QUANTITY)));
                values.put(MEASURE, cursor1.getString(cursor1.getColumnIndexOrThrow(MEASURE)));
                values.put(PRICE, cursor1.getDouble(cursor1.getColumnIndexOrThrow(PRICE)));
                values.put(SUM, cursor1.getDouble(cursor1.getColumnIndexOrThrow(SUM)));
                values.put(ITEM, cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM)));
                values.put(NAME_ID, newID);
                values.put(PRICE_O, 0);
                values.put(POS_ITEM, cursor1.getInt(cursor1.getColumnIndexOrThrow(POS_ITEM)));
                values.put(RATIO, cursor1.getDouble(cursor1.getColumnIndexOrThrow(RATIO)));
                values.put(NOTE, cursor1.getString(cursor1.getColumnIndexOrThrow(NOTE)));
                insert(TAB_SMETA_JOB, values);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        Cursor cursor2 = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?", id1, null, null, null);
        cursor2.moveToFirst();
        // Cleared again before the material rows; each row then fills the same key set afresh.
        values.clear();
        if (!cursor2.isAfterLast()) {
            do {
                values.put(POSITION, cursor2.getInt(cursor2.getColumnIndexOrThrow(POSITION)));
                values.put(TEXT, cursor2.getString(cursor2.getColumnIndexOrThrow(TEXT)));
                values.put(QUANTITY, cursor2.getDouble(cursor2.getColumnIndexOrThrow(QUANTITY)));
                values.put(MEASURE, cursor2.getString(cursor2.getColumnIndexOrThrow(MEASURE)));
                values.put(PRICE, cursor2.getDouble(cursor2.getColumnIndexOrThrow(PRICE)));
                values.put(SUM, cursor2.getDouble(cursor2.getColumnIndexOrThrow(SUM)));
                values.put(ITEM, cursor2.getString(cursor2.getColumnIndexOrThrow(ITEM)));
                values.put(NAME_ID, newID);
                values.put(PRICE_O, 0);
                values.put(POS_ITEM, cursor2.getInt(cursor2.getColumnIndexOrThrow(POS_ITEM)));
                values.put(RATIO, cursor2.getDouble(cursor2.getColumnIndexOrThrow(RATIO)));
                values.put(NOTE, cursor2.getString(cursor2.getColumnIndexOrThrow(NOTE)));
                insert(TAB_SMETA_MAT, values);
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    }

    /**
     * Copies the rows ids1 of table into estimate newNameID. The group and the first position come
     * from ids1[0], so ids1 must be non-empty, and the positions count up from there for every
     * copied row, e.g. a target group with 2 rows gets 3, 4, 5. Each field triggers its own
     * selectEst query.
     */
    public void copyToOtherSmeta(String table, long nameID, long newNameID, long[] ids1) {
        String item = "";
        int i = 0;
        item = selectEst(table, ids1[0]).getItem();
        i = PosEst(table, newNameID, item);
        for (long id : ids1) {
            ContentValues values = new ContentValues();
            values.put(POSITION, i);
            values.put(TEXT, selectEst(table, id).getText());
            values.put(QUANTITY, selectEst(table, id).getQuantity());
            values.put(MEASURE, selectEst(table, id).getMeasure());
            values.put(PRICE, selectEst(table, id).getPrice());
            values.put(SUM, selectEst(table, id).getSum());
            values.put(ITEM, selectEst(table, id).getItem());
            values.put(NAME_ID, newNameID);
            values.put(PRICE_O, 0);
            // Checked per row, so once the first row has started a new group, PosGroup finds it
            // and the following rows of that item share its pos_item.
            values.put(POS_ITEM, PosGroup(table, newNameID, selectEst(table, id).getItem()));
            values.put(RATIO, selectEst(table, id).getRatio());
            values.put(NOTE, selectEst(table, id).getNote());
            insert(table, values);
            i++;
        }
    }

    /**
     * True only when the estimate's conversion column is 1. A missing estimate makes selectName
     * return null, and the caught NullPointerException turns that into false.
     */
    public boolean Convert(long nameID) {
        boolean con = false;
        try {
            int cvn = selectName(nameID).getConversion();
            if (cvn == 1) con = true;
        } catch (NullPointerException e) {
        }
        return con;
    }


    /**
     * Picks the currency label: with conversion on, the estimate's currency index into
     * R.array.currency; otherwise the app default from PrefsUtil. The choice is also stored in the
     * currency field, which SumTitle then reads.
     */
    public String Cur(long nameID) {
        String[] cur = ctx.getResources().getStringArray(R.array.currency);
        if (Convert(nameID))
            currency = cur[selectName(nameID).getCurrency()];
        else currency = PrefsUtil.currency();
        return currency;
    }

    /**
     * True if any Names row has exactly this name, whether it is a standalone estimate or one
     * inside an object.
     */
    public boolean name_check(String name) {
        Cursor cursor = mDB.query(TAB_NAMES, null, NAME + " = ?",
                new String[]{name}, null, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * True if the estimate already has a row with this text in this group; only the key columns
     * are fetched.
     */
    public boolean duplicateEstText(String table, long nameID, String item, String text) {
        Cursor cursor = mDB.query(table, new String[]{ID,
                NAME_ID, ITEM, TEXT}, NAME_ID + " = ? AND " + ITEM + " = ? AND " + TEXT + " = ?",
                new String[]{String.valueOf(nameID), item, text}, ID, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
            }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * True if a base table already holds this text in this group, across the whole table.
     */
    public boolean duplicatePriceText(String table, String item, String text) {
        Cursor cursor = mDB.query(table, new String[]{ID,
                        ITEM, TEXT}, ITEM + " = ? AND " + TEXT + " = ?",
                new String[]{item, text}, ID, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * True if any entry of the given base table belongs to this group.
     */
    public boolean duplicatePriceGroup(String table, String item) {
        Cursor cursor = mDB.query(table, null, ITEM + " = ?",
                new String[]{item}, ID, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * True if a contractor with exactly this name exists.
     */
    public boolean duplicate_contractor(String contractor) {
        Cursor cursor = mDB.query(TAB_CONTRACTORS, null, CONTRACTOR_NAME + " = ?",
                new String[]{contractor}, ID, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * True if a client with exactly this name exists.
     */
    public boolean duplicate_client(String client) {
        Cursor cursor = mDB.query(TAB_CLIENTS, null, CLIENT + " = ?",
                new String[]{client}, ID, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * True if this unit name is already stored in the units table.
     */
    public boolean duplicate_unit(String unit) {
        Cursor cursor = mDB.query(TAB_UNITS, null, UNIT + " = ?",
                new String[]{unit}, ID, null, null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }


    /**
     * Returns the last AUTOINCREMENT value SQLite recorded in sqlite_sequence for table st. The
     * table must have an entry there, since the first row is read without a check.
     */
    public int len_est(String st) {
        Cursor cursor = mDB.rawQuery("select seq from sqlite_sequence WHERE name = ?", new String[]{st});
        cursor.moveToFirst();
        int len = cursor.getInt(0);
        cursor.close();
        return len;
    }

    /**
     * Turns a percentage into a multiplier: 20 → 1.2, -20 → 0.8, and 0 → 1.
     */
    private double percent_conv(double ratio) {
        double conv;
        if (ratio >= 0) {
            conv = ratio / 100 + 1;
        } else {
            conv = 1 - Math.abs(ratio) / 100;
        }
        return ratio != 0 ? conv : 1;
    }

    /**
     * Earliest date_done across both line tables of an estimate. MIN over only NULLs yields NULL,
     * which getLong reads as 0 here. A 0 on one side is ignored, e.g. job 100 and materials 0 →
     * 100, and with no dates at all the current time is returned.
     */
    public long minDoneDate(long nameID) {
        Cursor cursor = mDB.rawQuery("SELECT MIN(" + DATE_DONE + ") FROM " + TAB_SMETA_JOB +
                " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(nameID)});
        cursor.moveToFirst();
        long date_job = cursor.getLong(0);
        cursor.close();
        Cursor cursor2 = mDB.rawQuery("SELECT MIN(" + DATE_DONE + ") FROM " + TAB_SMETA_MAT +
                " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(nameID)});
        cursor2.moveToFirst();
        long date_mat = cursor2.getLong(0);
        cursor2.close();
        if (date_job != 0 && date_mat != 0) {
            return Math.min(date_job, date_mat);
        } else if (date_job != 0) return date_job;
        else if (date_mat != 0) return date_mat;
        else return new Date().getTime();
    }

    /**
     * Latest date_done across both tables under the same rules: a 0 side is ignored, and the
     * current time is returned when neither table has a date.
     */
    public long maxDoneDate(long nameID) {
        Cursor cursor = mDB.rawQuery("SELECT MAX(" + DATE_DONE + ") FROM " + TAB_SMETA_JOB +
                " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(nameID)});
        cursor.moveToFirst();
        long date_job = cursor.getLong(0);
        cursor.close();
        Cursor cursor2 = mDB.rawQuery("SELECT MAX(" + DATE_DONE + ") FROM " + TAB_SMETA_MAT +
                " WHERE " + NAME_ID + " = ?", new String[]{String.valueOf(nameID)});
        cursor2.moveToFirst();
        long date_mat = cursor2.getLong(0);
        cursor2.close();
        if (date_job != 0 && date_mat != 0) {
            return Math.max(date_job, date_mat);
        } else if (date_job != 0) return date_job;
        else if (date_mat != 0) return date_mat;
        else return new Date().getTime();
    }

    /**
     * Repairs Names rows missing values: a NULL ratio becomes "1", a NULL payment "0", a NULL
     * contractor name and a NULL note "", and a NULL or empty client -1. The writes go straight to
     * mDB, one update per missing column.
     */
    public void set() {
        Cursor cursor = mDB.query(TAB_NAMES, null, null, null, null, null, ID);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // values is cleared for each row, so a default put for one row is not written
                // over another row's own value.
                values.clear();
                if (cursor.getString(cursor.getColumnIndexOrThrow(RATIO)) == null) {
                    values.put(RATIO, "1");
                    mDB.update(TAB_NAMES, values, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow(PAY)) == null) {
                    values.put(PAY, "0");
                    mDB.update(TAB_NAMES, values, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_NAME)) == null) {
                    values.put(CONTRACTOR_NAME, "");
                    mDB.update(TAB_NAMES, values, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow(NOTE)) == null) {
                    values.put(NOTE, "");
                    mDB.update(TAB_NAMES, values, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
                }
                // Short-circuit ||, so equals("") is called only when getString returned a value.
                if (cursor.getString(cursor.getColumnIndexOrThrow(CLIENT)) == null ||
                    cursor.getString(cursor.getColumnIndexOrThrow(CLIENT)).equals("")) {
                    values.put(CLIENT, -1);
                    mDB.update(TAB_NAMES, values, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Job rows without an item get a fixed group name with pos_item 1, so the display lists never
     * meet a NULL item. Material rows with a NULL note get "". values keeps the same two keys on
     * every job update.
     */
    public void set2() {
        Cursor cursor = mDB.query(TAB_SMETA_JOB, null, null, null, null, null, ID);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                if (cursor.getString(cursor.getColumnIndexOrThrow(ITEM)) == null) {
                    values.put(ITEM, "ОБЩИЙ РАЗДЕЛ");
                    values.put(POS_ITEM, "1");
                    mDB.update(TAB_SMETA_JOB, values, ID + " = ?",
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Cursor cursor2 = mDB.query(TAB_SMETA_MAT, null, null, null, null, null, ID);
        ContentValues values2 = new ContentValues();
        cursor2.moveToFirst();
        if (!cursor2.isAfterLast()) {
            do {
                if (cursor2.getString(cursor2.getColumnIndexOrThrow(NOTE)) == null) {
                    values2.put(NOTE, "");
                    mDB.update(TAB_SMETA_MAT, values2, ID + " = ?",
                            new String[]{String.valueOf(cursor2.getLong(cursor2.getColumnIndexOrThrow(ID)))});
                }
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    }

    /**
     * Keeps only the lowest _id of each (item, text) pair in both base tables, e.g. ids 3, 7, 9
     * with the same pair → 7 and 9 deleted. It runs as raw SQL, so no AutoBackup is made.
     */
    public void delDoublPrice() {
        mDB.execSQL("DELETE FROM " + TAB_BASE_JOB + " WHERE _id NOT IN (" +
                "SELECT min(_id) FROM " + TAB_BASE_JOB + " GROUP BY " + ITEM + " ," + TEXT + " )");
        mDB.execSQL("DELETE FROM " + TAB_BASE_MAT + " WHERE _id NOT IN (" +
                "SELECT min(_id) FROM " + TAB_BASE_MAT + " GROUP BY " + ITEM + " ," + TEXT + " )");
    }

    /**
     * Rewrites the payments of every Names row as a JSON array of TPay. Old values hold records
     * split by one separator character and fields split by another, in the order text, date,
     * value, payKassa. The -1 limit keeps trailing empty fields, so an empty last field still
     * gives four parts. Empty values and "[]" become "[]".
     */
    private void setGson(SQLiteDatabase db) {
        Cursor cursor1 = db.query(TAB_NAMES, new String[]{ID, PAYMENTS}, null, null, null, null, null);
        ContentValues values = new ContentValues();
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            do {
                String value = cursor1.getString(cursor1.getColumnIndexOrThrow(PAYMENTS));
                ArrayList<TPay> list = new ArrayList<>();
                if(value.length() > 0 && !value.equals("[]")) {
                    String[] value2 = value.split("\u00a6");
                    String[] t;
                    String txt, payValue, payKassa;
                    long payDate;
                    for (String s : value2) {
                        t = s.split("\uffeb", -1);
                        txt = t[0];
                        // The date part must be a whole number, otherwise parseLong throws out of
                        // this method.
                        payDate = Long.parseLong(t[1]);
                        payValue = t[2];
                        payKassa = t[3];
                        TPay pay = new TPay(txt, payDate, payValue, payKassa);
                        list.add(pay);
                    }
                }
                // Each row's JSON is written through db directly, so the conversion skips the
                // AutoBackup step.
                String jsonString = new Gson().toJson(list);
                values.put(PAYMENTS, jsonString);
                db.update(TAB_NAMES, values, ID + " = ?",
                        new String[]{String.valueOf(cursor1.getLong(cursor1.getColumnIndexOrThrow(ID)))});
            } while (cursor1.moveToNext());
        }
        cursor1.close();
    }

    /**
     * For object estimates (Names rows with both object and main_id set), gives their job and
     * material rows the same main_id and object where either is NULL; rows already filled are left
     * alone. values holds the same two keys on every update.
     */
    public void setObj() {
        Cursor cursor = mDB.query(TAB_NAMES, null, OBJECT_ID + " NOT NULL AND " +
                MAIN_ID + " NOT NULL", null, null, null, null);
        ContentValues values = new ContentValues();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                String[] ids = {String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))};
                Cursor cursor1 = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?", ids, null, null, null);
                cursor1.moveToFirst();
                if (!cursor1.isAfterLast()) {
                    do {
                        // The non-short-circuit | evaluates both isNull checks; the outcome equals
                        // ||.
                        if (cursor1.isNull(cursor1.getColumnIndexOrThrow(MAIN_ID)) |
                            cursor1.isNull(cursor1.getColumnIndexOrThrow(OBJECT_ID))) {
                            values.put(MAIN_ID, cursor.getLong(cursor.getColumnIndexOrThrow(MAIN_ID)));
                            values.put(OBJECT_ID, cursor.getLong(cursor.getColumnIndexOrThrow(OBJECT_ID)));
                            mDB.update(TAB_SMETA_JOB, values, ID + " = ?",
                                    new String[]{String.valueOf(cursor1.getLong(cursor1.getColumnIndexOrThrow(ID)))});
                        }
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
                Cursor cursor3 = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?", ids, null, null, null);
                cursor3.moveToFirst();
                if (!cursor3.isAfterLast()) {
                    do {
                        if (cursor3.isNull(cursor3.getColumnIndexOrThrow(MAIN_ID)) |
                            cursor3.isNull(cursor3.getColumnIndexOrThrow(OBJECT_ID))) {
                            values.put(MAIN_ID, cursor.getLong(cursor.getColumnIndexOrThrow(MAIN_ID)));
                            values.put(OBJECT_ID, cursor.getLong(cursor.getColumnIndexOrThrow(OBJECT_ID)));
                            mDB.update(TAB_SMETA_MAT, values, ID + " = ?",
                                    new String[]{String.valueOf(cursor3.getLong(cursor3.getColumnIndexOrThrow(ID)))});
                        }
                    } while (cursor3.moveToNext());
                }
                cursor3.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Recomputes the payment flag of every Main_smeta row through DBObjects. A row becomes paid
     * (1) when payments and the job plus material total are both nonzero and payments reach the
     * total, e.g. 1000 paid against 1000 → 1 and 900 → 0. Each payment value must parse as a
     * double.
     */
    public void setPay() {
        DBObjects db = new DBObjects(ctx);
        Cursor cursor = mDB.query(TAB_MAIN_SMETA, null, null, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                ArrayList<TPay> pay = db.selectPay(id);
                double sumPay = 0;
                for(int i =0; i<pay.size(); i++) {
                    sumPay = sumPay + BigD.d(Double.parseDouble(pay.get(i).getValue()));
                }
                double sumSmeta = BigD.d(db.SMain(TAB_SMETA_JOB, id)+db.SMain(TAB_SMETA_MAT, id));
                if(sumPay != 0 && sumSmeta != 0 && sumPay >= sumSmeta) {
                    db.pay_update(id, 1);
                } else {
                    db.pay_update(id, 0);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }



    /**
     * Renumbers pos_item 1..n per estimate in both line tables, for Names rows whose date exceeds
     * the literal in SELECTION, keeping the existing group order. Grouping by item gives one row
     * per group, sorted by current pos_item, e.g. 2, 5, 9 → 1, 2, 3. Exceptions go to MyCrash
     * instead of propagating.
     */
    public void setPos() {
        try {
            ContentValues values = new ContentValues();
            String SELECTION = "date > 1622500000000";
            Cursor cursor = mDB.query(TAB_NAMES, null, SELECTION, null, null, null, ID);
            cursor.moveToFirst();
            do {
                long nameid = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Cursor cursor2 = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ?",
                        new String[]{String.valueOf(nameid)}, ITEM, null, POS_ITEM);
                if (cursor2 != null && cursor2.moveToFirst()) {
                    int pos = 1;
                    do {
                        values.put(POS_ITEM, pos);
                        mDB.update(TAB_SMETA_JOB, values, NAME_ID + " = ? AND " + ITEM + " = ?",
                                new String[]{String.valueOf(nameid), cursor2.getString(cursor2.getColumnIndexOrThrow(ITEM))});
                        pos++;
                    } while (cursor2.moveToNext());
                    cursor2.close();
                }

                Cursor cursor3 = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ?",
                        new String[]{String.valueOf(nameid)}, ITEM, null, POS_ITEM);
                if (cursor3 != null && cursor3.moveToFirst()) {
                    int pos = 1;
                    do {
                        values.put(POS_ITEM, pos);
                        mDB.update(TAB_SMETA_MAT, values, NAME_ID + " = ? AND " + ITEM + " = ?",
                                new String[]{String.valueOf(nameid), cursor3.getString(cursor3.getColumnIndexOrThrow(ITEM))});
                        pos++;
                    } while (cursor3.moveToNext());
                    cursor3.close();
                }
            } while (cursor.moveToNext());
            cursor.close();
        } catch ( Exception e) {
            new MyCrash().setCrash(e);
        }
    }



    /**
     * True when Names has no rows; insert, update and delete use it to skip the AutoBackup step.
     */
    public boolean empty_base() {
        Cursor cursor = mDB.rawQuery("select * from Names", null);
        // если курсор не пуст, то проверяем дальше
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getCount() != 0) {
                cursor.close();
                return false;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return true;
    }


    /**
     * synchronized, so concurrent close calls on one instance run one after the other; the handle
     * cannot be used after it.
     */
    public synchronized void close() {
        if (mDB != null)
            mDB.close();
    }

}
