/*
 * Carries eight string values for JSON through Gson, each field bound by @SerializedName to a key
 * named like the field, including the underscored key arr_v. In code the constructor is the only
 * way to set values and the getters return them unchanged; Gson fills the private fields directly
 * when parsing.
 */
package ru.obvador.foreman.save_calc;

import com.google.gson.annotations.SerializedName;

public class MDConcrete {

    @SerializedName("table")
    private String table;

    @SerializedName("date")
    private String date;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("mark")
    private String mark;

    @SerializedName("arr_v")
    private String arr_v;

    @SerializedName("correction")
    private String correction;

    @SerializedName("object")
    private String object;

    /**
     * Arguments are stored by position, so swapping two of these same-typed String arguments at a
     * call site still compiles but fills the wrong keys.
     */
    public MDConcrete(String table, String date, String name, String type, String mark, String arr_v, String correction, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.type = type;
        this.mark = mark;
        this.arr_v = arr_v;
        this.correction = correction;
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

    public String getType() {
        return type;
    }

    public String getMark() {
        return mark;
    }

    public String getArr_v() {
        return arr_v;
    }

    public String getCorrection() {
        return correction;
    }

    public String getObject() {
        return object;
    }

}
