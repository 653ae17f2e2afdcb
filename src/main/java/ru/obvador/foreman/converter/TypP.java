/*
 * A length row that Gson reads and writes under the keys pos, name, a and quantity; Converter
 * counts a * quantity, adding it for pos "+" and deducting it for "-".
 */
package ru.obvador.foreman.converter;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

public class TypP {
    @SerializedName("pos")
    private String pos;
    @SerializedName("name")
    private String name;
    @SerializedName("a")
    private float a;
    @SerializedName("quantity")
    private int quantity;

    public TypP(String pos, String name, float a, int quantity){
        this.pos=pos;
        this.name=name;
        this.a=a;
        this.quantity=quantity;
    }

    public String getPos(){return pos;}

    public String getName(){return name;}

    public float getA(){return a;}

    public int getQuantity(){return quantity;}

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parses the field's current text; empty or non-numeric text throws NumberFormatException and
     * leaves a unchanged.
     */
    public void setA(EditText a) {
        this.a = Float.parseFloat(a.getText().toString());
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
