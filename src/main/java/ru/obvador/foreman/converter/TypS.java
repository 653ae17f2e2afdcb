/*
 * An area row that Gson reads and writes under the keys pos, name, a, b, s and quantity; Converter
 * uses s * quantity for totals and prints a and b beside it. s is stored as given, and nothing
 * here computes it from a and b.
 */
package ru.obvador.foreman.converter;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

public class TypS {

    @SerializedName("pos")
    private String pos;
    @SerializedName("name")
    private String name;
    @SerializedName("a")
    private float a;
    @SerializedName("b")
    private float b;
    @SerializedName("s")
    private float s;
    @SerializedName("quantity")
    private int quantity;

    public TypS(String pos, String name, float a, float b, float s, int quantity){
        this.pos=pos;
        this.name=name;
        this.a=a;
        this.b=b;
        this.s=s;
        this.quantity=quantity;
    }

    public String getPos(){return pos;}

    public String getName(){return name;}

    public float getA(){return a;}

    public float getB(){return b;}

    public float getS(){return s;}

    public int getQuantity(){return quantity;}

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parses the field's text with Float.parseFloat; empty or non-numeric text throws
     * NumberFormatException.
     */
    public void setA(EditText a) {
        this.a = Float.parseFloat(a.getText().toString());
    }

    public void setB(EditText b) {
        this.b = Float.parseFloat(b.getText().toString());
    }

    /**
     * Setting a or b leaves s as it was, so s changes only through this setter, the constructor or
     * Gson.
     */
    public void setS(EditText s) {
        this.s = Float.parseFloat(s.getText().toString());
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
