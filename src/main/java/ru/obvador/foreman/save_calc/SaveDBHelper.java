/*
 * Manages the SQLite database that holds saved calculator results, with one table per calculator
 * plus a settings table of named JSON presets. On a fresh install onCreate builds every table in
 * its current shape and seeds the settings rows. It then calls Transfer, which copies earlier
 * records from a content provider and finishes with set_new. An existing database at a lower
 * version goes through onUpgrade, whose cumulative blocks add tables and columns and call
 * gyps_roof_new, square_new and set_new in version order. Each SQL string run directly by
 * onUpgrade passes through upgrade, which records a failing statement and lets the remaining steps
 * go on. The String constants give the table and column names that the rest of the app uses to
 * build queries and ContentValues.
 */
package ru.obvador.foreman.save_calc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.fence_brick.Json_Num_B;
import ru.obvador.foreman.calc.fence_light.Json_Num_L;
import ru.obvador.foreman.calc.fence_picket.Json_Num_Picket;
import ru.obvador.foreman.calc.insulant.TypPps;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class SaveDBHelper extends SQLiteOpenHelper 
{
	/**
	 * File name handed to SQLiteOpenHelper, which creates the file in the app's private database
	 * folder. It is public, so code outside this class can refer to the same file.
	 */
	public static final String DATABASE_NAME = "saved_activity.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file each time the
	 * database opens. A lower stored version leads to onUpgrade and a higher one to onDowngrade.
	 * Raising it means adding an `oldVersion <= 19` block to onUpgrade and making the same change
	 * in onCreate, so that fresh and upgraded databases end up with identical columns.
	 */
	private static final int DATABASE_VERSION = 19;
	/**
	 * Every value here must match a column or table name in the CREATE TABLE statements letter for
	 * letter. The cursor code reads columns with getColumnIndexOrThrow, which throws
	 * IllegalArgumentException for a name the result set lacks. TAG, OBJECT and TYPE appear as
	 * columns in many of the tables.
	 */
	public static final String TAG = "tag", OBJECT = "object", TYPE = "type";
	/**
	 * Columns holding serialized lists of roof and floor parts. square_new and Transfer pass their
	 * text through Converter.gson_s before storing it again.
	 */
	public static final String ARR_ROOF = "arr_roof", ARR_FLOOR = "arr_floor";
	public static final String ARR_WALL = "arr_wall";
	/**
	 * ARR_SLOPE goes through Converter.gson_p during conversion and ARR_SLOPE_M2 through
	 * Converter.gson_s, so the two slope columns are converted differently.
	 */
	public static final String ARR_SLOPE = "arr_slope", ARR_SLOPE_M2 = "arr_slope_m2";
	/**
	 * The Java names differ from the stored names: ARR_V is the column arr_volume and ARR_S is the
	 * column arr_square. Volume columns are converted with Converter.gson_v and square columns
	 * with Converter.gson_s.
	 */
	public static final String ARR_V = "arr_volume", ARR_S = "arr_square";
	public static final String MARK = "mark", CORRECTION = "correction";
	/**
	 * ID is "_id", the column name Android's CursorAdapter expects. Every table declares it
	 * INTEGER PRIMARY KEY AUTOINCREMENT, and each update in this class selects its row by that
	 * value.
	 */
	public static final String DATE = "date", NAME = "name", ID = "_id", NOTE = "note";
	/**
	 * TAB_ constants name tables, and the other constants name columns. Several column names, such
	 * as type, mark and correction, are shared by more than one table.
	 */
	public static final String TAB_SOLUTION = "solution", TAB_CONCRETE = "concrete";
	public static final String TAB_BRICK = "brick", ARR_1 = "arr_1", ARR_2 = "arr_2";
	/**
	 * NR_ROWS keeps the mixed case "NR_rows" that the ceiling table's CREATE statement also uses.
	 */
	public static final String L = "l", W = "w", H = "h", NR_ROWS = "NR_rows";
	/**
	 * The Java names say PER but the stored values are arr_part_floor and arr_part_roof.
	 * square_new and Transfer run both through Converter.gson_p rather than gson_s.
	 */
	public static final String ARR_PER_FLOOR = "arr_part_floor", ARR_PER_ROOF = "arr_part_roof";
	public static final String TAB_FOUNDATION = "foundation", TAB_TILE = "tile";
	/**
	 * SEAM and T_WALL are columns of the brick and blocks tables. TAB_ROOM holds room dimensions
	 * in REAL columns, which sets it apart from most other tables.
	 */
	public static final String SEAM = "seam",  TAB_ROOM = "room", T_WALL = "t_wall";
	public static final String TAB_CEILING = "ceiling", TAB_TIMBER = "timber";
	/**
	 * LAYER is used by tile, gyps_part, gyps_roof, gyps_wall, dry_floor and soft_insulant. Block 7
	 * of onUpgrade adds it to gyps_roof with default '1'.
	 */
	public static final String TAB_BLOCKS = "blocks", TAB_BALK = "balk", LAYER ="layer";
	/**
	 * PRICE is present in almost every material table. Transfer copies it as plain text without
	 * any conversion.
	 */
	public static final String LEN = "len", PER = "per",  PRICE = "price";
	public static final String W_PAN = "w_pan", W_VST = "w_vst", L_PAN = "l_pan", W_ROLL = "w_roll";
	public static final String TH_TILE = "th_tile", P_GROUT = "p_grout", PACKING_GROUT = "pack_grout";
	/**
	 * KOL_BOX is stored as "pieces". After set_new runs, PRICE_POS holds the code "1" or "0" in
	 * the tables that method covers, instead of the label text it held before.
	 */
	public static final String PRICE_POS = "price_pos", KOL_BOX = "pieces", TAB_PANELS = "panels";
	/**
	 * DIS is stored as "discharge" and W_SEAM as "width_seam". Where a RESERVE column exists, it
	 * defaults to '0'.
	 */
	public static final String DIS = "discharge", WEIGHT = "weight", RESERVE = "reserve", W_SEAM = "width_seam";
	/**
	 * DOORS is stored as "doorway". The three fence table names are also the names of seeded rows
	 * in the settings table.
	 */
	public static final String DOORS = "doorway", TAB_FENCE_L = "fence_light", TAB_FENCE_B = "fence_brick", TAB_FENCE_P = "fence_picket";
	/**
	 * KOL is stored as "quantity" and appears in balk, timber and armature. DRY_FLOOR, STEP and
	 * L_ROLL name a table and columns of the gypsum, wallpaper and linoleum tables.
	 */
	public static final String TAB_DRY_FLOOR = "dry_floor", KOL = "quantity", STEP = "step", L_ROLL = "l_roll";
	/**
	 * H_GKL, W_GKL and L_PROF exist only in the three gypsum tables. The upgrade blocks and
	 * Transfer fill missing values with the same defaults as the CREATE statements: '1.2' for
	 * W_GKL and '3' for L_PROF.
	 */
	public static final String H_GKL = "h_gkl", W_GKL = "w_gkl", TAB_GYPS_PART = "gyps_part", DIR = "direction";
	/**
	 * DIR is stored as "direction" in laminate and linoleum. set_new rewrites it from label text
	 * to "A" or "B".
	 */
	public static final String TAB_GYPS_ROOF = "gyps_roof", TAB_GYPS_WALL = "gyps_wall", L_PROF = "l_prof";
	/**
	 * TAB_INSULANT is the soft_insulant table. Like pps, it has both an arr_square list and a json
	 * column.
	 */
	public static final String TAB_LINOLEUM = "linoleum", TAB_LAMINATE = "laminate", TAB_INSULANT = "soft_insulant";
	public static final String TAB_PLINTH = "plinth", TAB_PLASTERS = "plasters", TAB_ARMATURE = "armature";
	/**
	 * RB is a column of balk, timber and armature. In balk and timber, set_new stores "1" where
	 * the old text equalled R.string.quantity and "0" otherwise.
	 */
	public static final String TAB_PPS = "pps", RB = "rb";
	/**
	 * TAB_LOOSE names loose_materials. set_new replaces the TYPE text in that table with the
	 * text's index in R.array.spin_loose_mat.
	 */
	public static final String TAB_LOOSE = "loose_materials", TAB_WALLPAPER = "wallpaper", RAMMER = "rammer";
	/**
	 * TAB_PREFS names the "settings" table, whose rows pair a name with a JSON preset. onCreate
	 * and onUpgrade seed it with rows named fence_light, fence_brick, fence_picket and pps.
	 */
	public static final String TAB_PREFS = "settings", JSON = "json", IMAGES = "images";
	public static final String TAB_MULTIPLE = "multiple", V = "v", D = "d";
	/**
	 * SVP is the tile column that block 17 adds with default '0'. HUM is stored as "humidity" in
	 * balk and timber.
	 */
	public static final String TAB_ARMSTRONG = "armstrong", SVP = "svp", HUM = "humidity", TAB_ROOM_R = "room_r";
	/**
	 * Context given to the constructor. onDowngrade uses it for the warning toast and Transfer
	 * uses it to reach the ContentResolver. set_new reads ForemanApp.ctx instead.
	 */
	Context ctx;
	/**
	 * Only stores the context. As with any SQLiteOpenHelper, the file is not opened or created
	 * until getWritableDatabase or getReadableDatabase is first called.
	 */
	public SaveDBHelper(Context c)
	{
		// A null CursorFactory selects the platform's default cursors. The name and version
		// constants decide which file is opened and which of onCreate, onUpgrade or onDowngrade
		// runs.
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = c;
	}
	/**
	 * Called on every open, after any onCreate, onUpgrade or onDowngrade has finished. The parent
	 * is called first so its own open handling still runs.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// On Android 8.0 and later the connection is taken out of write-ahead logging, so commits
		// go to the main database file through the rollback journal instead of a separate -wal
		// file. Older releases keep whatever journal mode the platform set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			db.disableWriteAheadLogging();
		}
	}
	/**
	 * Runs once, when the file has no schema yet. SQLiteOpenHelper wraps this call in a
	 * transaction and afterwards stores version 19, so onUpgrade does not run for a database
	 * created here. The table shapes below must match what the full chain of upgrade blocks
	 * produces.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// room keeps l, w and h as REAL, unlike most tables here that store numbers as TEXT. The
		// arr_ columns hold serialized lists, and room_r repeats the same list columns without the
		// dimensions.
		db.execSQL("CREATE TABLE room (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l REAL, w REAL, h REAL, arr_wall TEXT, arr_roof TEXT, arr_floor TEXT, arr_part_roof TEXT, arr_part_floor TEXT, arr_slope TEXT, arr_slope_m2 TEXT, note TEXT, tag TEXT, images TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE room_r (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_wall TEXT, arr_roof TEXT, arr_floor TEXT, arr_part_roof TEXT, arr_part_floor TEXT, arr_slope TEXT, arr_slope_m2 TEXT, note TEXT, tag TEXT, images TEXT, object TEXT); ");
		// foundation has two list columns, arr_1 and arr_2, plus correction. Transfer copies arr_1
		// only, so arr_2 and correction stay null for transferred rows.
		db.execSQL("CREATE TABLE foundation (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, type TEXT, mark TEXT, arr_1 TEXT, arr_2 TEXT, correction TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE concrete (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, type TEXT, mark TEXT, arr_volume TEXT, correction TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE solution (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, type TEXT, mark TEXT, arr_volume TEXT, correction TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE brick (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, h TEXT, seam TEXT, t_wall TEXT, arr_wall TEXT, price TEXT, price_pos TEXT, weight TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE blocks (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, h TEXT, seam TEXT, t_wall TEXT, arr_wall TEXT, price TEXT, price_pos TEXT, weight TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		// balk and timber differ only in their size columns: balk uses l, w and h, while timber
		// uses l and d. Both carry rb and price_pos, which set_new recodes.
		db.execSQL("CREATE TABLE balk (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, h TEXT, v TEXT, quantity TEXT, rb TEXT, price TEXT, price_pos TEXT, type TEXT, humidity TEXT, weight TEXT, note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE timber (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, d TEXT, v TEXT, quantity TEXT, rb TEXT, price TEXT, price_pos TEXT, type TEXT, humidity TEXT, weight TEXT, note TEXT, tag TEXT, object TEXT); ");
		// tile has the most columns of any table. The grout and seam columns are the ones block 2
		// added, and svp defaults to '0' to match block 17 and Transfer's null fallback.
		db.execSQL("CREATE TABLE tile (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, layer TEXT, arr_square TEXT, width_seam TEXT, th_tile TEXT, p_grout TEXT, pack_grout TEXT, price TEXT, price_pos TEXT, pieces TEXT, weight TEXT, reserve TEXT DEFAULT '0', svp TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		// panels has no reserve column in this statement, while block 6 of onUpgrade adds reserve
		// to existing panels tables.
		db.execSQL("CREATE TABLE panels (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, arr_square TEXT, price TEXT, price_pos TEXT, note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE ceiling (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, w_pan TEXT, w_vst TEXT, NR_rows TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE laminate (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, direction TEXT, l_pan TEXT, w_pan TEXT, price TEXT, price_pos TEXT, pieces TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE plinth (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, len TEXT, per TEXT, price TEXT, price_pos TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		// The gyps_part, gyps_roof and gyps_wall defaults of '1.2' for w_gkl and '3' for l_prof
		// equal those added by blocks 13 and 15. They also equal the values Transfer substitutes
		// for a null source cell.
		db.execSQL("CREATE TABLE gyps_part (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, h TEXT, step TEXT, layer TEXT, doorway TEXT, price TEXT, h_gkl TEXT, w_gkl TEXT DEFAULT '1.2', l_prof TEXT DEFAULT '3', reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE gyps_roof (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, d TEXT, w TEXT, step TEXT, layer TEXT, price TEXT, h_gkl TEXT, w_gkl TEXT DEFAULT '1.2', l_prof TEXT DEFAULT '3', reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE gyps_wall (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, h TEXT, step TEXT, layer TEXT, doorway TEXT, price TEXT, h_gkl TEXT, w_gkl TEXT DEFAULT '1.2', l_prof TEXT DEFAULT '3', reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		// w_roll and l_roll are declared REAL. SQLite reads type names case-insensitively, so
		// "REAl" also gives REAL affinity.
		db.execSQL("CREATE TABLE linoleum (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, w TEXT, l TEXT, w_roll REAL, l_roll REAl, direction TEXT, price TEXT, price_pos TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE wallpaper (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, per TEXT, h TEXT, step TEXT, w_roll TEXT, l_roll TEXT, price TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE plasters (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_square TEXT, discharge TEXT, weight TEXT, price TEXT, price_pos TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE dry_floor (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, layer TEXT, price TEXT, price_pos TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		// soft_insulant and pps keep part of their inputs in a json column next to their regular
		// columns.
		db.execSQL("CREATE TABLE soft_insulant (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_square TEXT, type TEXT, l TEXT, w TEXT, h TEXT, layer TEXT, pieces TEXT, price TEXT, price_pos TEXT, reserve TEXT DEFAULT '0', json TEXT, note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE pps (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_square TEXT, reserve TEXT DEFAULT '0', json TEXT, note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE loose_materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_volume TEXT, type TEXT, weight TEXT, rammer TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE armature (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, d TEXT, weight TEXT, quantity TEXT, rb TEXT, price TEXT, price_pos TEXT, type TEXT, note TEXT, tag TEXT, object TEXT); ");
		// multiple, the three fence tables and armstrong store their inputs only as a json text.
		// They have no per-field columns.
		db.execSQL("CREATE TABLE multiple (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, tag TEXT, json TEXT, note TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE fence_light (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE fence_brick (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE fence_picket (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
		db.execSQL("CREATE TABLE armstrong (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
		// settings has no date column. Its rows are found by the name column, for example 'pps'.
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, json TEXT); ");
		// Seeds one default preset per fence calculator. Each Load() result is converted with
		// toString() and placed inside a single-quoted SQL literal.
		db.execSQL("INSERT INTO settings (name, json) Values ('fence_light', '" + Json_Num_L.Load().toString() + "')");
		db.execSQL("INSERT INTO settings (name, json) Values ('fence_brick', '" + Json_Num_B.Load().toString() + "')");
		db.execSQL("INSERT INTO settings (name, json) Values ('fence_picket', '" + Json_Num_Picket.Load().toString() + "')");
		// The pps preset comes from TypPps.Num_Pps.pps(). square_new inserts the same row for
		// databases upgraded from version 14 or lower.
		db.execSQL("INSERT INTO settings (name, json) Values ('pps', '" + TypPps.Num_Pps.pps().toString() + "')");
		// Transfer runs last because it inserts into the tables created above. It executes inside
		// onCreate's transaction and catches its own exceptions, so a failed transfer still leaves
		// the new schema committed.
		Transfer(db);
		
	
	}
	/**
	 * Runs one statement and catches SQLiteException, recording it through MyCrash instead of
	 * rethrowing. Without the catch, an ALTER for a column that already exists or a CREATE for an
	 * existing table would abort onUpgrade. The whole upgrade transaction would then roll back,
	 * and the same failure would recur on the next open.
	 */
	void upgrade (SQLiteDatabase db, String q) {
		try {db.execSQL(q);}catch (SQLiteException e){new MyCrash().setCrash(e);}
	}
	/**
	 * Each block is a separate if rather than an else-if, so every block whose threshold is at
	 * least oldVersion runs, in ascending order. For example, oldVersion 15 runs the 15, 16, 17
	 * and 18 blocks: l_prof columns, the armstrong table, svp plus set_new, then fence_picket.
	 * newVersion is not read, because the chain always ends at version 19.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {	    
	    // Block for version 1. It adds the gypsum step and doorway columns, and existing rows
	    // receive the defaults '40' and '0'.
	    if (oldVersion <= 1){
			upgrade(db, "ALTER TABLE gyps_part ADD COLUMN step TEXT DEFAULT '40';");
			upgrade(db,  "ALTER TABLE gyps_part ADD COLUMN doorway TEXT DEFAULT '0';");
			upgrade(db,  "ALTER TABLE gyps_wall ADD COLUMN doorway TEXT DEFAULT '0';");
	    }
	    // Block for version 2. It adds the tile grout and seam columns with numeric defaults, and
	    // arr_slope_m2 to both room tables with an empty default.
	    if (oldVersion <= 2){
			upgrade(db,  "ALTER TABLE tile ADD COLUMN width_seam TEXT DEFAULT '0';");
			upgrade(db,  "ALTER TABLE tile ADD COLUMN th_tile TEXT DEFAULT '8';");
			upgrade(db,  "ALTER TABLE tile ADD COLUMN p_grout TEXT DEFAULT '1.8';");
			upgrade(db,  "ALTER TABLE tile ADD COLUMN pack_grout TEXT DEFAULT '2';");
			upgrade(db,  "ALTER TABLE room ADD COLUMN arr_slope_m2 TEXT DEFAULT '';");
			upgrade(db,  "ALTER TABLE room_r ADD COLUMN arr_slope_m2 TEXT DEFAULT '';");
	    }
	    // Block for version 3. panels is created here without reserve, and block 6, which also
	    // runs for these databases, adds that column.
	    if (oldVersion <= 3){
	    	upgrade(db,  "CREATE TABLE panels (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, arr_square TEXT, price TEXT, price_pos TEXT, note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 4. It adds h_gkl with default '2.5' to the three gypsum tables and
	    // creates plasters. The reserve column for plasters comes from block 6, so this block must
	    // run before that one, which the ascending order guarantees.
	    if (oldVersion <= 4){
	    	upgrade(db,  "ALTER TABLE gyps_part ADD COLUMN h_gkl TEXT DEFAULT '2.5';");
	    	upgrade(db,  "ALTER TABLE gyps_roof ADD COLUMN h_gkl TEXT DEFAULT '2.5';");
	    	upgrade(db,  "ALTER TABLE gyps_wall ADD COLUMN h_gkl TEXT DEFAULT '2.5';");
	    	upgrade(db,  "CREATE TABLE plasters (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_square TEXT, discharge TEXT, weight TEXT, price TEXT, price_pos TEXT, note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 5. It creates dry_floor, which also gets reserve from block 6.
	    if (oldVersion <= 5){
	    	upgrade(db,  "CREATE TABLE dry_floor (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, layer TEXT, price TEXT, price_pos TEXT, note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 6. It adds reserve with default '0' to fifteen tables, so rows saved
	    // before this version read '0'. Tables created by later blocks already declare reserve, or
	    // do not have it at all.
	    if (oldVersion <= 6){
	    	upgrade(db,  "ALTER TABLE concrete ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE solution ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE brick ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE tile ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE panels ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE ceiling ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE laminate ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE plinth ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE gyps_part ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE gyps_roof ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE gyps_wall ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE linoleum ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE wallpaper ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE plasters ADD COLUMN reserve TEXT DEFAULT '0';");
	    	upgrade(db,  "ALTER TABLE dry_floor ADD COLUMN reserve TEXT DEFAULT '0';");
	    }
	    // Block for version 7. gyps_roof gains step with default '60' and layer with default '1',
	    // and soft_insulant and pps are created in their final shape. The step values written here
	    // are recoded by gyps_roof_new in block 11.
	    if (oldVersion <= 7){
	    	upgrade(db,  "ALTER TABLE gyps_roof ADD COLUMN step TEXT DEFAULT '60';");
	    	upgrade(db,  "ALTER TABLE gyps_roof ADD COLUMN layer TEXT DEFAULT '1';");
	    	upgrade(db,  "CREATE TABLE soft_insulant (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_square TEXT, type TEXT, l TEXT, w TEXT, h TEXT, layer TEXT, pieces TEXT, price TEXT, price_pos TEXT, reserve TEXT DEFAULT '0', json TEXT, note TEXT, tag TEXT, object TEXT); ");
	    	upgrade(db,  "CREATE TABLE pps (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_square TEXT, reserve TEXT DEFAULT '0', json TEXT, note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 8. It creates foundation with the same columns as onCreate.
	    if (oldVersion <= 8){
	    	upgrade(db,  "CREATE TABLE foundation (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, type TEXT, mark TEXT, arr_1 TEXT, arr_2 TEXT, correction TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 9. It creates loose_materials, whose type text set_new later turns
	    // into an index.
	    if (oldVersion <= 9){
	    	upgrade(db,  "CREATE TABLE loose_materials (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, arr_volume TEXT, type TEXT, weight TEXT, rammer TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 10. It creates blocks with the same columns as brick.
	    if (oldVersion <= 10){
	    	upgrade(db,  "CREATE TABLE blocks (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, w TEXT, h TEXT, seam TEXT, t_wall TEXT, arr_wall TEXT, price TEXT, price_pos TEXT, weight TEXT, reserve TEXT DEFAULT '0', note TEXT, tag TEXT, object TEXT); ");
	    }
	    // Block for version 11. It creates armature and then recodes gyps_roof steps. A database
	    // from version 7 or lower reaches this point with step '60' from block 7, which
	    // gyps_roof_new turns into "0".
	    if (oldVersion <= 11){
	    	upgrade(db,  "CREATE TABLE armature (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, l TEXT, d TEXT, weight TEXT, quantity TEXT, rb TEXT, price TEXT, price_pos TEXT, type TEXT, note TEXT, tag TEXT, object TEXT); ");
	    	gyps_roof_new(db);
	    }
	    // Block for version 12. It drops the fence_prefs table and creates fence_light,
	    // fence_brick and settings if they are absent. It then seeds the two fence presets, whose
	    // JSON comes from the same Load() calls that onCreate uses.
	    if (oldVersion <= 12){
	    	upgrade(db, "DROP TABLE IF EXISTS fence_prefs");
	    	upgrade(db, "CREATE TABLE IF NOT EXISTS fence_light (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
	    	upgrade(db, "CREATE TABLE IF NOT EXISTS fence_brick (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
	    	upgrade(db, "CREATE TABLE IF NOT EXISTS settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, json TEXT); ");
	    	upgrade(db, "INSERT INTO settings (name, json) Values ('fence_light', '" + Json_Num_L.Load().toString() + "')");
	    	upgrade(db, "INSERT INTO settings (name, json) Values ('fence_brick', '" + Json_Num_B.Load().toString() + "')");
	    }
		// Block for version 13. It adds w_gkl with default '1.2' to the three gypsum tables.
		if (oldVersion <= 13){
	    	upgrade(db, "ALTER TABLE gyps_roof ADD COLUMN w_gkl TEXT DEFAULT '1.2';");
	    	upgrade(db, "ALTER TABLE gyps_part ADD COLUMN w_gkl TEXT DEFAULT '1.2';");
	    	upgrade(db, "ALTER TABLE gyps_wall ADD COLUMN w_gkl TEXT DEFAULT '1.2';");
		}
		// Block for version 14. square_new rewrites the stored list columns through Converter,
		// updates the pps json and seeds the pps preset. It needs every table it reads to exist,
		// and blocks 3 to 10 create those that were missing.
		if (oldVersion <= 14){
	    	square_new(db);
		}
		// Block for version 15. It adds l_prof with default '3' to the three gypsum tables.
		if (oldVersion <= 15){
	    	upgrade(db, "ALTER TABLE gyps_roof ADD COLUMN l_prof TEXT DEFAULT '3';");
	    	upgrade(db, "ALTER TABLE gyps_part ADD COLUMN l_prof TEXT DEFAULT '3';");
	    	upgrade(db, "ALTER TABLE gyps_wall ADD COLUMN l_prof TEXT DEFAULT '3';");
		}
		// Block for version 16. It creates the armstrong table.
		if (oldVersion <= 16){
	    	upgrade(db, "CREATE TABLE armstrong (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
		}
		// Block for version 17. tile gains svp, and set_new then recodes label text into codes
		// across the price-bearing tables, including armature, created in block 11.
		if (oldVersion <= 17){
	    	upgrade(db, "ALTER TABLE tile ADD COLUMN svp TEXT DEFAULT '0';");
	    	set_new(db);
		}
		// Block for version 18. It creates fence_picket if absent and seeds its preset from
		// Json_Num_Picket.Load().
		if (oldVersion <= 18){
	    	upgrade(db, "CREATE TABLE IF NOT EXISTS fence_picket (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, json TEXT, object TEXT); ");
	    	upgrade(db, "INSERT INTO settings (name, json) Values ('fence_picket', '" + Json_Num_Picket.Load().toString() + "')");
		}
	}
	/**
	 * SQLiteOpenHelper's default onDowngrade throws SQLiteException, which would stop the database
	 * from opening. This override only shows the R.string.warning_update toast and leaves every
	 * table unchanged. The helper then stores version 19 in the file.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
		    int newVersion) {
		ViewUtils.toastLong(ctx, ctx.getString(R.string.warning_update));
	}
	
	/**
	 * Rewrites each gyps_roof step in place: "60" becomes "0" and "40" becomes "5". One
	 * ContentValues is reused for all rows, holding only the STEP key, which each row overwrites
	 * before its update.
	 */
	void gyps_roof_new (SQLiteDatabase db) {
		// All columns are read, and the ID argument in the orderBy slot sorts rows by _id.
		Cursor cursor = db.query(TAB_GYPS_ROOF, null, null, null, null, null, ID);
		ContentValues cv = new ContentValues();
		// moveToFirst followed by the isAfterLast check skips the loop for an empty table. The
		// do-while form then handles the row the cursor is already on before advancing.
		cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
             String n = "";
             do {
            	 if (cursor.getString(cursor.getColumnIndexOrThrow(STEP)).equals("60"))
            		 n = "0";
            	 if (cursor.getString(cursor.getColumnIndexOrThrow(STEP)).equals("40"))
            		 n = "5";
            	 cv.put(STEP, n);
            	 // The update targets a single row through a bound "_id = ?" argument, with the
            	 // long id converted to its string form.
            	 db.update(TAB_GYPS_ROOF, cv, ID + " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop so its window is released before the next upgrade
        // step runs.
        cursor.close();
	}
	
	/**
	 * Rewrites stored list columns in room, room_r, blocks, brick, soft_insulant, pps, panels,
	 * plasters, tile, concrete, solution and loose_materials. Square-type lists go through
	 * Converter.gson_s, part and slope lists through gson_p, and volume lists through gson_v. A
	 * second pass over pps runs its json through Converter.pps_update, and the method ends by
	 * seeding the pps settings row.
	 */
	void square_new (SQLiteDatabase db) {
		
		// All rows and all columns are read with no ordering, because each row is updated on its
		// own by _id.
		Cursor cursor = db.query(TAB_ROOM, null, null, null, null, null, null);
		ContentValues cv = new ContentValues();
		cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
             do {
            	 // The room conversion writes seven columns per row. Each value is read from the
            	 // cursor, converted and put back under the same column name.
            	 cv.put(ARR_WALL, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL))));
            	 cv.put(ARR_ROOF, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_ROOF))));
            	 cv.put(ARR_FLOOR, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_FLOOR))));
            	 cv.put(ARR_PER_ROOF, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_ROOF))));
            	 cv.put(ARR_PER_FLOOR, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_FLOOR))));
            	 cv.put(ARR_SLOPE, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE))));
            	 cv.put(ARR_SLOPE_M2, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE_M2))));
              	 // The update writes all seven converted values. Columns absent from cv, such as
              	 // l, w, h and note, stay as they were.
              	 db.update(TAB_ROOM, cv, ID + " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        Cursor cursor2 = db.query(TAB_ROOM_R, null, null, null, null, null, null);
		// cv still holds the seven room keys at this point. Clearing it keeps each pass limited to
		// the columns it sets, which matters for the single-column tables below that lack most of
		// those columns.
		cv.clear();
		cursor2.moveToFirst();
        if (!cursor2.isAfterLast()) {
             do {
            	 // room_r has the same list columns as room, so it gets the same seven
            	 // conversions.
            	 cv.put(ARR_WALL, Converter.gson_s(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_WALL))));
            	 cv.put(ARR_ROOF, Converter.gson_s(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_ROOF))));
            	 cv.put(ARR_FLOOR, Converter.gson_s(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_FLOOR))));
            	 cv.put(ARR_PER_ROOF, Converter.gson_p(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_PER_ROOF))));
            	 cv.put(ARR_PER_FLOOR, Converter.gson_p(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_PER_FLOOR))));
            	 cv.put(ARR_SLOPE, Converter.gson_p(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_SLOPE))));
            	 cv.put(ARR_SLOPE_M2, Converter.gson_s(cursor2.getString(cursor2.getColumnIndexOrThrow(ARR_SLOPE_M2))));
              	 db.update(TAB_ROOM_R, cv, ID + " = ?", new String[]{String.valueOf(cursor2.getLong(cursor2.getColumnIndexOrThrow(ID)))});
            } while (cursor2.moveToNext());
        }
        cursor2.close();
    
        Cursor cursor3 = db.query(TAB_BLOCKS, null, null, null, null, null, null);
		// Without the clear, cv would still carry room's list columns here. blocks has no arr_roof
		// or arr_floor, so the update would fail for columns the table lacks.
		cv.clear();
		cursor3.moveToFirst();
        if (!cursor3.isAfterLast()) {
             do {
            	 // blocks and brick have a single list column, arr_wall, converted with gson_s.
            	 cv.put(ARR_WALL, Converter.gson_s(cursor3.getString(cursor3.getColumnIndexOrThrow(ARR_WALL))));
              	 db.update(TAB_BLOCKS, cv, ID + " = ?", new String[]{String.valueOf(cursor3.getLong(cursor3.getColumnIndexOrThrow(ID)))});
            } while (cursor3.moveToNext());
        }
        cursor3.close();
        
        Cursor cursor4 = db.query(TAB_BRICK, null, null, null, null, null, null);
		cv.clear();
		cursor4.moveToFirst();
        if (!cursor4.isAfterLast()) {
             do {
            	 cv.put(ARR_WALL, Converter.gson_s(cursor4.getString(cursor4.getColumnIndexOrThrow(ARR_WALL))));
              	 db.update(TAB_BRICK, cv, ID + " = ?", new String[]{String.valueOf(cursor4.getLong(cursor4.getColumnIndexOrThrow(ID)))});
            } while (cursor4.moveToNext());
        }
        cursor4.close();
        
        // The square-list tables soft_insulant, pps, panels, plasters and tile each convert
        // arr_square with gson_s in their own pass.
        Cursor cursor5 = db.query(TAB_INSULANT, null, null, null, null, null, null);
		cv.clear();
		cursor5.moveToFirst();
        if (!cursor5.isAfterLast()) {
             do {
            	 cv.put(ARR_S, Converter.gson_s(cursor5.getString(cursor5.getColumnIndexOrThrow(ARR_S))));
              	 db.update(TAB_INSULANT, cv, ID + " = ?", new String[]{String.valueOf(cursor5.getLong(cursor5.getColumnIndexOrThrow(ID)))});
            } while (cursor5.moveToNext());
        }
        cursor5.close();
        
        Cursor cursor6 = db.query(TAB_PPS, null, null, null, null, null, null);
		cv.clear();
		cursor6.moveToFirst();
        if (!cursor6.isAfterLast()) {
             do {
            	 // This first pps pass converts only arr_square. The json column of the same rows
            	 // is handled by the later pps pass.
            	 cv.put(ARR_S, Converter.gson_s(cursor6.getString(cursor6.getColumnIndexOrThrow(ARR_S))));
              	 db.update(TAB_PPS, cv, ID + " = ?", new String[]{String.valueOf(cursor6.getLong(cursor6.getColumnIndexOrThrow(ID)))});
            } while (cursor6.moveToNext());
        }
        cursor6.close();

        Cursor cursor8 = db.query(TAB_PANELS, null, null, null, null, null, null);
		cv.clear();
		cursor8.moveToFirst();
        if (!cursor8.isAfterLast()) {
             do {
            	 cv.put(ARR_S, Converter.gson_s(cursor8.getString(cursor8.getColumnIndexOrThrow(ARR_S))));
              	 db.update(TAB_PANELS, cv, ID + " = ?", new String[]{String.valueOf(cursor8.getLong(cursor8.getColumnIndexOrThrow(ID)))});
            } while (cursor8.moveToNext());
        }
        cursor8.close();
        
        Cursor cursor9 = db.query(TAB_PLASTERS, null, null, null, null, null, null);
		cv.clear();
		cursor9.moveToFirst();
        if (!cursor9.isAfterLast()) {
             do {
            	 cv.put(ARR_S, Converter.gson_s(cursor9.getString(cursor9.getColumnIndexOrThrow(ARR_S))));
              	 db.update(TAB_PLASTERS, cv, ID + " = ?", new String[]{String.valueOf(cursor9.getLong(cursor9.getColumnIndexOrThrow(ID)))});
            } while (cursor9.moveToNext());
        }
        cursor9.close();
        
        Cursor cursor10 = db.query(TAB_TILE, null, null, null, null, null, null);
		cv.clear();
		cursor10.moveToFirst();
        if (!cursor10.isAfterLast()) {
             do {
            	 cv.put(ARR_S, Converter.gson_s(cursor10.getString(cursor10.getColumnIndexOrThrow(ARR_S))));
              	 db.update(TAB_TILE, cv, ID + " = ?", new String[]{String.valueOf(cursor10.getLong(cursor10.getColumnIndexOrThrow(ID)))});
            } while (cursor10.moveToNext());
        }
        cursor10.close();
        
        // concrete, solution and loose_materials hold volume lists in arr_volume, which go through
        // Converter.gson_v instead of gson_s.
        Cursor cursor11 = db.query(TAB_CONCRETE, null, null, null, null, null, null);
		cv.clear();
		cursor11.moveToFirst();
        if (!cursor11.isAfterLast()) {
             do {
            	 cv.put(ARR_V, Converter.gson_v(cursor11.getString(cursor11.getColumnIndexOrThrow(ARR_V))));
              	 db.update(TAB_CONCRETE, cv, ID + " = ?", new String[]{String.valueOf(cursor11.getLong(cursor11.getColumnIndexOrThrow(ID)))});
            } while (cursor11.moveToNext());
        }
        cursor11.close();
        
        Cursor cursor12 = db.query(TAB_SOLUTION, null, null, null, null, null, null);
		cv.clear();
		cursor12.moveToFirst();
        if (!cursor12.isAfterLast()) {
             do {
            	 cv.put(ARR_V, Converter.gson_v(cursor12.getString(cursor12.getColumnIndexOrThrow(ARR_V))));
              	 db.update(TAB_SOLUTION, cv, ID + " = ?", new String[]{String.valueOf(cursor12.getLong(cursor12.getColumnIndexOrThrow(ID)))});
            } while (cursor12.moveToNext());
        }
        cursor12.close();
        
        Cursor cursor13 = db.query(TAB_LOOSE, null, null, null, null, null, null);
		cv.clear();
		cursor13.moveToFirst();
        if (!cursor13.isAfterLast()) {
             do {
            	 cv.put(ARR_V, Converter.gson_v(cursor13.getString(cursor13.getColumnIndexOrThrow(ARR_V))));
              	 db.update(TAB_LOOSE, cv, ID + " = ?", new String[]{String.valueOf(cursor13.getLong(cursor13.getColumnIndexOrThrow(ID)))});
            } while (cursor13.moveToNext());
        }
        cursor13.close();
        
		// Second query over pps. It rewrites the json column with Converter.pps_update, so every
		// pps row is updated twice in this method: first for arr_square, then for json.
		Cursor cursor14 = db.query(TAB_PPS, null, null, null, null, null, null);
		cv.clear();
		cursor14.moveToFirst();
        if (!cursor14.isAfterLast()) {
             do {
              	 cv.put(JSON, Converter.pps_update(cursor14.getString(cursor14.getColumnIndexOrThrow(JSON))));
               	 db.update(TAB_PPS, cv, ID + " = ?", new String[]{String.valueOf(cursor14.getLong(cursor14.getColumnIndexOrThrow(ID)))});
             } while (cursor14.moveToNext());
         }
        cursor14.close();
        // Runs through upgrade, so a failure of this INSERT is recorded rather than thrown. The
        // seeded JSON is the same TypPps.Num_Pps.pps() text that onCreate inserts.
        upgrade(db, "INSERT INTO settings (name, json) Values ('pps', '" + TypPps.Num_Pps.pps().toString() + "')");
	}
	
	/**
	 * Replaces label text stored in rows with short codes by comparing each value with the app's
	 * current string resources. For price_pos, text equal to getString(R.string.price_piece)
	 * becomes "1" and any other text, including the same label in another language, becomes "0".
	 * laminate and linoleum direction becomes "A" for R.string.ot_side_a and "B" otherwise. balk
	 * and timber rb compares with R.string.quantity, and loose_materials type becomes an array
	 * index.
	 */
	void set_new (SQLiteDatabase db) {
		// This local ctx shadows the field and takes its value from ForemanApp.ctx. All resource
		// lookups in this method therefore use the application context.
		Context ctx = ForemanApp.ctx;
		Cursor cursor = db.query(TAB_ARMATURE, null, null, null, null, null, null);
		ContentValues cv = new ContentValues();
		cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
             do {
            	 // n starts as "0" for each row, so every armature row receives a code. A row gets
            	 // "1" only when its text equals the price_piece string exactly, since the
            	 // comparison uses equals.
            	 String n = "0";
            	 if (cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n = "1";
            	 cv.put(PRICE_POS, n);
            	 // Only PRICE_POS is written. The other armature columns, including rb, are left
            	 // as they are.
            	 db.update(TAB_ARMATURE, cv, ID + " = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)))});
            } while (cursor.moveToNext());
        }
        cursor.close();

		Cursor cursor3 = db.query(TAB_BLOCKS, null, null, null, null, null, null);
		cv.clear();
		cursor3.moveToFirst();
        if (!cursor3.isAfterLast()) {
             do {
            	 String n = "0";
            	 // blocks, brick, panels, plinth and tile follow the same price_pos rule as
            	 // armature, each in its own pass with cv cleared first.
            	 if (cursor3.getString(cursor3.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n = "1";
            	 cv.put(PRICE_POS, n);
              	 db.update(TAB_BLOCKS, cv, ID + " = ?", new String[]{String.valueOf(cursor3.getLong(cursor3.getColumnIndexOrThrow(ID)))});
            } while (cursor3.moveToNext());
        }
        cursor3.close();
        
        Cursor cursor4 = db.query(TAB_BRICK, null, null, null, null, null, null);
		cv.clear();
		cursor4.moveToFirst();
        if (!cursor4.isAfterLast()) {
             do {
            	 String n = "0";
            	 if (cursor4.getString(cursor4.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n = "1";
            	 cv.put(PRICE_POS, n);
              	 db.update(TAB_BRICK, cv, ID + " = ?", new String[]{String.valueOf(cursor4.getLong(cursor4.getColumnIndexOrThrow(ID)))});
            } while (cursor4.moveToNext());
        }
        cursor4.close();
        
        Cursor cursor5 = db.query(TAB_LAMINATE, null, null, null, null, null, null);
		cv.clear();
		cursor5.moveToFirst();
        if (!cursor5.isAfterLast()) {
             do {
            	 // n defaults to "B", so any direction text other than the ot_side_a string
            	 // becomes "B", and only an exact match becomes "A".
            	 String n = "B";
            	 if (cursor5.getString(cursor5.getColumnIndexOrThrow(DIR)).equals(ctx.getString(R.string.ot_side_a)))
            		 n = "A";
            	 cv.put(DIR, n);
            	 // The second code goes in the same cv, so a single update writes both DIR and
            	 // PRICE_POS for the row.
            	 String n2 = "0";
            	 if (cursor5.getString(cursor5.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n2 = "1";
            	 cv.put(PRICE_POS, n2);
              	 db.update(TAB_LAMINATE, cv, ID + " = ?", new String[]{String.valueOf(cursor5.getLong(cursor5.getColumnIndexOrThrow(ID)))});
            } while (cursor5.moveToNext());
        }
        cursor5.close();
		
		Cursor cursor6 = db.query(TAB_LINOLEUM, null, null, null, null, null, null);
		cv.clear();
		cursor6.moveToFirst();
        if (!cursor6.isAfterLast()) {
             do {
            	 String n = "B";
            	 if (cursor6.getString(cursor6.getColumnIndexOrThrow(DIR)).equals(ctx.getString(R.string.ot_side_a)))
            		 n = "A";
            	 cv.put(DIR, n);
            	 String n2 = "0";
            	 // linoleum compares price_pos with R.string.price_pm rather than price_piece.
            	 // Text matching price_pm becomes "1" and anything else becomes "0".
            	 if (cursor6.getString(cursor6.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_pm)))
            		 n2 = "1";
            	 cv.put(PRICE_POS, n2);
              	 db.update(TAB_LINOLEUM, cv, ID + " = ?", new String[]{String.valueOf(cursor6.getLong(cursor6.getColumnIndexOrThrow(ID)))});
            } while (cursor6.moveToNext());
        }
        cursor6.close();

		Cursor cursor7 = db.query(TAB_LOOSE, null, null, null, null, null, null);
		cv.clear();
		// The spinner labels are loaded once, before the loop. The index of a label in this array
		// becomes the stored type code.
		String[] mat = ctx.getResources().getStringArray(R.array.spin_loose_mat);
		cursor7.moveToFirst();
        if (!cursor7.isAfterLast()) {
             do {
            	 // Every array element is compared with the row's type. A match puts the integer
            	 // index into cv and updates the row, and the TEXT column stores it as text. For
            	 // example, if the type equals the element at index 2, the row ends with type "2".
            	 // A row whose text matches no element keeps its text unchanged.
            	 for (int i = 0; i < mat.length; i++){
            		 if (cursor7.getString(cursor7.getColumnIndexOrThrow(TYPE)).equals(mat[i])) {
            			 // cv carries only TYPE in this pass because it was cleared before the
            			 // loop, so the update changes nothing else in the row.
            			 cv.put(TYPE, i);
            			 db.update(TAB_LOOSE, cv, ID + " = ?", new String[]{String.valueOf(cursor7.getLong(cursor7.getColumnIndexOrThrow(ID)))});
            		 }
            	 }
            } while (cursor7.moveToNext());
        }
        cursor7.close();

        Cursor cursor8 = db.query(TAB_PANELS, null, null, null, null, null, null);
		cv.clear();
		cursor8.moveToFirst();
        if (!cursor8.isAfterLast()) {
             do {
            	 String n = "0";
            	 if (cursor8.getString(cursor8.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n = "1";
            	 cv.put(PRICE_POS, n);
              	 db.update(TAB_PANELS, cv, ID + " = ?", new String[]{String.valueOf(cursor8.getLong(cursor8.getColumnIndexOrThrow(ID)))});
            } while (cursor8.moveToNext());
        }
        cursor8.close();
        
		Cursor cursor9 = db.query(TAB_PLINTH, null, null, null, null, null, null);
		cv.clear();
		cursor9.moveToFirst();
        if (!cursor9.isAfterLast()) {
             do {
            	 String n = "0";
            	 if (cursor9.getString(cursor9.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n = "1";
            	 cv.put(PRICE_POS, n);
              	 db.update(TAB_PLINTH, cv, ID + " = ?", new String[]{String.valueOf(cursor9.getLong(cursor9.getColumnIndexOrThrow(ID)))});
            } while (cursor9.moveToNext());
        }
        cursor9.close();
        
		Cursor cursor10 = db.query(TAB_TILE, null, null, null, null, null, null);
		cv.clear();
		cursor10.moveToFirst();
        if (!cursor10.isAfterLast()) {
             do {
            	 String n = "0";
            	 if (cursor10.getString(cursor10.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n = "1";
            	 cv.put(PRICE_POS, n);
              	 db.update(TAB_TILE, cv, ID + " = ?", new String[]{String.valueOf(cursor10.getLong(cursor10.getColumnIndexOrThrow(ID)))});
            } while (cursor10.moveToNext());
        }
        cursor10.close();

        Cursor cursor11 = db.query(TAB_BALK, null, null, null, null, null, null);
		cv.clear();
		cursor11.moveToFirst();
        if (!cursor11.isAfterLast()) {
             do {
            	 String n = "0";
            	 // For balk and timber, rb text equal to R.string.quantity becomes "1" and any
            	 // other text becomes "0". price_pos follows the price_piece rule, and both codes
            	 // are written in one update.
            	 if (cursor11.getString(cursor11.getColumnIndexOrThrow(RB)).equals(ctx.getString(R.string.quantity)))
            		 n = "1";
            	 cv.put(RB, n);
            	 String n2 = "0";
            	 if (cursor11.getString(cursor11.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n2 = "1";
            	 cv.put(PRICE_POS, n2);
              	 db.update(TAB_BALK, cv, ID + " = ?", new String[]{String.valueOf(cursor11.getLong(cursor11.getColumnIndexOrThrow(ID)))});
            } while (cursor11.moveToNext());
        }
        cursor11.close();
        
        Cursor cursor12 = db.query(TAB_TIMBER, null, null, null, null, null, null);
		cv.clear();
		cursor12.moveToFirst();
        if (!cursor12.isAfterLast()) {
             do {
            	 String n = "0";
            	 if (cursor12.getString(cursor12.getColumnIndexOrThrow(RB)).equals(ctx.getString(R.string.quantity)))
            		 n = "1";
            	 cv.put(RB, n);
            	 String n2 = "0";
            	 if (cursor12.getString(cursor12.getColumnIndexOrThrow(PRICE_POS)).equals(ctx.getString(R.string.price_piece)))
            		 n2 = "1";
            	 cv.put(PRICE_POS, n2);
              	 db.update(TAB_TIMBER, cv, ID + " = ?", new String[]{String.valueOf(cursor12.getLong(cursor12.getColumnIndexOrThrow(ID)))});
            } while (cursor12.moveToNext());
        }
        cursor12.close();
	}
	
	// Copies saved records from the old content provider into the new tables
	void Transfer (SQLiteDatabase db) {
		// Runs only from onCreate, so records are copied once per newly created database. Each URI
		// is queried through the ContentResolver, and a branch picks the target table by comparing
		// the URI string.
		Log.d("dddd", "Transfer");
		// The array holds 25 URIs, and the last path segment of each equals a table name created
		// in onCreate. The if-chain below compares the full string, so a URI added here needs a
		// matching branch to be copied.
		String[] array = new String[]{"content://ru.obvador.provider.save/room", "content://ru.obvador.provider.save/room_r",
				"content://ru.obvador.provider.save/concrete", "content://ru.obvador.provider.save/solution", 
				"content://ru.obvador.provider.save/foundation", "content://ru.obvador.provider.save/brick",
				"content://ru.obvador.provider.save/blocks", "content://ru.obvador.provider.save/gyps_part",
				"content://ru.obvador.provider.save/gyps_roof", "content://ru.obvador.provider.save/gyps_wall",
				"content://ru.obvador.provider.save/tile", "content://ru.obvador.provider.save/wallpaper",
				"content://ru.obvador.provider.save/ceiling", "content://ru.obvador.provider.save/laminate",
				"content://ru.obvador.provider.save/linoleum", "content://ru.obvador.provider.save/plinth",
				"content://ru.obvador.provider.save/panels", "content://ru.obvador.provider.save/dry_floor",
				"content://ru.obvador.provider.save/balk", "content://ru.obvador.provider.save/timber",
				"content://ru.obvador.provider.save/soft_insulant", "content://ru.obvador.provider.save/pps",
				"content://ru.obvador.provider.save/plasters", "content://ru.obvador.provider.save/loose_materials",
				"content://ru.obvador.provider.save/armature"};
		// A single try covers the whole loop and the set_new call. Any exception stops the
		// remaining work and is recorded through MyCrash, for example the IllegalArgumentException
		// thrown by getColumnIndexOrThrow when a source lacks a column. Because the exception is
		// caught, onCreate still returns normally.
		try {
		for (int i = 0; i < array.length; i++) {
			String q = array[i];
			Uri itemUri = Uri.parse(q);
			// ContentResolver.query returns null when no provider can be reached for the URI's
			// authority. Otherwise the cursor holds all rows and all columns of that source table.
			Cursor cursor = ctx.getContentResolver().query(itemUri, null, null, null, null);
			// A null cursor breaks out of the for loop, so no later URI in the array is queried.
			// Execution then continues with set_new after the loop.
			if (cursor == null) {
				Log.d("dddd", "Cursor c == null." );
				break;}
			else {
			
			// room branch. Each source row becomes a fresh ContentValues, so no values carry over
			// from one inserted row to the next.
			if (q.equals("content://ru.obvador.provider.save/room")){
			    cursor.moveToFirst();
		          if (!cursor.isAfterLast()) {
		               do {
		              	ContentValues cv = new ContentValues();
		              	// The source _id is copied into the new row, so records keep their
		              	// identifiers. With AUTOINCREMENT, SQLite's sequence moves past the
		              	// largest id inserted, and later saves continue above it.
		              	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		              	cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
		              	cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
		              	cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
		              	cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
		              	cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
		              	// Only the validity of arr_wall decides how all seven list columns are
		              	// handled. If FileUtil.isJSONValid accepts arr_wall, every list goes
		              	// through Converter; otherwise all seven are copied as raw text.
		              	if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)))) {
		              		cv.put(ARR_WALL, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL))));
		              		cv.put(ARR_ROOF, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_ROOF))));
		              		cv.put(ARR_FLOOR, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_FLOOR))));
		              		cv.put(ARR_PER_ROOF, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_ROOF))));
		              		cv.put(ARR_PER_FLOOR, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_FLOOR))));
		              		cv.put(ARR_SLOPE, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE))));
		              		cv.put(ARR_SLOPE_M2, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE_M2))));
		              	} else {
		              		cv.put(ARR_WALL, cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)));
			              	cv.put(ARR_ROOF, cursor.getString(cursor.getColumnIndexOrThrow(ARR_ROOF)));
			              	cv.put(ARR_FLOOR, cursor.getString(cursor.getColumnIndexOrThrow(ARR_FLOOR)));
			              	cv.put(ARR_PER_ROOF, cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_ROOF)));
			              	cv.put(ARR_PER_FLOOR, cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_FLOOR)));
			              	cv.put(ARR_SLOPE, cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE)));
			              	cv.put(ARR_SLOPE_M2, cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE_M2)));
		              	}
		              	// SQLiteDatabase.insert returns -1 instead of throwing on a constraint
		              	// failure, such as an _id that already exists. A rejected row is skipped
		              	// without stopping the loop.
		              	db.insert(TAB_ROOM, null, cv);	            
		               } while (cursor.moveToNext());
		          }
		          Log.d("dddd", "room " + q);
		          cursor.close();
			}
			// room_r copies the same date, name and list columns as room, without the l, w and h
			// dimensions, which the room_r table does not have.
			if (q.equals("content://ru.obvador.provider.save/room_r")){
			    cursor.moveToFirst();
			    if (!cursor.isAfterLast()) {
			     do {
			    	ContentValues cv = new ContentValues();
			    	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			    	cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			    	cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			    	if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)))) {
			    		cv.put(ARR_WALL, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL))));
			    		cv.put(ARR_ROOF, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_ROOF))));
			    		cv.put(ARR_FLOOR, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_FLOOR))));
			    		cv.put(ARR_PER_ROOF, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_ROOF))));
			    		cv.put(ARR_PER_FLOOR, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_FLOOR))));
			    		cv.put(ARR_SLOPE, Converter.gson_p(cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE))));
			    		cv.put(ARR_SLOPE_M2, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE_M2))));
		              	} else {
		              		cv.put(ARR_WALL, cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)));
			              	cv.put(ARR_ROOF, cursor.getString(cursor.getColumnIndexOrThrow(ARR_ROOF)));
			              	cv.put(ARR_FLOOR, cursor.getString(cursor.getColumnIndexOrThrow(ARR_FLOOR)));
			              	cv.put(ARR_PER_ROOF, cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_ROOF)));
			              	cv.put(ARR_PER_FLOOR, cursor.getString(cursor.getColumnIndexOrThrow(ARR_PER_FLOOR)));
			              	cv.put(ARR_SLOPE, cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE)));
			              	cv.put(ARR_SLOPE_M2, cursor.getString(cursor.getColumnIndexOrThrow(ARR_SLOPE_M2)));
		              	}
			    	db.insert(TAB_ROOM_R, null, cv);	            
			     } while (cursor.moveToNext());
			 }
			 cursor.close();
			}
			// concrete and solution copy type, mark and correction. The arr_volume list goes
			// through gson_v only when it is valid JSON. reserve is not copied, so these rows take
			// its default of '0'.
			if (q.equals("content://ru.obvador.provider.save/concrete")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(TYPE, cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
			           		cv.put(MARK, cursor.getString(cursor.getColumnIndexOrThrow(MARK)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_V)))) {
			           			cv.put(ARR_V, Converter.gson_v(cursor.getString(cursor.getColumnIndexOrThrow(ARR_V))));
			           		} else {
			            			cv.put(ARR_V, cursor.getString(cursor.getColumnIndexOrThrow(ARR_V)));
			           		}		         		
			           		cv.put(CORRECTION, cursor.getString(cursor.getColumnIndexOrThrow(CORRECTION)));
			          		db.insert(TAB_CONCRETE, null, cv);		           		          	
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			if (q.equals("content://ru.obvador.provider.save/solution")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(TYPE, cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
			           		cv.put(MARK, cursor.getString(cursor.getColumnIndexOrThrow(MARK)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_V)))) {
			           			cv.put(ARR_V, Converter.gson_v(cursor.getString(cursor.getColumnIndexOrThrow(ARR_V))));
			           		} else {
			           			cv.put(ARR_V, cursor.getString(cursor.getColumnIndexOrThrow(ARR_V)));
			           		}
			           		cv.put(CORRECTION, cursor.getString(cursor.getColumnIndexOrThrow(CORRECTION)));
			          		db.insert(TAB_SOLUTION, null, cv);		                         		          	
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			// foundation copies only arr_1 among its list columns. arr_2, correction and note
			// receive no value, and reserve falls back to '0'.
			if (q.equals("content://ru.obvador.provider.save/foundation")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(TYPE, cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
			           		cv.put(MARK, cursor.getString(cursor.getColumnIndexOrThrow(MARK)));      
			           		cv.put(ARR_1, cursor.getString(cursor.getColumnIndexOrThrow(ARR_1)));
			          		db.insert(TAB_FOUNDATION, null, cv);		                         		          	
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			// brick and blocks copy dimensions, seam, wall thickness and prices. arr_wall is
			// converted when it is valid JSON, and price_pos keeps its label text until set_new
			// runs after the loop.
			if (q.equals("content://ru.obvador.provider.save/brick")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(SEAM, cursor.getString(cursor.getColumnIndexOrThrow(SEAM)));
			           		cv.put(T_WALL, cursor.getString(cursor.getColumnIndexOrThrow(T_WALL)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)))) {
			           			cv.put(ARR_WALL, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL))));
			           		} else {
			           			cv.put(ARR_WALL, cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)));
			           		}
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_BRICK, null, cv);		                         		          	
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			if (q.equals("content://ru.obvador.provider.save/blocks")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(SEAM, cursor.getString(cursor.getColumnIndexOrThrow(SEAM)));
			           		cv.put(T_WALL, cursor.getString(cursor.getColumnIndexOrThrow(T_WALL)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)))) {
			           			cv.put(ARR_WALL, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL))));
			           		} else {
			           			cv.put(ARR_WALL, cursor.getString(cursor.getColumnIndexOrThrow(ARR_WALL)));
			           		}
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_BLOCKS, null, cv);		                         		          	
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			// The three gypsum branches replace a null w_gkl with "1.2" and a null l_prof with
			// "3", the same defaults the CREATE statements declare. gyps_part also copies doorway,
			// while gyps_wall does not.
			if (q.equals("content://ru.obvador.provider.save/gyps_part")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			            	ContentValues cv = new ContentValues();
			               	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(STEP, cursor.getString(cursor.getColumnIndexOrThrow(STEP)));
			           		cv.put(LAYER, cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));
			           		cv.put(DOORS, cursor.getString(cursor.getColumnIndexOrThrow(DOORS)));
			           		cv.put(H_GKL, cursor.getString(cursor.getColumnIndexOrThrow(H_GKL)));
			           		// isNull is checked before getString, so a SQL NULL is replaced rather
			           		// than copied as a null value.
			           		cv.put(W_GKL, cursor.isNull(cursor.getColumnIndexOrThrow(W_GKL)) ? "1.2" : cursor.getString(cursor.getColumnIndexOrThrow(W_GKL)));
			           		cv.put(L_PROF, cursor.isNull(cursor.getColumnIndexOrThrow(L_PROF)) ? "3" : cursor.getString(cursor.getColumnIndexOrThrow(L_PROF)));
			           		db.insert(TAB_GYPS_PART, null, cv);		                         		          	
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// gyps_roof uses d and w instead of l and h, and copies step as stored at the source.
			if (q.equals("content://ru.obvador.provider.save/gyps_roof")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			            	ContentValues cv = new ContentValues();
			               	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(D, cursor.getString(cursor.getColumnIndexOrThrow(D)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(STEP, cursor.getString(cursor.getColumnIndexOrThrow(STEP)));
			           		cv.put(LAYER, cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));
			           		cv.put(H_GKL, cursor.getString(cursor.getColumnIndexOrThrow(H_GKL)));
			           		cv.put(W_GKL, cursor.isNull(cursor.getColumnIndexOrThrow(W_GKL)) ? "1.2" : cursor.getString(cursor.getColumnIndexOrThrow(W_GKL)));
			           		cv.put(L_PROF, cursor.isNull(cursor.getColumnIndexOrThrow(L_PROF)) ? "3" : cursor.getString(cursor.getColumnIndexOrThrow(L_PROF)));
			           		db.insert(TAB_GYPS_ROOF, null, cv);		                         		     
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			if (q.equals("content://ru.obvador.provider.save/gyps_wall")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			            	ContentValues cv = new ContentValues();
			               	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(STEP, cursor.getString(cursor.getColumnIndexOrThrow(STEP)));
			           		cv.put(LAYER, cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));
			           		cv.put(H_GKL, cursor.getString(cursor.getColumnIndexOrThrow(H_GKL)));
			           		cv.put(W_GKL, cursor.isNull(cursor.getColumnIndexOrThrow(W_GKL)) ? "1.2" : cursor.getString(cursor.getColumnIndexOrThrow(W_GKL)));
			           		cv.put(L_PROF, cursor.isNull(cursor.getColumnIndexOrThrow(L_PROF)) ? "3" : cursor.getString(cursor.getColumnIndexOrThrow(L_PROF)));
			           		db.insert(TAB_GYPS_WALL, null, cv);		                         		   
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}			
			// tile copies reserve explicitly and replaces a null svp with "0". arr_square goes
			// through gson_s only when it is valid JSON.
			if (q.equals("content://ru.obvador.provider.save/tile")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(LAYER, cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)))) {
			           			cv.put(ARR_S, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S))));
			           		} else {
			           			cv.put(ARR_S, cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)));
			           		}
			           		cv.put(W_SEAM, cursor.getString(cursor.getColumnIndexOrThrow(W_SEAM)));
			           		cv.put(TH_TILE, cursor.getString(cursor.getColumnIndexOrThrow(TH_TILE)));
			           		cv.put(P_GROUT, cursor.getString(cursor.getColumnIndexOrThrow(P_GROUT)));
			           		cv.put(PACKING_GROUT, cursor.getString(cursor.getColumnIndexOrThrow(PACKING_GROUT)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		cv.put(RESERVE, cursor.getString(cursor.getColumnIndexOrThrow(RESERVE)));
			           		cv.put(SVP, cursor.isNull(cursor.getColumnIndexOrThrow(SVP)) ? "0" : cursor.getString(cursor.getColumnIndexOrThrow(SVP)));
			          		db.insert(TAB_TILE, null, cv);
			           		} 			                
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			// wallpaper copies its perimeter, height, step, roll sizes and price. reserve is left
			// to its default.
			if (q.equals("content://ru.obvador.provider.save/wallpaper")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(PER, cursor.getString(cursor.getColumnIndexOrThrow(PER)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(STEP, cursor.getString(cursor.getColumnIndexOrThrow(STEP)));
			           		cv.put(W_ROLL, cursor.getString(cursor.getColumnIndexOrThrow(W_ROLL)));
			           		cv.put(L_ROLL, cursor.getString(cursor.getColumnIndexOrThrow(L_ROLL)));
			          		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		db.insert(TAB_WALLPAPER, null, cv);		                
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// ceiling copies the panel and insert widths. NR_rows is not copied, so it stays null
			// in transferred rows.
			if (q.equals("content://ru.obvador.provider.save/ceiling")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(W_PAN, cursor.getString(cursor.getColumnIndexOrThrow(W_PAN)));
			           		cv.put(W_VST, cursor.getString(cursor.getColumnIndexOrThrow(W_VST)));
			           		db.insert(TAB_CEILING, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}		
			// laminate and linoleum copy direction and price_pos as label text. set_new turns both
			// into codes after all tables are copied.
			if (q.equals("content://ru.obvador.provider.save/laminate")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(DIR, cursor.getString(cursor.getColumnIndexOrThrow(DIR)));
			           		cv.put(L_PAN, cursor.getString(cursor.getColumnIndexOrThrow(L_PAN)));
			           		cv.put(W_PAN, cursor.getString(cursor.getColumnIndexOrThrow(W_PAN)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_LAMINATE, null, cv);		                
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			if (q.equals("content://ru.obvador.provider.save/linoleum")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(DIR, cursor.getString(cursor.getColumnIndexOrThrow(DIR)));
			           		cv.put(L_ROLL, cursor.getString(cursor.getColumnIndexOrThrow(L_ROLL)));
			           		cv.put(W_ROLL, cursor.getString(cursor.getColumnIndexOrThrow(W_ROLL)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_LINOLEUM, null, cv);		                
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// plinth copies length, perimeter and price fields. Any column not listed stays at its
			// table default.
			if (q.equals("content://ru.obvador.provider.save/plinth")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(LEN, cursor.getString(cursor.getColumnIndexOrThrow(LEN)));
			           		cv.put(PER, cursor.getString(cursor.getColumnIndexOrThrow(PER)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_PLINTH, null, cv);		                
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}		
			// panels converts arr_square when it is valid JSON and copies price fields.
			if (q.equals("content://ru.obvador.provider.save/panels")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)))) {
			           			cv.put(ARR_S, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S))));
			           		} else {
			           			cv.put(ARR_S, cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)));
			           		} 
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_PANELS, null, cv);		                
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}		
            // dry_floor copies only its dimensions and layer. Price columns stay null for
            // transferred rows.
            if (q.equals("content://ru.obvador.provider.save/dry_floor")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(LAYER, cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));
			           		db.insert(TAB_DRY_FLOOR, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// balk copies rb and price_pos as text, and set_new later recodes both. balk columns
			// not copied here, such as v, humidity and weight, stay null.
			if (q.equals("content://ru.obvador.provider.save/balk")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(KOL, cursor.getString(cursor.getColumnIndexOrThrow(KOL)));
			           		cv.put(RB, cursor.getString(cursor.getColumnIndexOrThrow(RB)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_BALK, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// timber copies length, diameter, quantity and price fields, and rb and price_pos are
			// recoded later by set_new.
			if (q.equals("content://ru.obvador.provider.save/timber")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(D, cursor.getString(cursor.getColumnIndexOrThrow(D)));
			           		cv.put(KOL, cursor.getString(cursor.getColumnIndexOrThrow(KOL)));
			           		cv.put(RB, cursor.getString(cursor.getColumnIndexOrThrow(RB)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_TIMBER, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			} 	
			// soft_insulant converts arr_square when valid and copies type, sizes, layer, pieces
			// and price fields. Its json column is not copied.
			if (q.equals("content://ru.obvador.provider.save/soft_insulant")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)))) {
			           			cv.put(ARR_S, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S))));
			           		} else {
			           			cv.put(ARR_S, cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)));
			           		}
			           		cv.put(TYPE, cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
			           		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			           		cv.put(W, cursor.getString(cursor.getColumnIndexOrThrow(W)));
			           		cv.put(H, cursor.getString(cursor.getColumnIndexOrThrow(H)));
			           		cv.put(LAYER, cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));
			           		cv.put(KOL_BOX, cursor.getString(cursor.getColumnIndexOrThrow(KOL_BOX)));
			           		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			           		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_INSULANT, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// pps checks each of its two columns separately. arr_square goes through gson_s and
			// json through Converter.pps_update, each only when FileUtil.isJSONValid accepts it.
			if (q.equals("content://ru.obvador.provider.save/pps")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)))) {
			           			cv.put(ARR_S, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S))));
			           		} else {
			           			cv.put(ARR_S, cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)));
			           		}
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(JSON)))) {
			           			cv.put(JSON, Converter.pps_update(cursor.getString(cursor.getColumnIndexOrThrow(JSON))));
			           		} else {
			           			cv.put(JSON, cursor.getString(cursor.getColumnIndexOrThrow(JSON)));
			           		}
			           		db.insert(TAB_PPS, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			// plasters converts arr_square when valid and copies discharge and note. Weight and
			// price fields are not copied.
			if (q.equals("content://ru.obvador.provider.save/plasters")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)))) {
			           			cv.put(ARR_S, Converter.gson_s(cursor.getString(cursor.getColumnIndexOrThrow(ARR_S))));
			           		} else {
			           			cv.put(ARR_S, cursor.getString(cursor.getColumnIndexOrThrow(ARR_S)));
			           		}
			           		cv.put(DIS, cursor.getString(cursor.getColumnIndexOrThrow(DIS)));
			           		cv.put(NOTE, cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
			           		db.insert(TAB_PLASTERS, null, cv);	            
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}
			// loose_materials converts arr_volume with gson_v when valid. type is copied as text,
			// and set_new later replaces it with its index in the spinner array.
			if (q.equals("content://ru.obvador.provider.save/loose_materials")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			           		if (FileUtil.isJSONValid(cursor.getString(cursor.getColumnIndexOrThrow(ARR_V)))) {
			           			cv.put(ARR_V, Converter.gson_v(cursor.getString(cursor.getColumnIndexOrThrow(ARR_V))));
			           		} else {
			           			cv.put(ARR_V, cursor.getString(cursor.getColumnIndexOrThrow(ARR_V)));
			           		}
			           		cv.put(TYPE, cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
			           		cv.put(WEIGHT, cursor.getString(cursor.getColumnIndexOrThrow(WEIGHT)));
			           		cv.put(RAMMER, cursor.getString(cursor.getColumnIndexOrThrow(RAMMER)));
			           		db.insert(TAB_LOOSE, null, cv);
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			// armature copies length, diameter, weight, quantity, rb and price fields unchanged.
			// set_new later turns price_pos into "0" or "1".
			if (q.equals("content://ru.obvador.provider.save/armature")){
			    cursor.moveToFirst();
			           if (!cursor.isAfterLast()) {
			                do {
			               	ContentValues cv = new ContentValues();
			            	cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			           		cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			           		cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
			          		cv.put(L, cursor.getString(cursor.getColumnIndexOrThrow(L)));
			          		cv.put(D, cursor.getString(cursor.getColumnIndexOrThrow(D)));
			          		cv.put(WEIGHT, cursor.getString(cursor.getColumnIndexOrThrow(WEIGHT)));
			          		cv.put(KOL, cursor.getString(cursor.getColumnIndexOrThrow(KOL)));
			          		cv.put(RB, cursor.getString(cursor.getColumnIndexOrThrow(RB)));
			          		cv.put(PRICE, cursor.getString(cursor.getColumnIndexOrThrow(PRICE)));
			          		cv.put(PRICE_POS, cursor.getString(cursor.getColumnIndexOrThrow(PRICE_POS)));
			           		db.insert(TAB_ARMATURE, null, cv);
			                } 
			                while (cursor.moveToNext());
			           }
			           cursor.close();
			}	
			if (q.equals("content://ru.obvador.provider.save/armstrong")){
			    cursor.moveToFirst();
			    if (!cursor.isAfterLast()) {
			     do {
			    	ContentValues cv = new ContentValues();
			        cv.put(ID, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			        cv.put(DATE, cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
			        cv.put(NAME, cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
              		cv.put(JSON, cursor.getString(cursor.getColumnIndexOrThrow(JSON)));
              		cv.put(OBJECT, cursor.getString(cursor.getColumnIndexOrThrow(OBJECT)));
			    	db.insert(TAB_ARMATURE, null, cv);		                         		          	
			     } 
			     while (cursor.moveToNext());
			 }
			 cursor.close();
			}

		}}
		// Runs once after the loop and recodes the label text copied above, with the same routine
		// that upgrade block 17 uses. It also runs when the loop ended early on a null cursor.
		set_new(db);
		} catch (Exception e) {
			// The exception is recorded and then swallowed. Tables filled before the failure keep
			// their rows, and onCreate's transaction commits them along with the schema.
			new MyCrash().setCrash(e);
		}
		
	}
}
