package ru.obvador.foreman.converter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Saved area, length and volume lists: the old "¦" records of the free version become JSON, and
 * JSON turns back into the same rows.
 */
public class ConverterTest {

    @Test
    public void areaLengthAndVolumeListsBothWays() {
        String f = "\uffeb";
        ArrayList<TypS> area = Converter.arrayS(Converter.gson_s(
                "+" + f + "окно" + f + "2" + f + "1.5" + f + "3" + f + "2¦-" + f + "" + f + "1" + f + "1" + f + "1" + f + "1¦"));
        // 3 m² twice, less 1 m².
        assertEquals(5f, Converter.TotalS(area), 1e-6);
        assertEquals(1f, Converter.min_S(area), 1e-6);
        assertEquals(5f, Converter.TotalS(Converter.arrayS(Converter.json(area))), 1e-6);

        ArrayList<TypP> length = Converter.arrayP(Converter.gson_p("+" + f + "плинтус" + f + "2.5" + f + "4¦"));
        assertEquals(10f, Converter.TotalR(length), 1e-6);

        ArrayList<TypV> volume = Converter.arrayV(Converter.gson_v(
                "+" + f + "яма" + f + "2" + f + "1" + f + "0.5" + f + "1" + f + "3¦"));
        assertEquals(3f, Converter.TotalV(volume), 1e-6);
        assertEquals(3f, Converter.TotalV(Converter.arrayV(new Gson().toJson(volume))), 1e-6);

        // Old polystyrene settings keep their values under the new names.
        JsonObject pps = new Gson().fromJson(Converter.pps_update(
                "pps_pack_pps" + f + "8¦pps_price_pos_dowel" + f + "1¦pps_q_layers_primer" + f + "3"), JsonObject.class);
        assertEquals(8, pps.get("pps_pack").getAsInt());
        assertEquals(1, pps.get("dowel_var_price").getAsInt());
        assertEquals(3, pps.get("primer_q_layers").getAsInt());
    }
}
