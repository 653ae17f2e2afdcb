/*
 * Pairs an id with a text label and an optional integer position, as a serializable, read-only
 * value.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDItems implements Serializable {

    private long id;
    private String items;
    private int position;

    public MDItems(long id, String items) {
        this.id = id;
        this.items = items;
    }

    public MDItems(long id, String items, int position) {
        this.id = id;
        this.items = items;
        this.position = position;
    }

    /**
     * Label-only form: id and position stay at 0, so getID and getPos_item return 0.
     */
    public MDItems(String items) {
        this.items = items;
    }

    public long getID() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public int getPos_item() {
        return position;
    }

}
