/*
 * Plain holder of polystyrene calculator settings in public fields, plus a nested enum whose
 * constants share those field names and build the default JSON.
 */
package ru.obvador.foreman.calc.insulant;

import com.google.gson.JsonObject;

/**
 * Settings of the polystyrene (pps) calculator, stored as JSON in the "settings" row "pps" and
 * in each saved pps record. Sizes are in mm, consumptions per m².
 */
public class TypPps {
    /**
     * Whole-number settings: sizes, pack counts, layer counts and price-mode switches.
     */
    public int pps_l, pps_w, pps_h, pps_pack, pps_var_price, pps_q_layers,
            dowel_cons, dowel_pack, dowel_var_price, primer_q_layers;
    public float pps_price, dowel_price, plaster_cons, plaster_price, grid_l, grid_price,
            primer_cons, primer_v, primer_price;

    /**
     * Default settings, one constant per field.
     */
    public enum Num_Pps {
        /**
         * Constant names mirror the fields above one for one; pps() uses name() as the JSON key.
         */
        pps_l(1200), pps_w(600), pps_h(50), pps_pack(6), pps_var_price(0), pps_price(180),
        pps_q_layers(1), dowel_cons(2), dowel_pack(50), dowel_var_price(0), dowel_price(5),
        plaster_cons(5.1), plaster_price(480), grid_l(50), grid_price(1200), primer_cons(120),
        primer_v(10), primer_q_layers(2), primer_price(510);

        private final Number value;

        Num_Pps(Number value) {
            this.value = value;
        }

        public Number getValue() {
            return value;
        }

        /** The defaults as a JSON object, e.g. {"pps_l":1200,...}. */
        public static JsonObject pps() {
            JsonObject json = new JsonObject();
            // addProperty keeps each Number as given, so 1200 is written without a fraction and
            // 5.1 as a decimal.
            for (Num_Pps n : values()) json.addProperty(n.name(), n.value);
            return json;
        }
    }
}
