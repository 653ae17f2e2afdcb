package com.google.api.services.drive.model;

import com.google.api.client.util.DateTime;

import java.util.List;

/** Stand-in for the Drive API's file metadata: see com.google.api.services.drive.Drive. */
public class File {
    private String id, name;
    private Long size;
    private DateTime modifiedTime;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public File setSize(Long size) {
        this.size = size;
        return this;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public File setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }

    /** The stand-in keeps every file in the app-data folder. */
    public File setParents(List<String> parents) {
        // The parents list is dropped here, unlike the Drive API's File, which stores it and
        // returns it from getParents.
        return this;
    }
}
