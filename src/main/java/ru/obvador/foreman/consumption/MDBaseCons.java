/*
 * Holds one consumption record as a serializable value: an id, a name and its name_id, a float
 * consumption rate, a text, and either an output unit or an items/unit pair. Each constructor
 * fills a different subset, and any field it skips keeps its Java default (0 or null); with no
 * setters, the values are fixed after construction.
 */
package ru.obvador.foreman.consumption;

import java.io.Serializable;

public class MDBaseCons implements Serializable {
    private long id;
    private String name;
    private String text;
    private long name_id;
    private float cons;
    private String items, unit, out_unit;

    public MDBaseCons(long id, long name_id, String name, float cons, String text, String out_unit) {
        this.id = id;
        this.name_id = name_id;
        this.name = name;
        this.cons = cons;
        this.text = text;
        this.out_unit = out_unit;
    }

    public MDBaseCons(long id, long name_id, String name, float cons, String text) {
        this.id = id;
        this.name_id = name_id;
        this.name = name;
        this.cons = cons;
        this.text = text;
    }

    public MDBaseCons(long id, String name, float cons, String text, String out_unit) {
        this.id = id;
        this.name = name;
        this.cons = cons;
        this.text = text;
        this.out_unit = out_unit;
    }

    /**
     * Sets only id, items and unit, so getName, getCons, getText and getOut_unit then return null
     * or 0.
     */
    public MDBaseCons(long id, String items, String unit) {
        this.id = id;
        this.items = items;
        this.unit = unit;
    }

    public long getID() {
        return id;
    }

    public long getNameID() {
        return name_id;
    }

    public String getItems() {
        return items;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public float getCons() {
        return cons;
    }

    public String getText() {
        return text;
    }

    public String getOut_unit() {
        return out_unit;
    }
}
