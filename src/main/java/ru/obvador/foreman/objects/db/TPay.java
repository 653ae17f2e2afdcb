/*
 * Gson-mapped payment holding the amount and currency as strings, a date and a note, ordered by
 * date so that a list of payments can be sorted chronologically.
 */
package ru.obvador.foreman.objects.db;

import com.google.gson.annotations.SerializedName;

public class TPay implements Comparable<TPay> {
    @SerializedName("value")
    String value;

    @SerializedName("currency")
    String currency;

    @SerializedName("date")
    Long date;

    @SerializedName("note")
    String note;

    /**
     * The long date is boxed into the Long field, so a payment built here always has a non-null
     * date for compareTo.
     */
    public TPay(String note, long date, String value, String currency) {
        this.note = note;
        this.date = date;
        this.value = value;
        this.currency = currency;
    }

    public long getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Compares the boxed dates, so sorting puts payments in ascending date order.
     */
    @Override
    public int compareTo(TPay tPay) {
        return this.date.compareTo(tPay.date);
    }
}
