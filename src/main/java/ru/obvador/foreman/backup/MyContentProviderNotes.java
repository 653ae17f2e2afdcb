/*
 * Gives read-only access to the note table of the NoteDBHelper database through the AUTHORITY
 * above; every write method reports nothing done.
 */
package ru.obvador.foreman.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman.notes.NoteDBHelper;

public class MyContentProviderNotes extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.note";
    private static final String TAB_NOTE = "note";
    static final int URI_NOTES = 1;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TAB_NOTE, URI_NOTES);
    }

    NoteDBHelper dbHelper;
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        dbHelper = new NoteDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d("ddddd", "query, " + uri.toString());
        // query does not consult uriMatcher, so any URI sent to this authority reads the note
        // table with the caller's filter and sort order.
        db = dbHelper.getReadableDatabase();
        return db.query("note", projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported: delete and update return 0, and insert and getType return
        // null.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
