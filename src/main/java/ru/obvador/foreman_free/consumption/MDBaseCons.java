/*
 * Holds one consumption record, or the name entry that owns such records. Each of the four
 * constructors fills a different subset of fields, and the rest stay null or 0. Records read from
 * Base_cons set id, name, consumption, text and out_unit. Only the three-argument constructor sets
 * items and unit, and ListText shows the items value of the loaded name as its title.
 */
package ru.obvador.foreman_free.consumption;

import java.io.Serializable;

public class MDBaseCons implements Serializable{

    /**
     * nameId links a record to the entry whose id it names. The five-argument and three-argument
     * constructors leave it at 0.
     */
    public long id, nameId;
    public String name,text,items, out_unit, unit;
    public float consumption;

    public MDBaseCons(long id, long nameId, String name, float consumption, String text,
                      String out_unit) {
        this.id = id;
        this.nameId = nameId;
        this.name = name;
        this.consumption = consumption;
        this.text = text;
        this.out_unit = out_unit;
    }
    
    /**
     * ListText.updateList uses this constructor, so its rows carry no nameId.
     */
    public MDBaseCons(long id, String name, float consumption, String text,
                      String out_unit) {
        this.id = id;
        this.name = name;
        this.consumption = consumption;
        this.text = text; this.out_unit = out_unit;
    }
    
    public MDBaseCons(long id, long nameId, String name, float consumption, String text) {
        this.id = id;
        this.nameId = nameId;
        this.name = name;
        this.consumption = consumption;
        this.text = text;
    }

    /**
     * Only this constructor sets items and unit, so getItems and getUnit return null on any object
     * made another way.
     */
    public MDBaseCons(long id, String items, String unit) {
        this.id = id;
        this.items = items;this.unit = unit;
    }

    public float getCons() {
        return consumption;
    }
    
    public long getID() {
        return id;
    }
    
    public String getItems() {
        return items;
    }
    
    public String getName() {
        return name;
    }
    
    public long getNameID() {
        return nameId;
    }
    
    public String getOut_unit() {
        return out_unit;
    }
    
    public String getText() {
        return text;
    }

public String getUnit() {
        return unit;
    }
}
