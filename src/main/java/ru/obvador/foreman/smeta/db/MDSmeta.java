/*
 * Holds one table row or group entry. Line data covers text, quantity, measure, price, sum, a
 * second price, a ratio and a note. Grouping data covers the item label, item position, a group
 * total in sum_item, visibility, tag and tab, along with a done status and done date. Twelve
 * constructors each fill a different subset, and every field a constructor leaves out keeps 0, 0.0
 * or null. Unlike the other classes here, id is public, and a few setters let callers change id,
 * done status, done date, both positions and the group total after construction.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDSmeta implements Serializable {

    private double sum_item;
    /**
     * Public, unlike every other field, so it can be read or assigned directly as well as through
     * getID and setId.
     */
    public long id;
    private int position;
    private String text;
    private double quantity;
    private String measure;
    private double price;
    private double sum;
    private long name_id;
    private String item;
    private int count;
    private int check_done;
    private long date_done;
    private double price_other;
    private int visible;
    private int item_pos;
    private String tag;
    private String tab;
    private double ratio;
    private String note;
    private long main_id;
    private long object_id;

    /**
     * Carries just id and check_done; everything else stays at its default.
     */
    public MDSmeta(long id, int check_done) {
        this.id = id;
        this.check_done = check_done;
    }

    /**
     * Carries id, position and name_id only, with no text, prices or grouping data.
     */
    public MDSmeta(long id, int position, long name_id) {
        this.id = id;
        this.position = position;
        this.name_id = name_id;
    }

    /**
     * Line content without position, grouping or owner id, so getName_id and getPosition return 0.
     */
    public MDSmeta(long id, String text, double quantity, String measure, double price, double sum, double price_other, double ratio, String note) {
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
     * The only form that sets main_id and object_id; date_done and visible stay 0.
     */
    public MDSmeta(long id, int position, String text, double quantity, String measure, double price, double sum, String item, long name_id, int check_done, double price_other, int item_pos, double ratio, String note, long main_id, long object_id) {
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
     * Same line fields as the form above, but with date_done and visible in place of main_id and
     * object_id. Its first ten parameter types match that form, so argument order must be matched
     * with care.
     */
    public MDSmeta(long id, int position, String text, double quantity, String measure, double price, double sum, String item, long name_id, int check_done, long date_done, double price_other, int item_pos, int visible, double ratio, String note) {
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
        this.date_done = date_done;
        this.price_other = price_other;
        this.item_pos = item_pos;
        this.visible = visible;
        this.ratio = ratio;
        this.note = note;
    }

    /**
     * Places name_id before check_done and puts item and tab last; besides this form, tab is set
     * only by the item-level form below.
     */
    public MDSmeta(long id, int position, String text, double quantity, String measure, double price, double sum,long name_id, int check_done, long date_done, double price_other, int visible, double ratio, String note, String item, String tab) {
        this.id = id;
        this.position = position;
        this.text = text;
        this.quantity = quantity;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.name_id = name_id;
        this.check_done = check_done;
        this.date_done = date_done;
        this.price_other = price_other;
        this.visible = visible;
        this.ratio = ratio;
        this.note = note;
        this.item = item;
        this.tab = tab;
    }

    /**
     * Item-level form: stores label, visibility, position, total in sum_item, done state and tab,
     * without line text or prices.
     */
    public MDSmeta(long id, long name_id, String item, int visible, int item_pos, double sum_item, int check_done, long date_done, String tab) {
        this.id = id;
        this.name_id = name_id;
        this.item = item;
        this.visible = visible;
        this.item_pos = item_pos;
        this.sum_item = sum_item;
        this.check_done = check_done;
        this.date_done = date_done;
        this.tab = tab;
    }

    /**
     * Sets only item label, visibility, position and tag.
     */
    public MDSmeta(long id, String item, int visible, int item_pos, String tag) {
        this.id = id;
        this.item = item;
        this.visible = visible;
        this.item_pos = item_pos;
        this.tag = tag;
    }

    /**
     * The only form that sets count; here tag comes last, after note.
     */
    public MDSmeta(long id, int position, String text, double quantity, String measure, double price, double sum, long name_id, int count, int check_done, long date_done, double price_other, int visible, double ratio, String note, String tag) {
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
        this.date_done = date_done;
        this.price_other = price_other;
        this.visible = visible;
        this.ratio = ratio;
        this.note = note;
        this.tag = tag;
    }

    public MDSmeta(String item){
        this.item = item;
    }


    /**
     * The float total is widened to double and keeps float precision, so 0.1f becomes about
     * 0.10000000149.
     */
    public MDSmeta(float total_s) {
        sum_item = total_s;
    }

    /**
     * The second argument is stored in tag, not note, so getNote returns null and getTag returns
     * it.
     */
    public MDSmeta(double sumItem, String note) {
        sum_item = sumItem;
        tag = note;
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

    public double getQuantity() {
        return quantity;
    }

    public String getMeasure() {
        return measure;
    }

    public double getPrice() {
        return price;
    }

    public double getSum() {
        return sum;
    }

    public String getItem() { return item; }

    public long getName_id() { return name_id; }

    public int getCount() { return count; }

    public double getSumItem() { return sum_item; }

    public int getCheck_done() {
        return check_done;
    }

    public long getDate_done() { return date_done; }

    public double getPrice_other() { return price_other;}

    public int getVisible() { return visible;}

    public int getItem_pos() { return item_pos;}
    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {return tag;}
    public String getTab() { return tab; }

    public double getRatio() { return ratio; }

    public String getNote() { return note; }

    public long getMain_id() { return main_id; }

    public long getObject_id() { return object_id; }

    /**
     * These setters cover the only fields besides id that can change after construction; all other
     * fields are fixed.
     */
    public void setDone(int check_done) { this.check_done = check_done; }

    public void setDate_done(long date_done) { this.date_done = date_done; }

    public void setPosition(int position) { this.position = position; }

    public void setItem_pos(int item_pos) { this.item_pos = item_pos; }

    public void setSum_item(double sum_item) { this.sum_item = sum_item; }

}
