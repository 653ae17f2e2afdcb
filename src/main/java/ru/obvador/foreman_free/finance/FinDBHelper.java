/*
 * Creates and versions the SQLite file finance.db, which holds a table of finance records and a
 * table of record names. The table and column names are public constants that other code uses in
 * its queries, as the export dialog does. Fresh files get the version-3 schema from onCreate, and
 * older files are brought up to it by onUpgrade.
 */
package ru.obvador.foreman_free.finance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class FinDBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "finance.db";
    public static final int DATABASE_VERSION = 3;

    public Context ctx;

    // Таблица учетной записи
    public static final String TAB_FIN = "Finance";
	public static final String ID = "_id";
	public static final String POS = "position";
	public static final String TAG = "tag";
    public static final String NOTE = "note";
	public static final String SUM = "sum";
	public static final String DATE = "date";
	public static final String DATE_ = "date_l";
    public static final String NAME_ID = "name_id";

	//Таблица наименований учетных записей
    public static final String TAB_NAME_FIN = "Names";
	public static final String NAME = "name";
    public static final String OBJECT = "object";
    public static final String ARCHIVE = "archive";

    public FinDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// создаем таблицу учета 
		db.execSQL("CREATE TABLE " + TAB_FIN + " (" +
				ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				POS + " TEXT, " + 
				TAG + " TEXT, " +
				NOTE + " TEXT, " + 
				SUM + " REAL, " +
				DATE + " TEXT, " +
                NAME_ID + " LONG, " +
                DATE_ + " LONG); ");

		// создаем таблицу объектов
		db.execSQL("CREATE TABLE " + TAB_NAME_FIN + " (" +
				ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				NAME + " TEXT, " +
				ARCHIVE + " INTEGER DEFAULT '0'); ");
	}

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // From API 26 on, write-ahead logging is turned off on every open, after the base class
        // has finished its own open work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The checks fall through: a version-1 file gets both columns and a version-2 file gets
		// only archive. onCreate already includes both, so new files never pass through here.
		if (oldVersion <= 1) {
			db.execSQL("ALTER TABLE Finance ADD COLUMN date_l LONG;");
		}

		if (oldVersion <= 2) {
			db.execSQL("ALTER TABLE Names ADD COLUMN archive INTEGER DEFAULT '0';");
		}
	}

	/**
	 * The body is empty so that opening a file with a higher version than DATABASE_VERSION does
	 * not throw as the base method would, and the schema is left unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
