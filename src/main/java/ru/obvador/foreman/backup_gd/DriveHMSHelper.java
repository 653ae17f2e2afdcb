/*
 * Wraps a Huawei Drive client so that each operation on the applicationData container runs as a
 * Task on one private single-thread executor. queryFiles lists the container, and createDB uploads
 * a local file as a new remote file. updateDB replaces an existing file's content, download copies
 * one file into the cache directory, and delFile removes one file by id. Because the executor has
 * a single thread, tasks from one helper run strictly in the order they were submitted.
 */
package ru.obvador.foreman.backup_gd;

import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.services.drive.Drive;
import com.huawei.cloud.services.drive.model.FileList;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.utils.FileUtil;

public class DriveHMSHelper {
    /**
     * Every method shares this executor, so a slow upload holds back every later query, update,
     * download or delete from the same helper.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    public final com.huawei.cloud.services.drive.Drive mDriveService;

    public DriveHMSHelper(com.huawei.cloud.services.drive.Drive driveService) {
        mDriveService = driveService;
    }

    public Task<FileList> queryFiles() {
        return Tasks.callInBackground(mExecutor, new Callable<FileList>() {

            public FileList call() throws Exception {
                final String query_param = "'applicationData' in parentFolder";
                String QUERY = query_param + " and " + "mimeType != 'application/vnd.huawei-apps.folder'";
                // Lists only the applicationData container with all fields, at most 10 entries on
                // one page. No further page is requested, so only the first 10 files are returned.
                FileList result = mDriveService.files().list()
                        .setPageSize(10)
                        .setFields("*")
                        .setContainers("applicationData")
                        .execute();
                return result;
            }
        });
    }
    public Task<Boolean> createDB(final String name) {
        return Tasks.callInBackground(mExecutor, new Callable<Boolean>() {

            public Boolean call() throws Exception {
                java.io.File file;
                // Chooses the local source: "Settings" maps to the shared-preferences file, and
                // any other name to the database of that name, found through the application
                // context.
                if (name.equals("Settings"))
                    file = FileUtil.getSharedPrefsFile();
                else
                    file = ForemanApp.ctx.getDatabasePath(name);
                // The remote file takes the backup name as its file name and is placed in
                // applicationData. queryFiles lists that folder, and updateDB later uses the name
                // to find the local file again.
                com.huawei.cloud.services.drive.model.File fileMetadata = new com.huawei.cloud.services.drive.model.File()
                        .setFileName(name)
                        .setMimeType("application/octet-stream")
                        .setParentFolder(Collections.singletonList("applicationData"));
                FileContent content = new FileContent("application/octet-stream", file);

                // Runs synchronously on the worker thread. Any failure throws and fails the Task;
                // otherwise the Task completes with true.
                com.huawei.cloud.services.drive.model.File file2 = mDriveService.files().
                        create(fileMetadata, content)
                        .setFields("*")
                        .execute();
                return true;
            }
        });
    }

    public Task<Boolean> updateDB(final com.huawei.cloud.services.drive.model.File file) {
        return Tasks.callInBackground(mExecutor, new Callable<Boolean>() {

            public Boolean call() throws Exception {
                com.huawei.cloud.services.drive.model.File fileMetadata = new com.huawei.cloud.services.drive.model.File()
                        .setMimeType("application/octet-stream");
                // The id selects which remote file to overwrite, and the name selects the local
                // source by the same Settings rule as createDB.
                String fileId = file.getId();
                String fileName = file.getFileName();
                FileContent content;
                if (fileName.equals("Settings")) {
                    content = new FileContent("application/octet-stream", FileUtil.getSharedPrefsFile());
                } else {
                    content = new FileContent("application/octet-stream",
                            ForemanApp.ctx.getDatabasePath(fileName));
                }

                // Only the MIME type is sent as metadata, so the file's name and parent folder are
                // left as they were.
                com.huawei.cloud.services.drive.model.File updateMetadata = new com.huawei.cloud.services.drive.model.File()
                        .setMimeType("application/octet-stream");

                com.huawei.cloud.services.drive.model.File file2 = mDriveService.files()
                        .update(fileId, updateMetadata, content)
                        .setFields("*")
                        .execute();
                return true;
            }
        });
    }

    public Task<Boolean> download(final com.huawei.cloud.services.drive.model.File file) {
        return Tasks.callInBackground(mExecutor, new Callable<Boolean>() {
            public Boolean call() throws Exception {

                String fileId = file.getId();
                String fileName = file.getFileName();

                // Writes into the cache directory under the remote file's name. FileOutputStream
                // truncates any existing file of that name there.
                OutputStream outputStream = new FileOutputStream(new java.io.File(
                        ForemanApp.ctx.getCacheDir(), fileName));
                mDriveService.files().get(fileId)
                        .executeContentAndDownloadTo(outputStream);
                outputStream.flush();
                outputStream.close();
                return true;
            }
        });
    }

    public void delFile(String FileId){
        // The returned Task is discarded, so callers cannot wait for the delete or see whether it
        // failed. The delete still runs in order on the shared executor.
        Tasks.callInBackground(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return mDriveService.files().delete(FileId).execute();
            }
        });
    }
}
