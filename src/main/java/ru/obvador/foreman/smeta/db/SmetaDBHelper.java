/*
 * Defines the SQLite schema of smeta.db and creates or migrates it through SQLiteOpenHelper. On
 * first creation onCreate runs every CREATE statement. It then fills the Base and Base_materials
 * price tables, either by constructing Transfer when a content-provider query returns a cursor or
 * from the bundled price.csv and materials.csv assets, and then seeds Preferences and Units. On
 * upgrade, onUpgrade walks a chain of version-gated blocks in ascending order. Each block alters
 * or creates tables through upgrade, which logs and swallows SQL errors, and then calls set*
 * helpers that rewrite existing rows to fit the new columns. The CREATE strings describe the
 * current layout directly, so they must stay in step with the end result of the whole upgrade
 * chain.
 */
package ru.obvador.foreman.smeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.TPay;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.BigD;

/**
 * The framework calls onCreate when the database file is missing, onUpgrade when the stored
 * version is below DATABASE_VERSION, onDowngrade when it is above, and onOpen after any of these.
 */
public class SmetaDBHelper extends SQLiteOpenHelper {

    /**
     * Used for the asset reads in load_price, the default SharedPreferences in setInfo, the
     * content resolver in onCreate and the Toast in onDowngrade; the helper keeps no other state
     * between calls.
     */
    private final Context ctx;

    /**
     * No database work happens here; the file is opened or created on the first
     * getReadableDatabase or getWritableDatabase call, and that is when the callbacks below run.
     */
    public SmetaDBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = ctx;
    }

    public static final String DATABASE_NAME = "smeta.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs. Each raise
     * needs a matching oldVersion block in onUpgrade and the same change in the CREATE strings
     * that onCreate uses.
     */
    public static final int DATABASE_VERSION = 26;
    /**
     * Table names are concatenated straight into SQL. Renaming one changes the table that new
     * installs get and every query targets, while existing databases keep the old table.
     */
    public static final String TAB_OBJECTS = "Objects";
    public static final String TAB_MAIN_SMETA = "Main_smeta";
    public static final String TAB_BASE_JOB = "Base";
    public static final String TAB_BASE_MAT = "Base_materials";
    public static final String TAB_SMETA_JOB = "Smeta";
    public static final String TAB_SMETA_MAT = "Materials";
    public static final String TAB_SMETA_REPORTS = "Smeta_reports";
    public static final String TAB_CLIENTS = "Clients";
    public static final String TAB_CONTRACTORS = "Contractors";
    public static final String TAB_PREFS = "Preferences";
    public static final String TAB_NAMES = "Names";
    public static final String TAB_FIN = "Finance";
    public static final String TAB_NOTES = "Notes";
    public static final String TAB_REPORT_IMAGES = "Report_images";
    public static final String TAB_UNITS = "Units";

    /**
     * Preferences column names for the names of the two price lists (see TAB_CREATE_PREFS).
     */
    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";

    //Поля
    public static final String ID = "_id";
    /**
     * Column names shared by several tables. One constant can name a TEXT column in one table and
     * an INTEGER column in another, as CLIENT does in Clients and Main_smeta. main_id holds a
     * Main_smeta _id; setDateDone looks up end dates by it.
     */
    public static final String MAIN_ID = "main_id";
    public static final String TEXT = "text";
    public static final String ITEM = "item";
    public static final String MEASURE = "measure";
    public static final String PRICE = "price";//цена смета, услуги
    public static final String PRICE_C = "price_client";//Цена на этот объект потом
    public static final String PRICE_O = "price_other";//Цена на другой объект потом
    public static final String QUANTITY = "quantity";
    public static final String SUM = "sum";
    public static final String NAME = "name";
    public static final String DATE = "date";
    /**
     * name_id in Smeta, Materials and Smeta_reports holds a Names _id. setPosJob and setPosMat
     * group rows by it, and setDateDone uses it to find the Names row.
     */
    public static final String NAME_ID = "name_id";

    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String NUM = "number";
    public static final String OBJECT_NAME = "object_name";
    public static final String CLIENT = "client";
    public static final String CLIENT_ADDRESS1 = "client_address1";
    public static final String CLIENT_ADDRESS2 = "client_address2";
    public static final String CLIENT_EMAIL = "client_email";
    public static final String CLIENT_PHONE1 = "client_phone1";
    public static final String CLIENT_PHONE2 = "client_phone2";
    public static final String CLIENT_PHONE3 = "client_phone3";
    public static final String CLIENT_WEBSITE = "client_website";
    public static final String CONTRACTOR_ID = "contractor_id";
    public static final String CONTRACTOR = "contractor";
    public static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    public static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    public static final String CONTRACTOR_EMAIL = "contractor_email";
    public static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    public static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    public static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    public static final String CONTRACTOR_WEBSITE = "contractor_website";
    /**
     * The constant is named OBJECT_ID but the column is spelled "object", so hand-written SQL must
     * use that spelling. setPosLocal compares this Names column with Main_smeta _id values.
     */
    public static final String OBJECT_ID = "object";
    public static final String COMPANY = "company";
    public static final String NOTE = "note";
    public static final String PREPAY = "prepay";
    public static final String TYPE = "type";
    public static final String CONVERSION = "conversion";
    public static final String CUR_RATE = "currency_rate";
    public static final String CURRENCY = "currency";
    public static final String ARCHIVE = "archive";
    public static final String RELATION = "relation";
    public static final String PAY = "payment";
    /**
     * payments holds a JSON array of TPay in Names and Main_smeta, with '[]' as the default;
     * setGson converted the older delimited text into this form.
     */
    public static final String PAYMENTS = "payments";
    public static final String TAXES = "taxes";
    public static final String NDS_VAR = "nds_var";
    public static final String NDS_L_VAR = "nds_locale_var";
    public static final String NPD_VAR = "npd_var";
    public static final String NPD_L_VAR = "npd_locale_var";
    public static final String THUMB = "thumbnail";
    public static final String IMAGES = "images";
    public static final String URI = "images_uri";
    public static final String PATH = "path_uri";
    public static final String VISIBLE = "visible";
    public static final String UNIT = "unit";
    /**
     * In Smeta and Materials, ratio is a multiplier that defaults to 1; setRatio turned stored
     * percentages into this form at the version 17 step.
     */
    public static final String RATIO = "ratio";
    public static final String RATIO_JOB = "ratio_job";
    public static final String RATIO_MAT = "ratio_mat";
    /**
     * check_done is compared with 1 in setDateDone, and only rows with that value get a date_done
     * there.
     */
    public static final String CHECK_DONE = "check_done";
    public static final String DATE_DONE = "date_done";
    public static final String POS_ITEM = "pos_item";
    /**
     * position orders Names rows within one Main_smeta row (setPosLocal). pos_item numbers
     * distinct item values within one name_id (setPosJob, setPosMat).
     */
    public static final String POSITION = "position";
    public static final String RATIO_JOB_VIS = "ratio_job_vis";
    public static final String RATIO_MAT_VIS = "ratio_mat_vis";
    public static final String LOGO = "logo";
    public static final String SIGNATURE = "signature";
    public static final String STAMP = "stamp";
    public static final String RATIO_LIST = "ratio_list";
    public static final String RATIO_PRICE = "ratio_price";
    public static final String RANGE_DATE_DONE = "range_date_done";
    public static final String AKT_NOTE = "akt_note";
    public static final String CONTRACT_TEXT = "contract_text";

    /**
     * Objects schema for fresh installs. It matches the layout left by the version 15 step in
     * onUpgrade, which drops and recreates this table.
     */
    private static final String TAB_CREATE_OBJECT =
            "CREATE TABLE " + TAB_OBJECTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE +
                    " LONG, " + NAME + " TEXT DEFAULT '', " + NOTE + " TEXT DEFAULT '', " + ARCHIVE + " INTEGER DEFAULT '0'); ";

    /**
     * Main_smeta for fresh installs combines the version 15 create with the columns added by the
     * 16, 18, 19, 21 and 23 steps. The DEFAULT values are quoted, but SQLite applies column
     * affinity, so '1' in a REAL column is stored as 1.0.
     */
    private static final String TAB_CREATE_MAIN_SMETA =
            "CREATE TABLE " + TAB_MAIN_SMETA + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE + " LONG, " +
                    START_DATE + " LONG, " + END_DATE + " LONG, " +
                    NUM + " INTEGER, " +
                    CLIENT + " INTEGER DEFAULT '-1', " +
                    NAME + " TEXT DEFAULT '', " +
                    NOTE + " TEXT DEFAULT '', " +
                    NDS_VAR + " INTEGER DEFAULT '0', " +
                    NPD_VAR + " INTEGER DEFAULT '0', " +
                    NDS_L_VAR + " INTEGER DEFAULT '0', " +
                    NPD_L_VAR + " INTEGER DEFAULT '0', " +
                    RATIO_JOB + " REAL DEFAULT '1', " +
                    RATIO_MAT + " REAL DEFAULT '1', " +
                    PAYMENTS + " TEXT DEFAULT '[]', " + PAY + " INTEGER DEFAULT '0', " +
                    CONVERSION + " INTEGER DEFAULT '0', " + CUR_RATE + " REAL DEFAULT '75.60', " +
                    CURRENCY + " INTEGER DEFAULT '1', " + ARCHIVE + " INTEGER DEFAULT '0', " +
                    CONTRACTOR_ID + " LONG, " +
                    OBJECT_ID + " LONG); ";

    /**
     * Names for fresh installs. On upgraded databases, client was added as TEXT at version 3 and
     * setClients later replaced its text with Clients ids. position came at version 24, so old
     * rows depend on setPosLocal for a value.
     */
    private static final String TAB_CREATE_NAMES =
            "CREATE TABLE " + TAB_NAMES + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE +
                    " LONG, " + START_DATE + " LONG, " + END_DATE + " LONG, " + NAME + " TEXT, " +
                    POSITION + " INTEGER, " + RATIO + " REAL DEFAULT '1', " + RATIO_JOB_VIS +
                    " REAL DEFAULT '1', " + RATIO_MAT + " REAL DEFAULT '1', " + RATIO_MAT_VIS +
                    " REAL DEFAULT '1', " + PAY + " INTEGER DEFAULT '0', " + NUM + " INTEGER, " +
                    NDS_VAR + " INTEGER DEFAULT '0', " + NPD_VAR + " INTEGER DEFAULT '0', " +
                    NDS_L_VAR + " INTEGER DEFAULT '0', " + NPD_L_VAR + " INTEGER DEFAULT '0', " +
                    OBJECT_NAME + " TEXT DEFAULT '', " + CLIENT + " INTEGER DEFAULT '-1', " +
                    CONTRACTOR + " TEXT DEFAULT '', " + COMPANY + " TEXT DEFAULT '', " +
                    OBJECT_ID + " LONG, " + NOTE + " TEXT DEFAULT '', " + PREPAY +
                    " REAL DEFAULT '0', " + TYPE + " TEXT DEFAULT '', " + CONVERSION +
                    " INTEGER DEFAULT '0', " + CUR_RATE + " REAL DEFAULT '75.60', " + CURRENCY +
                    " INTEGER DEFAULT '1', " + ARCHIVE + " INTEGER DEFAULT '0', " + RELATION +
                    " INTEGER DEFAULT '0', " + PAYMENTS + " TEXT DEFAULT '[]', " + CONTRACTOR_ID +
                    " LONG, " + MAIN_ID + " LONG); ";


    /**
     * Base price list. price is TEXT here, and load_price fills it with the decimal comma already
     * turned into a dot.
     */
    public static final String CREATE_PRICE_JOB =
            "CREATE TABLE " + TAB_BASE_JOB + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ITEM + " TEXT, " + TEXT + " TEXT, " + MEASURE + " TEXT, " +
                    PRICE + " TEXT); ";
    public static final String DROP_TAB_JOB =
            "DROP TABLE IF EXISTS " + TAB_BASE_JOB;

    /**
     * Materials price list, laid out like Base; the version 9 step in onUpgrade runs this same
     * statement.
     */
    public static final String CREATE_BASE_MAT =
            "CREATE TABLE " + TAB_BASE_MAT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ITEM + " TEXT, " + TEXT + " TEXT, " + MEASURE + " TEXT, " +
                    PRICE + " TEXT); ";
    public static final String DROP_TAB_MAT =
            "DROP TABLE IF EXISTS " + TAB_BASE_MAT;

    /**
     * Smeta rows for fresh installs. On upgraded databases, columns such as pos_item, visible,
     * ratio, note, main_id, object and date_done arrived through the 10, 13, 15 and 20 steps.
     */
    private static final String TAB_CREATE_JOB =
            "CREATE TABLE " + TAB_SMETA_JOB + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    POSITION + " INTEGER, " + ITEM + " TEXT, " + POS_ITEM + " INTEGER, " + TEXT +
                    " TEXT, " + QUANTITY + " REAL, " + MEASURE + " TEXT, " + PRICE +
                    " REAL, " + SUM + " REAL, " + NAME_ID +
                    " LONG, " + VISIBLE + " INTEGER DEFAULT '1', " + CHECK_DONE +
                    " INTEGER DEFAULT '0', " + DATE_DONE + " LONG, " + PRICE_O + " REAL, " + RATIO +
                    " REAL DEFAULT '1', " + NOTE + " TEXT DEFAULT '', " + MAIN_ID + " LONG, " +
                    OBJECT_ID + " LONG); ";

    /**
     * Materials rows. Unlike Smeta, price_other defaults to 0 here, which matches the version 9
     * create in onUpgrade.
     */
    private static final String TAB_CREATE_MATERIAL =
            "CREATE TABLE " + TAB_SMETA_MAT + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    POSITION + " INTEGER, " + ITEM + " TEXT, " + POS_ITEM + " INTEGER, " + TEXT +
                    " TEXT, " + QUANTITY + " REAL, " + MEASURE + " TEXT, " + PRICE +
                    " REAL, " + SUM + " REAL, " + NAME_ID +
                    " LONG, " + VISIBLE + " INTEGER DEFAULT '1', " + CHECK_DONE +
                    " INTEGER DEFAULT '0', " + DATE_DONE + " LONG, " + PRICE_O +
                    " REAL DEFAULT '0', " + RATIO + " REAL DEFAULT '1', " + NOTE +
                    " TEXT DEFAULT '', " + MAIN_ID + " LONG, " + OBJECT_ID + " LONG); ";

    /**
     * Smeta_reports. The version 10 step created it without main_id and object, and the version 15
     * step added those two columns.
     */
    private static final String TAB_CREATE_IMG =
            "CREATE TABLE " + TAB_SMETA_REPORTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATE + " LONG, " + ITEM + " INTEGER DEFAULT '0', " + NOTE +
                    " TEXT DEFAULT '', " + NAME_ID + " LONG, " + MAIN_ID + " LONG, " + OBJECT_ID + " LONG); ";

    //КА
    private static final String TAB_CREATE_CLIENTS =
            "CREATE TABLE " + TAB_CLIENTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CLIENT + " TEXT DEFAULT '', " + CLIENT_ADDRESS1 + " TEXT DEFAULT '', " +
                    CLIENT_ADDRESS2 + " TEXT DEFAULT '', " + CLIENT_EMAIL + " TEXT DEFAULT '', " +
                    CLIENT_PHONE1 + " TEXT DEFAULT '', " + CLIENT_PHONE2 + " TEXT DEFAULT '', " +
                    CLIENT_PHONE3 + " TEXT DEFAULT '', " + CLIENT_WEBSITE + " TEXT DEFAULT ''); ";

    //Подрядчики
    private static final String TAB_CREATE_CONTRACTORS =
            "CREATE TABLE " + TAB_CONTRACTORS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CONTRACTOR + " TEXT DEFAULT '', " + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', " +
                    CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', " + CONTRACTOR_EMAIL +
                    " TEXT DEFAULT '', " + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', " +
                    CONTRACTOR_PHONE2 + " TEXT DEFAULT '', " + CONTRACTOR_PHONE3 +
                    " TEXT DEFAULT '', " + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ";

    //Настройки
    private static final String TAB_CREATE_PREFS =
            "CREATE TABLE " + TAB_PREFS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NAME_PRICE_JOB + " TEXT DEFAULT '', " + NAME_PRICE_MAT + " TEXT DEFAULT '', " +
                    LOGO + " BLOB, " + SIGNATURE + " BLOB, " + STAMP + " BLOB, " +
                    CONTRACTOR + " TEXT DEFAULT '', " + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', " +
                    CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', " + CONTRACTOR_EMAIL +
                    " TEXT DEFAULT '', " + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', " +
                    CONTRACTOR_PHONE2 + " TEXT DEFAULT '', " + CONTRACTOR_PHONE3 +
                    " TEXT DEFAULT '', " + CONTRACTOR_WEBSITE + " TEXT DEFAULT '', " +
                    AKT_NOTE + " TEXT, " + CONTRACT_TEXT + " TEXT); ";

    /**
     * One unit text per row; setUnits fills it from the distinct measure values of both price
     * tables.
     */
    private static final String TAB_CREATE_UNITS =
            "CREATE TABLE " + TAB_UNITS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    UNIT + " TEXT DEFAULT ''); ";

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        // From API 26 write-ahead logging is switched off on every open, so on those devices the
        // database is used in rollback-journal mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            database.disableWriteAheadLogging();
        }
    }

    /**
     * The framework runs this once, inside the transaction it opens for creation, when smeta.db
     * does not exist. Tables come first because the price load, setInfo and setUnits all write
     * into them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order of these statements does not matter: none of the tables declares REFERENCES,
        // and links between them are plain id columns such as main_id and name_id.
        db.execSQL(TAB_CREATE_OBJECT);
        db.execSQL(TAB_CREATE_MAIN_SMETA);
        db.execSQL(TAB_CREATE_NAMES);
        db.execSQL(CREATE_PRICE_JOB);
        db.execSQL(CREATE_BASE_MAT);
        db.execSQL(TAB_CREATE_JOB);
        db.execSQL(TAB_CREATE_MATERIAL);
        db.execSQL(TAB_CREATE_IMG);
        db.execSQL(TAB_CREATE_CLIENTS);
        db.execSQL(TAB_CREATE_CONTRACTORS);
        db.execSQL(TAB_CREATE_PREFS);
        db.execSQL(TAB_CREATE_UNITS);
        try { // проверяем, доступен ли провайдер с базой работ
            Uri uri = Uri.parse("content://ru.obvador.provider.smeta/Base");//Пробуем обратиться к таблице
            Cursor cursor = ctx.getContentResolver().query(uri, null, null,
                    null, null); // обработка полученного Cursor
            // The query only probes the provider. A non-null cursor sends the price lists through
            // Transfer, and a null cursor, as returned when no provider matches the URI, falls
            // back to the bundled CSV assets.
            if (cursor != null) { // Если доступ открыт, то загружаем таблицы
                // The new Transfer instance is not kept, so whatever it does with db happens while
                // it is being constructed, before the probe cursor is closed.
                new Transfer(db);
                cursor.close(); // обязательно закрываем указатель!
            } else {
                // load_price picks the target table by file name, so these two names decide which
                // file fills Base and which fills Base_materials.
                load_price(db, "price.csv");
                load_price(db, "materials.csv");
            }
        } catch (Exception e) {
            // Any exception from the probe or from Transfer also falls back to the CSV files, and
            // the exception is then reported through MyCrash instead of failing creation.
            load_price(db, "price.csv");
            load_price(db, "materials.csv");
            new MyCrash().setCrash(e);
        }
        // These run last because setUnits reads the measure column of both price tables: if no
        // prices were loaded, Units stays empty. setInfo adds the Preferences row.
        setInfo(db);
        setUnits(db);
    }

    /**
     * Each asset line must be item;text;measure;price. For example, "1.1;Wall plaster;m2;350,50"
     * becomes item "1.1", text "Wall plaster", measure "m2" and price "350.50". Only IOException
     * is caught here; other exceptions, such as one from a line with fewer than four fields, go to
     * the caller.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void load_price(SQLiteDatabase db, String pref) {
        try {
            String str;
            AssetManager am = ctx.getAssets();
            InputStream is = am.open(pref);
            // The assets are decoded as Windows-1251, so a file saved in any other encoding would
            // load with garbled text.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "Windows-1251"));
            while ((str = br.readLine()) != null) {
                // String.split drops trailing empty strings, so a line whose price field is empty
                // yields only three parts.
                String[] parts = str.split(";");
                ContentValues cv = new ContentValues();
                cv.put(ITEM, parts[0]);
                cv.put(TEXT, parts[1]);
                cv.put(MEASURE, parts[2]);
                // The comma becomes a dot so the price reads as a number; the column is TEXT, so
                // the value is still stored as a string.
                cv.put(PRICE, parts[3].replace(",", "."));
                // Only the exact name "price.csv" goes to Base; every other file name goes to
                // Base_materials.
                if (pref.equals("price.csv")) {
                    db.insert(TAB_BASE_JOB, null, cv);
                } else {
                    db.insert(TAB_BASE_MAT, null, cv);
                }
            }
        } catch (IOException e) {
            new MyCrash().setCrash(e);
        }
    }

    // Обновление
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // The blocks are separate ifs in ascending order, so every block at or above the stored
        // version runs. A database at version 12 runs the blocks for 12 through 26; one at 25 runs
        // only the last two. Every DDL step goes through upgrade, so a column or table that
        // already exists only logs an error and the chain continues.
        if (oldVersion <= 1)
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + PAY
                    + " INTEGER DEFAULT '0';");
        if (oldVersion <= 2)
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + ITEM + " TEXT;");

        // The client column is added as TEXT here, and the version 12 step later rewrites it with
        // Clients ids through setClients, so that step must keep running after this one.
        if (oldVersion <= 3) {
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN " + NUM
                    + " INTEGER;");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + OBJECT_NAME + " TEXT DEFAULT '';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + CLIENT + " TEXT DEFAULT '';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + CONTRACTOR + " TEXT DEFAULT '';");
        }
        if (oldVersion <= 4) {
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + NOTE + " TEXT DEFAULT '';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + PREPAY + " REAL DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + TYPE + " TEXT DEFAULT '';");
        }
        // check_done goes to Smeta only here; the Materials table, created at version 9, already
        // has it in its create statement.
        if (oldVersion <= 5) {
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + CHECK_DONE + " INTEGER DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + CONVERSION + " INTEGER DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + CUR_RATE + " REAL DEFAULT '75.60';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + CURRENCY + " INTEGER DEFAULT '1';");
        }
        if (oldVersion <= 6)
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + PRICE_O + " REAL;");
        if (oldVersion <= 7)
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + ARCHIVE + " INTEGER DEFAULT '0';");
        if (oldVersion <= 8) {
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + PAYMENTS + " TEXT DEFAULT '[]';");
        }
        // Both material tables are created here. This Materials create lacks pos_item, visible,
        // ratio, main_id, object and date_done, which the 10, 13, 15 and 20 steps add later, so
        // those steps must stay after this one.
        if (oldVersion <= 9) {
            upgrade(database, CREATE_BASE_MAT);
            upgrade(database, "CREATE TABLE " + TAB_SMETA_MAT + " (" + ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + POSITION + " INTEGER, " +
                    ITEM + " TEXT, " + TEXT + " TEXT, " + QUANTITY + " REAL, " + MEASURE +
                    " TEXT, " + PRICE + " REAL, " + SUM + " REAL, " + NOTE + " TEXT, " +
                    NAME_ID + " LONG, " + CHECK_DONE + " INTEGER DEFAULT '0', " + PRICE_O +
                    " REAL DEFAULT '0'); ");
        }
        // The literals "ratio_mat" and "pos_item" equal RATIO_MAT and POS_ITEM. The helpers at the
        // end of the block run only after their columns exist: setPosJob and setPosMat fill
        // pos_item, and setRatioMat copies ratio into ratio_mat.
        if (oldVersion <= 10) {
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + "ratio_mat" + " REAL DEFAULT '1';");
            upgrade(database, "CREATE TABLE " + TAB_SMETA_REPORTS + " (" + ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE + " LONG, " +
                    ITEM + " INTEGER DEFAULT '0', " + NOTE + " TEXT DEFAULT '', " +
                    NAME_ID + " LONG); ");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + "pos_item" + " INTEGER;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN "
                    + "pos_item" + " INTEGER;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + VISIBLE + " INTEGER DEFAULT '1';");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN "
                    + VISIBLE + " INTEGER DEFAULT '1';");
            setPosJob(database);
            setPosMat(database);
            setRatioMat(database);
        }
        if (oldVersion <= 11) {
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + RATIO_JOB_VIS + " REAL DEFAULT '1';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + RATIO_MAT_VIS + " REAL DEFAULT '1';");
        }
        // Clients must exist before setClients moves the client texts out of Names, and
        // Preferences before setInfo seeds it. This Preferences create has no signature, stamp,
        // akt_note or contract_text; the 22 and 25 steps add them.
        if (oldVersion <= 12) {
            upgrade(database, "CREATE TABLE " + TAB_CLIENTS + " (" + ID + " INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT, " + CLIENT + " TEXT DEFAULT '', " + CLIENT_ADDRESS1 +
                    " TEXT DEFAULT '', " + CLIENT_ADDRESS2 + " TEXT DEFAULT '', " + CLIENT_EMAIL +
                    " TEXT DEFAULT '', " + CLIENT_PHONE1 + " TEXT DEFAULT '', " + CLIENT_PHONE2 +
                    " TEXT DEFAULT '', " + CLIENT_PHONE3 + " TEXT DEFAULT '', " + CLIENT_WEBSITE +
                    " TEXT DEFAULT ''); ");
            upgrade(database, "CREATE TABLE " + TAB_PREFS + " (" + ID + " INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT, " + NAME_PRICE_JOB + " TEXT DEFAULT '', " + NAME_PRICE_MAT +
                    " TEXT DEFAULT '', " + LOGO + " BLOB, " + CONTRACTOR + " TEXT DEFAULT '', " +
                    CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', " + CONTRACTOR_ADDRESS2 +
                    " TEXT DEFAULT '', " + CONTRACTOR_EMAIL + " TEXT DEFAULT '', " +
                    CONTRACTOR_PHONE1 + " TEXT DEFAULT '', " + CONTRACTOR_PHONE2 + " TEXT DEFAULT '', "
                    + CONTRACTOR_PHONE3 + " TEXT DEFAULT '', " + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ");
            setClients(database);
            setInfo(database);
        }
        // After the Smeta columns are added, set fills null ratio, payment, contractor and note
        // values in Names.
        if (oldVersion <= 13) {
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + RATIO + " REAL DEFAULT '1';");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN "
                    + RATIO + " REAL DEFAULT '1';");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + NOTE + " TEXT DEFAULT '';");
            set(database);
        }
        // Objects is created here with a client column, but the next step drops and recreates it
        // without one, so databases upgraded from 14 or earlier end with the fresh-install layout.
        // setUnits runs right after Units is created.
        if (oldVersion <= 14) {
            upgrade(database, "CREATE TABLE " + TAB_OBJECTS + " (" + ID + " INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT, " + DATE + " LONG, " + NAME + " TEXT DEFAULT '', " +
                    CLIENT + " INTEGER DEFAULT '-1'," + ARCHIVE + " INTEGER DEFAULT '0'); ");
            upgrade(database, "CREATE TABLE " + TAB_UNITS + " (" + ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + UNIT + " TEXT DEFAULT ''); ");
            setUnits(database);
        }
        // Dropping Objects discards any rows it held. The step then links Names, Smeta, Materials
        // and Smeta_reports through main_id and object and creates Main_smeta. Finally setDate
        // copies each Names date into start_date and end_date, and setGson rewrites the Names
        // payments as JSON.
        if (oldVersion <= 15) {
            upgrade(database, "DROP TABLE IF EXISTS " + TAB_OBJECTS);
            upgrade(database, "CREATE TABLE " + TAB_OBJECTS + " (" + ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE + " LONG, " + NAME +
                    " TEXT DEFAULT '', " + NOTE + " TEXT DEFAULT '', " + ARCHIVE +
                    " INTEGER DEFAULT '0'); ");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + MAIN_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + MAIN_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + OBJECT_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN "
                    + MAIN_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN "
                    + OBJECT_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_REPORTS +
                    " ADD COLUMN " + MAIN_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_REPORTS +
                    " ADD COLUMN " + OBJECT_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + START_DATE + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + END_DATE + " LONG;");
            upgrade(database, "CREATE TABLE " + TAB_MAIN_SMETA + " (" + ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATE + " LONG, " +
                    START_DATE + " LONG, " + END_DATE + " LONG, " + NUM + " INTEGER, " +
                    CLIENT + " INTEGER DEFAULT '-1',note TEXT DEFAULT '', " + RATIO_JOB +
                    " REAL DEFAULT '1', " + RATIO_MAT + " REAL DEFAULT '1', " +
                    PAYMENTS + " TEXT DEFAULT '[]', " + PAY + " INTEGER DEFAULT '0', " +
                    CONVERSION + " INTEGER DEFAULT '0', " + CUR_RATE + " REAL DEFAULT '75.60', " +
                    CURRENCY + " INTEGER DEFAULT '1', " + ARCHIVE + " INTEGER DEFAULT '0', " +
                    OBJECT_ID + " LONG); ");
            setDate(database);
            setGson(database);
        }
        // Each tax flag below goes to both Main_smeta and Names, and the same pairs are declared
        // in both fresh-install creates.
        if (oldVersion <= 16) {
            upgrade(database, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN "
                    + NDS_VAR + " INTEGER DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + NDS_VAR + " INTEGER DEFAULT '0';");
        }
        // setRatio turns the percentage ratio of every Smeta and Materials row into a multiplier.
        // A second run would compound, turning 1.15 into 1 + 1.15 / 100 = 1.0115, and the version
        // gate keeps it to a single run.
        if (oldVersion <= 17) {
            setRatio(database);
        }
        if (oldVersion <= 18) {
            upgrade(database, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN "
                    + NAME + " TEXT DEFAULT '';");
        }
        if (oldVersion <= 19) {
            upgrade(database, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN "
                    + NPD_VAR + " INTEGER DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + NPD_VAR + " INTEGER DEFAULT '0';");
        }
        // setDateDone needs the new date_done columns plus the end_date and main_id columns from
        // the version 15 step.
        if (oldVersion <= 20) {
            upgrade(database, "ALTER TABLE " + TAB_SMETA_JOB + " ADD COLUMN "
                    + DATE_DONE + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_SMETA_MAT + " ADD COLUMN "
                    + DATE_DONE + " LONG;");
            setDateDone(database);
        }
        // Contractors is created before setContractor copies the contractor from Preferences into
        // it and sets contractor_id 1 on every Names and Main_smeta row.
        if (oldVersion <= 21) {
            upgrade(database, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN "
                    + CONTRACTOR_ID + " LONG;");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + CONTRACTOR_ID + " LONG;");
            upgrade(database, "CREATE TABLE " + TAB_CONTRACTORS + " (" + ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + CONTRACTOR +
                    " TEXT DEFAULT '', " + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '', " +
                    CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '', " + CONTRACTOR_EMAIL +
                    " TEXT DEFAULT '', " + CONTRACTOR_PHONE1 + " TEXT DEFAULT '', " +
                    CONTRACTOR_PHONE2 + " TEXT DEFAULT '', " + CONTRACTOR_PHONE3 +
                    " TEXT DEFAULT '', " + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''); ");
            setContractor(database);
        }
        if (oldVersion <= 22) {
            upgrade(database, "ALTER TABLE " + TAB_PREFS + " ADD COLUMN "
                    + AKT_NOTE + " TEXT;");
            upgrade(database, "ALTER TABLE " + TAB_PREFS + " ADD COLUMN "
                    + CONTRACT_TEXT + " TEXT;");
        }
        if (oldVersion <= 23) {
            upgrade(database, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN "
                    + NDS_L_VAR + " INTEGER DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_MAIN_SMETA + " ADD COLUMN "
                    + NPD_L_VAR + " INTEGER DEFAULT '0';");

            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + NDS_L_VAR + " INTEGER DEFAULT '0';");
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + NPD_L_VAR + " INTEGER DEFAULT '0';");
        }
        // The new position column is empty until setPosLocal numbers the rows right after it is
        // added.
        if (oldVersion <= 24) {
            upgrade(database, "ALTER TABLE " + TAB_NAMES + " ADD COLUMN "
                    + POSITION + " INTEGER;");
            setPosLocal(database);
        }
        if (oldVersion <= 25) {
            upgrade(database, "ALTER TABLE " + TAB_PREFS + " ADD COLUMN "
                    + SIGNATURE + " BLOB;");
            upgrade(database, "ALTER TABLE " + TAB_PREFS + " ADD COLUMN "
                    + STAMP + " BLOB;");
        }
        // onUpgrade is only called with a stored version below 26, so this block runs on every
        // upgrade and makes sure the Preferences row with _id 1 exists.
        if (oldVersion <= 26) {
            setInfo(database);
        }
    }

    /**
     * Методы для каждого обновления базы - т.к. Android не понимает ошибок, когда надо добавить
     * в базу уже существующую таблицу или поле
     */
    private void upgrade(SQLiteDatabase database, String sql) {
        // Only SQLiteException is caught and handed to MyCrash. A failed step is skipped while the
        // remaining steps still run, so a failed ALTER leaves that column missing without stopping
        // the upgrade.
        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            new MyCrash().setCrash(e);
        }
    }

    /**
     * Понижение версии
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // простое решение - вывести сообщение и ничего не делать,
        // не удаляя таблицу и не пересоздавая её
        if (oldVersion > newVersion) {
            // Overriding onDowngrade replaces the framework default, which throws. Here the schema
            // and data stay as they are and only a long Toast is shown; the framework calls this
            // only when oldVersion is greater, so the check always passes.
            Toast.makeText(ctx, ctx.getString(R.string.warning_update), Toast.LENGTH_LONG).show();
        }
    }

    //Цикл перебора работ сметы, уникальных по номеру сметы, для каждого уникального номера
    //индексация позиции
    private void setPosJob(SQLiteDatabase database) {
        // Two passes. The first reads every Smeta row sorted by name_id and collects each distinct
        // name_id in order; the sort keeps equal ids adjacent, so comparing with the previous
        // value is enough.
        Cursor cursor = database.query(TAB_SMETA_JOB, null,//Работы сметы
                null, null, null, null, NAME_ID);
        List<Long> uid = new ArrayList<>();//Уникальные ID смет
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            long nameId = 0;
            do {
                if (nameId != cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID))) {
                    uid.add(cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID)));//Добавляем в лист
                    nameId = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));//Запоминаем
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Перебираем уникальные ID смет
        for (long next : uid) {
            //Извлекаем из базы по уникальному ID сметы конкретные работы, выбранной сметы
            Cursor cursor1 = database.query(TAB_SMETA_JOB, null,
                    null, null, ID, next + " = " + NAME_ID,
                    ITEM);
            // The query above groups by _id, so each row is its own group, and its HAVING clause
            // keeps the rows of this name_id, sorted by item text.
            ContentValues cv = new ContentValues();//Переменная для записи в таблицу
            cursor1.moveToFirst();
            if (cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM)) != null) { //Проверка на null
                String str = cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM));
                if (!cursor1.isAfterLast()) {
                    // pos_item numbers the distinct item values: items "1", "1", "2", "3" get 1,
                    // 1, 2, 3, because str starts as the first item and pos rises only when the
                    // item changes. The sort is on text, so "10" comes before "2".
                    int pos = 1;
                    do {
                        String itm = cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM));
                        if (!itm.equals(str))
                            pos++;
                        str = itm;
                        cv.put(POS_ITEM, pos);
                        database.update(TAB_SMETA_JOB, cv, ID + "= ?", new String[]{String.valueOf(
                                cursor1.getLong(cursor1.getColumnIndexOrThrow(ID)))});
                    } while (cursor1.moveToNext());
                }
            }
            cursor1.close();
        }
    }

    /**
     * Same two-pass pos_item numbering as setPosJob, run on Materials rows.
     */
    private void setPosMat(SQLiteDatabase database) {
        Cursor cursor = database.query(TAB_SMETA_MAT, null,//Материалы сметы
                null, null, null, null, NAME_ID);
        List<Long> uid = new ArrayList<>();//Уникальные ID смет
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            long nameId = 0;
            do {
                if (nameId != cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID))) {
                    uid.add(cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID)));//Добавляем в лист
                    nameId = cursor.getLong(cursor.getColumnIndexOrThrow(NAME_ID));//Запоминаем
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Перебираем уникальные ID смет
        for (long next : uid) {
            //Извлекаем из базы по уникальному ID сметы конкретные материалы, выбранной сметы
            Cursor cursor1 = database.query(TAB_SMETA_MAT, null,
                    null, null, ID, next + " = " + NAME_ID,
                    ITEM);
            ContentValues cv = new ContentValues();//Переменная для записи в таблицу
            cursor1.moveToFirst();
            if (cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM)) != null) { //Проверка на null
                String str = cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM));
                if (!cursor1.isAfterLast()) {
                    int pos = 1;
                    do {
                        String itm = cursor1.getString(cursor1.getColumnIndexOrThrow(ITEM));
                        if (!itm.equals(str))
                            pos++;
                        str = itm;
                        cv.put(POS_ITEM, pos);
                        database.update(TAB_SMETA_MAT, cv, ID + "= ?", new String[]{String.valueOf(
                                cursor1.getLong(cursor1.getColumnIndexOrThrow(ID)))});
                    } while (cursor1.moveToNext());
                }
            }
            cursor1.close();
        }
    }

    /**
     * Every Names row gets its ratio copied into ratio_mat, with 0 replaced by 1: a ratio of 1.2
     * stays 1.2, and a 0 becomes 1.
     */
    private void setRatioMat(SQLiteDatabase database) {
        Cursor cursor = database.query(TAB_NAMES, null, null, null, null,
                null, ID);
        // One ContentValues serves all rows because it only ever holds ratio_mat, which each put
        // overwrites.
        ContentValues cv = new ContentValues();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                cv.put(RATIO_MAT, cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO))
                        == 0 ? 1f : cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO)));
                database.update(TAB_NAMES, cv, ID + "= ?", new String[]{String.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Public, and called from the version 17 step. Every Smeta row, then every Materials row, has
     * its ratio rewritten through the same formula.
     */
    public void setRatio(SQLiteDatabase database) {
        BigDecimal bd;
        float d;
        ContentValues cv = new ContentValues();
        Cursor cursor = database.query(TAB_SMETA_JOB, null, null,
                null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // A ratio of 15 gives 1 + 15 / 100 = 1.15, which is passed through BigD.big and
                // stored as a double. A ratio of 0 is stored as 1, the same value the formula
                // would give.
                d = 1f + cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO)) / 100f;
                bd = BigD.big(d);
                cv.put(RATIO, cursor.getFloat(cursor.getColumnIndexOrThrow(RATIO)) == 0 ? 1 :
                        bd.doubleValue());
                database.update(TAB_SMETA_JOB, cv, ID + "= ?", new String[]{String.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Материлы
        Cursor cursor1 = database.query(TAB_SMETA_MAT, null, null,
                null, null, null, null);
        // Materials rows get the same conversion; cv is reused because it only holds ratio.
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            do {
                d = 1f + cursor1.getFloat(cursor1.getColumnIndexOrThrow(RATIO)) / 100f;

                bd = BigD.big(d);
                cv.put(RATIO, cursor1.getFloat(cursor1.getColumnIndexOrThrow(RATIO)) == 0 ? 1 :
                        bd.doubleValue());
                database.update(TAB_SMETA_MAT, cv, ID + "= ?", new String[]{String.valueOf(
                        cursor1.getLong(cursor1.getColumnIndexOrThrow(ID)))});
            } while (cursor1.moveToNext());
        }
        cursor1.close();
    }

    //Извлекаем из Names всех заказчиков, перезаписываем в Clients, Names добавляем _id
    private void setClients(SQLiteDatabase database) {
        // sm_id keeps the Clients id of the latest new client and is reused for the following
        // Names rows with the same text; it starts at -1.
        long sm_id = -1;
        //Извлекаем данные
        Cursor cursor = database.query(TAB_NAMES, null, null,
                null, null, null, CLIENT);
        // str starts empty, so an empty client string never matches as new and never creates a
        // Clients row.
        String str = "";//Запоминаем повторы
        ContentValues cv = new ContentValues();//Создаем переменную для записи в БД
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            // Rows arrive sorted by client, with nulls first. Clients null, "", "A", "A", "B" are
            // rewritten as -1, -1, new id, the same id, and another new id. The client column of
            // Names then holds numbers although it was added as TEXT; SQLite stores them as given.
            do {
                String s = cursor.getString(cursor.getColumnIndexOrThrow(CLIENT));
                if (s != null) {//Если заказчик указан
                    if (!s.equals(str)) {//Если это новый заказчик
                        cv.put(CLIENT, s);//Записываем заказчика
                        //Добавляем в БД Clients
                        sm_id = database.insert(TAB_CLIENTS, null, cv);
                        str = s;//Запоминаем, чтобы не было повтора ниже
                    }
                    //Если s пустая, то ставим -1
                    cv.put(CLIENT, s.equals("") ? -1 : sm_id);
                } else cv.put(CLIENT, -1);
                //Записываем в Names
                database.update(TAB_NAMES, cv, ID + "= ?", new String[]{String.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //Извлекаем из базы строки работ и записываем в Units уникальные
    private void setUnits(SQLiteDatabase database) {
        // UNION removes duplicates across both tables, so a measure used in both price lists gives
        // one Units row. The result column takes the name measure from the first SELECT, which the
        // MEASURE lookup below needs.
        Cursor cursor = database.rawQuery("SELECT measure FROM " + TAB_BASE_JOB +
                " UNION SELECT measure FROM " + TAB_BASE_MAT + " GROUP BY measure", null);
        if (cursor != null) {
            ContentValues cv = new ContentValues();
            if (cursor.moveToFirst()) {
                // Each distinct measure is inserted as it is; cv is reused because it only holds
                // unit.
                do {
                    cv.put(UNIT, cursor.getString(cursor.getColumnIndexOrThrow(MEASURE)));
                    database.insert(TAB_UNITS, null, cv);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
    }

    //Извлекаем из базы строки объектов и заполняем StartEndDate
    private void setDate(SQLiteDatabase database) {
        // Each Names row gets start_date and end_date both set to its date, so before any edit the
        // range starts and ends on the same moment.
        ContentValues cv = new ContentValues();
        Cursor cursor = database.query(TAB_NAMES, null, null,
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                cv.put(START_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
                cv.put(END_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
                database.update(TAB_NAMES, cv, ID + "= ?", new String[]{String.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    //Извлекаем из базы строки объектов и преобразуем оплаты в гсон
    private void setGson(SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        // Only _id and payments are read, since nothing else is rewritten.
        Cursor cursor = database.query(TAB_NAMES, new String[]{ID, PAYMENTS}, null,
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String py = cursor.getString(cursor.getColumnIndexOrThrow(PAYMENTS));
                List<TPay> items = new ArrayList<>();
                TPay pay;
                // Old values hold records split by the first separator and fields split by the
                // second. Each record must have at least four fields, and the second must parse as
                // a long. An empty value or "[]" gives an empty list, which Gson writes back as
                // "[]".
                if (py.length() != 0 && !py.equals("[]")) {
                    String[] str = py.split("¦");
                    for (String s : str) {
                        // The -1 limit keeps trailing empty strings, so a record ending in an
                        // empty fourth field still has four parts.
                        String[] strings = s.split("￫", -1);
                        pay = new TPay(strings[0],
                                Long.parseLong(strings[1]), strings[2], strings[3]);
                        items.add(pay);
                    }
                }
                // Gson serialises the TPay list by reflection into a JSON array, so two old
                // records become a two-element array in the same column.
                String json = new Gson().toJson(items);//Заменяем в БД
                cv.put(PAYMENTS, json);
                database.update(TAB_NAMES, cv, ID + "= ?", new String[]{String.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    //Заполнение настроечной таблицы реквизитами.
    //Если их нет в новой версии, переводим из старой в таблицу значения
    void setInfo(SQLiteDatabase database) {
        //Проверка есть ли запись с ID 1
        Cursor cursor = database.query(TAB_PREFS, null, ID + " = ?", new String[]{String.valueOf(1)},
                null, null, null);
        cursor.moveToFirst();
        // Only the presence of _id 1 is checked. In a new table the first AUTOINCREMENT row gets
        // _id 1, so a repeat call finds it and inserts nothing; this lets onCreate and every
        // upgrade call it.
        if (cursor.getCount() == 0) {
            //Записываем в базу реквизиты из старых настроек
            ContentValues cv = new ContentValues();
            // The row is seeded with the contractor name kept in default SharedPreferences under
            // "contractor", or "" when the key is absent; the other text columns take their
            // DEFAULT ''.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String contractor = prefs.getString("contractor", "");
            cv.put(CONTRACTOR, contractor);
            database.insert(TAB_PREFS, null, cv);
        }
        cursor.close();
    }

    /**
     * Walks Names in _id order and writes defaults into ratio, payment, contractor and note where
     * they are null. The values are put as strings, and REAL and INTEGER affinity store "1" and
     * "0" as numbers.
     */
    private void set(SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        Cursor cursor = database.query(TAB_NAMES, null, null,
                null, null, null, ID);//Запрос в базу
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.isNull(cursor.getColumnIndexOrThrow(RATIO))) {
                    cv.put(RATIO, "1");
                    database.update(TAB_NAMES, cv, ID + "= ?",
                            new String[]{String.valueOf(cursor.getLong(
                                    cursor.getColumnIndexOrThrow(ID)))});//Записываем в БД
                }
                if (cursor.isNull(cursor.getColumnIndexOrThrow(PAY))) {
                    cv.put(PAY, "0");
                    database.update(TAB_NAMES, cv, ID + "= ?",
                            new String[]{String.valueOf(cursor.getLong(
                                    cursor.getColumnIndexOrThrow(ID)))});//Записываем в БД
                }
                if (cursor.isNull(cursor.getColumnIndexOrThrow(CONTRACTOR))) {
                    cv.put(CONTRACTOR, "");
                    database.update(TAB_NAMES, cv, ID + "= ?",
                            new String[]{String.valueOf(cursor.getLong(
                                    cursor.getColumnIndexOrThrow(ID)))});//Записываем в БД
                }
                if (cursor.isNull(cursor.getColumnIndexOrThrow(NOTE))) {
                    cv.put(NOTE, "");
                    database.update(TAB_NAMES, cv, ID + "= ?",
                            new String[]{String.valueOf(cursor.getLong(
                                    cursor.getColumnIndexOrThrow(ID)))});
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    //Ищем в Smeta и Materials строки с check_done 1, проставляем им дату окончания сметы
    //(или текущую дату, если смета не найдена)
    private void setDateDone(SQLiteDatabase database) {
        // Only the five columns this pass needs are read from Smeta.
        Cursor cursor = database.query(TAB_SMETA_JOB, new String[]{OBJECT_ID, MAIN_ID,
                        NAME_ID, ID, CHECK_DONE},
                null, null, null,
                null, null);
        ContentValues cv = new ContentValues();
        // One Calendar is read before both loops, so every fallback date_done in Smeta and
        // Materials is the same moment.
        Calendar calendar = Calendar.getInstance();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                // Only rows with check_done 1 change. The current time is put first and is
                // replaced by the end_date of the owning row when one is found: rows without an
                // object value look in Names by name_id, the others in Main_smeta by main_id. A
                // done row with name_id 7 gets the end_date of Names row 7, or the fallback time
                // if there is none.
                if (cursor.getInt(cursor.getColumnIndexOrThrow(CHECK_DONE)) == 1) {
                    cv.put(DATE_DONE, calendar.getTimeInMillis());
                    if (cursor.isNull(cursor.getColumnIndexOrThrow(OBJECT_ID))) {
                        Cursor cursor_obj = database.query(TAB_NAMES,
                                null,
                                ID + " = ?",
                                new String[]{String.valueOf(cursor.getLong(
                                        cursor.getColumnIndexOrThrow(NAME_ID)))},
                                null, null, null);
                        if (cursor_obj != null && cursor_obj.moveToFirst()) {
                            cv.put(DATE_DONE, cursor_obj.getLong(
                                    cursor_obj.getColumnIndexOrThrow(END_DATE)));
                            cursor_obj.close();
                        }
                    } else {
                        Cursor cursor_obj = database.query(TAB_MAIN_SMETA,
                                null,
                                ID + " = ?",
                                new String[]{String.valueOf(cursor.getLong(
                                        cursor.getColumnIndexOrThrow(MAIN_ID)))},
                                null, null, null);
                        if (cursor_obj != null && cursor_obj.moveToFirst()) {
                            cv.put(DATE_DONE, cursor_obj.getLong(
                                    cursor_obj.getColumnIndexOrThrow(END_DATE)));
                            cursor_obj.close();
                        }
                    }
                    database.update(TAB_SMETA_JOB, cv, ID + "= ?",
                            new String[]{String.valueOf(cursor.getLong(
                                    cursor.getColumnIndexOrThrow(ID)))});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Materials rows go through the same lookup as Smeta above, reusing cv and the fallback
        // time.
        Cursor cursor1 = database.query(TAB_SMETA_MAT, new String[]{OBJECT_ID, MAIN_ID,
                        NAME_ID, ID, CHECK_DONE},
                null, null, null,
                null, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            do {
                if (cursor1.getInt(cursor1.getColumnIndexOrThrow(CHECK_DONE)) == 1) {
                    cv.put(DATE_DONE, calendar.getTimeInMillis());
                    if (cursor1.isNull(cursor1.getColumnIndexOrThrow(OBJECT_ID))) {
                        Cursor cursor_obj = database.query(TAB_NAMES,
                                null,
                                ID + " = ?",
                                new String[]{String.valueOf(cursor1.getLong(
                                        cursor1.getColumnIndexOrThrow(NAME_ID)))},
                                null, null, null);
                        if (cursor_obj != null && cursor_obj.moveToFirst()) {
                            cv.put(DATE_DONE, cursor_obj.getLong(
                                    cursor_obj.getColumnIndexOrThrow(END_DATE)));
                            cursor_obj.close();
                        }
                    } else {
                        Cursor cursor_obj = database.query(TAB_MAIN_SMETA,
                                null,
                                ID + " = ?",
                                new String[]{String.valueOf(cursor1.getLong(
                                        cursor1.getColumnIndexOrThrow(MAIN_ID)))},
                                null, null, null);
                        if (cursor_obj != null && cursor_obj.moveToFirst()) {
                            cv.put(DATE_DONE, cursor_obj.getLong(
                                    cursor_obj.getColumnIndexOrThrow(END_DATE)));
                            cursor_obj.close();
                        }
                    }
                    database.update(TAB_SMETA_MAT, cv, ID + "= ?",
                            new String[]{String.valueOf(cursor1.getLong(
                                    cursor1.getColumnIndexOrThrow(ID)))});
                }
            } while (cursor1.moveToNext());
        }
        cursor1.close();
    }

    //Извлекаем из Preferences всех подрядчиков, перезаписываем в Contractors
    private void setContractor(SQLiteDatabase database) {
        //Извлекаем данные
        Cursor cursor = database.query(TAB_PREFS, null, null,
                null, null, null, null);
        ContentValues cv = new ContentValues();//Создаем переменную для записи в БД
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR));
                // Rows with an empty contractor are skipped. For each other row, the contractor
                // name, first address, email, phones and website are copied into a new Contractors
                // row, and then every Names and Main_smeta row gets contractor_id 1. That is the
                // _id of the first row in the Contractors table freshly created by the version 21
                // step.
                if (!s.isEmpty()) {
                    cv.put(CONTRACTOR, s);
                    cv.put(CONTRACTOR_ADDRESS1, cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_ADDRESS1)));
                    cv.put(CONTRACTOR_EMAIL, cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_EMAIL)));
                    cv.put(CONTRACTOR_PHONE1, cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE1)));
                    cv.put(CONTRACTOR_PHONE2, cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE2)));
                    cv.put(CONTRACTOR_PHONE3, cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_PHONE3)));
                    cv.put(CONTRACTOR_WEBSITE, cursor.getString(cursor.getColumnIndexOrThrow(CONTRACTOR_WEBSITE)));
                    //Добавляем в БД Contractors подрядчика из настроек
                    database.insert(TAB_CONTRACTORS, null, cv);
                    //Присваиваем всем сметам подрядчика с id 1
                    database.execSQL("UPDATE " + TAB_NAMES + " SET " + CONTRACTOR_ID + " = '1';");
                    database.execSQL("UPDATE " + TAB_MAIN_SMETA + " SET " + CONTRACTOR_ID + " = '1';");
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    //после добавления поля индексации "позиция" в таблицу объектов Names проиндексировали
    private void setPosLocal(SQLiteDatabase database) {
        // For each Main_smeta row in _id order, the Names rows whose object equals its _id are
        // numbered 1, 2, 3 in their own _id order. For example, Main_smeta 5 with Names rows 12,
        // 15 and 20 gives them positions 1, 2 and 3. Names rows that match no Main_smeta _id keep
        // a null position.
        Cursor cursor = database.query(TAB_MAIN_SMETA, null, null,
                null, null, null, ID);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A fresh ContentValues per Main_smeta row holds only position, which each update
                // overwrites with the next number.
                ContentValues cv = new ContentValues();
                Cursor cursor_obj = database.query(TAB_NAMES,
                        null,
                        OBJECT_ID + " = " + cursor.getLong(cursor.getColumnIndexOrThrow(ID)),
                        null, null, null, ID);
                if (cursor_obj != null && cursor_obj.moveToFirst()) {
                    int pos = 1;
                    do {
                        cv.put(POSITION, pos);
                        database.update(TAB_NAMES, cv, ID + " = ?",
                                new String[]{String.valueOf(cursor_obj.getLong(
                                        cursor_obj.getColumnIndexOrThrow(ID)))});
                        pos += 1;
                    } while (cursor_obj.moveToNext());
                    cursor_obj.close();
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }
}
