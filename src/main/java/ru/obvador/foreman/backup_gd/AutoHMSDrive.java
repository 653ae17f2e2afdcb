/*
 * Huawei Drive counterpart of the Google backup, active when last_backup_gd is on. The constructor
 * reads the stored union id and access token from the default SharedPreferences, builds the
 * credential and DriveHMSHelper through init, and then starts query. query's success handler
 * records file_list and, by file count, either deletes and recreates, creates, or updates the
 * backup files in the applicationData container. Every call through the helper runs on its
 * single-thread executor, so the requests issued here run one after another in the order given.
 * Each failure is logged and a MyCrash is constructed.
 */
package ru.obvador.foreman.backup_gd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.huawei.cloud.base.auth.DriveCredential;
import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.base.util.StringUtils;
import com.huawei.cloud.services.drive.Drive;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;

import java.util.Collections;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class AutoHMSDrive {

    private static final String TAG = "AutoHMSDrive";

    SharedPreferences prefs;
    String[] db_name;
    Context c;
    FileList file_list;
    // Key authorized from the scope list
    private String accessToken;
    /**
     * Built in init from the union id and the token refresher. buildDrive reads it, so buildDrive
     * only works after init has succeeded.
     */
    private DriveCredential mCredential;
    private DriveHMSHelper mDriveHMSHelper;

    public AutoHMSDrive(Context c) {
        if (!PrefsUtil.last_backup_gd())
            return;
        this.c = c;
        db_name = c.getResources().getStringArray(R.array.array_list_backup);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.c);
        // Both values default to an empty string when the preference is missing, and init then
        // returns early without building anything.
        accessToken = prefs.getString("accessToken", "");
        String unionID = prefs.getString("unionId", "");
        // The refresher returns whatever the accessToken field holds at the moment the SDK calls
        // it.
        DriveCredential.AccessMethod refreshAT = () -> accessToken;
        // The result code of init is not checked. When init stops early, mDriveHMSHelper stays
        // null and query returns without doing anything.
        init(unionID, accessToken, refreshAT);
        query();
    }

    public int init(String unionID, String accessToken, DriveCredential.AccessMethod refreshAT) {
        // Returns a non-zero code without building anything when either the id or the token is
        // null or empty. A return of 0 means the credential and the helper are ready.
        if (StringUtils.isNullOrEmpty(unionID) || StringUtils.isNullOrEmpty(accessToken)) {
            return 900150001;
        }
        mCredential = new DriveCredential.Builder(unionID, refreshAT)
                .build()
                .setAccessToken(accessToken);
        mDriveHMSHelper = new DriveHMSHelper(buildDrive());
        return 0;
    }

    /**
     * Builds a fresh Drive client from the current credential and the stored context on each call.
     */
    private com.huawei.cloud.services.drive.Drive buildDrive() {
        return new com.huawei.cloud.services.drive.Drive.Builder(mCredential, c).build();
    }

    private void query() {

        if (accessToken == null || mDriveHMSHelper == null)
            return;
        // Query drive.
        mDriveHMSHelper.queryFiles()
                .addOnSuccessListener(filelist -> {
                    file_list = filelist;

                    // Logs every remote file name before any decision is made, which shows what
                    // the listing returned.
                    for (File f:filelist.getFiles()) {
                        Logger.L(f.getFileName());
                    }
                    // Same rule as the Google path: any other non-zero count than six (stray
                    // copies or missing files) wipes and recreates, none creates, exactly six
                    // updates in place.
                    if (filelist.getFiles().size() != 6 && filelist.getFiles().size() != 0)
                        save2();
                    // Only one branch runs per listing. For example, 3 files go to save2, which
                    // deletes all three and then calls createDataFile.
                    if (filelist.getFiles().size() == 0)
                        createDataFile();
                    if (filelist.getFiles().size() == 6)
                        upLoadContent();
                })
                .addOnFailureListener(exception -> {
                    new MyCrash();
                    Log.e(TAG, "Unable to query files.", exception);
                });
    }

    public void save2() {
        if (accessToken == null)
            return;
        // Each delete is queued on the helper's single-thread executor before the creates that
        // createDataFile queues next. The old copies are therefore removed before the new ones are
        // uploaded.
        if (file_list.getFiles().size() != 0) {
            for (File f : file_list.getFiles()) {
                mDriveHMSHelper.delFile(f.getId());
            }
        }
        createDataFile();

    }

    public void createDataFile() {
        if (accessToken == null)
            return;

        // Queues one upload per backup name. A success needs no follow-up.
        for (String dbName : db_name) {
            mDriveHMSHelper.createDB(dbName)
                    .addOnSuccessListener(fileId -> {

                    })
                    .addOnFailureListener(exception -> {
                        new MyCrash();
                        Log.e(TAG, "Couldn't create file. ", exception);
                    });
        }
    }

    private void upLoadContent() {
        if (accessToken == null)
            return;
        // Replaces the content of each listed file by its id. updateDB chooses the local source by
        // the remote file name.
        for (File f : file_list.getFiles()) {
            mDriveHMSHelper.updateDB(f)
                    .addOnSuccessListener(fileId -> Logger.L(f.getFileName() + " backup"))
                    .addOnFailureListener(exception -> {
                        new MyCrash();
                        Log.e(TAG, "Couldn't upload file. " + f.getFileName(), exception);
                    });

        }
    }

    /**
     * Does the same delete-and-recreate as save2 directly inside doInBackground. It uses
     * synchronous execute calls on its own Drive client instead of going through the helper's
     * queue.
     */
    private class Create_backup extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                if (accessToken == null)
                    return 1;
                com.huawei.cloud.services.drive.Drive googleDriveService = buildDrive();
                // Deletion is skipped when no listing has arrived yet or the listing was empty.
                if (file_list != null && file_list.getFiles().size() > 0) {
                    for (com.huawei.cloud.services.drive.model.File f : file_list.getFiles()) {
                        googleDriveService.files().delete(f.getId()).execute();
                    }
                }
                for (String dbName : db_name) {
                    java.io.File file;
                    // "Settings" is the one name backed by the shared-preferences file. Every
                    // other name maps to the database of that name in the app's database
                    // directory.
                    if (dbName.equals("Settings"))
                        file = FileUtil.getSharedPrefsFile();
                    else
                        file = c.getDatabasePath(dbName);
                    File fileMetadata = new File()
                            .setFileName(dbName)
                            .setMimeType("application/octet-stream")
                            .setParentFolder(Collections.singletonList("applicationData"));
                    FileContent content = new FileContent("application/octet-stream", file);

                    File file2 = googleDriveService.files().
                            create(fileMetadata, content)
                            .setFields("*")
                            .execute();

                }
            } catch (Exception e) {
                // A failure stops the loop at that point and is only logged. Files already deleted
                // or created stay that way.
                Log.d(TAG, "download error " + e.toString());
            }
            // The result is 1 only when accessToken is null. Otherwise it is 0, even after an
            // error.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer count) {
        }
    }
}
