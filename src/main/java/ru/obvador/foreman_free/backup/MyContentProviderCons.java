/*
 * Exposes the consumption database for reading through a content provider. query maps the URI path
 * to one of two tables and returns a cursor over it. insert, delete and update change nothing, and
 * getType gives no MIME type. The UriMatcher is static, shared by all instances and filled once
 * when the class loads.
 */
package ru.obvador.foreman_free.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman_free.consumption.ConsDBHelper;

public class MyContentProviderCons extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.consumption";
    public static final UriMatcher uriMatcher;
    private static final int ITEMS = 1;
    private static final int NAMES = 2;
    public SQLiteDatabase database;
    public ConsDBHelper dbHelper;

    static {
        // NO_MATCH is the code returned for the bare authority and for any path not added below.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "Items_cons", ITEMS);
        uriMatcher.addURI(AUTHORITY, "Base_cons", NAMES);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database opens on the first query. Returning true
        // tells Android the provider loaded.
        dbHelper = new ConsDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("ddddd", "query, " + uri.toString());
        // A readable database is requested on every query, and the handle is kept in the field.
        database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case ITEMS:
                cursor = database.query("Items_cons", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case NAMES:
                cursor = database.query("Base_cons", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
