/*
 * Builds the summary lines for the loose-material calculation from static state, the volume in
 * Loose.volume and the rows in LooseList.arr_loose, adding each section only when its value is
 * nonzero.
 */
package ru.obvador.foreman.calc.loose_material;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class LooseText {

    static String volume = ForemanApp.ctx.getString(R.string.volume);
    static String and_min_area = ForemanApp.ctx.getString(R.string.and_min_area);
    static String unit_cub_m = ForemanApp.ctx.getString(R.string.unit_cub_m);

    public static ArrayList<String> TextS() {

        ArrayList<String> list = new ArrayList<String>();
        // A zero volume skips both the volume line and the Converter.dop_V line, so a calculation
        // with no volume and no Converter.minV value returns an empty list.
        if (Loose.volume != 0.0f) {
            list.add(String.format("%s: %s %s", volume, NF.fin(Loose.volume), unit_cub_m));
            list.add(Converter.dop_V(LooseList.arr_loose));
        }

        if (Converter.minV(LooseList.arr_loose) != 0.0f) {
            list.add(String.format("(%s: %s %s)", and_min_area,
                    NF.fin(Converter.minV(LooseList.arr_loose)), unit_cub_m));
            list.add(Converter.min_V(LooseList.arr_loose));
        }

        return list;
    }
}
