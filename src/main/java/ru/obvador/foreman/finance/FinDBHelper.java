/*
 * Opens and migrates the SQLite file that holds finance name records and the finance entries
 * linked to them through name_id. On first creation it builds both tables and copies rows from two
 * content-provider URIs. On upgrade it applies every step whose threshold is at or above the
 * stored version, in order, so each step is cumulative. Write-ahead logging is switched off on
 * each open from API 26. A downgrade only shows a toast.
 */
package ru.obvador.foreman.finance;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;

public class FinDBHelper extends SQLiteOpenHelper {
    public static final String TAB_NAME_FIN = "Names";
    public static final String TAB_FIN = "Finance";
    public static final String ID = "_id";
    public static final String POS = "position";
    public static final String TAG = "tag";
    public static final String NOTE = "note";
    public static final String SUM = "sum";
    public static final String DATE = "date";
    public static final String NAME = "name";
    public static final String NAME_ID = "name_id";
    public static final String OBJECT = "object";
    public static final String DATE_ = "date_l";
    public static final String ARCHIVE = "archive";
    public static final String DATABASE_NAME = "finance.db";
    /**
     * Raising this value makes onUpgrade run with the stored version. A new step has to be added
     * as a further oldVersion check.
     */
    public static final int DATABASE_VERSION = 6;
    public Context ctx;

    public FinDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    @SuppressLint("NewApi")
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // From Android O, write-ahead logging is disabled each time the database opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LONG is not an SQLite type name, so by SQLite affinity rules these columns get NUMERIC
        // affinity. archive defaults to 0.
        db.execSQL("CREATE TABLE " + TAB_NAME_FIN +
                " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " +
                ARCHIVE + " INTEGER " + "DEFAULT '0'," +
                OBJECT + " LONG"
                + "); ");

        // Each entry points at a Names row through name_id. The date is stored twice: as text in
        // date and as a number in date_l.
        db.execSQL("CREATE TABLE " + TAB_FIN +
                " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + POS + " TEXT, " +
                TAG + " TEXT, " +
                NOTE + " TEXT, " +
                SUM + " REAL, " +
                DATE + " TEXT, " +
                NAME_ID + " LONG, " +
                DATE_ + " LONG, " +
                OBJECT + " LONG"
                + "); ");
        // Transfer catches its own exceptions, so creation succeeds even when no provider data can
        // be copied.
        Transfer(db);
    }

    /**
     * Logs an SQLiteException instead of throwing it, so a failed ALTER does not abort the
     * remaining upgrade steps.
     */
    void upgrade(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            new MyCrash().setCrash(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a stored version of 3 runs the steps for 3, 4 and 5: it adds both object
        // columns, then runs setObj and set_2.
        if (oldVersion <= 1) {
            upgrade(db, "ALTER TABLE " + TAB_FIN + " ADD COLUMN " + DATE_ + " LONG;");
        }
        if (oldVersion <= 2) {
            upgrade(db, "ALTER TABLE " + TAB_NAME_FIN + " ADD COLUMN " + ARCHIVE + " INTEGER " + "DEFAULT '0';");
        }
        if (oldVersion <= 3) {
            upgrade(db, "ALTER TABLE " + TAB_NAME_FIN + " ADD COLUMN " + OBJECT + " LONG;");
            upgrade(db, "ALTER TABLE " + TAB_FIN + " ADD COLUMN " + OBJECT + " LONG;");
        }
        if (oldVersion <= 4) {
            setObj(db);
        }
        if (oldVersion <= 5) {
            set_2(db);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default downgrade exception with a toast.
        // The schema is left unchanged.
        Toast.makeText(ctx, ctx.getString(R.string.warning_update), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks only at the first Names row. If its object value is null, it adds the object column to
     * both tables and logs any SQLite error.
     */
    public void set_1(SQLiteDatabase db) {
        Cursor cur = db.query(TAB_NAME_FIN, null, null,
                null, null, null, null);
        cur.moveToFirst();
        try {
            if (cur.isNull(cur.getColumnIndex(OBJECT))) {
                db.execSQL("ALTER TABLE " + TAB_NAME_FIN + " ADD COLUMN " + OBJECT + " LONG;");
                db.execSQL("ALTER TABLE " + TAB_FIN + " ADD COLUMN " + OBJECT + " LONG;");
            }
        } catch (SQLiteException e) {
            new MyCrash().setCrash(e);
        }
        cur.close();
    }

    /**
     * For each entry whose object is null, copies the object of its parent Names row. The single
     * ContentValues is reused safely because OBJECT is set on every pass.
     */
    public void setObj(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        Cursor cur = db.query(TAB_FIN, null, null,
                null, null, null, null);
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
            do {
                if (cur.isNull(cur.getColumnIndex(OBJECT))) {
                    Cursor curName = db.query(TAB_NAME_FIN, null, ID + " = ?",
                            new String[]{String.valueOf(cur.getLong(cur.getColumnIndex(NAME_ID)))}, null, null, null);
                    // An entry with no matching Names row keeps its null object.
                    if (curName != null) {
                        if (curName.moveToFirst()) {
                            long object = curName.getLong(curName.getColumnIndex(OBJECT));
                            curName.close();
                            // A parent object of 0 is written as NULL. A parent with object 7
                            // gives its entries object 7.
                            if (object == 0)
                                cv.putNull(OBJECT);
                            else
                                cv.put(OBJECT, object);
                            db.update(TAB_FIN, cv, ID + " = ?",
                                    new String[]{String.valueOf(cur.getLong(cur.getColumnIndex(ID)))});
                        }
                    }
                }
            } while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * Rebuilds position from the tag: "1" when the tag equals the literal shown or, in any case
     * (FinInsert stores it upper-cased), the localized profit title, otherwise "0". A null tag
     * makes the equals call throw.
     */
    public void set_2(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        Cursor cur = db.query(TAB_FIN, null, null,
                null, null, null, null);
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
            do {
                if (cur.getString(cur.getColumnIndex(TAG)).equals("ДОХОД")
                        || cur.getString(cur.getColumnIndex(TAG)).equalsIgnoreCase(ctx.getString(R.string.title_profit)))
                    cv.put(POS, "1");
                else
                    cv.put(POS, "0");
                // Each row is updated by its own _id, and only the position column changes.
                db.update(TAB_FIN, cv, ID + " = ?",
                        new String[]{String.valueOf(cur.getLong(cur.getColumnIndex(ID)))});
            } while (cur.moveToNext());
        }
        cur.close();
    }

    private void Transfer(SQLiteDatabase db) {
        // Names is queried before Finance, so name rows exist before the entries that reference
        // them.
        String[] uri_str = {"content://ru.obvador.provider.finance/Names",
                "content://ru.obvador.provider.finance/Finance"};
        Uri uri_ = null;
        ContentValues cv = null;
        Cursor c = null;
        Cursor cur = null;
        String uri = null;

        try {
            for (String str : uri_str) {
                ContentResolver cr = ctx.getContentResolver();
                uri = str;
                uri_ = Uri.parse(str);
                // When the query returns null, the loop breaks, so Finance is skipped whenever
                // Names yields nothing.
                cur = cr.query(uri_, null, null, null, null);

                if (cur != null) {
                    if (uri.equals(uri_str[0])) {
                        c = cur;
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            cv = new ContentValues();
                            // The original ids are kept, so the name_id values copied below still
                            // match.
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(NAME, c.getString(c.getColumnIndex(NAME)));
                            // A null archive value is stored as 0.
                            cv.put(ARCHIVE, c.isNull(c.getColumnIndex(ARCHIVE)) ? 0 : c.getInt(c.getColumnIndex(ARCHIVE)));
                            db.insert(TAB_NAME_FIN, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }

                    if (uri.equals(uri_str[1])) {
                        c = cur;
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            cv = new ContentValues();
                            cv.put(ID, c.getLong(c.getColumnIndex(ID)));
                            cv.put(TAG, c.getString(c.getColumnIndex(TAG)));
                            // When the provider has no position, it is derived from the tag: a tag
                            // exactly equal to the profit title gives "1", and anything else gives
                            // "0".
                            if (c.isNull(c.getColumnIndex(POS))) {
                                String pos = "0";
                                if (c.getString(c.getColumnIndex(TAG)).equals(ctx.getString(R.string.title_profit)))
                                    pos = "1";
                                cv.put(POS, pos);
                            } else
                                cv.put(POS, c.getString(c.getColumnIndex(POS)));
                            cv.put(NOTE, c.getString(c.getColumnIndex(NOTE)));
                            cv.put(SUM, c.getDouble(c.getColumnIndex(SUM)));
                            cv.put(DATE, c.getString(c.getColumnIndex(DATE)));
                            cv.put(NAME_ID, c.getLong(c.getColumnIndex(NAME_ID)));
                            // object is not copied, so transferred entries keep a null object.
                            cv.put(DATE_, c.getLong(c.getColumnIndex(DATE_)));
                            db.insert(TAB_FIN, null, cv);
                            c.moveToNext();
                        }
                        c.close();
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception ends the transfer, and rows inserted before it remain in the new
            // tables.
            new MyCrash().setCrash(e);
        }
    }

}
