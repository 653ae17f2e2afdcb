package com.google.api.services.drive.model;

import java.util.List;

/** Stand-in for the Drive API's file list: see com.google.api.services.drive.Drive. */
public class FileList {
    /**
     * Holds no next page token: list in this stub returns everything at once.
     */
    private List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
