/*
 * Wraps a Drive client so that listing, uploading, downloading and deleting backup files each
 * become a Task run on a private executor. Uploads read the local file that local(name) picks, and
 * downloads write into the cache directory. All calls share one queue, so an update submitted
 * after a list runs only once the list has returned. An exception thrown inside a call fails its
 * Task instead of reaching the caller.
 */
package ru.obvador.foreman.backup_gd;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Google Drive counterpart of DriveHMSHelper: the backup files live in the Drive app-data
 * folder, and every Drive call goes through one single-thread executor, so they run one at a
 * time in the order they were submitted.
 */
public class DriveServiceHelper {
    /**
     * One worker thread per helper instance; calls made through two different helpers are not
     * ordered against each other.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    public final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /** "Settings" is the shared-preferences file; every other name is a database. */
    static java.io.File local(String name) {
        return name.equals("Settings") ? FileUtil.getSharedPrefsFile() : ForemanApp.ctx.getDatabasePath(name);
    }

    public Task<FileList> queryFiles() {
        // Lists only the app-data space, not the files the user sees in Drive.
        return Tasks.call(mExecutor, () -> mDriveService.files().list().setSpaces("appDataFolder").execute());
    }

    public Task<Boolean> createDB(final String name) {
        return Tasks.call(mExecutor, () -> {
            // Drive allows several files with the same name, so each createDB adds another copy;
            // updateDB replaces the content of an existing file by id instead.
            File metadata = new File().setName(name).setParents(Collections.singletonList("appDataFolder"));
            mDriveService.files().create(metadata, new FileContent("application/octet-stream", local(name))).execute();
            return true;
        });
    }

    /** Overwrites the remote file with the local file of the same name. */
    public Task<Boolean> updateDB(final File file) {
        return Tasks.call(mExecutor, () -> {
            // Null metadata changes only the content; the name and parent stay as they were.
            mDriveService.files().update(file.getId(), null,
                    new FileContent("application/octet-stream", local(file.getName()))).execute();
            return true;
        });
    }

    /** Downloads into the cache folder under the remote name, where DriveRestore reads it. */
    public Task<Boolean> download(final File file) {
        return Tasks.call(mExecutor, () -> {
            try (OutputStream out = new FileOutputStream(new java.io.File(ForemanApp.ctx.getCacheDir(), file.getName()))) {
                mDriveService.files().get(file.getId()).executeMediaAndDownloadTo(out);
            }
            return true;
        });
    }

    /** Fire-and-forget, as in DriveHMSHelper. */
    public void delFile(String fileId) {
        // The returned Task is dropped, so a failed delete goes unreported; the delete still waits
        // behind calls queued before it.
        Tasks.call(mExecutor, () -> mDriveService.files().delete(fileId).execute());
    }
}
