/*
 * Holds one materials row of an estimate as a Serializable value object. Unlike MDSmeta, it keeps
 * quantity and price as strings and sum and sumItem as float. Each constructor fills a subset of
 * the fields and leaves the rest at 0, 0.0f or null. The getters return fields as stored, and the
 * class has no setters.
 */
package ru.obvador.foreman_free.smeta.db;

import java.io.Serializable;

public class MDSmetaMat implements Serializable {

    public long id;
    public String item;
    public long nameId;
    public String text;
    public int count;
    public String measure;
    public int position;
    public int checkDone;
    public String quantity;
    public String price;
    public float sum;
    public float sumItem;

    /**
     * Sets item but not count. sum is taken as given, with no parsing of the quantity and price
     * strings.
     */
    public MDSmetaMat(long id, int position, String text, String quantity,
                      String measure, String price, float sum, String item,
                      long nameId, int checkDone) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.item = item;
        this.nameId = nameId;
        this.checkDone = checkDone;
    }

    /**
     * Sets count instead of item, so getItem returns null for rows built here.
     */
    public MDSmetaMat(long id, int position, String text, String quantity,
                      String measure, String price, float sum, long nameId,
                      int count, int checkDone) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.nameId = nameId;
        this.count = count;
        this.checkDone = checkDone;
    }

    /**
     * Carries only a total in sumItem, so every row field stays at its default.
     */
    public MDSmetaMat(float sumItem) {
        this.sumItem = sumItem;
    }

    public MDSmetaMat(long id, int position, long nameId) {
        this.id = id;
        this.position = position;
        this.nameId = nameId;
    }

    public MDSmetaMat(long id, int checkDone) {
        this.id = id;
        this.checkDone = checkDone;
    }

    public MDSmetaMat(String item) {
        this.item = item;
    }

    public long getID() {
        return this.id;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the raw string with no conversion, or null when the constructor did not set it.
     */
    public String getQuantity() {
        return this.quantity;
    }

    public String getText() {
        return this.text;
    }

    public String getMeasure() {
        return this.measure;
    }

    public String getPrice() {
        return this.price;
    }

    public float getSum() {
        return this.sum;
    }

    /**
     * The int count widens to long. It is 0 unless the constructor at the count-taking signature
     * was used.
     */
    public long getCount() {
        return this.count;
    }

    public String getItem() {
        return this.item;
    }

    public long getNameId() {
        return this.nameId;
    }

    public int getCheck_done() {
        return this.checkDone;
    }

    /**
     * Non-zero only for objects built by the single-float constructor.
     */
    public float getSumItem() {
        return this.sumItem;
    }
}
