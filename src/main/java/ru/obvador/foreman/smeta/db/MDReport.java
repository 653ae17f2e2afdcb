/*
 * Holds one report entry with a long date, an int items value, a text note and the id of the
 * record it belongs to, as a serializable, read-only value.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDReport implements Serializable {

    private long id;
    private long date;
    private int items;
    private String text;
    private long name_id;

    /**
     * Form without an id, which leaves id at 0.
     */
    public MDReport(long date, int items, String text, long name_id) {
        this.date = date;
        this.items = items;
        this.text = text;
        this.name_id = name_id;
    }

    public MDReport(long id, long date, int items, String text, long name_id) {
        this.id = id;
        this.date = date;
        this.items = items;
        this.text = text;
        this.name_id = name_id;
    }
    public long getID(){
        return id;
    }

    public long getDate() {
        return date;
    }

    public int getItems() {
        return items;
    }

    /**
     * Returns the text field under the name getNote.
     */
    public String getNote() {
        return text;
    }

    public long getNameId() {return name_id;}
}
