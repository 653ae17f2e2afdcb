/*
 * Creates and seeds the app's one SQLite database through SQLiteOpenHelper. onCreate builds its
 * tables from the table and column name constants declared here. It then fills the price list in
 * one of two ways: if an external content provider answers, it hands the new database to Transfer;
 * otherwise it reads two bundled CSV assets. Last, it derives the unit list from whatever landed
 * in EstPrice. The Transfer method copies rows from a fixed, ordered list of provider URIs into
 * matching tables, keeping source ids, and renumbers estimate row groups through setPosJob or
 * setPosMat when the source carried none. All steps share the context captured by the constructor
 * and the public name constants.
 */
package ru.obvador.foreman.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.Transfer;
import ru.obvador.foreman.tools.MyCrash;

/**
 * Owns the schema and the first-run data load. Apart from the constants, its only state is the
 * context kept by the constructor. Nothing here caches a database handle; each private helper
 * receives the SQLiteDatabase that the platform passes to onCreate.
 */
public class Fdb extends SQLiteOpenHelper {

    /**
     * File name given to SQLiteOpenHelper. The platform keeps the database under the app's private
     * databases directory with this name. Changing it would make the helper create and seed a
     * fresh file on next open instead of reopening the existing one.
     */
    public static final String DATABASE_NAME = "foreman.db";
    /**
     * Schema version handed to the helper. Raising it makes the helper call onUpgrade, whose body
     * is empty, so existing tables would stay exactly as they are. A stored version higher than
     * this routes to onDowngrade, which only shows a toast.
     */
    private static final int DATABASE_VERSION = 1;

    //БД Прогр1
    private final Context ctx;
    /**
     * Table names for the estimate side of the schema. They serve as CREATE TABLE targets in
     * onCreate and as insert targets in Transfer and the CSV loaders. A changed value therefore
     * only affects databases created afterwards; an existing file keeps the table under its old
     * name.
     */
    public static final String TAB_OBJECTS = "EstObjects";
    public static final String TAB_PREFS = "EstPrefs";
    public static final String TAB_MAIN_SMETA = "EstMain";
    public static final String TAB_LOCAL = "EstLocal";
    public static final String TAB_SMETA_JOB = "EstJob";
    public static final String TAB_SMETA_MAT = "EstMat";
    public static final String TAB_CLIENTS = "EstClients";
    public static final String TAB_PRICE = "EstPrice";
    public static final String TAB_UNITS = "EstUnits";
    public static final String TAB_PRICE_GROUP = "EstPriceGroups";
    public static final String TAB_SMETA_REPORTS = "EstReports";
    public static final String TAB_NOTES = "Notes";
    /**
     * Statement text that drops the EstPrice table, the same table that TAB_PRICE names. IF EXISTS
     * keeps it from raising an error when that table is absent.
     */
    public static final String DROP_TAB_JOB = "DROP TABLE IF EXISTS EstPrice";

    /**
     * Column name constants shared across tables. _id is the row id column name that Android's
     * CursorAdapter classes require. Every CREATE TABLE here declares it INTEGER PRIMARY KEY
     * AUTOINCREMENT, so ids that Transfer inserts explicitly are kept as given, and later
     * automatic ids continue above the largest id ever used in that table.
     */
    public static final String ID = "_id";
    public static final String DATE = "date";
    /**
     * Private column name that only the finance-values block of Transfer uses, both to read the
     * provider cursor and to fill the insert values.
     */
    private static final String DATE_ = "date_l";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String UPDATED = "updated";
    public static final String NAME = "name";
    public static final String NOTE = "note";
    public static final String NUM = "number";
    /**
     * Carries two types depending on the table. In EstMain it is an INTEGER that defaults to -1,
     * the same value Transfer writes when the source client is null. In EstClients it holds the
     * client's name as TEXT with an empty-string default.
     */
    public static final String CLIENT = "client";
    public static final String NDS_VAR = "nds_var";
    public static final String RATIO_JOB = "ratio_job";
    public static final String RATIO_MAT = "ratio_mat";
    public static final String CUR_RATE = "currency_rate";
    /**
     * Read from the names cursor in Transfer and declared as a REAL column defaulting to 1 in
     * EstJob.
     */
    public static final String RATIO = "ratio";
    public static final String PAY = "payment";
    /**
     * Also one of the four keys in each payment map that Transfer serialises to JSON, alongside
     * NOTE, DATE and VALUE. In EstMain it is an INTEGER column defaulting to 1.
     */
    public static final String CURRENCY = "currency";
    public static final String CONVERSION = "conversion";
    public static final String ARCHIVE = "archive";
    public static final String MAIN_ID = "main_id";
    public static final String OBJECT_ID = "object";
    public static final String ITEM = "item";
    public static final String TEXT = "text";
    public static final String POSITION = "position";
    public static final String MEASURE = "measure";
    public static final String PRICE = "price";
    public static final String PRICE_O = "price_other";
    public static final String SUM = "sum";
    public static final String POS_GROUP = "pos_group";
    public static final String VISIBLE = "visible";
    public static final String NAME_ID = "name_id";
    public static final String CHECK_DONE = "check_done";
    public static final String TYPE = "type";
    /**
     * The trailing underscore keeps the column name clear of GROUP, a reserved SQL keyword that an
     * unquoted column name in CREATE TABLE or an ORDER BY could not use. In EstPriceGroups it
     * holds the group text; in EstPrice it holds the id of the group row.
     */
    private static final String GROUP = "group_";
    /**
     * Same string as KOL further down, so both constants address the same column name.
     */
    public static final String QUANTITY = "quantity";
    public static final String UNIT = "unit";
    /**
     * In EstMain this column defaults to the text '[]', which matches what Gson writes for an
     * empty payment list in Transfer.
     */
    public static final String PAYMENTS = "payments";
    public static final String PER = "per";
    public static final String DELETED = "deleted";
    public static final String CLIENT_ADDRESS1 = "client_address1";
    public static final String CLIENT_ADDRESS2 = "client_address2";
    public static final String CLIENT_EMAIL = "client_email";
    public static final String CLIENT_PHONE1 = "client_phone1";
    public static final String CLIENT_PHONE2 = "client_phone2";
    public static final String CLIENT_PHONE3 = "client_phone3";
    public static final String CLIENT_WEBSITE = "client_website";
    public static final String CONTRACTOR = "contractor";
    public static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
    public static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
    public static final String CONTRACTOR_EMAIL = "contractor_email";
    public static final String CONTRACTOR_PHONE1 = "contractor_phone1";
    public static final String CONTRACTOR_PHONE2 = "contractor_phone2";
    public static final String CONTRACTOR_PHONE3 = "contractor_phone3";
    public static final String CONTRACTOR_WEBSITE = "contractor_website";
    public static final String NAME_PRICE_JOB = "name_price_job";
    public static final String NAME_PRICE_MAT = "name_price_mat";
    public static final String LOGO = "logo";
    /**
     * Read and written only in the first Transfer block, where a null source value becomes 0.
     */
    public static final String PREPAY = "prepay";
    //БД Прогр2

    public static final String TAG = "tag";
    /**
     * Column names used by the saved-calculation blocks of Transfer. Each value there is copied
     * through with getString, whatever type the source column holds.
     */
    public static final String SEAM = "seam";
    public static final String W_PAN = "w_pan";
    public static final String W_VST = "w_vst";
    public static final String L_PAN = "l_pan";
    public static final String H_GKL = "h_gkl";
    public static final String D = "d";
    /**
     * Calculation table names used as insert targets by the later Transfer blocks, one table per
     * provider path.
     */
    public static final String TAB_GYPS_PART = "GypsPart";
    public static final String TAB_GYPS_ROOF = "GypsRoof";
    public static final String TAB_GYPS_WALL = "GypsWall";
    public static final String DOORS = "doorway";
    public static final String STEP = "step";
    public static final String LAYER = "layer";
    public static final String TH_TILE = "th_tile";
    public static final String W_SEAM = "width_seam";
    public static final String P_GROUT = "p_grout";
    public static final String TAB_TILE = "Tile";
    public static final String PACKING_GROUT = "pack_grout";
    public static final String PRICE_POS = "price_pos";
    public static final String RESERVE = "reserve";
    public static final String L_ROLL = "l_roll";
    public static final String W_ROLL = "w_roll";
    public static final String TAB_WALLPAPER = "Wallpaper";
    public static final String TAB_LAMINATE = "Laminate";
    public static final String DIR = "direction";
    public static final String TAB_LINOLEUM = "Linoleum";
    public static final String TAB_PLINTH = "Plinth";
    public static final String TAB_PANELS = "Panels";
    public static final String TAB_CEILING = "Ceiling";
    public static final String LEN = "len";
    public static final String TAB_DRY_FLOOR ="DryFloor";
    public static final String W = "w";
    public static final String H = "h";
    public static final String L = "l";
    public static final String V = "v";
    public static final String TAB_BALK ="Balk";
    /**
     * Same string as QUANTITY, so the Transfer blocks that put KOL write the quantity column.
     */
    public static final String KOL = "quantity";
    public static final String RB = "rb";
    public static final String TAB_TIMBER ="Timber";
    public static final String TAB_INSULANT ="SoftInsulant";
    public static final String KOL_BOX = "pieces";
    public static final String TAB_PPS ="Pps";
    /**
     * FinNames and FinValues share OBJECT_ID, UPDATED and DELETED with the other tables. NAME_ID
     * in FinValues holds the id of a FinNames row; Transfer copies both tables with their source
     * ids, so those references still match.
     */
    public static final String TAB_FIN_VALUES = "FinValues";
    public static final String VALUE = "value";
    public static final String TAB_FIN_NAMES = "FinNames";
    public static final String IMAGES = "images";
    /**
     * Private because only onCreate and Transfer in this class build or fill the consumption group
     * and consumption base tables.
     */
    private static final String TAB_CONS_GROUP = "ConsGroups";
    private static final String TAB_CONS_BASE = "ConsBase";
    /**
     * Column whose default in ConsBase comes from a string resource, resolved once when the table
     * is created.
     */
    private static final String OUT_UNIT = "output_unit";
    private static final String CONSUMPTION = "consumption";
    public static final String DIS = "discharge";
    public static final String TAB_PLASTERS ="Plasters";
    public static final String WEIGHT = "weight";
    public static final String RAMMER = "rammer";
    public static final String HUM = "humidity";
    public static final String TAB_LOOSE ="LooseMaterials";
    public static final String TAB_ARMATURE ="Armature";
    public static final String NR_ROWS = "NR_rows";
    /**
     * Holds serialized data as TEXT: Calculations declares it, and the Pps block of Transfer
     * copies it verbatim.
     */
    public static final String JSON = "json";
    public static final String ARR_V = "arr_volume";
    public static final String CORRECTION = "correction";
    public static final String MARK = "mark";
    public static final String ARR_1 = "arr_1";
    public static final String ARR_2 = "arr_2";
    public static final String TAB_CONCRETE = "Concrete";
    public static final String TAB_SOLUTION = "Solution";
    public static final String TAB_FOUNDATION = "Foundation";
    public static final String TAB_BRICK = "Brick";
    public static final String TAB_BLOCKS = "Blocks";
    /**
     * Column in Calculations that stores a table name as TEXT next to the JSON column.
     */
    public static final String TAB = "tab";
    public static final String TAB_CACL = "Calculations";
    public static final String TAB_ROOM = "Room";
    public static final String TAB_ROOM_R = "RoomR";
    public static final String ARR_S = "arr_square";
    public static final String ARR_POL = "arr_floor";
    public static final String ARR_POT = "arr_roof";
    public static final String ARR_WALL = "arr_wall";
    public static final String ARR_SLOPE = "arr_slope";
    public static final String ARR_SLOPE_M2 = "arr_slope_m2";
    public static final String ARR_PER_POL = "arr_part_floor";
    public static final String ARR_PER_POT = "arr_part_roof";
    public static final String T_WALL = "t_wall";

    /**
     * Passes a null CursorFactory, so queries return the platform's default cursor type. The
     * context is kept for string resources, asset files, provider queries and the downgrade toast.
     * The helper does not open or create the database here; that happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public Fdb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;

    }

    /**
     * Runs on every open, after onCreate or onUpgrade when those apply, so the setting below is
     * reapplied each time rather than stored in the file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 26 and above, write-ahead logging is switched off, so committed changes go into
        // the main database file rather than into a separate log file. Older releases keep
        // whichever journal mode the platform chooses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Runs once, when the file does not yet exist. SQLiteOpenHelper wraps it in a transaction, so
     * a runtime exception escaping here rolls back every table and row and leaves the version
     * unset; the next open then retries from scratch. The exception handler below only catches
     * errors from the provider probe path. A failure inside setUnits, or a runtime error in the
     * CSV loaders outside that try, propagates to the caller.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Object list table. ARCHIVE and DELETED default to 0, with SQLite converting the quoted
        // '0' to an integer because of the INTEGER affinity. DATE and UPDATED are declared LONG,
        // which SQLite maps to NUMERIC affinity, so whole numbers are stored as integers.
        db.execSQL("CREATE TABLE " + TAB_OBJECTS + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " LONG,"
                + NAME + " TEXT DEFAULT '',"
                + NOTE + " TEXT DEFAULT '',"
                + ARCHIVE + " INTEGER DEFAULT '0',"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        //БД Прогр1

        db.execSQL("CREATE TABLE " + TAB_MAIN_SMETA + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " LONG,"
                + START_DATE + " LONG,"
                + END_DATE + " LONG,"
                + NUM + " INTEGER,"
                + CLIENT + " INTEGER DEFAULT '" + -1 + "',"
                + NAME + " TEXT DEFAULT '',"
                + NOTE + " TEXT DEFAULT '',"
                + NDS_VAR + " INTEGER DEFAULT '0',"
                + RATIO_JOB + " REAL DEFAULT '1',"
                + RATIO_MAT + " REAL DEFAULT '1',"
                + PAYMENTS + " TEXT DEFAULT '[]',"
                + PAY + " INTEGER DEFAULT '0',"
                + CURRENCY + " INTEGER DEFAULT '1',"
                + ARCHIVE + " INTEGER DEFAULT '0',"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Table that Transfer fills from the first provider path, keeping the source ids. MAIN_ID
        // and OBJECT_ID are plain integers that stay null when the source values are null.
        db.execSQL("CREATE TABLE " + TAB_LOCAL + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " LONG,"
                + NAME + " TEXT,"
                + MAIN_ID + " INTEGER,"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Estimate line table. POSITION orders lines, and POS_GROUP is the per-name group number
        // that setPosJob fills in when the source has none. VISIBLE defaults to 1, CHECK_DONE to 0
        // and RATIO to 1. NAME_ID ties a line to its header row by id.
        db.execSQL("CREATE TABLE " + TAB_SMETA_JOB + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TYPE + " INTEGER,"
                + POSITION + " INTEGER,"
                + GROUP + " TEXT,"
                + POS_GROUP + " INTEGER,"
                + TEXT + " TEXT,"
                + QUANTITY + " REAL,"
                + UNIT + " TEXT,"
                + PRICE + " REAL,"
                + SUM + " REAL,"
                + VISIBLE + " INTEGER DEFAULT '1',"
                + CHECK_DONE + " INTEGER DEFAULT '0',"
                + RATIO + " REAL DEFAULT '1',"
                + NOTE + " TEXT DEFAULT '',"
                + NAME_ID + " INTEGER,"
                + MAIN_ID + " INTEGER,"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Report rows keyed by NAME_ID, MAIN_ID and OBJECT_ID like the job lines. ITEM defaults to
        // 0 and NOTE to an empty string.
        db.execSQL("CREATE TABLE " + TAB_SMETA_REPORTS + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " LONG,"
                + ITEM + " INTEGER DEFAULT '0',"
                + NOTE + " TEXT DEFAULT '',"
                + NAME_ID + " INTEGER,"
                + MAIN_ID + " INTEGER,"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Client contact table. Each text field defaults to an empty string, so a row inserted
        // with only the client name still reads back non-null values in the other contact columns.
        db.execSQL("CREATE TABLE " + TAB_CLIENTS + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CLIENT + " TEXT DEFAULT '',"
                + CLIENT_ADDRESS1 + " TEXT DEFAULT '',"
                + CLIENT_ADDRESS2 + " TEXT DEFAULT '',"
                + CLIENT_EMAIL + " TEXT DEFAULT '',"
                + CLIENT_PHONE1 + " TEXT DEFAULT '',"
                + CLIENT_PHONE2 + " TEXT DEFAULT '',"
                + CLIENT_PHONE3 + " TEXT DEFAULT '',"
                + CLIENT_WEBSITE + " TEXT DEFAULT '',"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Preferences table with no UPDATED or DELETED columns, unlike the others. The Transfer
        // block that fills it writes a single row with id 1. LOGO is a BLOB for raw image bytes.
        db.execSQL("CREATE TABLE " +  TAB_PREFS + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME_PRICE_JOB + " TEXT DEFAULT '',"
                + NAME_PRICE_MAT + " TEXT DEFAULT '',"
                + LOGO + " BLOB,"
                + CONTRACTOR + " TEXT DEFAULT '',"
                + CONTRACTOR_ADDRESS1 + " TEXT DEFAULT '',"
                + CONTRACTOR_ADDRESS2 + " TEXT DEFAULT '',"
                + CONTRACTOR_EMAIL + " TEXT DEFAULT '',"
                + CONTRACTOR_PHONE1 + " TEXT DEFAULT '',"
                + CONTRACTOR_PHONE2 + " TEXT DEFAULT '',"
                + CONTRACTOR_PHONE3 + " TEXT DEFAULT '',"
                + CONTRACTOR_WEBSITE + " TEXT DEFAULT ''" + ");"
        );

        // Unit list that setUnits fills from the distinct units in EstPrice once the price data
        // has been loaded.
        db.execSQL("CREATE TABLE " + TAB_UNITS + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UNIT + " TEXT DEFAULT '',"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Price group headers. TYPE separates the job list (0) from the materials list (1) as set
        // by the CSV loaders, and POSITION numbers groups from 1 within each list.
        db.execSQL("CREATE TABLE " + TAB_PRICE_GROUP + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TYPE + " INTEGER,"
                + POSITION + " INTEGER,"
                + GROUP + " TEXT DEFAULT '',"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Price rows. Here GROUP is an INTEGER holding the id of the EstPriceGroups row, and PRICE
        // is TEXT, so prices keep the dot-decimal strings written by the loaders and compare as
        // text in SQL unless cast.
        db.execSQL("CREATE TABLE " + TAB_PRICE + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TYPE + " INTEGER,"
                + POSITION + " INTEGER,"
                + GROUP + " INTEGER,"
                + TEXT + " TEXT,"
                + UNIT + " TEXT,"
                + PRICE + " TEXT,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Notes table. DATE is TEXT here, unlike the LONG dates elsewhere, and the Transfer block
        // that fills it copies the source date with getString.
        db.execSQL("CREATE TABLE " + TAB_NOTES + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " TEXT,"
                + NOTE + " TEXT,"
                + IMAGES + " TEXT,"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Finance name list. ARCHIVE defaults to 0, matching the value Transfer writes when the
        // source archive flag is null.
        db.execSQL("CREATE TABLE " + TAB_FIN_NAMES + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME + " TEXT,"
                + ARCHIVE + " INTEGER DEFAULT '0',"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Finance entries, each tied to a FinNames row through NAME_ID; VALUE is REAL and TYPE an
        // integer.
        db.execSQL("CREATE TABLE " + TAB_FIN_VALUES + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DATE + " LONG,"
                + VALUE + " REAL,"
                + TYPE + " INTEGER,"
                + NOTE + " TEXT,"
                + NAME_ID + " INTEGER,"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Saved calculations, each stored as a table name in TAB, a text date, a name and a JSON
        // payload, tied to an object by OBJECT_ID.
        db.execSQL("CREATE TABLE " + TAB_CACL + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TAB + " TEXT,"
                + DATE + " TEXT,"
                + NAME + " TEXT,"
                + JSON + " TEXT,"
                + OBJECT_ID + " INTEGER,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Consumption groups, each with a group text and a unit.
        db.execSQL("CREATE TABLE " + TAB_CONS_GROUP + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + GROUP + " TEXT,"
                + UNIT + " TEXT,"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Consumption rows linked to a group through NAME_ID. The default for OUT_UNIT is spliced
        // into the SQL text from the unit_kg resource in the locale active at creation time. Later
        // language changes do not alter that stored default, and a quote character inside the
        // resource text would break this statement.
        db.execSQL("CREATE TABLE " + TAB_CONS_BASE + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME_ID + " INTEGER,"
                + NAME + " TEXT,"
                + CONSUMPTION + " REAL,"
                + TEXT + " TEXT DEFAULT '',"
                + OUT_UNIT + " TEXT DEFAULT '" + ctx.getString(R.string.unit_kg) + "',"
                + UPDATED + " LONG,"
                + DELETED + " INTEGER DEFAULT '0'" + ");"
        );

        // Decides where the initial data comes from: the external provider when it is present,
        // otherwise the bundled CSV assets.
        try {
            // Probes one table URI of the external provider. Only whether the query returns a
            // cursor matters; the probe never reads its rows.
            Uri uri = Uri.parse("content://ru.obvador.provider.smeta/Base");
            // ContentResolver.query returns null when no provider is registered for the authority,
            // which leads to the CSV branch. A provider that exists but denies access throws
            // SecurityException instead, which lands in the catch below.
            Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                // Constructs the imported Transfer type with the open database, inside onCreate's
                // transaction. This class's own Transfer method is a separate member and is not
                // what is called here.
                new Transfer(db);
                // The probe cursor is closed only after Transfer has finished; it is never read.
                c.close();
            } else {
                // Job prices load first, then materials. Both append to EstPriceGroups and
                // EstPrice, so the groups from price.csv receive the lower ids.
                load_price(db);
                load_mat(db);
            }
        } catch (Exception e) {
            // Any exception from the probe or the Transfer constructor ends here, and the CSV load
            // runs even if some rows were already inserted before the throw. The loaders run
            // before MyCrash, so the seed data is in place even if reporting fails.
            load_price(db);
            load_mat(db);
            new MyCrash().setCrash(e);
        }
        // Runs after either source has filled EstPrice, so the unit list reflects whichever data
        // was loaded; an empty EstPrice adds no units.
        setUnits(db);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws. Here a
     * downgrade only shows a long toast with the warning_update text. The schema and data stay as
     * they are, and the helper then records the lower version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Toast.makeText(ctx, ctx.getString(R.string.warning_update), Toast.LENGTH_LONG).show();
    }

    /**
     * Empty, so any rise in DATABASE_VERSION completes without altering tables or data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copies each distinct unit string from EstPrice into EstUnits. It reads only the unit column,
     * so its result depends on EstPrice being filled first.
     */
    private void setUnits(SQLiteDatabase db) {
        // GROUP BY on the unit column yields one row per distinct value, including a single NULL
        // row if some prices lack a unit. For example, units m2, m2, pcs produce two inserts, m2
        // and pcs.
        Cursor c = db.rawQuery("SELECT " + UNIT + " FROM " + TAB_PRICE + " GROUP BY " + UNIT, null);
        // One ContentValues is reused; put replaces the single unit key on each pass, so every
        // insert carries only the current row's value.
        ContentValues unit = new ContentValues();
        if (c != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, and the check
            // below then skips the loop, so no empty unit is inserted.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                do {
                    unit.put(UNIT, c.getString(c.getColumnIndex(UNIT)));
                    db.insert(TAB_UNITS, null, unit);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * Reads price.csv from the app assets, one semicolon-separated line per price row: group text,
     * item text, unit, price. A line with a non-empty first field also opens a new job-price group
     * (type 0). Each line's item goes into EstPrice under the most recent group's id.
     */
    private void load_price(SQLiteDatabase db) {
        try {
            // The asset is decoded as Windows-1251; reading it with another charset would garble
            // its text before it reaches the database.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(ctx.getAssets().open("price.csv"), "Windows-1251"));

            String mLine;
            // gr numbers the groups from 1 in file order; pos numbers the items inside the current
            // group from 1 and restarts at each new group.
            int gr = 1, pos = 1;
            // Items that come before the first group line are filed under group id 1.
            long group_id = 1;
            while ((mLine = reader.readLine()) != null) {
                // Each line needs at least four fields. String.split drops trailing empty strings,
                // so a line ending in an empty price yields fewer fields, and indexing str[3] then
                // throws ArrayIndexOutOfBoundsException, which the IOException handler below does
                // not catch.
                String[] str = mLine.split(";");
                String group = str[0];
                String text = str[1];
                String unit = str[2];
                String price = str[3];
                ContentValues values = new ContentValues();
                // A non-empty first field marks a group header; an empty one continues the current
                // group. For example, "Walls;Plaster;m2;350,5" opens group 1, and ";Paint;m2;120"
                // then becomes its second item.
                if (!"".equals(group)) {
                    values.put(TYPE, 0);
                    values.put(POSITION, gr);
                    values.put(GROUP, group);
                    // insert returns the new row id, or -1 on failure, and the items that follow
                    // store this value in their GROUP column.
                    group_id = db.insert(TAB_PRICE_GROUP, null, values);
                    gr++;
                    // Restarting pos here makes the header line's own item position 1 of the new
                    // group.
                    pos = 1;
                }
                // The same ContentValues that held the group insert is reused. TYPE, POSITION and
                // GROUP are overwritten here, so the item row gets the item position and the group
                // id rather than the group text.
                values.put(TYPE, 0);
                values.put(POSITION, pos);
                values.put(GROUP, group_id);
                values.put(TEXT, text);
                values.put(UNIT, unit);
                // Converts a decimal comma to a dot, so "350,5" is stored as the text "350.5";
                // every comma in the field is replaced.
                values.put(PRICE, price.replace(",", "."));
                db.insert(TAB_PRICE, null, values);
                pos++;
            }
        } catch (IOException e) {
            // Only I/O errors, such as a missing asset or an unsupported charset, are reported
            // here; the rows inserted before the error stay.
            new MyCrash().setCrash(e);
        }
    }

    /**
     * Same format and flow as load_price, but reads base.csv and writes its groups and rows with
     * type 1. Its groups continue the EstPriceGroups ids after the job groups, while gr and pos
     * restart at 1.
     */
    private void load_mat(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(ctx.getAssets().open("base.csv"), "Windows-1251"));

            String mLine;
            int gr = 1, pos = 1;
            long group_id = 1;
            while ((mLine = reader.readLine()) != null) {
                String[] str = mLine.split(";");
                String group = str[0];
                String text = str[1];
                String unit = str[2];
                String price = str[3];
                ContentValues values = new ContentValues();
                if (!"".equals(group)) {
                    // Type 1 marks material groups and rows, which keeps them apart from the job
                    // entries that share the same two tables.
                    values.put(TYPE, 1);
                    values.put(POSITION, gr);
                    values.put(GROUP, group);
                    group_id = db.insert(TAB_PRICE_GROUP, null, values);
                    gr++;
                    pos = 1;
                }
                values.put(TYPE, 1);
                values.put(POSITION, pos);
                values.put(GROUP, group_id);
                values.put(TEXT, text);
                values.put(UNIT, unit);
                // Same comma-to-dot conversion as the job list, stored as text.
                values.put(PRICE, price.replace(",", "."));
                db.insert(TAB_PRICE, null, values);
                pos++;
            }
        } catch (IOException e) {
            new MyCrash().setCrash(e);
        }
    }

    /**
     * Copies data from the external providers into this database. It walks a fixed list of URIs in
     * order and picks the copy block by comparing each path with a fixed array index. Most blocks
     * keep the source _id so cross-table references keep their meaning. The walk stops at the
     * first path that returns no cursor or throws, leaving the later tables uncopied.
     */
    void Transfer(SQLiteDatabase db){
        // Order matters: each block below compares with paths[i] at a fixed index, so inserting or
        // removing an entry shifts every later index and sends rows to the wrong block.
        String[] paths = {
                "content://ru.obvador.provider.smeta/Names",
                "content://ru.obvador.provider.smeta/Smeta",
                "content://ru.obvador.provider.smeta/Base",
                "content://ru.obvador.provider.smeta/Base_materials",
                "content://ru.obvador.provider.smeta/Materials",
                "content://ru.obvador.provider.smeta/Clients",
                "content://ru.obvador.provider.smeta/Preferences",

                "content://ru.obvador.provider.note/note",

                "content://ru.obvador.provider.finance/Names",
                "content://ru.obvador.provider.finance/Finance",

                "content://ru.obvador.provider.consumption/Items_cons",
                "content://ru.obvador.provider.consumption/Base_cons",

                "content://ru.obvador.provider.save/room",
                "content://ru.obvador.provider.save/room_r",
                "content://ru.obvador.provider.save/concrete",
                "content://ru.obvador.provider.save/solution",
                "content://ru.obvador.provider.save/foundation",
                "content://ru.obvador.provider.save/brick",
                "content://ru.obvador.provider.save/blocks",
                "content://ru.obvador.provider.save/gyps_part",
                "content://ru.obvador.provider.save/gyps_roof",
                "content://ru.obvador.provider.save/gyps_wall",
                "content://ru.obvador.provider.save/tile",
                "content://ru.obvador.provider.save/wallpaper",
                "content://ru.obvador.provider.save/ceiling",
                "content://ru.obvador.provider.save/laminate",
                "content://ru.obvador.provider.save/linoleum",
                "content://ru.obvador.provider.save/plinth",
                "content://ru.obvador.provider.save/panels",
                "content://ru.obvador.provider.save/dry_floor",
                "content://ru.obvador.provider.save/balk",
                "content://ru.obvador.provider.save/timber",
                "content://ru.obvador.provider.save/soft_insulant",
                "content://ru.obvador.provider.save/pps",
                "content://ru.obvador.provider.save/plasters",
                "content://ru.obvador.provider.save/loose_materials",
                "content://ru.obvador.provider.save/armature",
        };
        // Each pass issues one query and runs at most one block, since a path matches exactly one
        // index.
        for (String path : paths) {
            Cursor c;
            try {
                Uri uri = Uri.parse(path);
                // Queries through the static ForemanApp.ctx rather than the ctx field, with no
                // projection, selection or sort, so each cursor returns all columns and rows in
                // the provider's default order.
                c = ForemanApp.ctx.getContentResolver().
                        query(uri, null, null, null, null);
                if (c != null) {
                    // Estimate names. Each row is copied into TAB_LOCAL with its source id. Null
                    // source values are replaced with defaults chosen per column, and the payment
                    // string is rebuilt as JSON.
                    if (path.equals(paths[0])) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getLong(c.getColumnIndex(DATE)));
                                // The source row has a single date, so the start and end dates
                                // both receive that same value.
                                values.put(START_DATE, c.getLong(c.getColumnIndex(DATE)));
                                values.put(END_DATE, c.getLong(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(RATIO, c.getFloat(c.getColumnIndex(RATIO)));

                                // A null pay or archive flag becomes 0. The null check comes first
                                // because getInt on a null column returns 0 only on some cursor
                                // implementations, so explicit checks keep the default fixed.
                                int p = c.isNull(c.getColumnIndex(PAY)) ? 0 : c.getInt(c.getColumnIndex(PAY));
                                values.put(PAY, p);

                                int a = c.isNull(c.getColumnIndex(ARCHIVE)) ? 0 : c.getInt(c.getColumnIndex(ARCHIVE));
                                values.put(ARCHIVE, a);

                                // A null material ratio becomes 1, matching the REAL default of
                                // RATIO_MAT in EstMain.
                                float rm = c.isNull(c.getColumnIndex(RATIO_MAT)) ? 1 : c.getFloat(c.getColumnIndex(RATIO_MAT));
                                values.put(RATIO_MAT, rm);

                                // A null client becomes -1, the same value EstMain uses as its
                                // CLIENT default.
                                int cl = c.isNull(c.getColumnIndex(CLIENT)) ? -1 : c.getInt(c.getColumnIndex(CLIENT));
                                values.put(CLIENT, cl);

                                // A null payments column is stored as an empty string, while a
                                // present but empty one becomes "[]". So the two source states
                                // stay distinguishable after the copy.
                                if (!c.isNull(c.getColumnIndex(PAYMENTS))) {
                                    String payment = c.getString(c.getColumnIndex(PAYMENTS));
                                    ArrayList<Map<String, String>> m = new ArrayList<>();
                                    if (payment.length() != 0) {
                                        // The source string holds records separated by the first
                                        // separator character, and each record holds fields
                                        // separated by the second. Fields go into the map in order
                                        // as note, date, value and currency, so every record needs
                                        // at least four fields; a shorter one throws, and the
                                        // outer catch ends the whole transfer.
                                        String[] b = payment.split("\u00a6");
                                        for (String str : b) {
                                            String[] p_p = str.split("\uffeb");
                                            Map<String, String> mm = new HashMap<>();
                                            mm.put(NOTE, p_p[0]);
                                            mm.put(DATE, p_p[1]);
                                            mm.put(VALUE, p_p[2]);
                                            mm.put(CURRENCY, p_p[3]);
                                            m.add(mm);
                                        }
                                    }
                                    // Gson serialises the list of maps into a JSON array of
                                    // objects, with every value as a string. For example, two
                                    // records produce
                                    // [{"note":..,"date":..,"value":..,"currency":..},{...}].
                                    // Because the maps are HashMaps, the key order inside each
                                    // object is not fixed.
                                    values.put(PAYMENTS, new Gson().toJson(m));
                                } else
                                    values.put(PAYMENTS, "");

                                String note = c.isNull(c.getColumnIndex(NOTE)) ? "" : c.getString(c.getColumnIndex(NOTE));
                                values.put(NOTE, note);

                                int prepay = c.isNull(c.getColumnIndex(PREPAY)) ? 0 : c.getInt(c.getColumnIndex(PREPAY));
                                values.put(PREPAY, prepay);

                                // ContentValues accepts a null Long, so a null source id is stored
                                // as SQL NULL rather than 0.
                                values.put(MAIN_ID, c.isNull(c.getColumnIndex(MAIN_ID)) ? null : c.getLong(c.getColumnIndex(MAIN_ID)));
                                values.put(OBJECT_ID, c.isNull(c.getColumnIndex(OBJECT_ID)) ? null : c.getLong(c.getColumnIndex(OBJECT_ID)));

                                db.insert(TAB_LOCAL, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Estimate job lines, copied into EstJob with their source ids. RATIO and
                    // VISIBLE get defaults. POS_GROUP is copied as found, and setPosJob runs
                    // afterwards if the source had no POS_GROUP values at all.
                    if (path.equals(paths[1])) {
                        c.moveToFirst();
                        // Stays false unless at least one copied row has a non-null POS_GROUP. A
                        // single such row therefore suppresses the renumbering for the whole
                        // table.
                        boolean justJob = false;
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(POSITION, c.getInt(c.getColumnIndex(POSITION)));
                                values.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                                values.put(QUANTITY, c.getString(c.getColumnIndex(QUANTITY)));
                                values.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(SUM, c.getFloat(c.getColumnIndex(SUM)));

                                values.put(ITEM, c.isNull(c.getColumnIndex(ITEM)) ? null : c.getString(c.getColumnIndex(ITEM)));
                                values.put(POS_GROUP, c.isNull(c.getColumnIndex(POS_GROUP)) ? null : c.getString(c.getColumnIndex(POS_GROUP)));
                                values.put(VISIBLE, c.isNull(c.getColumnIndex(VISIBLE)) ? 1 : c.getInt(c.getColumnIndex(VISIBLE)));

                                values.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                                values.put(CHECK_DONE, c.getInt(c.getColumnIndex(CHECK_DONE)));
                                String note = c.isNull(c.getColumnIndex(NOTE)) ? "" : c.getString(c.getColumnIndex(NOTE));
                                values.put(NOTE, note);

                                if (!c.isNull(c.getColumnIndex(POS_GROUP)))
                                    justJob = true;

                                // A null or zero ratio becomes 1, so 0 and NULL both map to 1
                                // while 1.25 stays 1.25. The zero case is included with the null
                                // case.
                                double ra = c.isNull(c.getColumnIndex(RATIO)) || c.getDouble(c.getColumnIndex(RATIO)) == 0 ? 1 : c.getDouble(c.getColumnIndex(RATIO));
                                values.put(RATIO, ra);

                                values.put(MAIN_ID, c.isNull(c.getColumnIndex(MAIN_ID)) ? null : c.getLong(c.getColumnIndex(MAIN_ID)));
                                values.put(OBJECT_ID, c.isNull(c.getColumnIndex(OBJECT_ID)) ? null : c.getLong(c.getColumnIndex(OBJECT_ID)));

                                db.insert(TAB_SMETA_JOB, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                        // Renumbering runs after the cursor is closed and after every job row is
                        // inserted, because setPosJob reads the rows back from EstJob.
                        if (!justJob)
                            setPosJob(db);
                    }
                    // Base job prices, appended to EstPrice as type 0 without their source id, so
                    // they get new ids. No group is set, so these rows carry no GROUP value.
                    if (path.equals(paths[2])) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ITEM, c.getString(c.getColumnIndex(ITEM)));
                                values.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                                values.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(TYPE, 0);
                                db.insert(TAB_PRICE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Base material prices, appended to EstPrice as type 1 in the same way as the
                    // job prices.
                    if (path.equals(paths[3])) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ITEM, c.getString(c.getColumnIndex(ITEM)));
                                values.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                                values.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(TYPE, 1);
                                db.insert(TAB_PRICE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Material lines, copied with the same rules as the job lines into the
                    // TAB_SMETA_MAT table, including the ratio default and the POS_GROUP check.
                    if (path.equals(paths[4])) {
                        c.moveToFirst();
                        boolean justMat = false;
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(POSITION, c.getInt(c.getColumnIndex(POSITION)));
                                values.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                                values.put(QUANTITY, c.getString(c.getColumnIndex(QUANTITY)));
                                values.put(MEASURE, c.getString(c.getColumnIndex(MEASURE)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(SUM, c.getFloat(c.getColumnIndex(SUM)));

                                values.put(ITEM, c.isNull(c.getColumnIndex(ITEM)) ? null : c.getString(c.getColumnIndex(ITEM)));
                                values.put(POS_GROUP, c.isNull(c.getColumnIndex(POS_GROUP)) ? null : c.getString(c.getColumnIndex(POS_GROUP)));
                                values.put(VISIBLE, c.isNull(c.getColumnIndex(VISIBLE)) ? 1 : c.getInt(c.getColumnIndex(VISIBLE)));

                                values.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                                values.put(CHECK_DONE, c.getInt(c.getColumnIndex(CHECK_DONE)));
                                String note = c.isNull(c.getColumnIndex(NOTE)) ? "" : c.getString(c.getColumnIndex(NOTE));
                                values.put(NOTE, note);

                                if (!c.isNull(c.getColumnIndex(POS_GROUP)))
                                    justMat = true;

                                double ra = c.isNull(c.getColumnIndex(RATIO)) || c.getDouble(c.getColumnIndex(RATIO)) == 0 ? 1 : c.getDouble(c.getColumnIndex(RATIO));
                                values.put(RATIO, ra);

                                values.put(MAIN_ID, c.isNull(c.getColumnIndex(MAIN_ID)) ? null : c.getLong(c.getColumnIndex(MAIN_ID)));
                                values.put(OBJECT_ID, c.isNull(c.getColumnIndex(OBJECT_ID)) ? null : c.getLong(c.getColumnIndex(OBJECT_ID)));

                                db.insert(TAB_SMETA_MAT, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                        // Same as for jobs: the materials are renumbered only if no copied row
                        // carried a POS_GROUP, and only after all of them are inserted.
                        if (!justMat)
                            setPosMat(db);
                    }
                    // Clients are inserted without their source id, so EstClients assigns new ids.
                    // Columns the source does not supply, such as the second address and the
                    // website, fall back to their empty-string defaults.
                    if (path.equals(paths[5])) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(CLIENT, c.getString(c.getColumnIndex(CLIENT)));
                                values.put(CLIENT_ADDRESS1, c.getString(c.getColumnIndex(CLIENT_ADDRESS1)));
                                values.put(CLIENT_EMAIL, c.getString(c.getColumnIndex(CLIENT_EMAIL)));
                                values.put(CLIENT_PHONE1, c.getString(c.getColumnIndex(CLIENT_PHONE1)));
                                values.put(CLIENT_PHONE2, c.getString(c.getColumnIndex(CLIENT_PHONE2)));
                                values.put(CLIENT_PHONE3, c.getString(c.getColumnIndex(CLIENT_PHONE3)));
                                db.insert(TAB_CLIENTS, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Preferences. Only the first cursor row is read, and it needs at least one
                    // row: on an empty cursor getString throws, and the outer catch ends the
                    // transfer.
                    if (path.equals(paths[6])) {
                        c.moveToFirst();
                        ContentValues values = new ContentValues();
                        // The id is fixed at 1, so the copied contractor details always form the
                        // row with id 1, and a second insert with that id would fail on the
                        // primary key.
                        values.put(ID, 1);
                        values.put(CONTRACTOR, c.getString(c.getColumnIndex(CONTRACTOR)));
                        values.put(CONTRACTOR_ADDRESS1, c.getString(c.getColumnIndex(CONTRACTOR_ADDRESS1)));
                        values.put(CONTRACTOR_EMAIL, c.getString(c.getColumnIndex(CONTRACTOR_EMAIL)));
                        values.put(CONTRACTOR_PHONE1, c.getString(c.getColumnIndex(CONTRACTOR_PHONE1)));
                        values.put(CONTRACTOR_PHONE2, c.getString(c.getColumnIndex(CONTRACTOR_PHONE2)));
                        values.put(CONTRACTOR_PHONE3, c.getString(c.getColumnIndex(CONTRACTOR_PHONE3)));
                        db.insert(TAB_PREFS, null, values);
                        c.close();
                    }

                    //Заметки
                    if (path.equals(paths[7])) {
                        // Notes keep their source id and copy the date as text with the note body;
                        // IMAGES and OBJECT_ID are left null.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NOTE, c.getString(c.getColumnIndex(NOTE)));
                                db.insert(TAB_NOTES, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //Финансы имена
                    if (path.equals(paths[8])) {
                        // Finance names keep their source id, so the finance values copied next
                        // still point at the right name through NAME_ID. A null archive flag
                        // becomes 0.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                int isA = c.isNull(c.getColumnIndex(ARCHIVE)) ? 0 : c.getInt(c.getColumnIndex(ARCHIVE));
                                values.put(ARCHIVE, isA);
                                db.insert(TAB_FIN_NAMES, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //Финансы значения
                    if (path.equals(paths[9])) {
                        // Finance entries keep their id, tag, note, sum, text date, long date and
                        // owning name id.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(TAG, c.getString(c.getColumnIndex(TAG)));
                                values.put(NOTE, c.getString(c.getColumnIndex(NOTE)));
                                values.put(SUM, c.getDouble(c.getColumnIndex(SUM)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                                values.put(DATE_, c.getLong(c.getColumnIndex(DATE_)));
                                db.insert(TAB_FIN_VALUES, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //Группы расхода
                    if (path.equals(paths[10])) {
                        // Consumption groups keep their source id, so the consumption rows copied
                        // next can still refer to them through NAME_ID.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(ITEM, c.getString(c.getColumnIndex(ITEM)));
                                values.put(UNIT, c.getString(c.getColumnIndex(UNIT)));
                                db.insert(TAB_CONS_GROUP, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    //Расход
                    if (path.equals(paths[11])) {
                        // Consumption rows keep their id and group link. The consumption figure is
                        // read as a float, so a source value with more precision than float is
                        // rounded before storage.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(CONSUMPTION, c.getFloat(c.getColumnIndex(CONSUMPTION)));
                                values.put(TEXT, c.getString(c.getColumnIndex(TEXT)));
                                values.put(OUT_UNIT, c.getString(c.getColumnIndex(OUT_UNIT)));
                                db.insert(TAB_CONS_BASE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Помещение
                    if (path.equals(paths[12])) {
                        // Room calculations keep their id, name, text date, the single-letter
                        // dimension columns and the area array strings, all copied as text.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                values.put(ARR_POT, c.getString(c.getColumnIndex(ARR_POT)));
                                values.put(ARR_POL, c.getString(c.getColumnIndex(ARR_POL)));
                                values.put(ARR_PER_POT, c.getString(c.getColumnIndex(ARR_PER_POT)));
                                values.put(ARR_PER_POL, c.getString(c.getColumnIndex(ARR_PER_POL)));
                                values.put(ARR_SLOPE, c.getString(c.getColumnIndex(ARR_SLOPE)));
                                values.put(ARR_SLOPE_M2, c.getString(c.getColumnIndex(ARR_SLOPE_M2)));
                                db.insert(TAB_ROOM, null, values);
                            } while (c.moveToNext());
                        }
                        // Debug log written after the room rows are copied, whether or not the
                        // cursor had any rows.
                        Log.d("dddd", "room " + path);
                        c.close();
                    }

//Помещение
                    if (path.equals(paths[13])) {
                        // Second room variant; the same copy as the block above, without the three
                        // single-letter columns.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                values.put(ARR_POT, c.getString(c.getColumnIndex(ARR_POT)));
                                values.put(ARR_POL, c.getString(c.getColumnIndex(ARR_POL)));
                                values.put(ARR_PER_POT, c.getString(c.getColumnIndex(ARR_PER_POT)));
                                values.put(ARR_PER_POL, c.getString(c.getColumnIndex(ARR_PER_POL)));
                                values.put(ARR_SLOPE, c.getString(c.getColumnIndex(ARR_SLOPE)));
                                values.put(ARR_SLOPE_M2, c.getString(c.getColumnIndex(ARR_SLOPE_M2)));
                                db.insert(TAB_ROOM_R, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Бетон
                    if (path.equals(paths[14])) {
                        // Concrete calculations keep their id, name, date, type, mark, volume
                        // array and correction, all as strings.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                values.put(MARK, c.getString(c.getColumnIndex(MARK)));
                                values.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                                values.put(CORRECTION, c.getString(c.getColumnIndex(CORRECTION)));
                                db.insert(TAB_CONCRETE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Раствор
                    if (path.equals(paths[15])) {
                        // Same column set as the concrete block, written to the Solution table.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                values.put(MARK, c.getString(c.getColumnIndex(MARK)));
                                values.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                                values.put(CORRECTION, c.getString(c.getColumnIndex(CORRECTION)));
                                db.insert(TAB_SOLUTION, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Ленточный фундамент
                    if (path.equals(paths[16])) {
                        // Foundation calculations copy type, mark and the first array column along
                        // with id, date and name.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                values.put(MARK, c.getString(c.getColumnIndex(MARK)));
                                values.put(ARR_1, c.getString(c.getColumnIndex(ARR_1)));
                                db.insert(TAB_FOUNDATION, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Кирпич
                    if (path.equals(paths[17])) {
                        // Brick calculations copy the size columns, seam, wall thickness, wall
                        // array and both price fields.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(SEAM, c.getString(c.getColumnIndex(SEAM)));
                                values.put(T_WALL, c.getString(c.getColumnIndex(T_WALL)));
                                values.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_BRICK, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Блоки
                    if (path.equals(paths[18])) {
                        // Identical column list to the brick block, written to the Blocks table
                        // instead.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(SEAM, c.getString(c.getColumnIndex(SEAM)));
                                values.put(T_WALL, c.getString(c.getColumnIndex(T_WALL)));
                                values.put(ARR_WALL, c.getString(c.getColumnIndex(ARR_WALL)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_BLOCKS, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Монтаж перегород
                    if (path.equals(paths[19])) {
                        // Partition calculations keep their id and copy the L and H columns, step,
                        // layer, doorway and H_GKL as text.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(STEP, c.getString(c.getColumnIndex(STEP)));
                                values.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                values.put(DOORS, c.getString(c.getColumnIndex(DOORS)));
                                values.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));
                                db.insert(TAB_GYPS_PART, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Гипсокартон потолок
                    if (path.equals(paths[20])) {
                        // Uses D and W where the partition block uses L and H, and has no doorway
                        // column.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(D, c.getString(c.getColumnIndex(D)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(STEP, c.getString(c.getColumnIndex(STEP)));
                                values.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                values.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));
                                db.insert(TAB_GYPS_ROOF, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Гипсокартон
                    if (path.equals(paths[21])) {
                        // Same columns as the partition block except the doorway, written to
                        // GypsWall.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(STEP, c.getString(c.getColumnIndex(STEP)));
                                values.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                values.put(H_GKL, c.getString(c.getColumnIndex(H_GKL)));
                                db.insert(TAB_GYPS_WALL, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

//Плитка
                    if (path.equals(paths[22])) {
                        // Tile calculations carry the most columns of the calculation blocks:
                        // sizes, layer, area array, seam width, tile thickness, grout values, both
                        // prices and the reserve.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                values.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                values.put(W_SEAM, c.getString(c.getColumnIndex(W_SEAM)));
                                values.put(TH_TILE, c.getString(c.getColumnIndex(TH_TILE)));
                                values.put(P_GROUT, c.getString(c.getColumnIndex(P_GROUT)));
                                values.put(PACKING_GROUT, c.getString(c.getColumnIndex(PACKING_GROUT)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                values.put(RESERVE, c.getString(c.getColumnIndex(RESERVE)));
                                db.insert(TAB_TILE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Обои
                    if (path.equals(paths[23])) {
                        // Wallpaper calculations copy PER, H, step, roll width and length, and one
                        // price.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(PER, c.getString(c.getColumnIndex(PER)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(STEP, c.getString(c.getColumnIndex(STEP)));
                                values.put(W_ROLL, c.getString(c.getColumnIndex(W_ROLL)));
                                values.put(L_ROLL, c.getString(c.getColumnIndex(L_ROLL)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                db.insert(TAB_WALLPAPER, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Потолок
                    if (path.equals(paths[24])) {
                        // Ceiling calculations copy L, W and the two panel-related widths; no
                        // price column is copied.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(W_PAN, c.getString(c.getColumnIndex(W_PAN)));
                                values.put(W_VST, c.getString(c.getColumnIndex(W_VST)));
                                db.insert(TAB_CEILING, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Ламинат
                    if (path.equals(paths[25])) {
                        // Laminate calculations copy the L and W columns, direction, panel length
                        // and width, and both prices.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(DIR, c.getString(c.getColumnIndex(DIR)));
                                values.put(L_PAN, c.getString(c.getColumnIndex(L_PAN)));
                                values.put(W_PAN, c.getString(c.getColumnIndex(W_PAN)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_LAMINATE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Линолеум
                    if (path.equals(paths[26])) {
                        // Same shape as the laminate block, but copies roll length and width
                        // instead of panel sizes.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(DIR, c.getString(c.getColumnIndex(DIR)));
                                values.put(L_ROLL, c.getString(c.getColumnIndex(L_ROLL)));
                                values.put(W_ROLL, c.getString(c.getColumnIndex(W_ROLL)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_LINOLEUM, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Плинтус
                    if (path.equals(paths[27])) {
                        // Plinth calculations copy length, PER and both prices.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(LEN, c.getString(c.getColumnIndex(LEN)));
                                values.put(PER, c.getString(c.getColumnIndex(PER)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_PLINTH, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Панели
                    if (path.equals(paths[28])) {
                        // Panel calculations copy L, W, the area array and both prices.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_PANELS, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Сухая стяжка
                    if (path.equals(paths[29])) {
                        // Dry floor calculations copy W, L and layer only.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                db.insert(TAB_DRY_FLOOR, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Брус
                    if (path.equals(paths[30])) {
                        // Balk calculations copy L, W, H, the quantity column through KOL, RB and
                        // both prices.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(KOL, c.getString(c.getColumnIndex(KOL)));
                                values.put(RB, c.getString(c.getColumnIndex(RB)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_BALK, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Пиломатериал
                    if (path.equals(paths[31])) {
                        // Same as the balk block, but with D in place of W and H.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(D, c.getString(c.getColumnIndex(D)));
                                values.put(KOL, c.getString(c.getColumnIndex(KOL)));
                                values.put(RB, c.getString(c.getColumnIndex(RB)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_TIMBER, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Мягкий утеплитель
                    if (path.equals(paths[32])) {
                        // Soft insulant calculations copy the area array, type, L, W, H, layer,
                        // the piece count and both prices.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                values.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(W, c.getString(c.getColumnIndex(W)));
                                values.put(H, c.getString(c.getColumnIndex(H)));
                                values.put(LAYER, c.getString(c.getColumnIndex(LAYER)));
                                values.put(KOL_BOX, c.getString(c.getColumnIndex(KOL_BOX)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_INSULANT, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Монтаж ПСБ
                    if (path.equals(paths[33])) {
                        // Pps calculations copy the area array and a JSON payload as text.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                values.put(JSON, c.getString(c.getColumnIndex(JSON)));
                                db.insert(TAB_PPS, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Штукатурка
                    if (path.equals(paths[34])) {
                        // Plaster calculations copy the area array, the discharge column and a
                        // note.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(ARR_S, c.getString(c.getColumnIndex(ARR_S)));
                                values.put(DIS, c.getString(c.getColumnIndex(DIS)));
                                values.put(NOTE, c.getString(c.getColumnIndex(NOTE)));
                                db.insert(TAB_PLASTERS, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Сыпучий материал
                    if (path.equals(paths[35])) {
                        // Loose material calculations copy the volume array, type, weight and
                        // rammer values.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(ARR_V, c.getString(c.getColumnIndex(ARR_V)));
                                values.put(TYPE, c.getString(c.getColumnIndex(TYPE)));
                                values.put(WEIGHT, c.getString(c.getColumnIndex(WEIGHT)));
                                values.put(RAMMER, c.getString(c.getColumnIndex(RAMMER)));
                                db.insert(TAB_LOOSE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
//Арматура
                    if (path.equals(paths[36])) {
                        // Armature calculations copy L, D, weight, the quantity column, RB and
                        // both prices.
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            do {
                                ContentValues values = new ContentValues();
                                values.put(ID, c.getLong(c.getColumnIndex(ID)));
                                values.put(DATE, c.getString(c.getColumnIndex(DATE)));
                                values.put(NAME, c.getString(c.getColumnIndex(NAME)));
                                values.put(L, c.getString(c.getColumnIndex(L)));
                                values.put(D, c.getString(c.getColumnIndex(D)));
                                values.put(WEIGHT, c.getString(c.getColumnIndex(WEIGHT)));
                                values.put(KOL, c.getString(c.getColumnIndex(KOL)));
                                values.put(RB, c.getString(c.getColumnIndex(RB)));
                                values.put(PRICE, c.getString(c.getColumnIndex(PRICE)));
                                values.put(PRICE_POS, c.getString(c.getColumnIndex(PRICE_POS)));
                                db.insert(TAB_ARMATURE, null, values);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                }else {
                    // A null cursor means that provider path is unavailable. The break ends the
                    // whole loop, so every later path is skipped; the rows copied from earlier
                    // paths stay.
                    Log.d("dddd", "Cursor c == null.");
                    break;
                }
            } catch (Exception e) {
                // Any failure, such as a missing column name making getColumnIndex return -1, is
                // reported and also ends the loop. The cursor open at that moment is not closed on
                // this path.
                new MyCrash().setCrash(e);
                break;
            }
        }
    }

    /**
     * Fills POS_GROUP in EstJob. For each distinct NAME_ID, it walks that name's lines sorted by
     * ITEM and gives lines with equal ITEM the same number, starting at 1 and rising by one each
     * time ITEM changes. For example, items A, A, B, C, C get 1, 1, 2, 3, 3.
     */
    private void setPosJob(SQLiteDatabase db) {
        int pos;
        String n = null;
        long id;

        // Sorting by NAME_ID puts equal ids next to each other, which the loop below relies on to
        // collect each id once.
        Cursor c = db.query(TAB_SMETA_JOB, null, null, null,
                null, null, NAME_ID);
        // Distinct NAME_ID values in ascending order; each one gets its own renumbering pass
        // below.
        ArrayList<Long> allID = new ArrayList<>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            // Starts at 0, so a NAME_ID of 0 never differs from it and is never collected; those
            // lines keep their POS_GROUP.
            long l = 0;
            do {
                if (l != c.getLong(c.getColumnIndex(NAME_ID))) {
                    allID.add(c.getLong(c.getColumnIndex(NAME_ID)));
                    l = c.getLong(c.getColumnIndex(NAME_ID));
                }
            } while (c.moveToNext());
        }
        c.close();

        // One query and a series of single-row updates per name id, so the work grows with the
        // number of lines.
        for (Long aLong : allID) {
            // Grouped by ID, so each line forms its own group, with HAVING keeping only lines of
            // this NAME_ID and ORDER BY ITEM bringing equal items together. Items sort as text, so
            // "1", "10", "2" come in that order and receive 1, 2, 3.
            Cursor c1 = db.query(TAB_SMETA_JOB,
                    null,
                    null,
                    null,
                    ID,
                    aLong + " = " + NAME_ID,
                    ITEM);
            ContentValues values = new ContentValues();
            c1.moveToFirst();
            // If the first line of a name has no ITEM, that whole name is skipped. Once the first
            // item is non-null, every later item must be non-null too, because item.equals is
            // called on each.
            if (c1.getString(c1.getColumnIndex(ITEM)) != null) {
                n = c1.getString(c1.getColumnIndex(ITEM));
                pos = 1;
                if (!c1.isAfterLast()) {
                    do {
                        String item = c1.getString(c1.getColumnIndex(ITEM));
                        // The first line compares equal to itself, since n was set from it, so
                        // numbering starts at 1.
                        if (!item.equals(n))
                            pos++;
                        n = item;
                        values.put(POS_GROUP, pos);
                        id = c1.getLong(c1.getColumnIndex(ID));
                        // Updates by _id one row at a time. The same ContentValues is reused, with
                        // POS_GROUP overwritten before each update.
                        db.update(TAB_SMETA_JOB, values, ID + " = ?",
                                new String[]{String.valueOf(id)});
                    } while (c1.moveToNext());
                }
            }
            c1.close();
        }
    }

    /**
     * Same procedure as setPosJob, applied to the TAB_SMETA_MAT table: distinct NAME_ID values are
     * collected in ascending order, then each name's rows are numbered by ITEM.
     */
    private void setPosMat(SQLiteDatabase db) {
        int pos;
        String n = null;
        long id;

        // Ordering by NAME_ID makes equal ids adjacent, so the loop collects each one once, with 0
        // again never collected.
        Cursor c = db.query(TAB_SMETA_MAT, null, null, null,
                null, null, NAME_ID);
        ArrayList<Long> allID = new ArrayList<>();
        c.moveToFirst();
        if (!c.isAfterLast()) {
            long l = 0;
            do {
                if (l != c.getLong(c.getColumnIndex(NAME_ID))) {
                    allID.add(c.getLong(c.getColumnIndex(NAME_ID)));
                    l = c.getLong(c.getColumnIndex(NAME_ID));
                }
            } while (c.moveToNext());
        }
        c.close();

        for (Long aLong : allID) {
            // The same grouping, HAVING filter and text ordering by ITEM as the job version,
            // restricted to one name id per query.
            Cursor c1 = db.query(TAB_SMETA_MAT,
                    null,
                    null,
                    null,
                    ID,
                    aLong + " = " + NAME_ID,
                    ITEM);
            ContentValues values = new ContentValues();
            c1.moveToFirst();
            // As for jobs, a null first ITEM skips the name, and any later null ITEM would throw
            // when compared.
            if (c1.getString(c1.getColumnIndex(ITEM)) != null) {
                n = c1.getString(c1.getColumnIndex(ITEM));
                pos = 1;
                if (!c1.isAfterLast()) {
                    do {
                        String item = c1.getString(c1.getColumnIndex(ITEM));
                        if (!item.equals(n))
                            pos++;
                        n = item;
                        values.put(POS_GROUP, pos);
                        id = c1.getLong(c1.getColumnIndex(ID));
                        // Writes the computed group number back to each material row by its _id.
                        db.update(TAB_SMETA_MAT, values, ID + " = ?",
                                new String[]{String.valueOf(id)});
                    } while (c1.moveToNext());
                }
            }
            c1.close();
        }
    }
}
