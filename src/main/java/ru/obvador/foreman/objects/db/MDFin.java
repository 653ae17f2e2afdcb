/*
 * Serializable finance record holding a date, a float sum, an int type and a note, with values
 * fixed at construction and read through getters only.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDFin implements Serializable {
    private long id;
    private long object_id;
    private long date;
    private int type;
    private float sum;
    private String note;

    public MDFin(long id, long date, float sum, int type, String note) {
        this.id = id;
        this.date = date;
        this.sum = sum;
        this.type = type;
        this.note = note;
    }

    /**
     * The short constructor takes no id or type, so both stay at zero; a zero id distinguishes a
     * record that has not been assigned one.
     */
    public MDFin(long date, float sum, String note) {
        this.date = date;
        this.sum = sum;
        this.note = note;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public float getSum() {
        return sum;
    }

    public int getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public long getObject_id() {
        return object_id;
    }
}
