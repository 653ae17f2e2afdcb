package com.huawei.cloud.base.http;

import java.io.File;

/** Stand-in for Huawei Drive's upload content: a local file and its type. */
public class FileContent {
    private final File file;

    /**
     * The type is dropped: only the file's bytes are ever copied.
     */
    public FileContent(String type, File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
