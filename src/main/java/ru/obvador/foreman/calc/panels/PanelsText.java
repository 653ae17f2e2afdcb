/*
 * Builds the summary lines for a panels calculation. When Panels.S is nonzero it adds the total
 * area in square metres and the Converter.dop_s_ line for PanelsListWall.arr_panels. When
 * Converter.min_S of those rows is nonzero it adds that area in parentheses, followed by the
 * Converter.min_s_ line.
 */
package ru.obvador.foreman.calc.panels;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class PanelsText {
    public static ArrayList<String> TextS() {
        String sq = ForemanApp.ctx.getString(R.string.square), min = ForemanApp.ctx.getString(R.string.and_min_area),
        m2 = ForemanApp.ctx.getString(R.string.unit_2_m);
        ArrayList<String> list = new ArrayList<>();
        if (Panels.S != 0) {
            list.add(String.format("%s: %s %s", sq, NF.num(Panels.S), m2));
            list.add(Converter.dop_s_(PanelsListWall.arr_panels));
        }
        if (Converter.min_S(PanelsListWall.arr_panels) != 0) {
            list.add(String.format("(%s: %s %s)", min, NF.fin(Converter.min_S(PanelsListWall.arr_panels)), m2));
            list.add(Converter.min_s_(PanelsListWall.arr_panels));
        }
        return list;
    }
}
