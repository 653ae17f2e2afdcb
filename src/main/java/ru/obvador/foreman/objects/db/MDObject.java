/*
 * Serializable object record with id, date, name and archive flag, filled by three constructors
 * that differ only in which of date and archive they set.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDObject implements Serializable {

    private long id, date;
    private String name;
    private String note;
    private int archive;

    /**
     * Leaves archive at zero.
     */
    public MDObject(long id, long date, String name) {
        this.id = id;
        this.date = date;
        this.name = name;
    }

    /**
     * Leaves both date and archive at zero.
     */
    public MDObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public MDObject(long id, long date, String name, int archive) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.archive = archive;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public int getArchive() {
        return archive;
    }

}
