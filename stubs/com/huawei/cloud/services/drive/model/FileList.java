package com.huawei.cloud.services.drive.model;

import java.util.List;

/** Stand-in for Huawei Drive's file list: one page and the cursor of the next, if any. */
public class FileList {
    private final List<File> files;
    private final String nextCursor;

    public FileList(List<File> files, String nextCursor) {
        this.files = files;
        this.nextCursor = nextCursor;
    }

    public List<File> getFiles() {
        return files;
    }

    public String getNextCursor() {
        return nextCursor;
    }
}
