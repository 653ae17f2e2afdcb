/*
 * Holds one set of brick-fence calculator settings, which Gson maps to and from JSON by the key in
 * each SerializedName. Setters that take an EditText parse the field through Ftr: as an int for
 * bag weights and as a double for the others. Option choices are stored as int indices and flags
 * as booleans. Package-private getters return the values, with brick sizes widened to float. Side
 * lengths, the note and the job price are reachable from outside the package. Keys missing from
 * the JSON leave the Java defaults 0, false or null.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.obvador.foreman.tools.filters.Ftr;

public class TPrefsB {

    /**
     * Index of the chosen option, stored as a plain int. Result's same-named TPrefs getter treats
     * 0 differently from any other value.
     */
    @SerializedName("prof_l_var_price")
    private int prof_l_var_price;

    @SerializedName("prof_l_price")
    private double prof_l_price;

    @SerializedName("prof_l_width")
    private double prof_l_width;

    @SerializedName("prof_l_length")
    private double prof_l_length;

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

    /**
     * Row choice as an int; Result's TPrefs counterpart turns 2 into two rows and any other value
     * into three.
     */
    @SerializedName("jump_rows")
    private int jump_rows;

    @SerializedName("jump_length")
    private double jump_length;

    @SerializedName("screw_price")
    private double screw_price;


    @SerializedName("brick_price")
    private double brick_price;

    @SerializedName("brick_price_var")
    private int brick_price_var;

    @SerializedName("brick_pillars_height")
    private double brick_pillars_height;

    /**
     * The JSON key is brick_size_l while the field is brick_l. Stored records depend on the key,
     * so the annotation, not the field name, must stay stable; the same holds for width and
     * height.
     */
    @SerializedName("brick_size_l")
    private int brick_l;

    @SerializedName("brick_size_w")
    private int brick_w;

    @SerializedName("brick_size_h")
    private int brick_h;

    @SerializedName("brick_laying_var")
    private int brick_laying_var;

    /**
     * Stored independently of the two socle row counts below, which keep their values when this
     * flag is false.
     */
    @SerializedName("brick_socle_check")
    private boolean brick_socle_check;

    @SerializedName("brick_socle_h_row")
    private int brick_socle_h_row;

    @SerializedName("brick_socle_w_row")
    private int brick_socle_w_row;


    @SerializedName("base_width")
    private double base_width;

    @SerializedName("base_height")
    private double base_height;

    @SerializedName("base_pill_depth")
    private double base_pill_depth;

    @SerializedName("base_pill_section")
    private double base_pill_section;

    @SerializedName("base_arm_price")
    private double base_arm_price;


    @SerializedName("concrete_check")
    private boolean concrete_check;

    @SerializedName("concrete_price")
    private double concrete_price;

    /**
     * Index of the chosen mark. Result uses the TPrefs counterpart to index eight-entry mix
     * tables, so values outside 0..7 throw there.
     */
    @SerializedName("concrete_mark")
    private int concrete_mark;

    @SerializedName("cem_price")
    private double cem_price;

    /**
     * Bag weights are ints read with Ftr.getI, unlike the prices, which are doubles.
     */
    @SerializedName("cem_bag_weight")
    private int cem_bag_weight;

    /**
     * Int choice; Result's counterpart turns 0 into per-bag pricing and other values into a factor
     * of 1000.
     */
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
     * Gson serializes fields whatever their access modifier, so this package-private field is
     * written and read like the private ones.
     */
    @SerializedName("note")
    String note;


    /**
     * Boxed array of side lengths, null until setLength runs or JSON with this key is parsed.
     */
    @SerializedName("length")
    private Double[] length;

    /**
     * Returns the stored array itself, so changing its elements changes this object.
     */
    public Double[] getLength(){return length;}

    int getProf_l_var_price() {
        return prof_l_var_price;
    }

    double getProf_l_price() {
        return prof_l_price;
    }

    double getProf_l_length() {
        return prof_l_length;
    }

    double getProf_l_width() {
        return prof_l_width;
    }

    double getProf_l_wr() {
        return prof_l_wr;
    }


    int getPillars_var_price() {
        return pillars_var_price;
    }

    double getPillars_price() {
        return pillars_price;
    }



    int getJump_var_price() {
        return jump_var_price;
    }

    double getJump_price() {
        return jump_price;
    }

    int getJump_rows() {
        return jump_rows;
    }

    double getJump_length() {
        return jump_length;
    }


    double getScrew_price() {
        return screw_price;
    }




    double getBrick_price() {
        return brick_price;
    }

    int getBrick_price_var() {
        return brick_price_var;
    }

    double getBrick_pillars_height() {
        return brick_pillars_height;
    }

    /**
     * Brick sizes are stored as int and widened to float on return.
     */
    float getBrick_l() {
        return brick_l;
    }

    float getBrick_w() {
        return brick_w;
    }

    float getBrick_h() {
        return brick_h;
    }

    int getBrick_laying_var(){
        return brick_laying_var;
    }


    boolean getBrick_socle_check() {
        return brick_socle_check;
    }

    int getBrick_socle_h_row() {
        return brick_socle_h_row;
    }

    int getBrick_socle_w_row() {
        return brick_socle_w_row;
    }


    double getBase_width() {
        return base_width;
    }

    double getBase_height() {
        return base_height;
    }


    double getBase_pill_depth() {
        return base_pill_depth;
    }

    double getBase_pill_section() {
        return base_pill_section;
    }


    double getBase_arm_price() {
        return base_arm_price;
    }


    boolean getConcrete_check() {
        return concrete_check;
    }

    double getConcrete_price() {
        return concrete_price;
    }

    int getConcrete_mark() {
        return concrete_mark;
    }

    double getCem_price() {
        return cem_price;
    }

    int getCem_bag_weight() {
        return cem_bag_weight;
    }


    int getSand_var_price() {
        return sand_var_price;
    }

    double getSand_price() {
        return sand_price;
    }

    int getSand_bag_weight() {
        return sand_bag_weight;
    }


    int getGravel_var_price() {
        return gravel_var_price;
    }

    double getGravel_price() {
        return gravel_price;
    }

    int getGravel_bag_weight() {
        return gravel_bag_weight;
    }


    double getJob_price() {
        return job_price;
    }


    public String getNote(){return note;}



    // Setters
    public void setLength(ArrayList<Double> length) {
        // Copies the list into a new array of the same size, so later changes to the list do not
        // reach this object; a null list throws.
        this.length = length.toArray(new Double[length.size()]);
    }

    void setProf_l_var_price(int prof_l_var_price) {
        this.prof_l_var_price = prof_l_var_price;
    }

    /**
     * Reads the text once, through Ftr, at call time; later edits to the field need another call.
     */
    void setProf_l_price(EditText et) {
        this.prof_l_price = Ftr.getD(et);
    }

    void setProf_l_length(EditText et) {
        this.prof_l_length = Ftr.getD(et);
    }

    void setProf_l_width(EditText et) {
        this.prof_l_width = Ftr.getD(et);
    }

    void setProf_l_wr(EditText et) {
        this.prof_l_wr = Ftr.getD(et);
    }


    void setPillars_var_price(int pillars_var_price) {
        this.pillars_var_price = pillars_var_price;
    }

    void setPillars_price(EditText et) {
        this.pillars_price = Ftr.getD(et);
    }


    void setJump_var_price(int jump_var_price) {
        this.jump_var_price = jump_var_price;
    }

    void setJump_price(EditText et) {
        this.jump_price = Ftr.getD(et);
    }

    void setJump_rows(int jump_rows) {
        this.jump_rows = jump_rows;
    }

    void setJump_length(EditText et) {
        this.jump_length = Ftr.getD(et);
    }


    void setScrew_price(EditText et) {
        this.screw_price = Ftr.getD(et);
    }



    void setBrick_price(EditText et) {
        this.brick_price = Ftr.getD(et);
    }

    void setBrick_price_var(int brick_price_var) {
        this.brick_price_var = brick_price_var;
    }

    void setBrick_pillars_height(EditText et) {
        this.brick_pillars_height = Ftr.getD(et);
    }

    void setBrick_l(int brick_l) {
        this.brick_l = brick_l;
    }

    void setBrick_w(int brick_w) {
        this.brick_w = brick_w;
    }

    void setBrick_h(int brick_h) {
        this.brick_h = brick_h;
    }

    void setBrick_laying_var(int brick_laying_var) {
        this.brick_laying_var = brick_laying_var;
    }


    void setBrick_socle_check(boolean brick_socle_check) {
        this.brick_socle_check = brick_socle_check;
    }

    void setBrick_socle_h_row(int brick_socle_h_row) {
        this.brick_socle_h_row = brick_socle_h_row;
    }

    void setBrick_socle_w_row(int brick_socle_w_row) {
        this.brick_socle_w_row = brick_socle_w_row;
    }


    void setBase_width(EditText et) {
        this.base_width = Ftr.getD(et);
    }

    void setBase_height(EditText et) {
        this.base_height = Ftr.getD(et);
    }


    void setBase_pill_depth(EditText et) {
        this.base_pill_depth = Ftr.getD(et);
    }


    void setBase_pill_section(EditText et) {
        this.base_pill_section = Ftr.getD(et);
    }


    void setBase_arm_price(EditText et) {
        this.base_arm_price = Ftr.getD(et);
    }


    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    void setConcrete_check(Boolean concrete_check) {
        this.concrete_check = concrete_check;
    }

    void setConcrete_price(EditText et) {
        this.concrete_price = Ftr.getD(et);
    }

    void setConcrete_mark(int concrete_mark) {
        this.concrete_mark = concrete_mark;
    }

    void setCem_price(EditText et) {
        this.cem_price = Ftr.getD(et);
    }

    /**
     * Parsed with Ftr.getI to match the int field.
     */
    void setCem_bag_weight(EditText et) {
        this.cem_bag_weight = Ftr.getI(et);
    }


    void setSand_var_price(int sand_var_price) {
        this.sand_var_price = sand_var_price;
    }

    void setSand_price(EditText et) {
        this.sand_price = Ftr.getD(et);
    }

    void setSand_bag_weight(EditText et) {
        this.sand_bag_weight = Ftr.getI(et);
    }



    void setGravel_var_price(int gravel_var_price) {
        this.gravel_var_price = gravel_var_price;
    }

    void setGravel_price(EditText et) {
        this.gravel_price = Ftr.getD(et);
    }

    void setGravel_bag_weight(EditText et) {
        this.gravel_bag_weight = Ftr.getI(et);
    }


    /**
     * Public, unlike most setters here, so code outside this package can set the labour price.
     */
    public void setJob_price(EditText et) {
        this.job_price = Ftr.getD(et);
    }

    /**
     * Stored as given, with no parsing; the value may be null and is serialized under the key
     * note.
     */
    public void setNote(String note){
        this.note = note;
    }
}
