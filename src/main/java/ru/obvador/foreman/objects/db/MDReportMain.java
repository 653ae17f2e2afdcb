/*
 * Serializable report record linking a date, an item count and a text to a main entry and an
 * object. Three constructors cover building a record without an id, building one with an id and
 * its links, and building one with an id but no links. Values are fixed at construction, and any
 * field a constructor skips keeps zero or null.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDReportMain implements Serializable {

    private long id, date, main_id, object_id;
    private int items;
    private String text, arr;

    /**
     * Takes no id, so id stays zero.
     */
    public MDReportMain(long date, int items, String text, long main_id, long object_id) {
        this.date = date;
        this.items = items;
        this.text = text;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    public MDReportMain(long id, long date, int items, String text, long main_id, long object_id) {
        this.id = id;
        this.date = date;
        this.items = items;
        this.text = text;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    /**
     * Leaves main_id and object_id at zero.
     */
    public MDReportMain(long id, long date, int items, String text) {
        this.id = id;
        this.date = date;
        this.items = items;
        this.text = text;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public int getItems() {
        return items;
    }

    /**
     * Returns the text field.
     */
    public String getNote() {
        return text;
    }

    public String getArr() {
        return arr;
    }

    public long getMain_id() {
        return main_id;
    }

    public long getObject_id() {
        return object_id;
    }

}
