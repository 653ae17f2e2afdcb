package com.google.api.client.googleapis.media;

/** Stand-in for the Google API client's download listener: see MediaHttpDownloader. */
public interface MediaHttpDownloaderProgressListener {
    void progressChanged(MediaHttpDownloader downloader);
}
