/*
 * Gson-mapped pair of an index and a text, ordered by index so that a list of them can be sorted
 * by position.
 */
package ru.obvador.foreman.objects.contract;

import com.google.gson.annotations.SerializedName;

public class DataCont implements Comparable<DataCont>{

    @SerializedName("index")
    Integer index;

    @SerializedName("text")
    String text;

    public DataCont(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Compares the boxed index values, so sorting a list puts the entries in ascending index
     * order.
     */
    @Override
    public int compareTo(DataCont dataCont) {
        return this.index.compareTo(dataCont.index);
    }
}
