/*
 * Pairs an id with a unit name string as a serializable, read-only value.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDUnits implements Serializable {

    private long id;
    private String unit;

    public MDUnits(long id, String unit) {
        this.id = id;
        this.unit = unit;
    }

    public long getID() {
        return id;
    }

    public String getUnit() {
        return unit;
    }

}
