/*
 * Carries eight string values, each bound by Gson's @SerializedName to a JSON key spelled like the
 * field, so an instance can be written to or read from JSON. Values are set only by the
 * constructor or by Gson filling the private fields when parsing, and are read through getters;
 * there are no setters.
 */
package ru.obvador.foreman.save_calc;

import com.google.gson.annotations.SerializedName;

public class MDCeil {
    @SerializedName("table")
    private String table;

    @SerializedName("date")
    private String date;

    @SerializedName("name")
    private String name;

    @SerializedName("l")
    private String l;

    @SerializedName("w")
    private String w;

    @SerializedName("w_pan")
    private String w_pan;

    @SerializedName("w_vst")
    private String w_vst;

    @SerializedName("object")
    private String object;

    /**
     * Stores the arguments in declaration order without any checks, so a null or empty argument is
     * kept as it is.
     */
    public MDCeil(String table, String date, String name, String l, String w, String w_pan, String w_vst, String object) {
        this.table = table;
        this.date = date;
        this.name = name;
        this.l = l;
        this.w = w;
        this.w_pan = w_pan;
        this.w_vst = w_vst;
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

    public String getW_pan() {
        return w_pan;
    }

    public String getW_vst() {
        return w_vst;
    }

    public String getObject() {
        return object;
    }

}
