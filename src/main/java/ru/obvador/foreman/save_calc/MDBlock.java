/*
 * Holds one saved record as a Gson data object with the table, date, name, price, price_pos and
 * object fields of MDBalk, but with seam, t_wall and arr_wall in place of kol and rb. Each field
 * is serialized under the key in its @SerializedName, identical to the field name, so Java renames
 * keep the JSON keys. Every value stays an unparsed string, and an instance cannot change after
 * construction because only getters are exposed.
 */
package ru.obvador.foreman.save_calc;

import com.google.gson.annotations.SerializedName;

public class MDBlock {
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
    @SerializedName("seam")
    private String seam;
    @SerializedName("t_wall")
    private String t_wall;
    @SerializedName("arr_wall")
    private String arr_wall;
    @SerializedName("price")
    private String price;
    @SerializedName("price_pos")
    private String price_pos;
    @SerializedName("object")
    private String object;

    /**
     * All twelve parameters are Strings, so swapped arguments still compile; the order must be
     * table, date, name, l, w, h, seam, t_wall, arr_wall, price, price_pos, object.
     */
    public MDBlock(String table, String date, String name, String l,
                   String w, String h, String seam, String t_wall, String arr_wall,
                   String price, String price_pos, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.w = w;
        this.h = h;
        this.seam = seam;
        this.t_wall = t_wall;
        this.arr_wall = arr_wall;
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

    public String getSeam() {
        return seam;
    }

    public String getT_wall() {
        return t_wall;
    }

    public String getArr_wall() {
        return arr_wall;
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
