/*
 * Serializable value holder for finance rows, used both for names (id, name, archive flag) and for
 * entries (tag, note, sum, date, name id). Each constructor fills only the fields of one such
 * shape and leaves the rest at Java defaults, so getters for unset fields return null or 0.
 */
package ru.obvador.foreman_free.finance;

import java.io.Serializable;

public class MyDataFin implements Serializable {
    public long id;
    public String tag;
    public float sum;
    public String date;
    public long dateLong;
    public String name;
    /**
     * Sum kept as text, filled only by the constructor that takes a String sum and read through
     * getSum_e.
     */
    public String sumText;
    public String note;
    public long nameId;
    /**
     * Archive flag read by ListNameFin: 0 is active, and toggling turns any other value back into
     * 0.
     */
    public int archive;

    public MyDataFin(long id, String name, int archive) {
        this.id = id;
        this.name = name;
        this.archive = archive;
    }

    public MyDataFin(long id, String tag, String note, float sum, String date, long nameId, long dateLong) {
        this.id = id;
        this.tag = tag;
        this.note = note;
        this.sum = sum;
        this.date = date;
        this.nameId = nameId;
        this.dateLong = dateLong;
    }

    public MyDataFin(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public MyDataFin(String note, float sum, String date) {
        this.note = note;
        this.sum = sum;
        this.date = date;
    }

    public MyDataFin(String note, String sumText, String date) {
        this.note = note;
        this.sumText = sumText;
        this.date = date;
    }

    public long getID() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getNote() {
        return note;
    }

    public float getSum() {
        return sum;
    }

    public String getSum_e() {
        return sumText;
    }

    public String getDate() {
        return date;
    }

    public long getDateLong() {
        return dateLong;
    }

    public long getNameID() {
        return nameId;
    }

    public String getName() {
        return name;
    }

    public int getArchive() {
        return archive;
    }

}
