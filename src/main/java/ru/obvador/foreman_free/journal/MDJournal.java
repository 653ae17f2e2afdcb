/*
 * Serializable holder for one journal row: an id, a table name and a count, set once in the
 * constructor and read through getters.
 */
package ru.obvador.foreman_free.journal;

import java.io.Serializable;

public class MDJournal implements Serializable {
    public long id;
    public String table;
    public long count;

    public MDJournal(long id, String table, long count) {
        this.id = id;
        this.table = table;
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public String getTable() {
        return table;
    }

}
