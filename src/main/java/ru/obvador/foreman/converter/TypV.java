/*
 * A volume row that Gson reads and writes under the keys pos, name, a, b, c, v and quantity;
 * Converter uses v * quantity for totals and prints a, b and c with it. v is stored as given
 * rather than computed from a, b and c.
 */
package ru.obvador.foreman.converter;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

public class TypV {
    @SerializedName("pos")
    private String pos;
    @SerializedName("name")
    private String name;
    @SerializedName("a")
    private float a;
    @SerializedName("b")
    private float b;
    @SerializedName("c")
    private float c;
    @SerializedName("v")
    private float v;
    @SerializedName("quantity")
    private int quantity;

    public TypV(String pos, String name, float a, float b, float c, float v, int quantity){
        this.pos=pos;
        this.name=name;
        this.a=a;
        this.b=b;
        this.c=c;
        this.v=v;
        this.quantity=quantity;
    }

    public String getPos(){return pos;}

    public String getName(){return name;}

    public float getA(){return a;}

    public float getB(){return b;}

    public float getC(){return c;}

    public float getV(){return v;}

    public int getQuantity(){return quantity;}

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same parsing as TypS.setA: text that is not a float throws NumberFormatException. c and v
     * have no setters, so they change only through the constructor or Gson.
     */
    public void setA(EditText a) {
        this.a = Float.parseFloat(a.getText().toString());
    }

    public void setB(EditText b) {
        this.b = Float.parseFloat(b.getText().toString());
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
