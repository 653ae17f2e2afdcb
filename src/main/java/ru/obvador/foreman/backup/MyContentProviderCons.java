/*
 * Gives read-only access to the Items_cons and Base_cons tables of the ConsDBHelper database
 * through content URIs under AUTHORITY. onCreate builds the helper. query maps the URI path to a
 * table and passes projection, selection, arguments and sort order through unchanged. Every write
 * method reports that nothing was done.
 */
package ru.obvador.foreman.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman.consumption.ConsDBHelper;

public class MyContentProviderCons extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.consumption";
    private static final String TAB_ITEMS = "Items_cons";
    private static final String TAB_BASE = "Base_cons";
    static final int URI_ITEMS = 1;
    static final int URI_BASE = 2;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TAB_ITEMS, URI_ITEMS);
        uriMatcher.addURI(AUTHORITY, TAB_BASE, URI_BASE);
    }

    ConsDBHelper dbHelper;
    SQLiteDatabase db;


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d("ddddd", "query, " + uri.toString());
        // The database is opened on every query and kept in the field; the cursor returned belongs
        // to the caller, who must close it.
        db = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case URI_ITEMS:
                return db.query("Items_cons", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_BASE:
                return db.query("Base_cons", projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                // Unknown paths yield null rather than an exception.
                return null;
        }
    }

    @Override
    public boolean onCreate() {

        dbHelper = new ConsDBHelper(getContext());

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported: delete and update always report zero rows, and insert and
        // getType return null.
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
