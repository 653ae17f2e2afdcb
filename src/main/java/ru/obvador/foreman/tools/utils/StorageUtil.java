/*
 * Finds, measures and manages Android external storage through static helpers. Several independent
 * methods guess removable-card or mount paths from different sources: cache directories,
 * environment variables, /proc/mounts, the mount command and the siblings of the primary storage
 * root. When nothing is found they return null or an empty collection, so callers must handle
 * both. The methods keep no mutable state. FILE_ROOT is built when the class loads from
 * ForemanApp.getContext(), so that context must already be usable on first access.
 */
package ru.obvador.foreman.tools.utils;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.MyCrash;

public class StorageUtil {
    private final static Pattern DIR_SEPARATOR = Pattern.compile("/");
    /**
     * Primary storage root with a trailing slash, fixed at class load; FILE_ROOT adds the app
     * folder name from resources and another slash.
     */
    private final static String SDCARD_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private final static String FILE_ROOT = SDCARD_ROOT + ForemanApp.getContext().getString(R.string.app_path) + "/";
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the least free space checkAvailableStorage accepts.
     */
    private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 10;

    public static String Storage(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns true without any check above API level Q; below that it shows a long toast and
     * returns false when primary storage is not mounted.
     */
    public static boolean State(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return true;
        else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.error_no_sd, Toast.LENGTH_LONG).show();
            return false;
        } else return true;
    }

    /**
     * Each entry of the external cache directories belongs to one storage volume, and index 0 is
     * the primary one. A lone entry yields null unless it is mounted and either primary storage is
     * requested or it is not emulated; if it passes, it is listed. With several entries, index 0
     * is listed only on request, and each later non-null mounted entry is added. An empty result
     * becomes null.
     */
    public static List<String> getSdCardPaths(final Context context, final boolean includePrimaryExternalStorage) {
        final File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (externalCacheDirs == null || externalCacheDirs.length == 0) {
            return null;
        }
        if (externalCacheDirs.length == 1) {
            if (externalCacheDirs[0] == null) {
                return null;
            }
            final String storageState = EnvironmentCompat.getStorageState(externalCacheDirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(storageState))
            {
                return null;
            }
            if (!includePrimaryExternalStorage && Environment.isExternalStorageEmulated())
            {
                return null;
            }
        }
        final List<String> result = new ArrayList<>();
        if (includePrimaryExternalStorage || externalCacheDirs.length == 1) {
            result.add(getRootOfInnerSdCardFolder(externalCacheDirs[0]));
        }
        for (int i = 1; i < externalCacheDirs.length; ++i) {
            final File file = externalCacheDirs[i];
            if (file == null) {
                continue;
            }
            final String storageState = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                result.add(getRootOfInnerSdCardFolder(externalCacheDirs[i]));
            }
        }
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * Climbs while the parent reports the same total space, which the code treats as the same
     * volume. Example: /storage/card/Android/data/pkg/cache on a 32 GB card, where /storage
     * reports another size, ends at /storage/card.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null) {
            return null;
        }
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace) {
                break;
            }
            file = parentFile;
        }
        return file.getAbsolutePath();
    }

    /**
     * Without EMULATED_STORAGE_TARGET, API 23+ trims each external files dir, and older versions
     * use EXTERNAL_STORAGE or else the fixed physical list. With it, that target is used, with a
     * numeric user folder appended when one is found. SECONDARY_STORAGE entries are always added,
     * and the set drops duplicates without keeping order.
     */
    public static String[] getStorageDirectories(Context context) {
        Set<String> availableDirectoriesSet = new HashSet<>();
        String rawEmulatedStorageTarget = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStorages = System.getenv("SECONDARY_STORAGE");
        String rawStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        if (TextUtils.isEmpty(rawStorageTarget)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File[] files = context.getExternalFilesDirs(null);

                for (File file : files) {
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        // Keeps everything before Android/data, slash included:
                        // /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0/.
                        int firstIndex = path.indexOf("Android/data");
                        path = path.substring(0, firstIndex);
                        availableDirectoriesSet.add(path);
                    }
                }
            } else {
                if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                    availableDirectoriesSet.addAll(Arrays.asList(getPhysicalPaths()));
                } else {
                    availableDirectoriesSet.add(rawEmulatedStorageTarget);
                }
            }
        } else {
            String rawUserId = "";
            // The last path segment counts as a user id only if it parses as an integer:
            // /storage/emulated/0 yields 0, so the target becomes target/0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = DIR_SEPARATOR.split(path);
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
                availableDirectoriesSet.add(rawStorageTarget);
            } else {
                availableDirectoriesSet.add(rawStorageTarget + File.separator + rawUserId);
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStorages)) {
            String[] rawSecondaryStoragesArray = rawSecondaryStorages.split(File.pathSeparator);
            Collections.addAll(availableDirectoriesSet, rawSecondaryStoragesArray);
        }
        return availableDirectoriesSet.toArray(new String[availableDirectoriesSet.size()]);
    }

    /**
     * Fallback candidates, used only below API 23 when EXTERNAL_STORAGE is empty; they are
     * returned without checking that they exist.
     */
    private static String[] getPhysicalPaths() {
        return new String[] {
                "/storage/sdcard0",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd"
        };
    }

    /**
     * Returns the mount point, the second whitespace field, of the first /proc/mounts line that
     * contains fat (also matching vfat or exfat), skips secure and asec, and is not the primary
     * path. Returns null when nothing matches or reading fails.
     */
    static String getExternalStorage() {
        String inline;
        String storage = Environment.getExternalStorageDirectory().getPath();
        try {
            FileReader fr = new FileReader(new File("/proc/mounts"));
            BufferedReader br = new BufferedReader(fr);
            while ((inline = br.readLine()) != null) {
                if (inline.contains("secure"))
                    continue;
                if (inline.contains("asec"))
                    continue;
                if (inline.contains("fat")) {
                    String[] fstab = inline.split("\\s");
                    if (fstab.length >= 2 && !fstab[1].equals(storage)) {
                        String mountp = fstab[1];
                        fr.close();
                        br.close();
                        return mountp;
                    }
                }
            }
            fr.close();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks up from the primary storage directory to the child of the root, e.g.
     * /storage/emulated/0 splits into three names, so two parent steps reach /storage. Returns the
     * first other entry there that exists and is reported removable. Returns null if none is found
     * or a step throws.
     */
    public static String getSDCardDirPathForAndroidMarshmallow(){
        String sdCardDirPath = null;

        try{
            File rootDir = Environment.getExternalStorageDirectory();
            String sdCardAbsPath = rootDir.getAbsolutePath();
            // Stripping the outer slashes keeps the split from producing empty names, so the name
            // count equals the path depth.
            if(sdCardAbsPath != null && sdCardAbsPath.length() > 1 && sdCardAbsPath.startsWith("/"))
                sdCardAbsPath = sdCardAbsPath.substring(1, sdCardAbsPath.length());
            if(sdCardAbsPath!=null && sdCardAbsPath.endsWith("/"))
                sdCardAbsPath = sdCardAbsPath.substring(0, sdCardAbsPath.length() - 1);
            String absRootPath = sdCardAbsPath;
            String[] dirParentNameArr = absRootPath.split("/");
            int dirParentNameArrLen = dirParentNameArr.length;
            File curDir = rootDir;
            for(int i=0;i< dirParentNameArrLen -1;i++){
                curDir = curDir.getParentFile();
            }

            File[] fileArr = curDir.listFiles();
            for (File file : fileArr) {
                if (file.exists() && file.compareTo(rootDir) != 0) {
                    try {
                        final boolean removableStorage = Environment.isExternalStorageRemovable(file);
                        if (removableStorage) {
                            sdCardDirPath = file.getAbsolutePath();
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return sdCardDirPath;
    }

    /**
     * Runs mount, waits, then reads stdout and stderr together. Lines without asec that match the
     * regex contribute each space-separated token that starts with a slash and lacks vold. A
     * failed command leaves the output empty, so the result may be empty but is never null.
     */
    public static Set<String> getExternalMounts() {
        final Set<String> out = new HashSet<>();
        // Example: /dev/block/vold/179:1 /mnt/sdcard1 vfat rw,... matches and yields only
        // /mnt/sdcard1, because the device token contains vold.
        String reg = ".*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        final StringBuilder s = new StringBuilder();
        try {
            final Process process = new ProcessBuilder()
                    .command("mount")
                    .redirectErrorStream(true)
                    .start();
            process.waitFor();
            final InputStream is;
            final byte[] buffer = new byte[1024];
            is = process.getInputStream();
            //read the output from the command
            int read;
            while ((read = is.read(buffer)) != -1) {
                s.append(new String(buffer, 0, read));
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // parse output
        final String[] lines = s.toString().split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.getDefault()).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.ENGLISH).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
            return out;
    }

    /**
     * Available blocks times block size, both widened to long first so large volumes cannot
     * overflow int. A StatFs failure goes to MyCrash.setCrash and yields 0.
     */
    public static long getAvailableStorage(){
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        long availableSpace = 0L;
        try {
            StatFs stat = new StatFs(storageDirectory);
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (RuntimeException e) {
            new MyCrash().setCrash(e);
        }
        return availableSpace;
    }

    public static boolean checkAvailableStorage(){
        return getAvailableStorage() >= LOW_STORAGE_THRESHOLD;
    }

    /**
     * Deletes children first, because File.delete removes only empty directories. The &= keeps
     * result true only if every step succeeds, yet still attempts the rest. A missing path is
     * logged and returns false.
     */
    public static boolean delete(File file){
        boolean result = false;
        if (file.exists()) {
            result = true;
            if (file.isDirectory()) {
                for (File f : file.listFiles())
                    result &= delete(f);
                result &= file.delete(); // Delete empty directory
            }
            // A directory deleted above is now neither a directory nor a file, so it is not
            // deleted twice.
            if (file.isFile())
                result &= file.delete();
            if (!result)
                Log.e(null, "Delete failed;");
            return result;
        } else {
            Log.e(null, "File does not exist.");
            return false;
        }
    }

    /**
     * Uses mkdir rather than mkdirs, so only the last level is created and the storage root must
     * already exist.
     */
    public static void mkdir() throws IOException {
        File filePath = new File(FILE_ROOT);
        if (!filePath.exists() || !filePath.isDirectory()) filePath.mkdir();
    }

    /**
     * Takes a local file path despite the parameter name. Returns null when the file cannot be
     * opened, and otherwise whatever BitmapFactory decodes, which is null for unreadable data.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            new MyCrash().setCrash(e);
            return null;
        }
    }

    /**
     * Picks the largest 1024-based unit with a whole count. Example: 1,572,864 gives 1.5MB, while
     * 1,536 gives 1KB because the KB branch divides integers; 500 gives 500B.
     */
    public static String size(long fileSize){
        String str;
        DecimalFormat format = new DecimalFormat("#.##");
        if (fileSize/1024/1024 > 0) str = format.format(fileSize/1024f/1024) + "MB";
            else if (fileSize/1024 > 0) str = fileSize/1024 + "KB";
                else str = fileSize + "B";
        return str;
    }

    /**
     * Targets the installer activity by explicit component name, with a file URI, read grant and
     * package-archive MIME type; startActivity throws if that component is absent.
     */
    public static void installAPK(Context context, String urlAPK){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI is built from the package file path given in urlAPK.
        Uri uri = Uri.fromFile(new File(urlAPK));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClassName("com.android.packageinstaller",
                "com.android.packageinstaller.PackageInstallerActivity");
        context.startActivity(intent);
    }
}
