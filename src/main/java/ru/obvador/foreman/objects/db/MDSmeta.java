/*
 * Serializable estimate row used in several shapes. A full line carries position, text, quantity,
 * measure, price, sum, other price, ratio, note and links. A group header carries item,
 * visibility, item position and tag. There are also summary rows that hold only sum_item, with an
 * optional tag, and partial rows for updating position or check state. Each constructor fills only
 * its own fields and the rest stay zero or null. id is the only value that can change after
 * construction, through setId.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDSmeta implements Serializable {

    private long id, name_id, main_id, object_id;
    private int position, check_done, visible, item_pos, count;
    private String text, measure, note, item, tag;
    private float quantity, price, sum, sum_item, price_other, ratio;

    /**
     * Full line tied to a main entry and an object; leaves visible, count, tag and sum_item at
     * zero or null.
     */
    public MDSmeta(long id, int position, String text, float quantity, String measure,
                   float price, float sum, String item, long name_id, int check_done, float price_other,
                   int item_pos, float ratio, String note, long main_id, long object_id) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.item = item;
        this.name_id = name_id;
        this.check_done = check_done;
        this.price_other = price_other;
        this.item_pos = item_pos;
        this.ratio = ratio;
        this.note = note;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    /**
     * Carries the editable values only; position, name_id, item fields and links stay zero or
     * null.
     */
    public MDSmeta(long id, String text, float quantity, String measure, float price, float sum,
                   float price_other, float ratio, String note) {
        this.id = id;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.price_other = price_other;
        this.ratio = ratio;
        this.note = note;
    }

    /**
     * Holds just enough to record a new position and name link for an existing row.
     */
    public MDSmeta(long id, int position, long name_id) {
        this.id = id;
        this.position = position;
        this.name_id = name_id;
    }

    /**
     * Holds just the id and the done flag.
     */
    public MDSmeta(long id, int check_done) {
        this.id = id;
        this.check_done = check_done;
    }

    /**
     * Group header shape: item, visibility, item position and tag, with no line values.
     */
    public MDSmeta(long id, String item, int visible, int item_pos, String tag) {
        this.id = id;
        this.item = item;
        this.visible = visible;
        this.item_pos = item_pos;
        this.tag = tag;
    }

    /**
     * Unlike the first full constructor, this one sets count, visible and tag but leaves item,
     * item_pos, main_id and object_id at zero or null.
     */
    public MDSmeta(long id, int position, String text, float quantity, String measure,
                   float price, float sum, long name_id, int count, int check_done, float price_other,
                   int visible, float ratio, String note, String tag) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.name_id = name_id;
        this.count = count;
        this.check_done = check_done;
        this.price_other = price_other;
        this.visible = visible;
        this.ratio = ratio;
        this.note = note;
        this.tag = tag;
    }

    /**
     * Holds only the item, so every number stays zero.
     */
    public MDSmeta(String item) {
        this.item = item;
    }

    /**
     * Summary row holding an item total and its tag.
     */
    public MDSmeta(float sum_item, String tag) {
        this.sum_item = sum_item;
        this.tag = tag;
    }

    /**
     * Summary row holding only the item total, so the tag is null.
     */
    public MDSmeta(float sum_item) {
        this.sum_item = sum_item;
    }

    public long getID() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public float getQuantity() {
        return quantity;
    }

    public String getMeasure() {
        return measure;
    }

    public float getPrice() {
        return price;
    }

    public float getSum() {
        return sum;
    }

    public String getItem() {
        return item;
    }

    public long getNameId() {
        return name_id;
    }

    /**
     * Widens the int count to long.
     */
    public long getCount() {
        return count;
    }

    /**
     * Only the three summary constructors set this field; for every other shape it reads 0.
     */
    public float getSumItem() {
        return sum_item;
    }

    public int getCheck_done() {
        return check_done;
    }

    public float getPrice_other() {
        return price_other;
    }

    public int getVisible() {
        return visible;
    }

    public int getItem_pos() {
        return item_pos;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public float getRatio() {
        return ratio;
    }

    public String getNote() {
        return note;
    }

    public long getMain_id() {
        return main_id;
    }

    public long getObject_id() {
        return object_id;
    }
}
