/*
 * Holds every input of a brick-fence calculation in one object that Gson can serialize: each field
 * carries a @SerializedName key equal to its own name, so the JSON keys stay the same even if a
 * Java field is renamed. Values come in through one of two constructors or through setters. Most
 * setters for numeric fields parse the current text of an Android EditText, while selector-style
 * values (the *_var fields, rows, sizes, marks and flags) arrive as plain ints or booleans.
 * Getters return the stored values unchanged. No constructor sets brick_h, brick_l or brick_w, so
 * they stay 0 unless their setters run or deserialized JSON supplies them.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TPrefsFenceBr {
    /**
     * Brick height, length and width (these three fields) are the only values that neither
     * constructor assigns; they are filled only by setBrick_h/l/w or by deserialization.
     */
    @SerializedName("brick_h")
    private int brick_h;
    @SerializedName("brick_l")
    private int brick_l;
    @SerializedName("brick_w")
    private int brick_w;
    /**
     * The *_var_price ints hold a selector index stored as given; no setter or constructor checks
     * their range.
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
    /**
     * Parsed with Integer.parseInt in setScrew_int, so the text behind it must be a whole number.
     */
    @SerializedName("screw_int")
    private int screw_int;
    @SerializedName("brick_pillars_height")
    private double brick_pillars_height;
    @SerializedName("brick_price")
    private double brick_price;
    @SerializedName("brick_pillars_size")
    private int brick_pillars_size;
    @SerializedName("brick_var")
    private int brick_var;
    /**
     * Paired with brick_socle_h_var and brick_socle_w_var; the flag and the two indices are stored
     * independently, and no code here ties one to the others.
     */
    @SerializedName("brick_socle")
    private boolean brick_socle;
    @SerializedName("brick_socle_h_var")
    private int brick_socle_h_var;
    @SerializedName("brick_socle_w_var")
    private int brick_socle_w_var;
    @SerializedName("base_width")
    private double base_width;
    @SerializedName("base_height")
    private double base_height;
    @SerializedName("base_pill_depth")
    private double base_pill_depth;
    @SerializedName("base_pill_d")
    private double base_pill_d;
    @SerializedName("base_arm_value")
    private double base_arm_value;
    /**
     * Stored as a primitive, so a JSON document without this key, or the first constructor path,
     * leaves it false.
     */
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
    /**
     * The *_bag_weight fields are ints parsed with Integer.parseInt, unlike the prices, which are
     * doubles.
     */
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
     * Boxed Double[] rather than double[], so single entries may be null; the array itself is null
     * after the first constructor until setLength or JSON fills it.
     */
    @SerializedName("length")
    private Double[] length;

    /**
     * Leaves length null and the three brick dimensions at 0; a caller that later reads
     * getLength() must set it first or handle null.
     */
    public TPrefsFenceBr(int prof_l_var_price, double prof_l_price, double prof_l_length, double prof_l_width, double prof_l_wr, int pillars_var_price, double pillars_price, int jump_var_price, double jump_price, int jump_rows, double jump_length, double screw_price, int screw_int, double brick_pillars_height, double brick_price, int brick_pillars_size, int brick_var, boolean brick_socle, int brick_socle_h_var, int brick_socle_w_var, double base_width, double base_height, double base_pill_depth, double base_pill_d, double base_arm_value, boolean concrete_check, double concrete_quantity, double concrete_price, int concrete_mark, double cem_price, int cem_bag_weight, int sand_var_price, double sand_price, int sand_bag_weight, double gravel_price, int gravel_var_price, int gravel_bag_weight, double job_price) {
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
        this.brick_pillars_height = brick_pillars_height;
        this.brick_price = brick_price;
        this.brick_pillars_size = brick_pillars_size;
        this.brick_var = brick_var;
        this.brick_socle = brick_socle;
        this.brick_socle_h_var = brick_socle_h_var;
        this.brick_socle_w_var = brick_socle_w_var;
        this.base_width = base_width;
        this.base_height = base_height;
        this.base_pill_depth = base_pill_depth;
        this.base_pill_d = base_pill_d;
        this.base_arm_value = base_arm_value;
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
     * Same as the other constructor plus length; the array is stored by reference, so the caller
     * and this object share it and later writes to either are seen by both.
     */
    public TPrefsFenceBr(Double[] length, int prof_l_var_price, double prof_l_price, double prof_l_length, double prof_l_width, double prof_l_wr, int pillars_var_price, double pillars_price, int jump_var_price, double jump_price, int jump_rows, double jump_length, double screw_price, int screw_int, double brick_pillars_height, double brick_price, int brick_pillars_size, int brick_var, boolean brick_socle, int brick_socle_h_var, int brick_socle_w_var, double base_width, double base_height, double base_pill_depth, double base_pill_d, double base_arm_value, boolean concrete_check, double concrete_quantity, double concrete_price, int concrete_mark, double cem_price, int cem_bag_weight, int sand_var_price, double sand_price, int sand_bag_weight, double gravel_price, int gravel_var_price, int gravel_bag_weight, double job_price) {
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
        this.brick_pillars_height = brick_pillars_height;
        this.brick_price = brick_price;
        this.brick_pillars_size = brick_pillars_size;
        this.brick_var = brick_var;
        this.brick_socle = brick_socle;
        this.brick_socle_h_var = brick_socle_h_var;
        this.brick_socle_w_var = brick_socle_w_var;
        this.base_width = base_width;
        this.base_height = base_height;
        this.base_pill_depth = base_pill_depth;
        this.base_pill_d = base_pill_d;
        this.base_arm_value = base_arm_value;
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
     * Returns the internal array itself, not a copy, so element writes by the caller change this
     * object; may be null as explained on the field.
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

    public double getBrick_price() {
        return brick_price;
    }

    public double getBrick_pillars_height() {
        return brick_pillars_height;
    }

    public int getBrick_pillars_size() {
        return brick_pillars_size;
    }

    public int getBrick_var() {
        return brick_var;
    }

    /**
     * Returns 0 unless setBrick_l ran or JSON carried "brick_l", since no constructor sets it; the
     * same holds for getBrick_w and getBrick_h.
     */
    public int getBrick_l() {
        return brick_l;
    }

    public int getBrick_w() {
        return brick_w;
    }

    public int getBrick_h() {
        return brick_h;
    }

    /**
     * Named get… instead of is…; Gson reads the annotated fields, not this getter, so the name
     * does not affect the JSON.
     */
    public boolean getBrick_socle() {
        return brick_socle;
    }

    public int getBrick_socle_h_var() {
        return brick_socle_h_var;
    }

    public int getBrick_socle_w_var() {
        return brick_socle_w_var;
    }

    public double getBase_width() {
        return base_width;
    }

    public double getBase_height() {
        return base_height;
    }

    public double getBase_pill_depth() {
        return base_pill_depth;
    }

    public double getBase_pill_d() {
        return base_pill_d;
    }

    public double getBase_arm_value() {
        return base_arm_value;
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

    /**
     * Copies the list into a fresh array sized to the list, so later changes to the list do not
     * reach this object; e.g. a list [12.5, 8.0] gives a two-element array, an empty list gives a
     * zero-length array (not null), and a null list throws NullPointerException.
     */
    public void setLength(ArrayList<Double> lengthArr) {
        length = lengthArr.toArray(new Double[lengthArr.size()]);
    }

    public void setProf_l_var_price(int prof_l_var_price) {
        this.prof_l_var_price = prof_l_var_price;
    }

    /**
     * Reads the widget text at call time and parses it with Double.parseDouble; "12.5" and " 12.5
     * " both give 12.5, while an empty field or a comma decimal such as "12,5" throws
     * NumberFormatException and leaves the old value in place. All EditText setters for double
     * fields below behave the same way.
     */
    public void setProf_l_price(EditText prof_l_price) {
        this.prof_l_price = Double.parseDouble(prof_l_price.getText().toString());
    }

    public void setProf_l_length(EditText prof_l_length) {
        this.prof_l_length = Double.parseDouble(prof_l_length.getText().toString());
    }

    public void setProf_l_width(EditText prof_l_width) {
        this.prof_l_width = Double.parseDouble(prof_l_width.getText().toString());
    }

    /**
     * Like every parsing setter, accepts negative numbers, exponent forms such as "1e3" and the
     * words "NaN" or "Infinity", because Double.parseDouble does; no range check follows.
     */
    public void setProf_l_wr(EditText prof_l_wr) {
        this.prof_l_wr = Double.parseDouble(prof_l_wr.getText().toString());
    }

    public void setPillars_var_price(int pillars_var_price) {
        this.pillars_var_price = pillars_var_price;
    }

    public void setPillars_price(EditText pillars_price) {
        this.pillars_price = Double.parseDouble(pillars_price.getText().toString());
    }

    public void setJump_var_price(int jump_var_price) {
        this.jump_var_price = jump_var_price;
    }

    public void setJump_price(EditText jump_price) {
        this.jump_price = Double.parseDouble(jump_price.getText().toString());
    }

    /**
     * Takes the row count directly as an int with no range check, unlike jump_length just below,
     * which is parsed from text.
     */
    public void setJump_rows(int jump_rows) {
        this.jump_rows = jump_rows;
    }

    public void setJump_length(EditText jump_length) {
        this.jump_length = Double.parseDouble(jump_length.getText().toString());
    }

    public void setScrew_price(EditText screw_price) {
        this.screw_price = Double.parseDouble(screw_price.getText().toString());
    }

    /**
     * Integer.parseInt rejects decimals and surrounding spaces, so "4" gives 4 but "4.0" or " 4"
     * throws NumberFormatException; values above 2147483647 also throw instead of wrapping.
     */
    public void setScrew_int(EditText screw_int) {
        this.screw_int = Integer.parseInt(screw_int.getText().toString());
    }

    public void setBrick_price(EditText brick_price) {
        this.brick_price = Double.parseDouble(brick_price.getText().toString());
    }

    /**
     * The pillar height is parsed as a double, while the pillar size next to it is a selector int
     * passed in directly.
     */
    public void setBrick_pillars_height(EditText brick_pillars_height) {
        this.brick_pillars_height = Double.parseDouble(brick_pillars_height.getText().toString());
    }

    public void setBrick_pillars_size(int brick_pillars_size) {
        this.brick_pillars_size = brick_pillars_size;
    }

    public void setBrick_var(int brick_var) {
        this.brick_var = brick_var;
    }

    /**
     * This setter and the two below are the only code paths in this class that set the brick
     * dimensions.
     */
    public void setBrick_l(int brick_l) {
        this.brick_l = brick_l;
    }

    public void setBrick_w(int brick_w) {
        this.brick_w = brick_w;
    }

    public void setBrick_h(int brick_h) {
        this.brick_h = brick_h;
    }

    public void setBrick_socle(boolean brick_socle) {
        this.brick_socle = brick_socle;
    }

    public void setBrick_socle_h_var(int brick_socle_h_var) {
        this.brick_socle_h_var = brick_socle_h_var;
    }

    public void setBrick_socle_w_var(int brick_socle_w_var) {
        this.brick_socle_w_var = brick_socle_w_var;
    }

    /**
     * The base_* setters each parse their own EditText independently; a failure in one leaves the
     * other base values untouched.
     */
    public void setBase_width(EditText base_width) {
        this.base_width = Double.parseDouble(base_width.getText().toString());
    }

    public void setBase_height(EditText base_height) {
        this.base_height = Double.parseDouble(base_height.getText().toString());
    }

    public void setBase_pill_depth(EditText base_pill_depth) {
        this.base_pill_depth = Double.parseDouble(base_pill_depth.getText().toString());
    }

    public void setBase_pill_d(EditText base_pill_d) {
        this.base_pill_d = Double.parseDouble(base_pill_d.getText().toString());
    }

    public void setBase_arm_value(EditText base_arm_value) {
        this.base_arm_value = Double.parseDouble(base_arm_value.getText().toString());
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setConcrete_check(Boolean concrete_check) {
        this.concrete_check = concrete_check;
    }

    public void setConcrete_quantity(EditText concrete_quantity) {
        this.concrete_quantity = Double.parseDouble(concrete_quantity.getText().toString());
    }

    public void setConcrete_price(EditText concrete_price) {
        this.concrete_price = Double.parseDouble(concrete_price.getText().toString());
    }

    /**
     * The concrete mark is stored as the given int; no check ties it to concrete_check or
     * concrete_quantity.
     */
    public void setConcrete_mark(int concrete_mark) {
        this.concrete_mark = concrete_mark;
    }

    public void setCem_price(EditText cem_price) {
        this.cem_price = Double.parseDouble(cem_price.getText().toString());
    }

    /**
     * Parsed as an integer, so "50" gives 50 while "50.5" throws NumberFormatException;
     * sand_bag_weight and gravel_bag_weight follow the same rule.
     */
    public void setCem_bag_weight(EditText cem_bag_weight) {
        this.cem_bag_weight = Integer.parseInt(cem_bag_weight.getText().toString());
    }

    public void setSand_var_price(int sand_var_price) {
        this.sand_var_price = sand_var_price;
    }

    /**
     * Parsed as a double; sand_var_price is a separate selector set by int and is not derived from
     * this text.
     */
    public void setSand_price(EditText sand_price) {
        this.sand_price = Double.parseDouble(sand_price.getText().toString());
    }

    public void setSand_bag_weight(EditText sand_bag_weight) {
        this.sand_bag_weight = Integer.parseInt(sand_bag_weight.getText().toString());
    }

    public void setGravel_var_price(int gravel_var_price) {
        this.gravel_var_price = gravel_var_price;
    }

    /**
     * Double.parseDouble applies here too, so an empty field throws NumberFormatException before
     * the assignment and keeps the previous gravel price.
     */
    public void setGravel_price(EditText gravel_price) {
        this.gravel_price = Double.parseDouble(gravel_price.getText().toString());
    }

    public void setGravel_bag_weight(EditText gravel_bag_weight) {
        this.gravel_bag_weight = Integer.parseInt(gravel_bag_weight.getText().toString());
    }

    /**
     * Parses the job price like the other prices; because each setter parses at call time, the
     * stored values reflect the widgets only as of the last call, not live edits.
     */
    public void setJob_price(EditText job_price) {
        this.job_price = Double.parseDouble(job_price.getText().toString());
    }
}
