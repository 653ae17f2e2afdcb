/*
 * Gives read-only access to the Names and Finance tables of the FinDBHelper database through
 * content URIs under AUTHORITY. The matcher turns the path into a code. query opens the readable
 * database and forwards the caller's projection, selection, arguments and sort order to the chosen
 * table. Insert, delete, update and getType do nothing.
 */
package ru.obvador.foreman.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.finance.FinDBHelper;

public class MyContentProviderFin extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.finance";
    private static final String TAB_NAMES = "Names";
    private static final String TAB_FIN = "Finance";

    // описание и создание UriMatcher
    static final int URI_NAMES = 1;
    static final int URI_FINANCE = 2;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TAB_NAMES, URI_NAMES);
        uriMatcher.addURI(AUTHORITY, TAB_FIN, URI_FINANCE);
    }

    FinDBHelper dbHelper;
    SQLiteDatabase db;
    DBFin mDBConnector;

    @Override
    public boolean onCreate() {
        Log.d("ddddd", "onCreate provider Fin");
        mDBConnector = new DBFin(getContext());
        dbHelper = new FinDBHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d("dddd", "query, " + uri.toString());
        // проверяем Uri
        db = dbHelper.getReadableDatabase();

        // The table names here are literals and must stay equal to TAB_NAMES and TAB_FIN, or a
        // matched URI would read a different table.
        switch (uriMatcher.match(uri)) {
            case URI_NAMES:
                return db.query("Names", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_FINANCE:
                return db.query("Finance", projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                // Unmatched URIs return null instead of throwing.
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type is not reported, so callers cannot resolve these URIs by type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always zero rows; the provider never changes data.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
