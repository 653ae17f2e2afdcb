/*
 * Streams one Drive file's content into a given local file and forwards the downloader's progress
 * events to an optional listener. download blocks the calling thread until the transfer ends and
 * reports success as a boolean.
 */
package ru.obvador.foreman.backup_gd;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads one Drive file into a local file and reports the progress to a listener.
 */
public class HttpDownloadManager {

    public interface FileDownloadProgressListener {
        void downloadProgress(long mediaIsDownloaded, long mediaContentLength);

        void downloadFailedWithError(Exception ex);

        void downloadFinished();
    }

    private final File driveFile;
    private final java.io.File local;
    /**
     * May stay null; every callback checks it first, so a download also works without a listener.
     */
    private FileDownloadProgressListener listener;

    public HttpDownloadManager(File driveFile, java.io.File local) {
        this.driveFile = driveFile;
        this.local = local;
    }

    public void setListener(FileDownloadProgressListener listener) {
        this.listener = listener;
    }

    public boolean download(Drive drive) {
        try (OutputStream out = new FileOutputStream(local)) {
            Drive.Files.Get get = drive.files().get(driveFile.getId());
            get.getMediaHttpDownloader().setProgressListener(downloader -> {
                if (listener == null) return;
                if (downloader.getDownloadState() == MediaHttpDownloader.DownloadState.MEDIA_COMPLETE)
                    listener.downloadFinished();
                else
                    listener.downloadProgress(downloader.getNumBytesDownloaded(), driveFile.getSize());
            });
            get.executeMediaAndDownloadTo(out);
            return true;
        } catch (IOException e) {
            if (listener != null) listener.downloadFailedWithError(e);
            return false;
        }
    }
}
