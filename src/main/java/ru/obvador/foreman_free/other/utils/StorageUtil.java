/*
 * Helpers for files and storage volumes: recursive delete, size formatting, free-space checks and
 * the app's folder under primary external storage. Storage roots are found in several ways:
 * climbing folders until total space changes, parsing mount output, scanning siblings of the
 * primary storage, reading the app's external cache dirs, and reading environment variables with
 * fixed fallback paths. externalRootPath and appDirPath are fixed when the class loads. Failures
 * are mostly logged to Crashlytics or printed, then turned into null, 0, false or an empty set.
 */
package ru.obvador.foreman_free.other.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import ru.obvador.foreman_free.R;
import unnamed.TextFieldUtils;

public class StorageUtil {

    /**
     * Depth-first: children are deleted before the directory itself, and deleteOk is ANDed, so one
     * failure makes the whole result false while the rest still runs. A missing file returns
     * false.
     */
    public static boolean delete(final File file) {
        if (file.exists()) {
            boolean deleteOk = true;

            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteOk &= delete(child);
                }
                deleteOk &= file.delete();
            }

            // After a directory is deleted, isFile is false, so a directory is never deleted
            // twice.
            if (file.isFile()) {
                deleteOk &= file.delete();
            }

            if (!deleteOk) {
                Log.e(null, "Delete failed;");
            }

            return deleteOk;
        } else {
            Log.e(null, "File does not exist.");

            return false;
        }
    }

    /**
     * Used by getStorageDirectories to split the primary storage path into folders.
     */
    public static final Pattern slashPattern = Pattern.compile("/");

    /**
     * Reads the primary directory on each call, unlike the constant fields below.
     */
    public static String Storage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    /**
     * Вернуть корневую папку тома, на котором лежит указанная папка
     */
    public static String getVolumeRootPath(File path) {
        if (path == null) {
            return null;
        }
        // The start folder's total space is the reference. The loop climbs while each parent
        // reports the same value, and the last folder before the value changes is the volume root.
        // Example: from /storage/X/Android/data/pkg/cache, where everything up to /storage/X
        // reports one size and /storage another, the result is /storage/X.
        final long rootSize = path.getTotalSpace();
        while (true) {
            File parent = path.getParentFile();
            // Reaching the top with no size change means the whole chain reported one size, so the
            // topmost folder is returned.
            if (parent == null) {
                return path.getAbsolutePath();
            }

            if (parent.getTotalSpace() != rootSize) {
                // Дошли до корня тома: размер родителя отличается от текущего.
                break;
            }
            path = parent;
        }
        return path.getAbsolutePath();
    }
    /**
     * Both paths end with a slash and are computed once, at class load.
     */
    public final static String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public final static String appDirPath = externalRootPath + "PROrab/";

    /**
     * Creates only the last folder, with mkdir rather than mkdirs; the result is ignored, so a
     * failure shows up only when files are written there.
     */
    public static void mkdir() {
        File f = new File(appDirPath);
        if (!(f.exists() && f.isDirectory())) {
            f.mkdir();
        }
    }

    /**
     * Uses binary units. From 1048576 up it gives megabytes with up to two decimals in the default
     * locale's format, so 1572864 gives 1.5MB. From 1024 it gives whole kilobytes by integer
     * division, so 1536 gives 1KB. Below that it gives bytes, with no space before the unit.
     */
    public static String size(long size) {
        if (size / (1024L * 1024L) > 0) {
            DecimalFormat dec = new DecimalFormat("#.##");
            return TextFieldUtils.builderOf("")
                    .append(dec.format((float) size / (1024F * 1024F)))
                    .append("MB").toString();
        }
        if (size / 1024L > 0) {
            return size / 1024L + "KB";
        } else {
            return size + "B";
        }
    }

    /**
     * Checks if there are at least 10 MB free on the external storage
     *
     * @return True if enough space is available, false otherwise
     */
    public static boolean checkAvailableStorage() {
        // The limit is 10485760 bytes; a failed StatFs read yields 0 and therefore false.
        return getAvailableStorage() >= 1024 * 1024 * 10;
    }

    /**
     * Storage counts as available only in the mounted read-write state, so read-only media also
     * gets the toast and false.
     */
    public static boolean State(Context ctx) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(ctx, R.string.error_directory_unavailable,
                    Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }

    /**
     * Both factors are widened to long before multiplying, so the product of block count and block
     * size does not overflow int on large volumes.
     */
    public static long getAvailableStorage() {

        String storageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        try {
            StatFs stat = new StatFs(storageDirectory);
            long avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat
                    .getBlockSize());
            return avaliableSize;
        } catch (RuntimeException ex) {
            Crashlytics.logException(ex);
        }
        return 0;
    }

    /**
     * Возвращает точки монтирования внешних носителей из вывода команды mount
     */
    public static Set getExternalMounts() {
        Set out = new HashSet();
        try {
            StringBuilder sb = new StringBuilder();
            try {
                // Runs the mount command with stderr merged and waits for it to end, then reads
                // all output; any failure leaves the buffer partly filled or empty, and parsing
                // still goes ahead.
                Process process = new ProcessBuilder().command("mount")
                        .redirectErrorStream(true).start();
                process.waitFor();
                InputStream is = process.getInputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0, read));
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps lines that do not mention asec and that look like a vold read-write mount with
            // one of the listed filesystems. From each, every space-separated token that starts
            // with a slash and has no vold in it is added. Example: /dev/block/vold/public
            // /storage/sdcard1 vfat rw adds only /storage/sdcard1.
            final String[] lines = sb.toString().split("\n");
            for (String line : lines) {
                if (!line.toLowerCase(Locale.getDefault()).contains("asec")) {
                    if (line.matches(".*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                        String[] pars = line.split(" ");
                        for (String par : pars) {
                            if (par.startsWith("/")) {
                                if (!par.toLowerCase(Locale.ENGLISH).contains("vold")) {
                                    out.add(par);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return out;
    }

    /**
     * Decodes the whole file at full size; returns null when the file is missing, and
     * BitmapFactory also gives null for data it cannot decode.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Looks for a removable/external SD Card next to the primary external storage.
     *
     * @return SDCard external Directory path, null if not found.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getSDCardDirPathForAndroidMarshmallow() {
        try {
            final File absoluteFile = Environment.getExternalStorageDirectory();
            String absolutePath = absoluteFile.getAbsolutePath();
            if (absolutePath != null && absolutePath.length() > 1
                    && absolutePath.startsWith("/")) {
                // strip the leading slash
                absolutePath = absolutePath.substring(1, absolutePath.length());
            }
            if (absolutePath != null && absolutePath.endsWith("/")) {
                // strip the trailing slash
                absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
            }
            // The slashes are stripped only to count segments: /storage/emulated/0 splits into
            // three parts, so the loop climbs two parents to /storage, whose children are then
            // checked.
            String[] itemp = absolutePath.split("/");
            // climb up to the directory that holds the storage volumes
            File canusedir = absoluteFile;
            for (int i = 0; i < itemp.length - 1; i++) {
                canusedir = canusedir.getParentFile();
            }
            // A null listing throws inside the outer try and so ends in null. Each existing
            // sibling other than the primary directory is tested with the API 21 removable check;
            // the first removable one wins, and one that throws is skipped.
            File[] mFileArr = canusedir.listFiles();
            for (File file : mFileArr) {
                if (file.exists() == true && file.compareTo(absoluteFile) != 0) {
                    try {
                        if (Environment.isExternalStorageRemovable(file)) {
                            return file.getAbsolutePath();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns root paths of the mounted external storages, or null if there are none.
     * numberTest - always include the primary storage as well
     */
    public static List getSdCardPaths(final Context context, final boolean numberTest) {
        // Index 0 is the primary storage, and later entries are secondary volumes, which may be
        // null. With a single entry, the result is null when that entry is missing, not mounted,
        // or emulated without numberTest; otherwise it is that volume's root.
        final File[] files = ContextCompat.getExternalCacheDirs(context);
        if (files == null || files.length == 0) {
            return null;
        } else if (files.length == 1) {
            if (files[0] == null) {
                return null;
            }
            if (!android.os.Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(files[0]))) {
                return null;
            }
            else if (!numberTest && android.os.Environment.isExternalStorageEmulated()) {
                return null;
            }
        }
        final List result = new ArrayList<>();
        // The primary root is added when numberTest is set, or when it is the only entry and
        // passed the checks above. Example: with two mounted entries and numberTest false, only
        // the root of files[1] is returned.
        if (numberTest || files.length == 1) {
            result.add(getVolumeRootPath(files[0]));
        }
        // Null and unmounted secondaries are skipped, and an empty result becomes null rather than
        // an empty list.
        for (int i = 1; i < files.length; i++) {
            if (files[i] == null) {
            } else if (android.os.Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(files[i]))) {
                result.add(getVolumeRootPath(files[i]));
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Returns all available SD-Cards in the system (include emulated)
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    public static String[] getStorageDirectories(Context context) {
        Set rv = new HashSet();
        // Final set of paths
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Without EMULATED_STORAGE_TARGET, API 23 and later cut each app-specific files dir back
        // to its volume root. Below that, a fixed list of common mount paths is added when
        // EXTERNAL_STORAGE is unset, whether or not the paths exist.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File[] files = context.getExternalFilesDirs(null);
                for (File file : files) {
                    if (file != null) {
                        String applicationSpecificAbsolutePath = file.getAbsolutePath();
                        // For /storage/emulated/0/Android/data/pkg/files this yields
                        // /storage/emulated/0/, with the trailing slash kept.
                        String rootPath = applicationSpecificAbsolutePath.substring(0, applicationSpecificAbsolutePath.indexOf("Android/data"));
                        rv.add(rootPath);
                    }
                }
            } else if (TextUtils.isEmpty(rawExternalStorage)) {
                rv.addAll(Arrays.asList("/storage/sdcard0", "/storage/sdcard1",
                        "/storage/extsdcard", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard",
                        "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd",
                        "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1",
                        "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1", "/sdcard2"
                        , "/storage/microsd"));
            } else {
                rv.add(rawExternalStorage); // fallback
            }
        } else {
            // Take the numeric user folder from the external storage path, if there is one.
            String rawUserId = "";
            // Example: with a primary path of /storage/emulated/0, the result is the target plus
            // /0; below API 17, or when the last segment is not numeric, the target is used alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = slashPattern.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(TextFieldUtils.builderOf(rawEmulatedStorageTarget).append(File.separator).append(rawUserId).toString());
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            Collections.addAll(rv, rawSecondaryStoragesStr.split(File.pathSeparator));
        }
        // Being a set, exact duplicates appear once, and the array order is not defined.
        return (String[]) rv.toArray(new String[rv.size()]);
    }

    /**
     * Инсталлирует установочный файл
     */
    public static void installAPK(Context ctx, String dir) {
        // Names the installer activity as an explicit component, so no other handler is chosen;
        // startActivity throws ActivityNotFoundException if that component does not exist.
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        // The URI points at the package file given by dir.
        promptInstall.setDataAndType(Uri.fromFile(new File(dir)), "application/vnd.android.package-archive");
        // The read grant lets the receiving activity open the file the URI names.
        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        promptInstall.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        ctx.startActivity(promptInstall); // установка приложения
    }
}
