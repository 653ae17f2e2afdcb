/*
 * Creates note.db with a single note table, and keeps the database in one file by turning off
 * write-ahead logging each time it opens.
 */
package ru.obvador.foreman.notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * Helper for note.db: table note holds the notes, each with its date, its text and the object it
 * belongs to (NULL for none).
 */
public class NoteDBHelper extends SQLiteOpenHelper {
    public static final String TAB_NOTE = "note";
    public static final String ID = "_id";
    public static final String DATE = "date";
    public static final String NOTE = "note";
    public static final String OBJECT = "object";
    public static final String DATABASE_NAME = "note.db";
    public static final int DATABASE_VERSION = 1;

    public NoteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @SuppressLint("NewApi")
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // One file only, like the other databases, so a backup copy of note.db is complete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Done on every open, so the setting holds however the database was last left.
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite keep the sqlite_sequence row that DBNotes.close() checks. The
        // LONG type of the object column gives it numeric affinity, so ids are stored as integers.
        db.execSQL("CREATE TABLE " + TAB_NOTE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DATE + " TEXT, " + NOTE + " TEXT, " + OBJECT + " LONG);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
