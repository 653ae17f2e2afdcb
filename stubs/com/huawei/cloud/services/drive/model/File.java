package com.huawei.cloud.services.drive.model;

import com.huawei.cloud.base.util.DateTime;

import java.util.List;

/** Stand-in for Huawei Drive's file metadata: see com.huawei.cloud.services.drive.Drive. */
public class File {
    private String id, fileName;
    private DateTime createdTime, editedTime;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public File setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** The stand-in stores the bytes only. */
    public File setMimeType(String mimeType) {
        return this;
    }

    /** The stand-in keeps every file in the app-data container. */
    public File setParentFolder(List<String> parentFolder) {
        return this;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }

    public DateTime getEditedTime() {
        return editedTime;
    }

    public File setTimes(DateTime createdTime, DateTime editedTime) {
        this.createdTime = createdTime;
        this.editedTime = editedTime;
        return this;
    }
}
