/*
 * Serves the finance database's Names and Finance tables to readers by content URI. A matched path
 * returns a cursor, and any other path returns null. Writes are not supported: insert returns
 * null, and delete and update report zero rows. The matcher is static and filled once at class
 * load.
 */
package ru.obvador.foreman_free.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman_free.finance.DBFin;
import ru.obvador.foreman_free.finance.FinDBHelper;

public class MyContentProviderFin extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.finance";
    public static final UriMatcher uriMatcher;
    private static final int NAMES = 1;
    private static final int FINANCE = 2;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "Names", NAMES);
        uriMatcher.addURI(AUTHORITY, "Finance", FINANCE);

    }

    public SQLiteDatabase database;
    public FinDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        Log.d("ddddd", "onCreate provider Fin");
        // The DBFin instance is not kept; only the work its constructor does happens here, before
        // the helper is created.
        new DBFin(getContext());
        dbHelper = new FinDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("dddd", "query, " + uri.toString());
        // The readable database is fetched anew on each query. Group-by and having are always
        // null, so callers control only columns, filter, arguments and order.
        database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // Example: path Finance gives code 2 and queries table Finance. An unregistered path falls
        // through with cursor still null.
        switch (uriMatcher.match(uri)) {
            case NAMES:
                cursor = database.query("Names", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case FINANCE:
                cursor = database.query("Finance", projection, selection,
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
