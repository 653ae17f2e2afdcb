/*
 * Helpers over the MediaStore "external" Files collection. They find entries by path suffix, exact
 * path, title or folder plus display name; create PDF entries; delete entries and their files; and
 * open output streams for writing. The public static uri is shared state: SearchFile and
 * FindOverwriteFile reset it and then set it to their match, and getInputStream sets it to each
 * row it inserts. FindOverwriteFile therefore ends with uri pointing at whichever entry its
 * returned stream writes to. The lookups by folder use RELATIVE_PATH, a column that exists from
 * API 29.
 */
package ru.obvador.foreman.tools.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;

public class MediaStoreUtil {

    /**
     * Walks every row of external images and logs two URIs per row: the DATA path parsed as a Uri,
     * and a content URI. The _ID is read once from the first row before the loop, so each logged
     * content URI carries that same id.
     */
    private ArrayList<Image> getImage(Context context) {

        ArrayList<Image> images = new ArrayList<>();

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            final int uriColumnIndex = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            final int idStringColumnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            long idd = cursor.getLong(idStringColumnIndex);

            do {

                String dat = cursor.getString(uriColumnIndex);
                Uri uriOne = Uri.parse(dat);
                Uri url = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idd);
                Log.d("###qq", String.valueOf(url));
                Log.d("###qq", String.valueOf(uriOne));


            } while (cursor.moveToNext());
        }
        return images;
    }

    /**
     * Returns null when the context is null or the extension array is null or empty. Otherwise it
     * returns the full paths of all Files entries whose path ends with any given extension. The
     * list is empty when the cursor is null or nothing matches.
     */
    public ArrayList<String> getSupportFileList(Context context, String[] fileExtension) {


        if (context == null || fileExtension == null || fileExtension.length == 0) {
            return null;
        }
        int length = fileExtension.length;
        String extension = "";
        String selection = "";
        String[] selectionArgs = new String[length];
        for (int i = 0; i < length; i++) {
            extension = fileExtension[i];
            // Builds one LIKE placeholder per extension, joined with "or". For {".pdf", ".doc"}
            // this gives "_data LIKE ? or _data LIKE ? ", with arguments "%.pdf" and "%.doc".
            selection += MediaStore.Files.FileColumns.DATA + " LIKE ? ";
            // The leading % with no trailing % makes this a suffix match on the whole stored path.
            selectionArgs[i] = "%" + extension;
            if (i + 1 < length) {
                selection += "or ";
            }
        }


        ArrayList<String> arrayList = new ArrayList();

        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = {

                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns._ID};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            System.out.println("Cursor получить не удалось!");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    String oneReportPath = (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                    try {
                        String newStr = new String(oneReportPath.getBytes("UTF-8"));
                        arrayList.add(newStr);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Looks up the row whose DATA equals the exact path, newest first by DATE_ADDED, and returns
     * its content URI. If no row exists, it inserts a new row carrying only DATA and returns
     * whatever insert gives back, which may be null.
     */
    public static Uri getUriFromFile(Context context, String imagePath) {
        ContentResolver contentResolver = context.getContentResolver();

        final Cursor fileCursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?",
                new String[]{imagePath}, MediaStore.Files.FileColumns.DATE_ADDED + " desc");

        // Use the cursor to get the file; insert a new entry if there is none.
        fileCursor.moveToFirst();
        // After moveToFirst, isAfterLast is true only when the cursor has no rows.
        if (fileCursor.isAfterLast()) {
            fileCursor.close();
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, imagePath);
            return contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
        } else {
            int id = fileCursor
                    .getInt(fileCursor
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            // Appends the id as a path segment; id 42 gives the collection URI followed by "/42".
            Uri fileUri = MediaStore.Files.getContentUri("external")
                    .buildUpon()
                    .appendPath(Integer.toString(id)).build();
            fileCursor.close();
            return fileUri;
        }
    }

    public static void addFileToMediaStore(File file, Context context) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * Creates an empty PDF named name + ".pdf". On API 29+ it inserts a MediaStore row under
     * Documents followed by the app_path_est string, then opens that row for output. Below API 29
     * it creates the file in public Documents by opening and closing a FileOutputStream.
     */
    public static void createFileM(Context ctx, String name) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = ctx.getContentResolver();
            ContentValues newPdf = new ContentValues();
            newPdf.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".pdf");
            newPdf.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            newPdf.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + ctx.getString(R.string.app_path_est));
            Uri pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), newPdf);
            try {
                // requireNonNull throws NullPointerException if insert returned null. Only
                // FileNotFoundException is caught here.
                OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(pdfUri));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        } else {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString();
            File pdf = new File(path, name + ".pdf");
            try {
                OutputStream fos = new FileOutputStream(pdf);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * On API 29+ inserts a PDF row directly under Documents and returns its URI. On older releases
     * it returns null without creating anything.
     */
    public static Uri createF(Context ctx, String name) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = ctx.getContentResolver();
            ContentValues newPdf = new ContentValues();
            newPdf.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".pdf");
            newPdf.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            newPdf.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
            return resolver.insert(MediaStore.Files.getContentUri("external"), newPdf);
        } else {
            Uri uri = null;

            return uri;
        }

    }

    /**
     * Deletes the rows whose DATA equals the file's absolute path. If the file is still on disk
     * after that, it inserts a row for the path and deletes by path again through the resolver.
     * The result is whether the file is absent at the end.
     */
    public static boolean delete(Context ctx, File file) {

        String[] s = {file.getAbsolutePath()};
        ContentResolver cr = ctx.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", s);

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
            cr.insert(MediaStore.Files.getContentUri("external"), values);

            cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", s);
        }
        Logger.L("del " + !file.exists());

        return !file.exists();
    }

    /**
     * Matches rows whose title contains fname (LIKE "%fname%"), sorted by title. Every match is
     * logged and then passed to delete, so all matching files are removed, not just found; for
     * example, "smeta" also matches "smeta_2". Returns at once when the cursor is null or has no
     * rows.
     */
    public static void onStartSearchFile(Context context, String fname) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String name = fname;
        String IS_PDF = " LIKE ";
        String searchString = "title" + IS_PDF + "?";
        String[] searchArgs = {"%" + name + "%"};
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        String sortResult = "title asc";
        Cursor c = context.getContentResolver().
                query(uri, columns, searchString, searchArgs, sortResult);
        if (c == null || !c.moveToFirst()) return;

        do {
            Logger.L("search  "+ c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            delete(context, new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))));
        } while (c.moveToNext());
        c.close();

    }
    /**
     * Last URI found or inserted by SearchFile, FindOverwriteFile or getInputStream; null after a
     * search with no match.
     */
    public static Uri uri;
    /**
     * Sets uri to the entry whose folder and display name match the file; the method returns
     * nothing. The folder is compared as getParent() + "/". For example, new
     * File("Documents/PROrab/a.pdf") searches RELATIVE_PATH "Documents/PROrab/", so the File
     * should hold a relative path in that form.
     */
    public static void SearchFile(Context context, File file) {

        Uri collectionUri = MediaStore.Files.getContentUri("external");

        String selection;
        String[] selectionArgs;

        selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String relative_path = file.getParent() + "/";
        selectionArgs = new String[]{relative_path};

        Cursor cursor = context.getContentResolver().query(
                collectionUri,
                null,
                selection, selectionArgs, null);
        // Cleared before querying so a miss leaves null rather than an earlier result.
        uri = null;
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        while (cursor.moveToNext()) {
            String cc = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            Logger.L("file found " + cc);
            // The folder query can return many rows; only an exact display-name match stops the
            // scan.
            if (!cc.equals(file.getName())) {
                continue;
            }
            String displayNameColumn = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            uri = ContentUris.withAppendedId(collectionUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            Logger.L("File " + displayNameColumn);
            Logger.L("File " + uri.normalizeScheme());
            break;
        }
        cursor.close();
    }

    /**
     * Copies the bundled asset "eliza.pdf" into Documents/resume through savePDFFile and logs the
     * new URI. Any IOException is only printed.
     */
    public static void savePdfAndLogUri(Context context) {
        try {
            InputStream pdfInputStream = context.getAssets().open("eliza.pdf");
            String folderName = "resume";

            Uri uri = savePDFFile(context, pdfInputStream, folderName);
            Log.d("URI: ", uri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a PDF row with a fixed display name and title under Documents, plus "/subDirName"
     * when that is not empty ("resume" gives "Documents/resume"). It then copies the input into
     * the row. DATE_ADDED is in seconds and DATE_TAKEN in milliseconds. Any IOException after the
     * insert deletes the row before it is rethrown, so a failed copy leaves no entry behind.
     */
    private static Uri savePDFFile(Context ctx, InputStream input, String subDirName) throws IOException {
        OutputStream imageOutStream = null;
        String dir = Environment.DIRECTORY_DOCUMENTS;

        if (!TextUtils.isEmpty(subDirName)) {
            dir = dir + File.separator + subDirName;
        }

        // Add a specific media item.
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "ggg.pdf");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        values.put(MediaStore.MediaColumns.TITLE, "SomeName");
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        // Find the URI path to where to place the file.
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        if (uri == null) {
            throw new IOException("Failed to create new MediaStore record.");
        }
        try {
            try {
                ParcelFileDescriptor pfd;
                try {
                    pfd = ctx.getContentResolver().
                            openFileDescriptor(uri, "w");

                    FileOutputStream fileOutputStream =
                            new FileOutputStream(pfd.getFileDescriptor());

                    // Write the document content
                    int BUFFER_SIZE = 4096;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length = 0;
                    // read returns -1 at end of stream, which ends the loop; a 0-byte read would
                    // end it too.
                    while ((length = input.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }

                    // Close the file
                    fileOutputStream.close();
                    // Close the input file
                    input.close();
                    // Close the parcel descriptor
                    pfd.close();
                } catch (Exception e) {
                    // Wrapping every failure as IOException routes it to the outer catch, which
                    // removes the inserted row.
                    throw new IOException(e);
                }

                // Everything is done and the PDF can be used, so clear the
                // pending state.
                values.clear();
                // The Images constant names the IS_PENDING column shared by all media rows;
                // setting it to 0 marks the entry as finished.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                ctx.getContentResolver().update(
                        Objects.requireNonNull(uri), values, null, null);
                // Opens the row in append mode only to confirm it is writable. Nothing is written,
                // and the stream is closed in the finally block.
                imageOutStream = resolver.openOutputStream(uri, "wa");
                if (imageOutStream == null) {
                    throw new IOException("Failed to get output stream.");
                }
            } catch (IOException e) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(Objects.requireNonNull(uri), null, null);
                throw e;
            }
        } finally {
            if (imageOutStream != null) {
                imageOutStream.close();
            }
        }
        return uri;
    }

    /**
     * Inserts a new row named after the file, with its MIME type taken from the extension and its
     * folder set to getParent() + "/". It stores the row's URI in uri and returns an output stream
     * for it. For "Documents/PROrab/smeta.pdf" the extension is "pdf", giving "application/pdf".
     * An unknown extension gives a null MIME type. Any exception goes to MyCrash and the method
     * returns null.
     */
    public static OutputStream getInputStream(Context context, File file) {
        try {

            OutputStream outputStream = null;
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParent() + "/");

            uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
            Logger.L("getInputStream " + uri);
            outputStream = Objects.requireNonNull(context.getContentResolver().openOutputStream(uri));
            return outputStream;
        } catch (Exception e) {
            new MyCrash().setCrash(e);

        }

        return null;
    }

    /**
     * Inserts a PDF row named "smeta" in Documents/PROrab/ and returns its URI, or null if the
     * insert fails.
     */
    public static Uri create(Context context) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "smeta");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/PROrab/");

        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
    }

    /**
     * Same folder and display-name lookup as SearchFile, but it returns the matching content URI
     * instead of storing it. Returns null when the folder has no rows or none has this name.
     */
    public static Uri FindFile(Context ctx, File file) {
        Uri collectionUri = MediaStore.Files.getContentUri("external");
        String selection;
        String[] selectionArgs;

        selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String relative_path = file.getParent() + "/";
        selectionArgs = new String[]{relative_path};

        Cursor cursor = ctx.getContentResolver().query(collectionUri, null, selection, selectionArgs, null);

        int SIZE = cursor.getCount();
        if (SIZE == 0) {
            Logger.L("No file found in " + file.getParent());
        } else {
            Uri fileUri = null;
            while (cursor.moveToNext()) {
                String displayNameColumn = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                if (displayNameColumn.equals(file.getName())) {
                    fileUri = ContentUris.withAppendedId(collectionUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                    break;
                }
            }
            if (fileUri != null) {
                return fileUri;


            } else {
                Logger.L(file.getName() + " not found");
            }

        }
        cursor.close();
        return null;
    }

    /**
     * Returns a stream that replaces the file's contents. An existing entry is opened in "rwt"
     * mode, which truncates it before writing. When the folder has no rows, or none has this name,
     * a new entry is created through getInputStream.
     */
    public static OutputStream FindOverwriteFile(Context context, File file) {

        Uri collectionUri = MediaStore.Files.getContentUri("external");

        String selection;
        String[] selectionArgs;

        selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String relative_path = file.getParent() + "/";
        selectionArgs = new String[]{relative_path};

        Cursor cursor = context.getContentResolver().query(
                collectionUri,
                null,
                selection, selectionArgs, null);
        uri = null;
        if (cursor == null || cursor.getCount() == 0) {
            Logger.L("No file found in " + file.getParent());
            return getInputStream(context, file);
        }
        while (cursor.moveToNext()) {
            String cc = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            Logger.L("file found " + cc);
            if (!cc.equals(file.getName())) {
                continue;
            }
            String displayNameColumn = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            uri = ContentUris.withAppendedId(collectionUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            Logger.L("File " + displayNameColumn);
            Logger.L("File " + uri.normalizeScheme());
            break;
        }
        cursor.close();
        // Still null here means the folder had rows but none carried this display name.
        if (uri == null) {
            return getInputStream(context, file);
        }

        try {
            return context.getContentResolver().openOutputStream(uri, "rwt");
        } catch (IOException e) {
            // If the existing entry cannot be opened, that row is deleted and the failure
            // reported. A fresh entry is then inserted in its place, and uri is set to the new
            // row.
            context.getContentResolver().delete(uri, null, null);
            new MyCrash().setCrash(e);
            return getInputStream(context, file);
        }
    }
}
