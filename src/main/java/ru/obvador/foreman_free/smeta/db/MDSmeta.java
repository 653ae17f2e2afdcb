/*
 * Holds one estimate row as a Serializable value object, with fields for text, quantity, measure,
 * price, sum, grouping item and flags. Each constructor fills a different subset of the fields.
 * Every field a constructor skips keeps the Java default of 0, 0.0 or null, so callers should read
 * only the fields their constructor set. The getters return fields exactly as stored, and setId is
 * the only setter, although every field is also public.
 */
package ru.obvador.foreman_free.smeta.db;

import java.io.Serializable;

public class MDSmeta implements Serializable {

    public long id;
    public String item;
    public long nameId;
    public String text;
    public int count;
    public String measure;
    public int visible;
    public int position;
    public int itemPos;
    public int checkDone;
    public String tag;
    public double quantity;
    public double price;
    public double sum;
    public double priceOther;
    public String note;
    public double sumItem;

    /**
     * Sets item, itemPos and note but leaves count, visible, tag and sumItem at their defaults.
     * sum is stored as given, not computed from quantity and price.
     */
    public MDSmeta(long id, int position, String text, double quantity,
                   String measure, double price, double sum, String item,
                   long nameId, int checkDone, double priceOther, int itemPos,
                   String note) {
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
        this.priceOther = priceOther;
        this.itemPos = itemPos;
        this.note = note;
    }

    /**
     * Unlike the constructor above, this one sets count instead of item, so getItem returns null
     * and getItem_pos returns 0 for objects built here.
     */
    public MDSmeta(long id, int position, String text, double quantity,
                   String measure, double price, double sum, long nameId,
                   int count, int checkDone, double priceOther) {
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
        this.priceOther = priceOther;
    }

    /**
     * The fullest row form: it adds visible, note and tag to the previous constructor but still
     * leaves item, itemPos and sumItem unset.
     */
    public MDSmeta(long id, int position, String text, double quantity,
                   String measure, double price, double sum, long nameId,
                   int count, int checkDone, double priceOther, int visible,
                   String note, String tag) {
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
        this.priceOther = priceOther;
        this.visible = visible;
        this.note = note;
        this.tag = tag;
    }

    /**
     * Carries only a total, so every row field stays at its default; for example, getText returns
     * null and getID returns 0.
     */
    public MDSmeta(double sumItem) {
        this.sumItem = sumItem;
    }

    public MDSmeta(long id, int position, long nameId) {
        this.id = id;
        this.position = position;
        this.nameId = nameId;
    }

    /**
     * Fits a flag update: new MDSmeta(5, 1) gives id 5 and checkDone 1, with all other fields at
     * their defaults.
     */
    public MDSmeta(long id, int checkDone) {
        this.id = id;
        this.checkDone = checkDone;
    }

    public MDSmeta(long id, String text, double quantity, String measure,
                   double price, double sum,
                   double priceOther, String note) {
        this.id = id;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.priceOther = priceOther;
        this.note = note;
    }

    /**
     * Describes a grouping item rather than a priced row, so text, quantity, price and sum stay
     * null or 0.0.
     */
    public MDSmeta(long id, String item, int visible, int itemPos, String tag) {
        this.id = id;
        this.item = item;
        this.visible = visible;
        this.itemPos = itemPos;
        this.tag = tag;
    }

    public MDSmeta(double sumItem, String tag) {
        this.sumItem = sumItem;
        this.tag = tag;
    }

    public MDSmeta(String item) {
        this.item = item;
    }

    public long getID() {
        return this.id;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the primitive double autoboxed, so the result is never null; it is 0.0 when quantity
     * was never set.
     */
    public Double getQuantity() {
        return this.quantity;
    }

    public String getText() {
        return this.text;
    }

    public String getMeasure() {
        return this.measure;
    }

    public double getPrice() {
        return this.price;
    }

    public double getSum() {
        return this.sum;
    }

    /**
     * The int count widens to long. It is 0 unless one of the two constructors that take count was
     * used.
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

    public int getVisible() {
        return this.visible;
    }

    public String getTag() {
        return this.tag;
    }

    public int getItem_pos() {
        return this.itemPos;
    }

    public int getCheck_done() {
        return this.checkDone;
    }

    public double getPrice_other() {
        return this.priceOther;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Non-zero only for objects built by one of the two sumItem constructors.
     */
    public double getSumItem() {
        return this.sumItem;
    }

    /**
     * id is the only field with a setter; any other field can be changed only by assigning it
     * directly.
     */
    public void setId(long id) {
        this.id = id;
    }
}
