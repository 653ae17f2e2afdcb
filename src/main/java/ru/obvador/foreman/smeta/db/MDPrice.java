/*
 * Describes one price entry as a serializable value that is read-only after construction: an id, a
 * group label in items, a description text, a unit of measure, a price kept as a String and an
 * optional position.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDPrice implements Serializable {

    private long id;
    private String items;
    private String text;
    private String measure;
    /**
     * Kept as text, so any numeric use needs parsing by the caller, which must handle empty or
     * non-numeric values.
     */
    private String price;
    private int position;

    public MDPrice(long id, String items, String text, String measure, String price) {
        this.id = id;
        this.items = items;
        this.text = text;
        this.measure = measure;
        this.price = price;
    }

    public MDPrice(String text, String measure, String price) {
        this.text = text;
        this.measure = measure;
        this.price = price;
    }

    public MDPrice(long id, String items, String text, String measure, String price, int position) {
        this.id = id;
        this.items = items;
        this.text = text;
        this.measure = measure;
        this.price = price;
        this.position = position;
    }

    /**
     * Group-label-only form: every other field is null or 0.
     */
    public MDPrice(String items) {
        this.items = items;
    }


    public long getID() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public String getText() {
        return text;
    }

    public String getMeasure() {
        return measure;
    }

    public String getPrice() {
        return price;
    }

    public int getPos_text(){
        return position;
    }
}
