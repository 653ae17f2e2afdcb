/*
 * Gives read-only access to the saved-calculation tables of the SaveDBHelper database through
 * content URIs under AUTHORITY. Each table name is also a URI path. The static matcher turns that
 * path into a code from 1 to 27, and query switches on the code to choose the table. The caller's
 * projection, selection, arguments and sort order pass through unchanged. Insert, delete, update
 * and getType do nothing, so the provider only serves reads.
 */
package ru.obvador.foreman.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ru.obvador.foreman.save_calc.SaveDBHelper;

public class MyContentProviderSave extends ContentProvider {

    public static final String AUTHORITY = "ru.obvador.provider.save";
    /**
     * Every path constant is both the last URI segment and, in query, the table name; the two must
     * stay identical for a URI to reach its table.
     */
    private static final String TAB_ROOM = "room";
    private static final String TAB_ROOM_R = "room_r";
    private static final String TAB_FOUNDATION = "foundation";
    private static final String TAB_CONCRETE = "concrete";
    private static final String TAB_SOLUTION = "solution";
    private static final String TAB_BRICK = "brick";
    private static final String TAB_BLOCKS = "blocks";
    private static final String TAB_BALK = "balk";
    private static final String TAB_TIMBER = "timber";
    private static final String TAB_TILE = "tile";
    private static final String TAB_CEILING = "ceiling";
    private static final String TAB_WALLPAPER = "wallpaper";
    private static final String TAB_LAMINATE = "laminate";
    private static final String TAB_PLINTH = "plinth";
    private static final String TAB_GYPS_PART = "gyps_part";
    private static final String TAB_GYPS_ROOF = "gyps_roof";
    private static final String TAB_GYPS_WALL = "gyps_wall";
    private static final String TAB_LINOLEUM = "linoleum";
    private static final String TAB_PANELS = "panels";
    private static final String TAB_PLASTERS = "plasters";
    private static final String TAB_DRY_FLOOR = "dry_floor";
    /**
     * The path differs from the constant's name: the URI segment is soft_insulant, not insulant.
     */
    private static final String TAB_INSULANT = "soft_insulant";
    private static final String TAB_PPS = "pps";
    /**
     * The URI segment is loose_materials.
     */
    private static final String TAB_LOOSE = "loose_materials";
    private static final String TAB_ARMATURE = "armature";
    private static final String TAB_ARMSTRONG = "armstrong";
    private static final String TAB_MULTIPLE = "multiple";

    /**
     * Codes must be distinct and must not equal UriMatcher.NO_MATCH (-1); a duplicate would make
     * two paths read the same table.
     */
    static final int URI_ROOM = 1;
    static final int URI_ROOM_R = 2;
    static final int URI_FOUNDATION = 3;
    static final int URI_CONCRETE = 4;
    static final int URI_SOLUTION = 5;
    static final int URI_BRICK = 6;
    static final int URI_BLOCK = 7;
    static final int URI_BALK = 8;
    static final int URI_TIMBER = 9;
    static final int URI_TILE = 10;
    static final int URI_CEILING = 11;
    static final int URI_WALLPAPER = 12;
    static final int URI_LAMINATE = 13;
    static final int URI_PLINTH = 14;
    static final int URI_GYPS_PART = 15;
    static final int URI_GYPS_ROOF = 16;
    static final int URI_GYPS_WALL = 17;
    static final int URI_LINOLEUM = 18;
    static final int URI_PANELS = 19;
    static final int URI_PLASTERS = 20;
    static final int URI_DRY_FLOOR = 21;
    static final int URI_INSULANT = 22;
    static final int URI_PPS = 23;
    static final int URI_LOOSE = 24;
    static final int URI_ARMATURE = 25;
    static final int URI_ARMSTRONG = 26;
    /**
     * Registered with TAB_MULTIPLE, and query uses that same constant.
     */
    static final int URI_MULT = 27;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(AUTHORITY, TAB_ROOM, URI_ROOM);
        uriMatcher.addURI(AUTHORITY, TAB_ROOM_R, URI_ROOM_R);
        uriMatcher.addURI(AUTHORITY, TAB_FOUNDATION, URI_FOUNDATION);
        uriMatcher.addURI(AUTHORITY, TAB_CONCRETE, URI_CONCRETE);
        uriMatcher.addURI(AUTHORITY, TAB_SOLUTION, URI_SOLUTION);
        uriMatcher.addURI(AUTHORITY, TAB_BRICK, URI_BRICK);
        // The path is blocks while the code is named URI_BLOCK; query maps code 7 back to the
        // table blocks.
        uriMatcher.addURI(AUTHORITY, TAB_BLOCKS, URI_BLOCK);
        uriMatcher.addURI(AUTHORITY, TAB_BALK, URI_BALK);
        uriMatcher.addURI(AUTHORITY, TAB_TIMBER, URI_TIMBER);
        uriMatcher.addURI(AUTHORITY, TAB_TILE, URI_TILE);
        uriMatcher.addURI(AUTHORITY, TAB_CEILING, URI_CEILING);
        uriMatcher.addURI(AUTHORITY, TAB_WALLPAPER, URI_WALLPAPER);
        uriMatcher.addURI(AUTHORITY, TAB_LAMINATE, URI_LAMINATE);
        uriMatcher.addURI(AUTHORITY, TAB_PLINTH, URI_PLINTH);
        uriMatcher.addURI(AUTHORITY, TAB_GYPS_PART, URI_GYPS_PART);
        uriMatcher.addURI(AUTHORITY, TAB_GYPS_ROOF, URI_GYPS_ROOF);
        uriMatcher.addURI(AUTHORITY, TAB_GYPS_WALL, URI_GYPS_WALL);
        uriMatcher.addURI(AUTHORITY, TAB_LINOLEUM, URI_LINOLEUM);
        uriMatcher.addURI(AUTHORITY, TAB_PANELS, URI_PANELS);
        uriMatcher.addURI(AUTHORITY, TAB_PLASTERS, URI_PLASTERS);
        uriMatcher.addURI(AUTHORITY, TAB_DRY_FLOOR, URI_DRY_FLOOR);
        uriMatcher.addURI(AUTHORITY, TAB_INSULANT, URI_INSULANT);
        uriMatcher.addURI(AUTHORITY, TAB_PPS, URI_PPS);
        uriMatcher.addURI(AUTHORITY, TAB_LOOSE, URI_LOOSE);
        uriMatcher.addURI(AUTHORITY, TAB_ARMATURE, URI_ARMATURE);
        uriMatcher.addURI(AUTHORITY, TAB_ARMSTRONG, URI_ARMSTRONG);
        uriMatcher.addURI(AUTHORITY, TAB_MULTIPLE, URI_MULT);
    }

    SaveDBHelper dbHelper;
    SQLiteDatabase db;

    static final String CONTACT_PATH = "saved_activity";
    public static final Uri CONTACT_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + CONTACT_PATH);

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database itself is opened lazily on the first query.
        dbHelper = new SaveDBHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d("dddd", "query, " + uri.toString());
        // проверяем Uri
        db = dbHelper.getReadableDatabase();

        // Worked case: .../tile matches code 10, and case URI_TILE queries the tile table with the
        // caller's arguments.
        switch (uriMatcher.match(uri)) {
            case URI_ROOM:
                // Every case passes null for groupBy and having, so callers can only filter,
                // project and sort.
                return db.query("room", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_ROOM_R:
                return db.query("room_r", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_FOUNDATION:
                return db.query("foundation", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_CONCRETE:
                return db.query("concrete", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_SOLUTION:
                return db.query("solution", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_BRICK:
                return db.query("brick", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_BLOCK:
                // Code 7 reads the blocks table, which matches TAB_BLOCKS.
                return db.query("blocks", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_BALK:
                return db.query("balk", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_TIMBER:
                return db.query("timber", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_TILE:
                return db.query("tile", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_CEILING:
                return db.query("ceiling", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_WALLPAPER:
                return db.query("wallpaper", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_LAMINATE:
                return db.query("laminate", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_PLINTH:
                return db.query("plinth", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_GYPS_PART:
                return db.query("gyps_part", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_GYPS_ROOF:
                return db.query("gyps_roof", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_GYPS_WALL:
                return db.query("gyps_wall", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_LINOLEUM:
                return db.query("linoleum", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_PANELS:
                return db.query("panels", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_PLASTERS:
                return db.query("plasters", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_DRY_FLOOR:
                return db.query("dry_floor", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_INSULANT:
                // Code 22 reads soft_insulant, the same string as TAB_INSULANT.
                return db.query("soft_insulant", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_PPS:
                return db.query("pps", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_LOOSE:
                // Code 24 reads loose_materials, the same string as TAB_LOOSE.
                return db.query("loose_materials", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_ARMATURE:
                return db.query("armature", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_ARMSTRONG:
                return db.query("armstrong", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case URI_MULT:
                // This case uses the constant; the others repeat their path as a literal, so
                // renaming a TAB_ value means changing its case here too.
                return db.query(TAB_MULTIPLE, projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                // Unknown paths return null, and the db field stays open from the call above.
                return null;

        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any path.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are ignored and yield no row URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always reports zero rows deleted.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports zero rows updated; stored calculations are never changed through this
        // provider.
        return 0;
    }
}
