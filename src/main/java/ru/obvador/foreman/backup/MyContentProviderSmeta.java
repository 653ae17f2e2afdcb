package ru.obvador.foreman.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman.smeta.db.SmetaDBHelper;

public class MyContentProviderSmeta extends ContentProvider {
    // authority
    public static final String AUTHORITY  = "ru.obvador.provider.smeta";

    // path
    static final String CONTACT_PATH = "Smeta";

    // Общий Uri
    public static final Uri CONTACT_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + CONTACT_PATH);

    // Типы Uri
    // набор строк
    static final int URI_SMETA     = 1;
    /**
     * Codes 1 to 7 each select one table, and the matcher returns them for matching URIs. Any
     * other URI gets UriMatcher.NO_MATCH.
     */
    static final int URI_NAME         = 2;
    static final int URI_BASE         = 3;
    static final int URI_BASE_MAT     = 4;
    static final int URI_MAT          = 5;
    static final int URI_CLIENTS      = 6;
    static final int URI_PREFS        = 7;
    /**
     * Each of these strings serves twice: as the URI path segment registered with the matcher and
     * as the SQLite table name queried. Renaming one changes both the public URI and the table
     * that is read.
     */
    private static final String TAB_SMETA     = "Smeta";
    private static final String TAB_NAMES    = "Names";
    private static final String TAB_BASE     = "Base";
    private static final String TAB_BASE_MAT     = "Base_materials";
    private static final String TAB_MAT      = "Materials";
    private static final String TAB_CLIENTS  = "Clients";
    private static final String TAB_PREFS    = "Preferences";

    // UriMatcher
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The patterns have no wildcard segment, so only the bare table path matches. For example,
        // .../Smeta gives code 1, while .../Smeta/5 gives NO_MATCH. CONTACT_CONTENT_URI is the
        // same URI as the Smeta entry.
        uriMatcher.addURI(AUTHORITY, TAB_SMETA, URI_SMETA);
        uriMatcher.addURI(AUTHORITY, TAB_NAMES, URI_NAME);
        uriMatcher.addURI(AUTHORITY, TAB_BASE, URI_BASE);
        uriMatcher.addURI(AUTHORITY, TAB_BASE_MAT, URI_BASE_MAT);
        uriMatcher.addURI(AUTHORITY, TAB_MAT, URI_MAT);
        uriMatcher.addURI(AUTHORITY, TAB_CLIENTS, URI_CLIENTS);
        uriMatcher.addURI(AUTHORITY, TAB_PREFS, URI_PREFS);
    }

    /**
     * Created in onCreate. The db field below is reassigned from it on every query rather than
     * opened once up front.
     */
    SmetaDBHelper dbHelper;
    SQLiteDatabase db;

    public MyContentProviderSmeta() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Implement this to handle requests to delete one or more rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // TODO: Implement this to handle requests to insert a new row.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here, so the database file is first opened by the first
        // query.
        dbHelper = new SmetaDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("ddddd", "query, " + uri.toString());
        // Called on every query. The SQLiteOpenHelper hands back its already open instance after
        // the first call.
        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // Every matched case makes the same call with no GROUP BY or HAVING. An unmatched URI
        // leaves cursor null, and the caller receives that null.
        switch (uriMatcher.match(uri)) {
        case URI_SMETA:
            cursor = db.query(TAB_SMETA, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case URI_NAME:
            cursor = db.query(TAB_NAMES, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case URI_BASE:
            cursor = db.query(TAB_BASE, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case URI_BASE_MAT:
            cursor = db.query(TAB_BASE_MAT, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case URI_MAT:
            cursor = db.query(TAB_MAT, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case URI_CLIENTS:
            cursor = db.query(TAB_CLIENTS, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case URI_PREFS:
            cursor = db.query(TAB_PREFS, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        }
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // TODO: Implement this to handle requests to update one or more rows.
        return 0;
    }
}
