/*
 * Default settings of the picket fence calculator as enum constants; Load copies every constant
 * into one JSON object under its own name, in declaration order.
 */
package ru.obvador.foreman.calc.fence_picket;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.tools.MyCrash;

/**
 * Default settings of the picket fence calculator, one constant per key of its TPrefs JSON. SaveDBHelper
 * seeds the "settings" row from Load(); the settings screen resets fields to these values.
 */
public enum Json_Num_Picket {
    /**
     * Each constant's type follows its literal: 0 and 1 give Integer, 70.0 and 3.0 give Double,
     * and false gives Boolean.
     */
    picket_var_price(0),
    picket_price(70.0),
    picket_length(1500.0),
    picket_width(100.0),
    picket_interval(50.0),
    picket_side_var(1),
    pillars_length(3.0),
    pillars_var_price(0),
    pillars_price(300.0),
    jump_var_price(0),
    jump_price(150.0),
    jump_rows(2),
    jump_length(6000.0),
    screw_price(3.0),
    screw_int(0),
    concrete_check(false),
    concrete_quantity(0.05),
    concrete_price(5000.0),
    concrete_mark(2),
    cem_price(450.0),
    cem_bag_weight(50),
    sand_var_price(0),
    sand_price(120.0),
    sand_bag_weight(50),
    gravel_var_price(0),
    gravel_price(150.0),
    gravel_bag_weight(50),
    job_price(0.0);

    /**
     * Declared as Object so that one enum can hold integer, decimal and flag defaults side by
     * side.
     */
    private final Object value;

    Json_Num_Picket(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * All defaults as one JSON object, keyed by the constant names.
     */
    public static JSONObject Load() {
        JSONObject json = new JSONObject();
        try {
            for (Json_Num_Picket n : values()) json.put(n.name(), n.getValue());
        } catch (JSONException e) {
            // Logged rather than thrown, so callers always get an object, though it may be missing
            // keys.
            new MyCrash().setCrash(e);
        }
        return json;
    }
}
