/*
 * Manages the on-device SQLite file smeta.db at schema version 14. Its public name constants are
 * shared with callers, and its private CREATE strings build the current schema. SQLiteOpenHelper
 * calls onCreate on a fresh install, which creates eight tables and seeds the two price bases from
 * CSV assets. On an older file it calls onUpgrade instead, which runs, in ascending order, every
 * step numbered at or above the old version. The public helper methods rewrite existing rows
 * during those steps: they number positions, copy ratios, move client names into their own table
 * and fill nulls.
 */
package ru.obvador.foreman_free.smeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.filters.BigD;

import unnamed.TextFieldUtils;

public class SmetaDBHelper extends SQLiteOpenHelper {
    /**
     * File name passed to SQLiteOpenHelper, so every instance of this helper opens the same
     * database in the app's private database directory.
     */
    public static final String DATABASE_NAME = "smeta.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion,
     * and onUpgrade needs a matching oldVersion <= n step for any schema change. Lowering it below
     * the stored version triggers onDowngrade.
     */
    public static final int DATABASE_VERSION = 14;

    public static final String TAB_NAMES = "Names";
    public static final String DATE = "date";
    public static final String ARCHIVE = "archive";
    public static final String NAME = "name";
    public static final String RATIO = "ratio";
    /**
     * Primary key used by every table here; all per-row updates in this class locate a row by this
     * column.
     */
    public static final String ID = "_id";
    public static final String NUM = "number";
    public static final String OBJECT_NAME = "object_name";
    public static final String CLIENT = "client";
    public static final String RELATION = "relation";
    public static final String CONTRACTOR = "contractor";
    public static final String COMPANY = "company";
    public static final String OBJECT_ID = "object";
    /**
     * Several of these column names are reused across tables. For example, note, ratio and name_id
     * appear in Names, Smeta and Materials, so a change here renames the column everywhere.
     */
    public static final String NDS_VAR = "nds_var";
    public static final String NDS = "nds_value";
    public static final String CONVERSION = "conversion";
    public static final String CUR_RATE = "currency_rate";
    public static final String CURRENCY = "currency";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String NOTE = "note";
    public static final String TYPE = "type";
    public static final String PREPAY = "prepay";
    public static final String PAY = "payment";
    public static final String PAYMENTS = "payments";
    public static final String RATIO_MAT = "ratio_mat";
    public static final String RATIO_JOB_VIS = "ratio_job_vis";
    public static final String RATIO_MAT_VIS = "ratio_mat_vis";

    public static final String TAB_SMETA_JOB = "Smeta";
    public static final String POSITION = "position";
    public static final String CHECK_DONE = "check_done";
    public static final String ITEM = "item";
    public static final String POS_ITEM = "pos_item";
    public static final String TEXT = "text";
    public static final String QUANTITY = "quantity";
    public static final String MEASURE = "measure";
    public static final String PRICE = "price";
    public static final String SUM = "sum";
    public static final String NAME_ID = "name_id";
    public static final String VISIBLE = "visible";
    public static final String PRICE_O = "price_other";
    public static final String RATIO_PRICE = "ratio_price";
    public static final String RATIO_JOB = "ratio_job";

    public static final String TAB_SMETA_MAT = "Materials";

    public static final String TAB_SMETA_REPORTS = "Smeta_reports";
    public static final String MAIN_ID = "main_id";
    public static final String UNIT = "unit";

    public static final String TAB_FIN = "Finance";

    /**
     * Drop statements for the two price-base tables; they are not run anywhere in this class.
     */
    public static final String DROP_TAB_JOB = "DROP TABLE IF EXISTS Base";

    public static final String DROP_TAB_MAT = "DROP TABLE IF EXISTS Base_materials";
    public static final String TAB_BASE_JOB = "Base";
    /**
     * Schema of the Base job price table, seeded from price.csv in onCreate; price is stored as
     * TEXT, not REAL, holding the dot-separated string from the CSV.
     */
    public static final String CREATE_PRICE_JOB = "CREATE TABLE " + TAB_BASE_JOB + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ITEM + " TEXT, " +
            TEXT + " TEXT, " +
            MEASURE + " TEXT, " +
            PRICE + " TEXT); ";

    public static final String TAB_BASE_MAT = "Base_materials";
    /**
     * Materials price base with the same four columns as Base, seeded from materials.csv in
     * onCreate and created for older installs in the version-9 step.
     */
    public static final String CREATE_BASE_MAT = "CREATE TABLE " + TAB_BASE_MAT + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ITEM + " TEXT, " +
            TEXT + " TEXT, " +
            MEASURE + " TEXT, " +
            PRICE + " TEXT); ";

    public static final String TAB_OBJECTS = "Objects";
    public static final String PATH = "path_uri";
    public static final String URI = "images_uri";
    public static final String THUMB = "thumbnail";
    public static final String IMAGES = "images";

    public static final String TAB_CLIENTS = "Clients";
    public static final String CLIENT_ADDRESS1 = "client_address1";
    public static final String CLIENT_ADDRESS2 = "client_address2";
    public static final String CLIENT_EMAIL = "client_email";
    public static final String CLIENT_PHONE1 = "client_phone1";
    public static final String CLIENT_PHONE2 = "client_phone2";
    public static final String CLIENT_PHONE3 = "client_phone3";
    public static final String CLIENT_WEBSITE = "client_website";

    public static final String TAB_PREFS = "Preferences";
    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";
    public static final String LOGO = "logo";

    public static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    public static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    public static final String CONTRACTOR_EMAIL = "contractor_email";
    public static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    public static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    public static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    public static final String CONTRACTOR_WEBSITE = "contractor_website";

    public static final String TAB_UNITS = "Units";

    public static final String TAB_NOTES = "Notes";


    public static final String TAB_MAIN_SMETA = "Main_smeta";

    public static final String TAB_REPORT_IMAGES = "Report_images";
    /**
     * Application context used to open assets, read default shared preferences and show the
     * downgrade toast.
     */
    public final Context context;
    /**
     * Current schema of Names, the table of estimates. Columns declared LONG get NUMERIC affinity
     * under SQLite's type-name rules, since the name contains none of INT, CHAR, TEXT, BLOB, REAL,
     * FLOA or DOUB. Installs that arrived by upgrade got most of these columns via ALTER TABLE,
     * with the defaults written there.
     */
    private static final String CREATE_TABLE_NAMES = "CREATE TABLE " + TAB_NAMES + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DATE + " LONG, " +
            NAME + " TEXT, " +
            RATIO + " REAL DEFAULT '1', " +
            RATIO_MAT + " REAL DEFAULT '1', " +
            RATIO_JOB_VIS + " INTEGER DEFAULT '1', " +
            RATIO_MAT_VIS + " INTEGER DEFAULT '1', " +
            PAY + " INTEGER, " +
            NUM + " INTEGER, " +
            OBJECT_NAME + " TEXT DEFAULT '', " +
            CLIENT + " TEXT DEFAULT '', " +
            CONTRACTOR + " TEXT DEFAULT '', " +
            COMPANY + " TEXT DEFAULT '', " +
            OBJECT_ID + " LONG, " +
            NOTE + " TEXT DEFAULT '', " +
            PREPAY + " REAL DEFAULT '0', " +
            TYPE + " TEXT DEFAULT '', " +
            CONVERSION + " INTEGER DEFAULT '0', " +
            CUR_RATE + " REAL DEFAULT '56.60', " +
            CURRENCY + " INTEGER DEFAULT '1', " +
            ARCHIVE + " INTEGER DEFAULT '0', " +
            PAYMENTS + " TEXT DEFAULT ''" +
            "); ";

    /**
     * Full Materials schema for new installs; upgraded installs reach the same column set through
     * the version-9 CREATE plus the pos_item, visible and ratio columns added at versions 10 and
     * 13.
     */
    private static final String CREATE_PRICE_MAT = "CREATE TABLE " + TAB_SMETA_MAT + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            POSITION + " INTEGER, " +
            ITEM + " TEXT, " +
            POS_ITEM + " INTEGER, " +
            TEXT + " TEXT, " +
            QUANTITY + " REAL, " +
            MEASURE + " TEXT, " +
            PRICE + " REAL, " +
            SUM + " REAL, " +
            NOTE + " TEXT DEFAULT '', " +
            NAME_ID + " LONG, " +
            VISIBLE + " INTEGER DEFAULT '1', " +
            CHECK_DONE + " INTEGER DEFAULT '0', " +
            PRICE_O + " REAL DEFAULT '0', " +
            RATIO + " REAL DEFAULT '0'" +
            "); ";

    /**
     * Full schema of the Smeta job-lines table; name_id links each line to a Names row and
     * pos_item holds the section number written by numberSmetaPositions.
     */
    private static final String CREATE_PRICE_JOB_02 = "CREATE TABLE " + TAB_SMETA_JOB + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            POSITION + " INTEGER, " +
            ITEM + " TEXT, " +
            POS_ITEM + " INTEGER, " +
            TEXT + " TEXT, " +
            QUANTITY + " REAL, " +
            MEASURE + " TEXT, " +
            PRICE + " REAL, " +
            SUM + " REAL, " +
            NAME_ID + " LONG, " +
            VISIBLE + " INTEGER DEFAULT '1', " +
            CHECK_DONE + " INTEGER DEFAULT '0', " +
            PRICE_O + " REAL, " +
            RATIO + " REAL DEFAULT '0', " +
            NOTE + " TEXT DEFAULT ''" +
            "); ";

    /**
     * Reports table keyed to an estimate through name_id; created in onCreate and in the
     * version-10 step.
     */
    private static final String CREATE_REPORTS = "CREATE TABLE " + TAB_SMETA_REPORTS + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DATE + " LONG, " +
            ITEM + " INTEGER DEFAULT '0', " +
            NOTE + " TEXT DEFAULT '', " +
            NAME_ID + " LONG" +
            "); ";

    /**
     * Clients table; the version-12 step fills it from the distinct client names found in Names.
     */
    private static final String CREATE_CLIENTS = "CREATE TABLE " + TAB_CLIENTS + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            CLIENT + " TEXT DEFAULT '', " +
            CLIENT_ADDRESS1 + " TEXT DEFAULT '', " +
            CLIENT_ADDRESS2 + " TEXT DEFAULT '', " +
            CLIENT_EMAIL + " TEXT DEFAULT '', " +
            CLIENT_PHONE1 + " TEXT DEFAULT '', " +
            CLIENT_PHONE2 + " TEXT DEFAULT '', " +
            CLIENT_PHONE3 + " TEXT DEFAULT '', " +
            CLIENT_WEBSITE + " TEXT DEFAULT ''" +
            "); ";

    /**
     * Preferences table for contractor details and a logo blob; the version-12 step creates it and
     * inserts one row.
     */
    private static final String CREATE_PREFERENCES = "CREATE TABLE " + TAB_PREFS + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NAME_PRICE_JOB + " TEXT DEFAULT '', " +
            NAME_PRICE_MAT + " TEXT DEFAULT '', " +
            LOGO + " BLOB, " +
            CONTRACTOR + " TEXT DEFAULT '', " +
            CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', " +
            CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', " +
            CONTRACTOR_EMAIL + " TEXT DEFAULT '', " +
            CONTRACTOR_PHONE1 + " TEXT DEFAULT '', " +
            CONTRACTOR_PHONE2 + " TEXT DEFAULT '', " +
            CONTRACTOR_PHONE3 + " TEXT DEFAULT '', " +
            CONTRACTOR_WEBSITE + " TEXT DEFAULT ''" +
            "); ";

    /**
     * A null CursorFactory means the default cursors are used; the database is not opened until a
     * caller asks for it, which is when the create, upgrade or downgrade callbacks run.
     */
    public SmetaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open after any create or upgrade; on API 26 and above the connection is
        // switched off write-ahead logging, while older releases keep the platform default.
        if (Build.VERSION.SDK_INT >= 26)
            db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Order here only matters in that all tables exist before the CSV seeding below inserts
        // into Base and Base_materials.
        db.execSQL(CREATE_TABLE_NAMES);
        db.execSQL(CREATE_PRICE_JOB_02);
        db.execSQL(CREATE_PRICE_MAT);
        db.execSQL(CREATE_PRICE_JOB);
        db.execSQL(CREATE_BASE_MAT);

        db.execSQL(CREATE_REPORTS);
        db.execSQL(CREATE_CLIENTS);
        db.execSQL(CREATE_PREFERENCES);
        InputStream inputStream;
        BufferedReader reader;
        // Fill the price bases from the bundled CSV assets
        try {
            // Each seeding block has its own try, so a missing or unreadable price.csv is logged
            // and materials.csv is still attempted.
            inputStream = context.getAssets().open("price.csv");
            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "Windows-1251"));
            String line;
            // Every line becomes one row; each line must split on ';' into at least four fields,
            // because indexes 0 to 3 are read and only IOException is caught here.
            while ((line = reader.readLine()) != null) {
                String[] mStringArray = line.split(";");
                String[] strCSV = new String[4];

                strCSV[0] = mStringArray[0];
                strCSV[1] = mStringArray[1];
                strCSV[2] = mStringArray[2];
                strCSV[3] = mStringArray[3];

                ContentValues values = new ContentValues();
                values.put(ITEM, strCSV[0]);
                values.put(TEXT, strCSV[1]);
                values.put(MEASURE, strCSV[2]);
                // Decimal commas become dots, so "12,50" is stored as "12.50"; the value remains
                // TEXT in the Base table.
                values.put(PRICE, strCSV[3].replace(",", "."));

                db.insert(TAB_BASE_JOB, null, values);
            }
        } catch (IOException e) {
            // Failures go to Crashlytics and onCreate still returns normally, so the database is
            // created with the price base empty or partly filled.
            Crashlytics.logException(e);
        }
        try {
            // Same parsing as price.csv, but rows go to Base_materials.
            inputStream = context.getAssets().open("materials.csv");
            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "Windows-1251"));
            String line;
            while ((line = reader.readLine()) != null) {

                String[] mStringArray = line.split(";");
                String[] strCSV = new String[4];

                strCSV[0] = mStringArray[0];
                strCSV[1] = mStringArray[1];
                strCSV[2] = mStringArray[2];
                strCSV[3] = mStringArray[3];

                ContentValues values = new ContentValues();
                values.put(ITEM, strCSV[0]);
                values.put(TEXT, strCSV[1]);
                values.put(MEASURE, strCSV[2]);
                values.put(PRICE, strCSV[3].replace(",", "."));
                db.insert(TAB_BASE_MAT, null, values);
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding onDowngrade stops SQLiteOpenHelper's default, which throws; only a toast is
        // shown and the newer schema is left as it is.
        TextFieldUtils.showToast(context, R.string.about_downgrade, context, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Steps are cumulative: a database at version 5 runs every block from oldVersion <= 5
        // through <= 13. Each block has its own try, so a failing ALTER skips the rest of that
        // block only, and later blocks still run.
        if (oldVersion <= 1) {
            try {
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + PAY + " INTEGER DEFAULT '0';";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 2) {
            try {
                String sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + ITEM + " TEXT;";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }

        if (oldVersion <= 3) {
            // Four columns are added one after another; if one fails, for example because it
            // already exists, the columns after it in this block are not added.
            try {
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + NUM + " INTEGER;";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + OBJECT_NAME + " TEXT DEFAULT '';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + CLIENT + " TEXT DEFAULT '';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + CONTRACTOR + " TEXT DEFAULT '';";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 4) {
            try {
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + NOTE + " TEXT DEFAULT '';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + PREPAY + " REAL DEFAULT '0';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + TYPE + " TEXT DEFAULT '';";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 5) {
            try {
                String sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + CHECK_DONE + " INTEGER DEFAULT '0';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + CONVERSION + " INTEGER DEFAULT '0';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + CUR_RATE + " REAL DEFAULT '64.60';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + CURRENCY + " INTEGER DEFAULT '1';";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 6) {
            try {
                String sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + PRICE_O + " REAL;";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 7) {
            try {
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + ARCHIVE + " INTEGER DEFAULT '0';";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        // Upgraded rows get '[]' as payments, while fresh installs default to an empty string, so
        // readers must accept both.
        if (oldVersion <= 8) {
            try {
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + PAYMENTS + " TEXT DEFAULT '[]';";
                db.execSQL(sql);

            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }

        }
        if (oldVersion <= 9) {
            try {
                // Version 9 introduced the materials price base and the Materials lines table; the
                // table is created empty here, because the CSV seeding runs only in onCreate.
                db.execSQL(CREATE_BASE_MAT);

                // Inline schema frozen at version 9; pos_item, visible and ratio are missing on
                // purpose, because the version-10 and version-13 steps add them with ALTER TABLE.
                db.execSQL("CREATE TABLE Materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, item TEXT, text TEXT, quantity REAL, measure TEXT, price REAL, sum REAL, note TEXT, name_id LONG, check_done INTEGER DEFAULT '0', price_other REAL DEFAULT '0'); ");
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 10) {
            try {
                // The ALTERs must come before the helper calls below, because numberSmetaPositions
                // and numberMaterialPositions write pos_item and setMaterialRatios writes
                // ratio_mat.
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + RATIO_MAT + " REAL DEFAULT '1';";
                db.execSQL(sql);
                db.execSQL(CREATE_REPORTS);
                sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + POS_ITEM + " INTEGER;";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_SMETA_MAT
                        + " ADD COLUMN " + POS_ITEM + " INTEGER;";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + VISIBLE + " INTEGER DEFAULT '1';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_SMETA_MAT
                        + " ADD COLUMN " + VISIBLE + " INTEGER DEFAULT '1';";
                db.execSQL(sql);
                // Existing lines get their section numbers computed from the item column once,
                // after which pos_item is stored per row.
                numberSmetaPositions(db);
                numberMaterialPositions(db);
                setMaterialRatios(db);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 11) {
            try {
                String sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + RATIO_JOB_VIS + " INTEGER DEFAULT '1';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_NAMES
                        + " ADD COLUMN " + RATIO_MAT_VIS + " INTEGER DEFAULT '1';";
                db.execSQL(sql);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }

        if (oldVersion <= 12) {
            try {
                // Clients must exist before setClients inserts into it, and Preferences before the
                // single-row insert below.
                db.execSQL(CREATE_CLIENTS);
                db.execSQL(CREATE_PREFERENCES);
                setClients(db);
                ContentValues values = new ContentValues();
                // Copies the contractor string kept under the key "contractor" in default shared
                // preferences, or an empty string if absent, into the one Preferences row.
                values.put(CONTRACTOR, PreferenceManager
                        .getDefaultSharedPreferences(context).getString(CONTRACTOR, ""));
                db.insert(TAB_PREFS, null, values);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
        if (oldVersion <= 13) {
            try {
                // Existing job and material lines get ratio 1. New installs default ratio to 0 in
                // CREATE_PRICE_MAT and CREATE_PRICE_JOB_02, so code reading ratio must treat both
                // values.
                String sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + RATIO + " REAL DEFAULT '1';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_SMETA_MAT
                        + " ADD COLUMN " + RATIO + " REAL DEFAULT '1';";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TAB_SMETA_JOB
                        + " ADD COLUMN " + NOTE + " TEXT DEFAULT '';";
                db.execSQL(sql);
                // Runs last in this step so that Names rows with null ratio, payment, contractor
                // or note get the values 1, 0, "" and "".
                fillDefaults(db);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Walks every Names row ordered by _id and, for each of ratio, payment, contractor and note
     * that reads as null, writes the default value back to that row by _id.
     */
    public final void fillDefaults(SQLiteDatabase db) {
        Cursor cursor = db.query(TAB_NAMES, null, null, null,
                null, null, ID);
        ContentValues values = TextFieldUtils.fillValues(cursor);
        if (!cursor.isAfterLast()) {
            do {
                // getString returns null only for a SQL NULL, so an existing 0 ratio or empty note
                // is left unchanged.
                if (cursor.getString(cursor.getColumnIndex(RATIO)) == null) {
                    values.put(RATIO, "1");
                    db.update(TAB_NAMES, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
                }
                if (cursor.getString(cursor.getColumnIndex(PAY)) == null) {
                    values.put(PAY, "0");
                    db.update(TAB_NAMES, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
                }
                if (cursor.getString(cursor.getColumnIndex(CONTRACTOR)) == null) {
                    values.put(CONTRACTOR, "");
                    db.update(TAB_NAMES, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
                }
                if (cursor.getString(cursor.getColumnIndex(NOTE)) == null) {
                    values.put(NOTE, "");
                    db.update(TAB_NAMES, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // Numbers the sections of each estimate: pos_item grows whenever the item changes
    public final void numberSmetaPositions(SQLiteDatabase db) {
        // Ordering by name_id keeps all lines of one estimate adjacent, which the change-detection
        // loop below relies on to collect each name_id once.
        Cursor cursor = db.query(TAB_SMETA_JOB, null, null, null,
                null, null, NAME_ID);
        ArrayList<Long> arrayList = TextFieldUtils.fillList(cursor);
        if (!cursor.isAfterLast()) {
            long i = 0;
            do {
                // Adds a name_id only when it differs from the previous one, so sorted values
                // 3,3,5 append 3 and 5. Because i starts at 0, lines whose name_id is 0 never get
                // an entry and are not numbered.
                if (i != cursor.getLong(cursor.getColumnIndex(NAME_ID))) {
                    arrayList.add(cursor.getLong(cursor.getColumnIndex(NAME_ID)));
                    i = cursor.getLong(cursor.getColumnIndex(NAME_ID));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (Long id : arrayList) {
            cursor = db.query(TAB_SMETA_JOB, null, null, null,
                    ID, TextFieldUtils.buildCondition(id, " = ", NAME_ID), ITEM);
            ContentValues values = TextFieldUtils.fillValues(cursor);
            // The check reads item from the row the cursor stands on after fillValues; if that
            // value is null, no row of this estimate is numbered.
            if (cursor.getString(cursor.getColumnIndex(ITEM)) != null) {
                String probe = cursor.getString(cursor.getColumnIndex(ITEM));
                if (!cursor.isAfterLast()) {
                    int index = 1;
                    do {
                        String item = cursor.getString(cursor.getColumnIndex(ITEM));
                        // Counting starts at 1 and rises by one at each change of item, so sorted
                        // items A, A, B, C get pos_item 1, 1, 2, 3.
                        if (!item.equals(probe)) {
                            index = index + 1;
                        }
                        values.put(POS_ITEM, index);
                        // Each row is written by its own _id, so rows with the same item share a
                        // number but stay separate rows.
                        db.update(TAB_SMETA_JOB, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
                        probe = cursor.getString(cursor.getColumnIndex(ITEM));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
    }

    /**
     * Same two-pass numbering as numberSmetaPositions, applied to the Materials table: collect the
     * distinct name_id values, then number the item groups within each estimate.
     */
    public final void numberMaterialPositions(SQLiteDatabase db) {
        Cursor cursor = db.query(TAB_SMETA_MAT, null, null, null,
                null, null, NAME_ID);
        ArrayList<Long> arrayList = TextFieldUtils.fillList(cursor);
        if (!cursor.isAfterLast()) {
            // The literal 00 is an octal zero, so this behaves exactly like the 0 start in
            // numberSmetaPositions.
            long i = 00;
            do {
                if (i != cursor.getLong(cursor.getColumnIndex(NAME_ID))) {
                    arrayList.add(cursor.getLong(cursor.getColumnIndex(NAME_ID)));
                    i = cursor.getLong(cursor.getColumnIndex(NAME_ID));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (Long id : arrayList) {
            cursor = db.query(TAB_SMETA_MAT, null, null, null,
                    ID, TextFieldUtils.buildCondition(id, " = ", NAME_ID), ITEM);
            ContentValues values = TextFieldUtils.fillValues(cursor);
            if (cursor.getString(cursor.getColumnIndex(ITEM)) != null) {
                String probe = cursor.getString(cursor.getColumnIndex(ITEM));
                if (!cursor.isAfterLast()) {
                    int index = 1;
                    do {
                        String item = cursor.getString(cursor.getColumnIndex(ITEM));
                        if (!item.equals(probe)) {
                            index = index + 1;
                        }
                        values.put(POS_ITEM, index);
                        db.update(TAB_SMETA_MAT, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
                        probe = cursor.getString(cursor.getColumnIndex(ITEM));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
    }

    /**
     * Seeds ratio_mat for every estimate from its existing ratio, so an estimate created before
     * version 10 keeps one coefficient for both jobs and materials.
     */
    public final void setMaterialRatios(SQLiteDatabase db) {
        Cursor cursor = db.query(TAB_NAMES, null, null, null,
                null, null, ID);
        ContentValues values = TextFieldUtils.fillValues(cursor);
        if (!cursor.isAfterLast()) {
            do {
                // A zero ratio becomes 1 so the material multiplier never zeroes prices: ratio 1.2
                // gives ratio_mat 1.2, ratio 0 gives 1.
                float ratio = cursor.getFloat(cursor.getColumnIndex(RATIO))==0?1f:cursor.getFloat(cursor.getColumnIndex(RATIO));
                values.put(RATIO_MAT, ratio);
                db.update(TAB_NAMES, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // Moves client names into the Clients table and stores their ids in Names
    public void setClients(SQLiteDatabase db) {
        // Ordering by client groups equal names together, so each distinct name is inserted into
        // Clients once and all its estimates share that new row.
        Cursor cursor = db.query(TAB_NAMES, null, null, null, null, null, CLIENT);
        ContentValues values = TextFieldUtils.fillValues(cursor);
        // probe starts as the empty string, so rows with an empty client never cause an insert,
        // and they sort before any non-empty name.
        String probe = "";
        long id = -1;
        if (!cursor.isAfterLast()) {
            do {
                String cl = cursor.getString(cursor.getColumnIndex(CLIENT));
                if(cl!=null) {
                    if (!cl.equals(probe)) {
                        values.put(CLIENT, cl);
                        // insert returns the new Clients _id. For names A, A, B in an empty
                        // Clients table this gives 1 then 2, and the Names rows get 1, 1 and 2.
                        id = db.insert(TAB_CLIENTS, null, values);
                        probe = cl;
                    }
                    // After this step Names.client holds a Clients _id rather than a name, with -1
                    // for an empty or null client.
                    values.put(CLIENT, cl.equals("") ? -1 : id);
                } else values.put(CLIENT, -1);
                db.update(TAB_NAMES, values, ID + " = ?", new String[]{TextFieldUtils.getString(cursor, ID)});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // Converts percent ratios into multipliers
    public void setRatio(SQLiteDatabase db) {
        // One ContentValues is reused for every row; only ratio is put into it, and each put
        // overwrites the previous row's value.
        ContentValues v = new ContentValues();

        Cursor c = db.query(TAB_SMETA_JOB, null, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped.
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                float ri = c.getFloat(c.getColumnIndex(RATIO));
                // Turns a percentage into a multiplier: ratio 15 gives 1 + 15/100 = 1.15, and -10
                // gives 0.9; the float result is passed through BigD.d and then doubleValue.
                float rii = 1 + ri / 100;
                Double r = BigD.d(rii).doubleValue();
                // A stored 0 becomes 1, which 1 + 0/100 would give anyway, so a row without a
                // percentage keeps prices unchanged.
                v.put(RATIO, c.getFloat(c.getColumnIndex(RATIO))==0?1:r);
                db.update(TAB_SMETA_JOB, v, ID + " = ?", new String[]{TextFieldUtils.getString(c, ID)});
            } while (c.moveToNext());
        }
        c.close();

        // The same conversion runs on Materials after Smeta, reusing the cursor variable once the
        // first cursor is closed.
        c = db.query(TAB_SMETA_MAT, null, null, null, null, null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                float ri = c.getFloat(c.getColumnIndex(RATIO));
                float rii = 1 + ri / 100;
                Double r = BigD.d(rii).doubleValue();
                v.put(RATIO, c.getFloat(c.getColumnIndex(RATIO))==0?1:r);
                db.update(TAB_SMETA_MAT, v, ID + " = ?", new String[]{TextFieldUtils.getString(c, ID)});
            } while (c.moveToNext());
        }
        c.close();
    }
}
