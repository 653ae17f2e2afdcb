/*
 * Holds one saved record as a Gson data object, tagged with the name of its source table. Each
 * field is serialized under the key in its @SerializedName, which matches the field name, so
 * renaming a Java field leaves the JSON keys unchanged. All values stay strings exactly as passed,
 * with no parsing or checks, and there are only getters, so an instance never changes after
 * construction.
 */
package ru.obvador.foreman.save_calc;

import com.google.gson.annotations.SerializedName;

public class MDArmature {

    @SerializedName("table") // значение в формате JSON
    private String table;
    @SerializedName("date")
    private String date;
    @SerializedName("name")
    private String name;
    @SerializedName("l")
    private String l;
    @SerializedName("d")
    private String d;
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
     * All ten parameters are Strings, so swapped arguments still compile; the order must be table,
     * date, name, l, d, kol, rb, price, price_pos, object.
     */
    public MDArmature(String table, String date,
                      String name, String l, String d,
                      String kol, String rb, String price,
                      String price_pos, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.d = d;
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

    public String getD() {
        return d;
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
