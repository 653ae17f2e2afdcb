/*
 * Publishes the saved-calculation database for reading through a content provider, with one URI
 * path per table and twenty-six in all. query looks the path up in the static UriMatcher to get an
 * integer code. The switch maps each code back to the table of the same name and runs a plain
 * query with the caller's projection, selection, arguments and sort order. The matcher and the
 * switch must stay in step: a path registered without a case, or a case without a path, yields a
 * null cursor. Insert, delete, update and getType are inert, so only query touches the database.
 */
package ru.obvador.foreman_free.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman_free.save_activity.SaveDBHelper;

public class MyContentProviderSave extends ContentProvider {
    public static final String AUTHORITY = "ru.obvador.provider.save";
    public static final UriMatcher uriMatcher;
    /**
     * These are match codes, one per table. Each must be distinct, because the switch picks the
     * table by code alone. None may equal UriMatcher.NO_MATCH, which is -1.
     */
    private static final int ROOM = 1;
    private static final int ROOM_R = 2;
    private static final int FOUNDATION = 3;
    private static final int CONCRETE = 4;
    private static final int SOLUTION = 5;
    private static final int BRICK = 6;
    private static final int BLOCK = 7;
    private static final int BALK = 8;
    private static final int TIMBER = 9;
    private static final int TILE = 10;
    private static final int CEILING = 11;
    private static final int WALLPAPER = 12;
    private static final int LAMINATE = 13;
    private static final int PLINTH = 14;
    private static final int GYPS_PART = 15;
    private static final int GYPS_ROOF = 16;
    private static final int GYPS_WALL = 17;
    private static final int LINOLEUM = 18;
    private static final int PANELS = 19;
    private static final int PLASTERS = 20;
    private static final int DRY_FLOOR = 21;
    private static final int SOFT_INSULANT = 22;
    private static final int PPS = 23;
    private static final int LOOSE = 24;
    private static final int ARMATURE = 25;
    private static final int MULTIPLE = 26;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "room", ROOM);
        uriMatcher.addURI(AUTHORITY, "room_r", ROOM_R);
        uriMatcher.addURI(AUTHORITY, "foundation", FOUNDATION);
        uriMatcher.addURI(AUTHORITY, "concrete", CONCRETE);
        uriMatcher.addURI(AUTHORITY, "solution", SOLUTION);
        uriMatcher.addURI(AUTHORITY, "brick", BRICK);
        // The path is blocks although the constant is BLOCK. URIs must use the plural, which is
        // also the table name.
        uriMatcher.addURI(AUTHORITY, "blocks", BLOCK);
        uriMatcher.addURI(AUTHORITY, "balk", BALK);
        uriMatcher.addURI(AUTHORITY, "timber", TIMBER);
        uriMatcher.addURI(AUTHORITY, "tile", TILE);
        uriMatcher.addURI(AUTHORITY, "ceiling", CEILING);
        uriMatcher.addURI(AUTHORITY, "wallpaper", WALLPAPER);
        uriMatcher.addURI(AUTHORITY, "laminate", LAMINATE);
        uriMatcher.addURI(AUTHORITY, "plinth", PLINTH);
        uriMatcher.addURI(AUTHORITY, "gyps_part", GYPS_PART);
        uriMatcher.addURI(AUTHORITY, "gyps_roof", GYPS_ROOF);
        uriMatcher.addURI(AUTHORITY, "gyps_wall", GYPS_WALL);
        uriMatcher.addURI(AUTHORITY, "linoleum", LINOLEUM);
        uriMatcher.addURI(AUTHORITY, "panels", PANELS);
        uriMatcher.addURI(AUTHORITY, "plasters", PLASTERS);
        uriMatcher.addURI(AUTHORITY, "dry_floor", DRY_FLOOR);
        uriMatcher.addURI(AUTHORITY, "soft_insulant", SOFT_INSULANT);
        uriMatcher.addURI(AUTHORITY, "pps", PPS);
        // Callers must use the path loose_materials, not loose, to reach code LOOSE.
        uriMatcher.addURI(AUTHORITY, "loose_materials", LOOSE);
        uriMatcher.addURI(AUTHORITY, "armature", ARMATURE);
        uriMatcher.addURI(AUTHORITY, "multiple", MULTIPLE);
    }

    /**
     * The path saved_activity is not registered with the matcher. A query on this URI falls
     * through the switch and returns null.
     */
    public static final Uri CONTACT_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/saved_activity");
    /**
     * This field is reassigned on every query and holds the last readable database the helper
     * handed out.
     */
    public SQLiteDatabase database;
    public SaveDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here, so provider start-up does not open the database.
        // Returning true tells Android the provider is ready.
        dbHelper = new SaveDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("dddd", "query, " + uri.toString());
        // getReadableDatabase opens or reuses the helper's database. Because it is called here
        // rather than in onCreate, the first query bears the cost of opening.
        database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case ROOM:
                // Group-by and having are always null, so callers can shape only columns, filter,
                // arguments and order.
                cursor = database.query("room", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ROOM_R:
                cursor = database.query("room_r", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case FOUNDATION:
                cursor = database.query("foundation", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case CONCRETE:
                cursor = database.query("concrete", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case SOLUTION:
                cursor = database.query("solution", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case BRICK:
                cursor = database.query("brick", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            // BLOCK reads table blocks, the same plural used in its URI path.
            case BLOCK:
                cursor = database.query("blocks", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case BALK:
                cursor = database.query("balk", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case TIMBER:
                cursor = database.query("timber", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case TILE:
                cursor = database.query("tile", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case CEILING:
                cursor = database.query("ceiling", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case WALLPAPER:
                cursor = database.query("wallpaper", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case LAMINATE:
                cursor = database.query("laminate", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case PLINTH:
                cursor = database.query("plinth", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            // The three gyps_ paths are separate tables, each with its own code: 15, 16 and 17.
            case GYPS_PART:
                cursor = database.query("gyps_part", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case GYPS_ROOF:
                cursor = database.query("gyps_roof", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case GYPS_WALL:
                cursor = database.query("gyps_wall", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case LINOLEUM:
                cursor = database.query("linoleum", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case PANELS:
                cursor = database.query("panels", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case PLASTERS:
                cursor = database.query("plasters", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case DRY_FLOOR:
                cursor = database.query("dry_floor", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case SOFT_INSULANT:
                cursor = database.query("soft_insulant", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case PPS:
                cursor = database.query("pps", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            // LOOSE reads table loose_materials, matching the path registered for code 24.
            case LOOSE:
                cursor = database.query("loose_materials", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case ARMATURE:
                cursor = database.query("armature", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            // MULTIPLE, code 26, is the last registered path. Adding a table takes a new constant,
            // an addURI line and a case here.
            case MULTIPLE:
                cursor = database.query("multiple", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
        }

        // This is null when the path matched none of the twenty-six codes, including the bare
        // authority and CONTACT_CONTENT_URI.
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        // The database is never changed through this provider.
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
        // No MIME type is given for any URI.
        return null;
    }

}
