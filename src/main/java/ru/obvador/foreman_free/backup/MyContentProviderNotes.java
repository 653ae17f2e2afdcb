/*
 * Gives read access to the notes database through a content URI. The write methods and type lookup
 * do nothing.
 */
package ru.obvador.foreman_free.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman_free.notes.NoteDBHelper;

/**
 * Content provider for Notes table
 */

public class MyContentProviderNotes extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.note";
    public static final UriMatcher uriMatcher;
    /**
     * The matcher registers the note path, but query never consults it.
     */
    private static final int NOTE = 1;
    // Used for the UriMatcher
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "note", NOTE);
    }
    public SQLiteDatabase database;
    public NoteDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here, so the database opens lazily on the first query.
        dbHelper = new NoteDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("ddddd", "query, " + uri.toString());
        database = dbHelper.getReadableDatabase();
        // Every query reads the note table, whatever its URI path, so no URI is rejected here. The
        // readable database is fetched through the helper on each call.
        Cursor cursor = database.query("note", projection, selection,
                selectionArgs, null, null, sortOrder);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Nothing is stored: insert returns null, and delete and update report zero affected rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
