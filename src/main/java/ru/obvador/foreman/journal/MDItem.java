/*
 * Serializable holder for one item entry, keeping its ID, item text, count and table name as set
 * in the constructor and read through getters.
 */
package ru.obvador.foreman.journal;

import java.io.Serializable;

public class MDItem implements Serializable {
    long id;
    String item, table;
    int count;
    public MDItem(long id, String item, int count, String table) {
        this.id = id;
        this.item = item;
        this.count = count;
        this.table = table;
    }

    public long getID() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public String getTable() {
        return table;
    }
}
