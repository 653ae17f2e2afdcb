/*
 * Holds one saved record as a Gson data object in the same shape as MDArmature, but with w and h
 * where that class has d. Every field is written under the JSON key named in its @SerializedName,
 * which equals the field name, so Java renames do not change the keys. Values are kept as unparsed
 * strings, and with getters only an instance stays unchanged after construction.
 */
package ru.obvador.foreman.save_calc;

import com.google.gson.annotations.SerializedName;

public class MDBalk {
    @SerializedName("table") // значение в формате JSON
    private String table;
    @SerializedName("date")
    private String date;
    @SerializedName("name")
    private String name;
    @SerializedName("l")
    private String l;
    @SerializedName("w")
    private String w;
    @SerializedName("h")
    private String h;
    @SerializedName("kol")
    private String kol;
    @SerializedName("rb")
    private String rb;
    @SerializedName("price")
    private String price;
    @SerializedName("price_pos")
    private String price_pos;
    @SerializedName("object")
    private String object;

    /**
     * All eleven parameters are Strings, so a swap still compiles; the order must be table, date,
     * name, l, w, h, kol, rb, price, price_pos, object.
     */
    public MDBalk(String table, String date, String name, String l,
                  String w, String h, String kol, String rb,
                  String price, String price_pos, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.w = w;
        this.h = h;
        this.kol = kol;
        this.rb = rb;
        this.price = price;
        this.price_pos = price_pos;
        this.object = object;
    }

    public String getTable() {
        return table;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getL() {
        return l;
    }

    public String getW() {
        return w;
    }

    public String getH() {
        return h;
    }

    public String getKol() {
        return kol;
    }

    public String getRb() {
        return rb;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_pos() {
        return price_pos;
    }

    public String getObject() {
        return object;
    }

}
