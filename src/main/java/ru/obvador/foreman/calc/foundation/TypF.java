/*
 * Holds one foundation type's dimensions and price as doubles, mapped by Gson to the JSON keys
 * "A", "B", "C", "H", "W", "W1" and "Price", plus a text note. The getters return the stored
 * values. The setters take no number; each one parses its value from a form field through
 * Ftr.getD. Note has no setter here, so it is filled by deserialization.
 */
package ru.obvador.foreman.calc.foundation;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import ru.obvador.foreman.tools.filters.Ftr;

public class TypF {
    @SerializedName("A")
    double a;
    @SerializedName("B")
    double b;
    @SerializedName("C")
    double c;
    @SerializedName("H")
    double h;
    @SerializedName("W")
    double w;
    @SerializedName("W1")
    double w1;
    @SerializedName("Price")
    double price;
    @SerializedName("note")
    String note;

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getC() {
        return c;
    }

    public double getH() {
        return h;
    }

    public double getW() {
        return w;
    }

    public double getW1() {
        return w1;
    }

    public double getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }

    /**
     * Each setter overwrites its field with whatever Ftr.getD returns for the field's current
     * text. No range check happens here.
     */
    public void setA(EditText editText) {
        this.a = Ftr.getD(editText);
    }

    public void setB(EditText editText) {
        this.b = Ftr.getD(editText);
    }

    public void setC(EditText editText) {
        this.c = Ftr.getD(editText);
    }

    public void setH(EditText editText) {
        this.h = Ftr.getD(editText);
    }

    public void setW(EditText editText) {
        this.w = Ftr.getD(editText);
    }

    public void setW1(EditText editText) {
        this.w1 = Ftr.getD(editText);
    }

    public void setPrice(EditText editText) {
        this.price = Ftr.getD(editText);
    }


}
