/*
 * Backs up the app's local files to the Google Drive app-data area when the last_backup_gd
 * preference is on. The constructor takes the last signed-in Google account and builds a Drive
 * client scoped to DRIVE_APPDATA. It loads the backup names from the array_list_backup resource
 * and then calls query. query's asynchronous success handler stores file_list and, based on how
 * many remote files exist, hands off to save2, createDataFile or upLoadContent. save2 and
 * upLoadContent read file_list, so they depend on a query having succeeded first.
 */
package ru.obvador.foreman.backup_gd;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Collections;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class AutoGDrive {
    private static final String TAG = "AutoGDrive";
    /**
     * Names of the backups, one remote file per entry. createDataFile reads them.
     */
    String[] db_name;
    FileList file_list;
    private DriveServiceHelper mDriveServiceHelper;

    public AutoGDrive(Context c) {
        if (!PrefsUtil.last_backup_gd())
            return;

        // DRIVE_APPDATA limits the credential to the app's hidden app-data folder. The listing and
        // every change made here therefore only see files in that folder.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(c, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        // With no signed-in Google account, getLastSignedInAccount yields null and the helper
        // stays null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(c);
        if (account == null)
            return;
        credential.setSelectedAccount(account.getAccount());

        Drive googleDriveService = new com.google.api.services.drive.Drive.Builder(
                new NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(c.getString(R.string.app_name))
                .build();

        // Only reached once an account exists. With no account the constructor returns earlier,
        // the helper stays null, and each later method stops at its null check.
        db_name = c.getResources().getStringArray(R.array.array_list_backup);

        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
        // Starts the whole backup from the constructor. The work continues asynchronously after
        // construction has returned.
        query();
    }

    private void query() {
        if (mDriveServiceHelper == null) {
            Log.d(TAG, "mDriveServiceHelper == null");
            return;
        }

        // Query drive.
        mDriveServiceHelper.queryFiles()
                .addOnSuccessListener(filelist -> {
                    file_list = filelist;
                    // Six is the expected number of backup files: any other non-zero count means
                    // stray duplicates or missing files, so everything is wiped and recreated;
                    // none means a first backup; exactly six means each one is overwritten in
                    // place.
                    if (filelist.getFiles().size() != 6 && filelist.getFiles().size() != 0)
                        save2();
                    // The three count checks exclude each other, so at most one branch runs per
                    // listing. For example, 8 files go only to save2, which itself ends by calling
                    // createDataFile.
                    if (filelist.getFiles().size() == 0)
                        createDataFile();
                    if (filelist.getFiles().size() == 6)
                        upLoadContent();
                })
                .addOnFailureListener(exception -> Log.e(TAG, "Unable to query files.", exception));
    }

    public void save2() {
        if (mDriveServiceHelper == null)
            return;
        // One delete is requested per listed file without waiting for any of them. The recreation
        // in createDataFile is requested straight afterwards.
        if (file_list.getFiles().size() != 0) {
            for (com.google.api.services.drive.model.File f : file_list.getFiles()) {
                mDriveServiceHelper.delFile(f.getId());
            }
        }
        createDataFile();

    }

    public void createDataFile() {
        if (mDriveServiceHelper == null)
            return;
        // Issues one independent create request per backup name. A success needs no follow-up, and
        // a failure is only logged.
        for (String dbName : db_name) {
            mDriveServiceHelper.createDB(dbName)
                    .addOnSuccessListener(fileId -> {

                    })
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Couldn't create file. ", exception));
        }
    }

    private void upLoadContent() {
        if (mDriveServiceHelper == null)
            return;
        // Each listed remote file is passed whole to updateDB, so the helper receives both its id
        // and its name. On success the name is logged.
        for (File f : file_list.getFiles()) {
            mDriveServiceHelper.updateDB(f)
                    .addOnSuccessListener(fileId ->
                            Logger.L(f.getName() + " backup"))
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Couldn't upload file. " + f.getName(), exception));

        }
    }
}
