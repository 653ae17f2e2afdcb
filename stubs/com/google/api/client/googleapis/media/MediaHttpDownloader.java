package com.google.api.client.googleapis.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Google API client's media downloader (google-api-client; it downloads from
 * Google's servers): copies a file of the Drive stand-in's folder in chunks and tells the
 * listener the bytes done after each chunk and at the end.
 */
public class MediaHttpDownloader {
    public enum DownloadState {NOT_STARTED, MEDIA_IN_PROGRESS, MEDIA_COMPLETE}

    private MediaHttpDownloaderProgressListener listener;
    private DownloadState state = DownloadState.NOT_STARTED;
    private long done, length;

    public MediaHttpDownloader setProgressListener(MediaHttpDownloaderProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadState getDownloadState() {
        return state;
    }

    public long getNumBytesDownloaded() {
        return done;
    }

    public double getProgress() {
        return length == 0 ? 0 : (double) done / length;
    }

    /** Used by the Drive stand-in's Get. */
    public void download(InputStream in, long length, OutputStream out) throws IOException {
        this.length = length;
        byte[] buffer = new byte[8192];
        int len;
        // The listener fires after every read of up to 8192 bytes, far more often than the
        // library, which reports once per downloaded chunk; an empty stream gives only the final
        // MEDIA_COMPLETE call.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            done += len;
            state = DownloadState.MEDIA_IN_PROGRESS;
            if (listener != null) listener.progressChanged(this);
        }
        state = DownloadState.MEDIA_COMPLETE;
        if (listener != null) listener.progressChanged(this);
    }
}
