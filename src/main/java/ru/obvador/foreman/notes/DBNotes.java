/*
 * Reads and writes notes in note.db through NoteDBHelper's table and column names, mapping each
 * row to an MDNotes. Notes of no object are written with a NULL object but queried as NULL or 0,
 * so both forms are found. close() first checks sqlite_sequence to see whether the table ever
 * received a row. If it did, close() starts AutoBackup on note.db before closing the database.
 */
package ru.obvador.foreman.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.objects.db.MDNotes;

import static ru.obvador.foreman.notes.NoteDBHelper.DATE;
import static ru.obvador.foreman.notes.NoteDBHelper.ID;
import static ru.obvador.foreman.notes.NoteDBHelper.NOTE;
import static ru.obvador.foreman.notes.NoteDBHelper.OBJECT;
import static ru.obvador.foreman.notes.NoteDBHelper.TAB_NOTE;

/**
 * Data access for the notes (note.db). Every instance opens its own writable database, so each
 * owner must call close(), which may also start a backup.
 */
public class DBNotes {

    public SQLiteDatabase mDB;
    public Context ctx;

    public DBNotes(Context context) {
        ctx = context;
        mDB = new NoteDBHelper(context).getWritableDatabase();
    }

    /** The notes of an object, newest first; object 0 gives the notes of no object. */
    public ArrayList<MDNotes> notes(long object_id) {
        // Newest first by _id: with AUTOINCREMENT, a later insert always gets a larger id.
        Cursor c = object_id == 0
                ? mDB.query(TAB_NOTE, null, OBJECT + " IS NULL OR " + OBJECT + " = 0", null, null, null, ID + " DESC")
                : mDB.query(TAB_NOTE, null, OBJECT + " = ?", new String[]{String.valueOf(object_id)}, null, null, ID + " DESC");
        ArrayList<MDNotes> list = new ArrayList<>();
        while (c.moveToNext()) list.add(md(c));
        c.close();
        return list;
    }

    /** Null for an unknown id. */
    public MDNotes selectNote(long id) {
        Cursor c = mDB.query(TAB_NOTE, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        MDNotes md = c.moveToFirst() ? md(c) : null;
        c.close();
        return md;
    }

    /** An object id of 0 is stored as NULL, as the finance names are. */
    public long insertNote(MDNotes data) {
        ContentValues cv = new ContentValues();
        cv.put(DATE, data.getDate());
        cv.put(NOTE, data.getNote());
        cv.put(OBJECT, data.getObject_id() == 0 ? null : data.getObject_id());
        // Returns the new row id, or -1 when the insert fails.
        return mDB.insert(TAB_NOTE, null, cv);
    }

    /** Changes the date and the text; the object stays. */
    public void updateNote(MDNotes data) {
        ContentValues cv = new ContentValues();
        cv.put(DATE, data.getDate());
        cv.put(NOTE, data.getNote());
        mDB.update(TAB_NOTE, cv, ID + " = ?", new String[]{String.valueOf(data.getID())});
    }

    public void deleteNote(long id) {
        // An unknown id deletes nothing.
        mDB.delete(TAB_NOTE, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the notes of an object that is deleted. */
    public void deleteObj(long object_id) {
        // Only rows with this exact object value are deleted; notes of no object are stored as
        // NULL and never match here.
        mDB.delete(TAB_NOTE, OBJECT + " = ?", new String[]{String.valueOf(object_id)});
    }

    private static MDNotes md(Cursor c) {
        // Columns are looked up by name, so their order in the table does not matter.
        return new MDNotes(c.getInt(c.getColumnIndexOrThrow(ID)), c.getString(c.getColumnIndexOrThrow(DATE)),
                c.getString(c.getColumnIndexOrThrow(NOTE)), c.getLong(c.getColumnIndexOrThrow(OBJECT)));
    }

    /** A backup runs only when notes were ever written, before the database closes. */
    synchronized public void close() {
        // sqlite_sequence gets a row for an AUTOINCREMENT table on its first insert and keeps that
        // row after deletes.
        Cursor c = mDB.rawQuery("select seq from sqlite_sequence where name = ?", new String[]{TAB_NOTE});
        boolean used = c.moveToFirst();
        c.close();
        if (used) new AutoBackup(ctx, NoteDBHelper.DATABASE_NAME);
        mDB.close();
    }
}
