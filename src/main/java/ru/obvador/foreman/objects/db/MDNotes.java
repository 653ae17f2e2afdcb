/*
 * Serializable note record holding an int id, a date kept as a string rather than a long, note
 * text exposed through getNote, and the owning object id, all fixed at construction.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDNotes implements Serializable {
    private int pos;
    private int id;
    private String date, text;
    private long object_id;

    public MDNotes(int id, String date, String text, long object_id) {
        this.id = id;
        this.date = date;
        this.text = text;
        this.object_id = object_id;
    }

    public int getID() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return text;
    }

    public long getObject_id() {
        return object_id;
    }

}
