/*
 * Keeps the app's folder paths as static strings, built from the storage root and string
 * resources, and offers stateless file helpers around them. Folder and file work reports failure
 * through a return value or MyCrash instead of throwing. Backup restore reads settings with
 * setPrefsXML and compares database versions with check_base. Opening and sending turn files into
 * FileProvider content URIs and pick a MIME type from the extension. They then launch a chooser
 * through start, which shows a toast when no app takes the intent.
 */
package ru.obvador.foreman.tools.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.MoveFolders;
import ru.obvador.foreman.tools.MyCrash;

/**
 * The app's folders on the shared storage and the file helpers of the export, backup and price
 * screens: copy, delete, move, open and send files.
 * The paths are built once at class load, so ForemanApp's context must exist by then.
 */
public class FileUtil {

    /** AppPath is the app folder, with a closing "/"; the others lie in it. */
    public static String AppPath, AppPathEst, AppPathObj, PathPriceJ, PathPriceM, PathBackup;

    static {
        // Runs once, when FileUtil is first used; if ForemanApp.ctx is still null then, setPaths
        // throws and the class cannot load.
        setPaths();
    }

    private static void setPaths() {
        // Only AppPath ends with "/", so the other names are joined to it directly: a storage root
        // R and folder name A give R/A/ and R/A/Backup.
        AppPath = Storage() + "/" + ForemanApp.ctx.getString(R.string.app_path) + "/";
        AppPathEst = AppPath + "Сметы";
        AppPathObj = AppPath + "Объекты";
        PathPriceJ = AppPath + ForemanApp.ctx.getString(R.string.smeta_work);
        PathPriceM = AppPath + ForemanApp.ctx.getString(R.string.smeta_mat);
        PathBackup = AppPath + "Backup";
    }
    /** Characters a file name may not hold. */
    private static final String BAD_SYMBOLS = "\\/:*?\"<>|";

    public static String Storage() {
        return StorageUtil.Storage();
    }

    /** Creates the app folders on the first start. */
    public static void makeDir(Context ctx) {
        // createDir skips folders that already exist, so repeated calls leave existing folders as
        // they are.
        for (String p : new String[]{AppPath, AppPathEst, AppPathObj, PathPriceJ, PathPriceM, PathBackup})
            createDir(new File(p));
    }

    /** After an update: new folders appear and saved calculations move into their own folder. */
    public static void Upgrade() {
        // makeDir runs first, so the folders exist before MoveFolders is constructed.
        makeDir(ForemanApp.ctx);
        new MoveFolders(ForemanApp.ctx);
    }

    public static boolean createDir(File dir) {
        // True when the folder exists or was made; false when a plain file holds the path or
        // mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Copies a file, making the target's folder; a failure is reported, not thrown. */
    public static boolean copy(File src, File dst) {
        createDir(dst.getParentFile());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Reads in 8 KB blocks until read signals the end; try-with-resources closes both
            // streams on success and on failure.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            return true;
        } catch (IOException e) {
            // The error goes to MyCrash, and the caller only sees false.
            new MyCrash().setCrash(e);
            return false;
        }
    }

    /** Moves a file or a whole folder to dst. */
    public static void directoryMove(File src, File dst) {
        // A folder is rebuilt at dst one child at a time. A file is renamed first. Only when the
        // rename fails is it copied, and the source is deleted only after a successful copy.
        if (src.isDirectory()) {
            createDir(dst);
            File[] files = src.listFiles();
            if (files != null) for (File f : files) directoryMove(f, new File(dst, f.getName()));
            // This succeeds only once every child has moved out, so a child that failed to move
            // keeps its source folder in place.
            src.delete();
        } else if (!src.renameTo(dst) && copy(src, dst)) src.delete();
    }

    public static boolean deleteDirectory(File dir) {
        // listFiles gives null for a plain file, so a file is simply deleted; the result reflects
        // only the top-level delete.
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) deleteDirectory(f);
        return dir.delete();
    }

    public static boolean deleteFileOrDirectory(File file) {
        // deleteDirectory already handles plain files, so both kinds go through it.
        return deleteDirectory(file);
    }

    /** Empties a cache folder, keeping the folder. */
    public static void cleanCache(File dir) {
        File[] files = dir.listFiles();
        // A null listing, from a missing or unreadable folder, does nothing; dir itself is never
        // deleted.
        if (files != null) for (File f : files) deleteDirectory(f);
    }

    /** The time a folder or file was last written, as the app shows dates. */
    public static String getLastMod(File file) {
        // A missing file has lastModified 0, so it shows the start of the epoch.
        return PrefsUtil.sdf_date_min().format(new Date(file.lastModified()));
    }

    /** Dots end a name early once an extension is added: they become "_". */
    public static String remPoint(String name) {
        // Trims first, so " Room 1.2 " gives "Room 1_2".
        return name.trim().replace('.', '_');
    }

    /** True when the name holds a character no file name may hold. */
    public static boolean check_symbol(String name) {
        // "plan/2" gives true and "plan 2" false; one bad character is enough.
        for (char c : name.toCharArray()) if (BAD_SYMBOLS.indexOf(c) >= 0) return true;
        return false;
    }

    public static boolean isJSONValid(String test) {
        // Tries an object, then an array: "[1,2]" is valid, "abc" is not, and null is false.
        if (test == null) return false;
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /** The JSON object without the given key, e.g. settings stored without their list of sides. */
    public static String remJson(String json, String key) {
        try {
            // Input that is not a JSON object, an array included, comes back unchanged; a missing
            // key leaves the object as it was.
            JSONObject o = new JSONObject(json);
            o.remove(key);
            return o.toString();
        } catch (JSONException e) {
            return json;
        }
    }

    /** The logo image that the spreadsheet export adds when it exists. */
    public static File logo() {
        // Only builds the path; whether the file exists is left to the caller.
        return new File(AppPath, "logo.png");
    }

    /** The file of the default shared preferences, which the backups copy as "Settings". */
    public static File getSharedPrefsFile() {
        Context ctx = ForemanApp.ctx;
        // The default preferences live in <package>_preferences.xml in the shared_prefs folder of
        // the app's data directory.
        return new File(new File(ctx.getApplicationInfo().dataDir, "shared_prefs"),
                ctx.getPackageName() + "_preferences.xml");
    }

    /** Reads a preferences file (the XML of getSharedPrefsFile) back into the preferences. */
    public static void setPrefsXML(InputStream in) {
        // Every value goes into one editor and is applied at the end. A parse error or a bad
        // number therefore leaves the loop before apply, and nothing is stored.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx).edit();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                // Only start tags with a name attribute carry values, so the root map tag is
                // skipped.
                if (t != XmlPullParser.START_TAG || p.getAttributeValue(null, "name") == null) continue;
                String name = p.getAttributeValue(null, "name"), value = p.getAttributeValue(null, "value");
                if (name.equals("Sub")) continue; // the subscription is set only by the purchase (SubAct)
                switch (p.getName()) {
                    // A string's value is the element text, read with nextText; the other types
                    // keep it in the value attribute. Tags such as string sets match no case and
                    // are dropped.
                    case "string": e.putString(name, p.nextText()); break;
                    case "boolean": e.putBoolean(name, Boolean.parseBoolean(value)); break;
                    case "int": e.putInt(name, Integer.parseInt(value)); break;
                    case "long": e.putLong(name, Long.parseLong(value)); break;
                    case "float": e.putFloat(name, Float.parseFloat(value)); break;
                }
            }
            e.apply();
            in.close();
        } catch (Exception ex) {
            new MyCrash().setCrash(ex);
        }
    }

    /**
     * True when a backup folder holds a database of a newer version than the app's own, which
     * this version cannot read.
     */
    public static boolean check_base(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File f : files) {
            // The local database of the same name; a backup file with no local counterpart, or an
            // empty one, is never compared.
            File own = ForemanApp.ctx.getDatabasePath(f.getName());
            if (f.length() == 0 || !own.exists()) continue;
            // version gives 0 for a file it cannot open, so such a backup never counts as newer.
            if (version(f) > version(own)) return true;
        }
        return false;
    }

    private static int version(File db) {
        // getVersion reads SQLite's user_version; the file is opened read-only, so reading does
        // not change the backup.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return d.getVersion();
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the backup of that database is missing or empty. */
    public static boolean check_base_empty(File dir, String name) {
        // length is 0 for a missing file as well, so both cases give true.
        return new File(dir, name).length() == 0;
    }

    /** The file path of a document of the shared storage, e.g. a folder picked for backups. */
    public static String getPath(Context ctx, Uri uri) {
        // Document ids have the form "volume:path". "primary:Backup" gives Storage()/Backup, and
        // "SDCARD:Docs" gives /storage/SDCARD/Docs. An id with no colon gives the storage root. A
        // URI that is not a document makes getDocumentId throw IllegalArgumentException.
        String id = DocumentsContract.getDocumentId(uri);
        String[] split = id.split(":");
        return "primary".equalsIgnoreCase(split[0]) || split.length < 2
                ? Storage() + (split.length > 1 ? "/" + split[1] : "")
                : "/storage/" + split[0] + "/" + split[1];
    }

    private static Uri uri(Context ctx, File file) {
        // The authority must match the FileProvider declared for the package, and getUriForFile
        // throws IllegalArgumentException for files outside its configured paths.
        return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
    }

    private static String mime(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }

    private static void start(Context ctx, Intent intent, String title) {
        try {
            // NEW_TASK lets a context that is not an activity, such as ForemanApp.ctx, start the
            // chooser.
            ctx.startActivity(Intent.createChooser(intent, title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            ViewUtils.toastLong(ctx, R.string.app_no_found);
        }
    }

    /** Opens a file in an app that shows its type. */
    public static void openFile(Context ctx, File file) {
        // The read grant lets the chosen app open the content URI, which it could not reach
        // otherwise.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri(ctx, file), mime(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(ctx, intent, file.getName());
    }

    /** Sends a file (mail, messengers ...) with the subject given. */
    public static void sendFile(Context ctx, File file, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mime(file))
                .putExtra(Intent.EXTRA_STREAM, uri(ctx, file))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(ctx, intent, subject);
    }

    /** Sends a text as a message. */
    public static void sendText(Context ctx, String text, String subject) {
        // Plain text carries no URI, so no read grant is needed here.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        start(ctx, intent, subject);
    }

    /** Sends several files at once with a text. */
    public static void sendList(Context ctx, String text, File[] files, String subject) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) if (f != null) uris.add(uri(ctx, f));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(ctx, intent, subject);
    }

    /** Sends all files of a folder (a report's photos) with a text. */
    public static void sendFileList(Context ctx, String text, File dir, String subject) {
        File[] files = dir.listFiles();
        // A missing or unreadable folder still sends the text, only with no files.
        sendList(ctx, text, files == null ? new File[0] : files, subject);
    }
}
