/*
 * Holds the inputs of the picket fence calculation as one object whose fields Gson maps to and
 * from JSON under the keys given in each @SerializedName. Setters that take an EditText store what
 * Ftr.getD returns for double fields or Ftr.getI returns for int fields, while setters that take
 * an int, Boolean, String or list store the value as passed. The getters return stored values
 * unchanged, so a caller fills the object from the form first and then reads or serializes it.
 * Gson fills fields directly rather than through these setters, so a loaded object never passes
 * through Ftr.
 */
package ru.obvador.foreman.calc.fence_picket;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.obvador.foreman.tools.filters.Ftr;

public class TPrefs {
    /**
     * Boxed Double array, so Gson writes it as a JSON array of numbers; it stays null until
     * setLength or a load fills it.
     */
    @SerializedName("length")
    private Double[] length;
    /**
     * The *_var_price fields hold an int option chosen by the caller rather than a number read
     * from a view, and this class stores them without checking any range.
     */
    @SerializedName("picket_var_price")
    private int picket_var_price;
    @SerializedName("picket_price")
    private double picket_price;
    @SerializedName("picket_length")
    private double picket_length;
    @SerializedName("picket_width")
    private double picket_width;
    @SerializedName("picket_interval")
    private double picket_interval;
    /**
     * Stored as a double although its setter takes an int, so a value such as 2 is widened to 2.0
     * and serialized as 2.0.
     */
    @SerializedName("picket_side_var")
    private double picket_side_var;

    @SerializedName("pillars_length")
    private double pillars_length;
    @SerializedName("pillars_var_price")
    private int pillars_var_price;
    @SerializedName("pillars_price")
    private double pillars_price;

    @SerializedName("jump_price")
    private double jump_price;
    @SerializedName("jump_var_price")
    private int jump_var_price;
    @SerializedName("jump_rows")
    private int jump_rows;
    @SerializedName("jump_length")
    private double jump_length;

    @SerializedName("screw_price")
    private double screw_price;
    /**
     * An int unlike the neighbouring prices, filled through Ftr.getI rather than Ftr.getD.
     */
    @SerializedName("screw_int")
    private int screw_int;

    public Double[] getLength() {
        return length;
    }

    public int getPicket_var_price() {
        return picket_var_price;
    }

    public double getPicket_price() {
        return picket_price;
    }

    public double getPicket_length() {
        return picket_length;
    }

    public double getPicket_width() {
        return picket_width;
    }

    public double getPicket_interval() {
        return picket_interval;
    }

    public double getPicket_side_var() {
        return picket_side_var;
    }

    public double getPillars_length() {
        return pillars_length;
    }

    public int getPillars_var_price() {
        return pillars_var_price;
    }

    public double getPillars_price() {
        return pillars_price;
    }

    public int getJump_var_price() {
        return jump_var_price;
    }

    public double getJump_price() {
        return jump_price;
    }

    public int getJump_rows() {
        return jump_rows;
    }

    public double getJump_length() {
        return jump_length;
    }

    public double getScrew_price() {
        return screw_price;
    }

    public int getScrew_int() {
        return screw_int;
    }

    /**
     * Backed by a primitive boolean, so an object loaded from JSON that lacks this key reads false
     * here.
     */
    public boolean getConcrete_check() {
        return concrete_check;
    }

    public double getConcrete_quantity() {
        return concrete_quantity;
    }

    public double getConcrete_price() {
        return concrete_price;
    }

    public int getConcrete_mark() {
        return concrete_mark;
    }

    public double getCem_price() {
        return cem_price;
    }

    public int getCem_bag_weight() {
        return cem_bag_weight;
    }

    public int getSand_var_price() {
        return sand_var_price;
    }

    public double getSand_price() {
        return sand_price;
    }

    public int getSand_bag_weight() {
        return sand_bag_weight;
    }

    public int getGravel_var_price() {
        return gravel_var_price;
    }

    public double getGravel_price() {
        return gravel_price;
    }

    public int getGravel_bag_weight() {
        return gravel_bag_weight;
    }

    public double getJob_price() {
        return job_price;
    }

    public String getNote() {
        return note;
    }

    @SerializedName("concrete_check")
    private boolean concrete_check;
    @SerializedName("concrete_quantity")
    private double concrete_quantity;
    @SerializedName("concrete_price")
    private double concrete_price;

    @SerializedName("concrete_mark")
    private int concrete_mark;
    @SerializedName("cem_price")
    private double cem_price;
    @SerializedName("cem_bag_weight")
    private int cem_bag_weight;
    @SerializedName("sand_var_price")
    private int sand_var_price;
    @SerializedName("sand_price")
    private double sand_price;
    @SerializedName("sand_bag_weight")
    private int sand_bag_weight;
    @SerializedName("gravel_var_price")
    private int gravel_var_price;
    @SerializedName("gravel_price")
    private double gravel_price;
    @SerializedName("gravel_bag_weight")
    private int gravel_bag_weight;

    @SerializedName("job_price")
    private double job_price;

    /**
     * This field has package access while the others are private, and it is the only value stored
     * as a String.
     */
    @SerializedName("note")
    String note;

    /**
     * Copies the list into a new array sized to the list, so later changes to the list do not
     * reach the stored array; an empty list stores an empty array, and a null list throws
     * NullPointerException before anything is stored.
     */
    public void setLength(ArrayList<Double> length) {
        this.length = length.toArray(new Double[length.size()]);
    }

    public void setPicket_var_price(int picket_var_price) {this.picket_var_price = picket_var_price;}

    /**
     * Whatever Ftr.getD returns for an empty or non-numeric field is stored as is, since no check
     * follows the call.
     */
    public void setPicket_price(EditText v) {this.picket_price = Ftr.getD(v);}

    public void setPicket_length(EditText v) {this.picket_length = Ftr.getD(v);}

    public void setPicket_width(EditText v) {this.picket_width = Ftr.getD(v);}

    /**
     * This setter writes picket_interval, the field that getPicket_interval reads back.
     */
    public void setPicker_interval(EditText v) {this.picket_interval = Ftr.getD(v);}

    /**
     * The int argument is widened to double on assignment, so 3 is stored as 3.0.
     */
    public void setPicket_side_var(int picket_side_var) {this.picket_side_var = picket_side_var;}

    public void setPillars_length(EditText v) {this.pillars_length = Ftr.getD(v);}

    public void setPillars_var_price(int pillars_var_price) {this.pillars_var_price = pillars_var_price;}

    public void setPillars_price(EditText v) {this.pillars_price = Ftr.getD(v);}

    public void setJump_var_price(int jump_var_price) {this.jump_var_price = jump_var_price;}

    public void setJump_price(EditText v) {this.jump_price = Ftr.getD(v);}

    public void setJump_rows(int jump_rows) {this.jump_rows = jump_rows;}

    public void setJump_length(EditText v) {this.jump_length = Ftr.getD(v);}

    public void setScrew_price(EditText v) {this.screw_price = Ftr.getD(v);}

    /**
     * Uses Ftr.getI, so the stored count is an int.
     */
    public void setScrew_int(EditText v) {this.screw_int = Ftr.getI(v);}

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing into the
     * primitive field.
     */
    public void setConcrete_check(Boolean b) {this.concrete_check = b;}

    public void setConcrete_quantity(EditText v) {this.concrete_quantity = Ftr.getD(v);}

    public void setConcrete_price(EditText v) {this.concrete_price = Ftr.getD(v);}

    public void setConcrete_mark(int concrete_mark) {this.concrete_mark = concrete_mark;}

    public void setCem_price(EditText v) {this.cem_price = Ftr.getD(v);}

    /**
     * Bag weights for cement, sand and gravel all go through Ftr.getI and are kept as whole
     * numbers.
     */
    public void setCem_bag_weight(EditText v) {this.cem_bag_weight = Ftr.getI(v);}

    public void setSand_var_price(int sand_var_price) {this.sand_var_price = sand_var_price;}

    public void setSand_price(EditText v) {this.sand_price = Ftr.getD(v);}

    public void setSand_bag_weight(EditText v) {this.sand_bag_weight = Ftr.getI(v);}

    public void setGravel_var_price(int gravel_var_price) {this.gravel_var_price = gravel_var_price;}

    public void setGravel_price(EditText v) {this.gravel_price = Ftr.getD(v);}

    public void setGravel_bag_weight(EditText v) {this.gravel_bag_weight = Ftr.getI(v);}

    public void setJob_price(EditText v) {this.job_price = Ftr.getD(v);}

    /**
     * Stored as passed, so null is kept and Gson omits the key by default when serializing.
     */
    public void setNote(String note) {this.note = note;}
}
