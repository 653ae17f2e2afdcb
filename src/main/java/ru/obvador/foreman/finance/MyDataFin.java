/*
 * Serializable value holder for finance rows and name records: each constructor fills a different
 * subset of fields, the rest keep Java defaults (0 or null), and the getters only read them back,
 * with no setters.
 */
package ru.obvador.foreman.finance;

import java.io.Serializable;

public class MyDataFin implements Serializable {
    private long id, name_id, date_long, object_id;
    private String name, tag, note, date;
    private double sum;
    /**
     * pos acts as the profit or expense flag in MyListAdapterFL, where 1 marks profit and 0
     * expense.
     */
    private int archive, pos;

    MyDataFin(long id, int pos, String tag, String note, double sum, String date, long name_id, long date_long,
              long object_id) {

        this.id = id;
        this.pos = pos;
        this.tag = tag;
        this.note = note;
        this.sum = sum;
        this.date = date;
        this.name_id = name_id;
        this.date_long = date_long;
        this.object_id = object_id;
    }

    /**
     * Fills only note, sum and date; pos stays 0, so such a row is tagged as an expense by
     * MyListAdapterFL.
     */
    MyDataFin(String n, double s, String d) {

        note = n;
        sum = s;
        date = d;
    }

    public MyDataFin(long id, String name, long object_id) { // конструктор для списка имени
        this.id = id;
        this.name = name;
        this.object_id = object_id;
    }

    public MyDataFin(long id, String name) { // конструктор для списка имени
        this.id = id;
        this.name = name;
    }

    /**
     * The only constructor that sets archive; the others leave it at 0.
     */
    MyDataFin(long id, String name, int archive, long object_id) { // конструктор для списка имени
        this.id = id;
        this.name = name;
        this.archive = archive;
        this.object_id = object_id;
    }

    public long getID() {
        return id;
    }

    public String getName() { return name;}

    public int getPos(){
        return pos;
    }

    public String getTag(){
        return tag;
    }

    public String getNote(){
        return note;
    }

    public double getSum(){
        return sum;
    }

    public String getDate(){
        return date;
    }

    public long getNameID() {return name_id;}

    public long getDateLong(){
        return date_long;
    }

    public int getArchive(){
        return archive;
    }

    public long getObject_id() {
        return object_id;
    }
}
