/*
 * Builds the summary text lines for the brick result from Brick.S and BrickList.arr_brick. The
 * labels are read once from ForemanApp.ctx when the class is first used.
 */
package ru.obvador.foreman.calc.brick;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class BrickText {

    /**
     * The solution, seam and txt1 templates use positional arguments (%1$s, %2$s) for callers to
     * fill in with String.format.
     */
    static String quantity_brick = ForemanApp.ctx.getString(R.string.quantity_brick),
            v_block = ForemanApp.ctx.getString(R.string.v_brick),
            v_solution = ForemanApp.ctx.getString(R.string.v_solution),
            height_solution = ForemanApp.ctx.getString(R.string.height_solution),
            square_wall = ForemanApp.ctx.getString(R.string.square_wall),
            and_min_area = ForemanApp.ctx.getString(R.string.and_min_area),
            unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_),
            unit_piece = ForemanApp.ctx.getString(R.string.unit_piece),
            unit_2_m = ForemanApp.ctx.getString(R.string.unit_2_m),
            unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3),
            solution = "<br/>" + v_solution + ": %1$s " + unit_html_m3,
            seam = height_solution + ": %1$s " + unit_mm_ + "\n",
            txt1 = quantity_brick + ": %1$s " + unit_piece + "<br/>" + v_block + ": %2$s " + unit_html_m3;

    /**
     * Lists the total wall area and its breakdown, then the deducted area and its breakdown. Each
     * pair is added only when its value is not zero, so empty data gives an empty list.
     */
    public static ArrayList<String> TextS() {
        ArrayList<String> al = new ArrayList<>();

        if (Brick.S != 0) {
            al.add(String.format("%s: %s %s", square_wall, NF.num(Brick.S), unit_2_m));
            al.add(Converter.dop_s_(BrickList.arr_brick));
        }

        // min_S is computed once for this test and again for the text.
        if (Converter.min_S(BrickList.arr_brick) != 0) {
            al.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.min_S(BrickList.arr_brick)), unit_2_m));
            al.add(Converter.min_s_(BrickList.arr_brick));
        }
        return al;
    }

}
