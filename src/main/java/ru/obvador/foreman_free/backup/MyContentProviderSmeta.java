/*
 * Makes the estimate database's seven tables readable through a content provider. The static
 * UriMatcher turns a path such as Base_materials into a code, and query's switch runs a plain
 * table query for that code. Table names equal the registered paths, including their capital
 * letters. No write method changes the database: insert hands the given URI back, and delete and
 * update report zero rows.
 */
package ru.obvador.foreman_free.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman_free.smeta.db.SmetaDBHelper;

public class MyContentProviderSmeta extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.smeta";
    public static final UriMatcher uriMatcher;
    private static final int SMETA = 1;
    private static final int NAMES = 2;
    private static final int BASE = 3;
    private static final int BASE_MATERIALS = 4;
    private static final int MATERIALS = 5;
    private static final int CLIENTS = 6;
    private static final int PREFERENCES = 7;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "Smeta", SMETA);
        uriMatcher.addURI(AUTHORITY, "Names", NAMES);
        uriMatcher.addURI(AUTHORITY, "Base", BASE);
        uriMatcher.addURI(AUTHORITY, "Base_materials", BASE_MATERIALS);
        uriMatcher.addURI(AUTHORITY, "Materials", MATERIALS);
        uriMatcher.addURI(AUTHORITY, "Clients", CLIENTS);
        uriMatcher.addURI(AUTHORITY, "Preferences", PREFERENCES);

    }

    /**
     * Points at the registered Smeta path, so a query on this URI reads table Smeta.
     */
    public static final Uri CONTACT_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/Smeta");
    public SQLiteDatabase database;
    public SmetaDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is constructed; the database opens on the first query.
        dbHelper = new SmetaDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("ddddd", "query, " + uri.toString());
        // The readable database is requested on each query, and the handle is left in the field.
        database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // Example: path Clients gives code 6 and selects table Clients. Group-by and having are
        // always null.
        switch (uriMatcher.match(uri)) {
            case SMETA:
                cursor = database.query("Smeta", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case NAMES:
                cursor = database.query("Names", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case BASE:
                cursor = database.query("Base", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case BASE_MATERIALS:
                cursor = database.query("Base_materials", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case MATERIALS:
                cursor = database.query("Materials", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case CLIENTS:
                cursor = database.query("Clients", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case PREFERENCES:
                cursor = database.query("Preferences", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
        }
        // This is null when no case matched.
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Nothing is stored; the incoming URI is returned unchanged, not a URI for a new row.
        return uri;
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
        // No MIME type is given for any URI.
        return null;
    }

}
