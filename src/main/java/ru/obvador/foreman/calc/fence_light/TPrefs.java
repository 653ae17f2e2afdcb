/*
 * Holds the inputs of a light fence estimate as one value object that Gson can write to JSON and
 * read back, with each field bound to a fixed key by @SerializedName. An instance is built through
 * one of two positional constructors or filled field by field through setters. Most numeric
 * setters take an EditText and store whatever Ftr.getD or Ftr.getI returns for it. The int fields
 * named *_var_price, jump_rows and concrete_mark, and the boolean flag, take plain values instead.
 * The list of lengths is stored as a Double array, and the note is set only by setNote or from
 * JSON.
 */
package ru.obvador.foreman.calc.fence_light;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.obvador.foreman.tools.filters.Ftr;

/**
 * All fields are instance state with no defaults of their own, so a field left unset by the chosen
 * constructor or by JSON stays at the Java default: 0, 0.0, false or null.
 */
public class TPrefs {
    /**
     * The only field without the private modifier, so code in this package can read or write it
     * directly as well as through getNote and setNote. Neither constructor assigns it, so it is
     * null until setNote runs or JSON supplies the "note" key.
     */
    @SerializedName("note")
    String note;
    /**
     * Each key string below is what Gson writes and expects in JSON, independent of the Java field
     * name. Renaming a field is harmless, but changing a key string means JSON written with the
     * old key no longer fills that field.
     */
    @SerializedName("prof_l_var_price")
    private int prof_l_var_price;
    @SerializedName("prof_l_price")
    private double prof_l_price;
    @SerializedName("prof_l_length")
    private double prof_l_length;
    @SerializedName("prof_l_width")
    private double prof_l_width;
    @SerializedName("prof_l_wr")
    private double prof_l_wr;
    @SerializedName("pillars_var_price")
    private int pillars_var_price;
    @SerializedName("pillars_price")
    private double pillars_price;
    @SerializedName("jump_var_price")
    private int jump_var_price;
    @SerializedName("jump_price")
    private double jump_price;
    @SerializedName("jump_rows")
    private int jump_rows;
    @SerializedName("jump_length")
    private double jump_length;
    @SerializedName("screw_price")
    private double screw_price;
    @SerializedName("screw_int")
    private int screw_int;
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
    @SerializedName("gravel_price")
    private double gravel_price;
    @SerializedName("gravel_var_price")
    private int gravel_var_price;
    @SerializedName("gravel_bag_weight")
    private int gravel_bag_weight;
    @SerializedName("job_price")
    private double job_price;
    /**
     * Boxed Double array rather than double[], so setLength can fill it straight from an ArrayList
     * of Double. It stays null when built by the first constructor and no length is set or read.
     */
    @SerializedName("length")
    private Double[] length;

    /**
     * Arguments are matched by position only and many adjacent ones share the type double or int,
     * so passing two of them in swapped order still compiles and silently stores wrong values.
     * This constructor leaves length and note null.
     */
    public TPrefs(int prof_l_var_price, double prof_l_price, double prof_l_length,
           double prof_l_width, double prof_l_wr, int pillars_var_price,
           double pillars_price, int jump_var_price, double jump_price,
           int jump_rows, double jump_length, double screw_price, int screw_int,
           boolean concrete_check, double concrete_quantity,
           double concrete_price, int concrete_mark, double cem_price,
           int cem_bag_weight, int sand_var_price, double sand_price,
           int sand_bag_weight, double gravel_price, int gravel_var_price,
           int gravel_bag_weight, double job_price) {

        this.prof_l_var_price = prof_l_var_price;
        this.prof_l_price = prof_l_price;
        this.prof_l_length = prof_l_length;
        this.prof_l_width = prof_l_width;
        this.prof_l_wr = prof_l_wr;
        this.pillars_var_price = pillars_var_price;
        this.pillars_price = pillars_price;
        this.jump_var_price = jump_var_price;
        this.jump_price = jump_price;
        this.jump_rows = jump_rows;
        this.jump_length = jump_length;
        this.screw_price = screw_price;
        this.screw_int = screw_int;
        this.concrete_check = concrete_check;
        this.concrete_quantity = concrete_quantity;
        this.concrete_price = concrete_price;
        this.concrete_mark = concrete_mark;

        this.cem_price = cem_price;
        this.cem_bag_weight = cem_bag_weight;
        this.sand_var_price = sand_var_price;
        this.sand_price = sand_price;
        this.sand_bag_weight = sand_bag_weight;
        this.gravel_price = gravel_price;
        this.gravel_var_price = gravel_var_price;
        this.gravel_bag_weight = gravel_bag_weight;
        this.job_price = job_price;
    }

    /**
     * Same as the other constructor but with the length array as the first argument. The array
     * reference is stored as given, so the caller and this object share one array.
     */
    public TPrefs(Double[] length, int prof_l_var_price,
                  double prof_l_price, double prof_l_length,
                  double prof_l_width, double prof_l_wr, int pillars_var_price,
                  double pillars_price, int jump_var_price, double jump_price,
                  int jump_rows, double jump_length, double screw_price,
                  int screw_int, boolean concrete_check,
                  double concrete_quantity, double concrete_price,
                  int concrete_mark, double cem_price, int cem_bag_weight,
                  int sand_var_price, double sand_price,
                  int sand_bag_weight, double gravel_price, int gravel_var_price,
                  int gravel_bag_weight, double job_price) {

        this.length = length;
        this.prof_l_var_price = prof_l_var_price;
        this.prof_l_price = prof_l_price;
        this.prof_l_length = prof_l_length;
        this.prof_l_width = prof_l_width;
        this.prof_l_wr = prof_l_wr;
        this.pillars_var_price = pillars_var_price;
        this.pillars_price = pillars_price;
        this.jump_var_price = jump_var_price;
        this.jump_price = jump_price;
        this.jump_rows = jump_rows;
        this.jump_length = jump_length;
        this.screw_price = screw_price;
        this.screw_int = screw_int;
        this.concrete_check = concrete_check;
        this.concrete_quantity = concrete_quantity;
        this.concrete_price = concrete_price;
        this.concrete_mark = concrete_mark;
        this.cem_price = cem_price;
        this.cem_bag_weight = cem_bag_weight;
        this.sand_var_price = sand_var_price;
        this.sand_price = sand_price;
        this.sand_bag_weight = sand_bag_weight;
        this.gravel_price = gravel_price;
        this.gravel_var_price = gravel_var_price;
        this.gravel_bag_weight = gravel_bag_weight;
        this.job_price = job_price;
    }

    /**
     * Returns the stored array itself, so writing an element through the result changes this
     * object's state. It can be null, as described for the field.
     */
    public Double[] getLength() {
        return length;
    }

    public int getProf_l_var_price() {
        return prof_l_var_price;
    }

    public double getProf_l_price() {
        return prof_l_price;
    }

    public double getProf_l_length() {
        return prof_l_length;
    }

    public double getProf_l_width() {
        return prof_l_width;
    }

    public double getProf_l_wr() {
        return prof_l_wr;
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

    /**
     * A null list throws NullPointerException on the size call. An empty list stores a zero-length
     * array rather than null.
     */
    public void setLength(ArrayList<Double> length) {
        // toArray fills the new array sized exactly to the list and returns it. For example, a
        // list of 2.5 and 3.0 becomes a new Double[2] holding both values. Later changes to the
        // list do not reach the stored array, though the Double elements themselves are shared.
        this.length = length.toArray(new Double[length.size()]);
    }

    /**
     * Set directly from an int, unlike the price and size setters that read an EditText. The same
     * pattern holds for the other *_var_price, jump_rows and concrete_mark setters.
     */
    public void setProf_l_var_price(int prof_l_var_price) {
        this.prof_l_var_price = prof_l_var_price;
    }

    /**
     * Stores the double that Ftr.getD returns for the given field rather than any text. The other
     * double setters that take an EditText follow the same pattern.
     */
    public void setProf_l_price(EditText prof_l_price) {
        this.prof_l_price = Ftr.getD(prof_l_price);
    }

    public void setProf_l_length(EditText prof_l_length) {
        this.prof_l_length = Ftr.getD(prof_l_length);
    }

    public void setProf_l_width(EditText prof_l_width) {
        this.prof_l_width = Ftr.getD(prof_l_width);
    }

    public void setProf_l_wr(EditText prof_l_wr) {
        this.prof_l_wr = Ftr.getD(prof_l_wr);
    }

    public void setPillars_var_price(int pillars_var_price) {
        this.pillars_var_price = pillars_var_price;
    }

    public void setPillars_price(EditText pillars_price) {
        this.pillars_price = Ftr.getD(pillars_price);
    }

    public void setJump_var_price(int jump_var_price) {
        this.jump_var_price = jump_var_price;
    }

    public void setJump_price(EditText jump_price) {
        this.jump_price = Ftr.getD(jump_price);
    }

    public void setJump_rows(int jump_rows) {
        this.jump_rows = jump_rows;
    }

    public void setJump_length(EditText jump_length) {
        this.jump_length = Ftr.getD(jump_length);
    }

    public void setScrew_price(EditText screw_price) {
        this.screw_price = Ftr.getD(screw_price);
    }

    /**
     * The int-typed fields screw_int, cem_bag_weight, sand_bag_weight and gravel_bag_weight go
     * through Ftr.getI instead of Ftr.getD, matching their int storage.
     */
    public void setScrew_int(EditText screw_int) {
        this.screw_int = Ftr.getI(screw_int);
    }

    /**
     * The parameter is a boxed Boolean that is auto-unboxed into the primitive field, so passing
     * null throws NullPointerException.
     */
    public void setConcrete_check(Boolean concrete_check) {
        this.concrete_check = concrete_check;
    }

    public void setConcrete_quantity(EditText concrete_quantity) {
        this.concrete_quantity = Ftr.getD(concrete_quantity);
    }

    public void setConcrete_price(EditText concrete_price) {
        this.concrete_price = Ftr.getD(concrete_price);
    }

    public void setConcrete_mark(int concrete_mark) {
        this.concrete_mark = concrete_mark;
    }

    public void setCem_price(EditText cem_price) {
        this.cem_price = Ftr.getD(cem_price);
    }

    public void setCem_bag_weight(EditText cem_bag_weight) {
        this.cem_bag_weight = Ftr.getI(cem_bag_weight);
    }

    public void setSand_var_price(int sand_var_price) {
        this.sand_var_price = sand_var_price;
    }

    public void setSand_price(EditText sand_price) {
        this.sand_price = Ftr.getD(sand_price);
    }

    public void setSand_bag_weight(EditText sand_bag_weight) {
        this.sand_bag_weight = Ftr.getI(sand_bag_weight);
    }

    public void setGravel_var_price(int gravel_var_price) {
        this.gravel_var_price = gravel_var_price;
    }

    public void setGravel_price(EditText gravel_price) {
        this.gravel_price = Ftr.getD(gravel_price);
    }

    public void setGravel_bag_weight(EditText gravel_bag_weight) {
        this.gravel_bag_weight = Ftr.getI(gravel_bag_weight);
    }

    /**
     * Last of the EditText-based setters, with the same Ftr.getD conversion as the other price
     * fields.
     */
    public void setJob_price(EditText job_price) {
        this.job_price = Ftr.getD(job_price);
    }

    /**
     * The only way besides JSON or direct package access to give note a value, since no
     * constructor takes one.
     */
    public void setNote(String note) {
        this.note = note;
    }
}
