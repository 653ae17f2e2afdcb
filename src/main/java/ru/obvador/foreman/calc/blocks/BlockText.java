/*
 * Builds the result lines for the block calculator from Block.S and the shared
 * BlockList.arr_block. The labels are read once from ForemanApp.ctx when the class loads, so that
 * context must be set before first use. The format strings use positional %1$s and %2$s, and all
 * but seam join parts with HTML line breaks.
 */
package ru.obvador.foreman.calc.blocks;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class BlockText {
    static String quantity_block = ForemanApp.ctx.getString(R.string.quantity_block);
    static String v_brick = ForemanApp.ctx.getString(R.string.v_block);
    static String v_solution = ForemanApp.ctx.getString(R.string.v_solution);
    static String height_solution = ForemanApp.ctx.getString(R.string.height_solution);
    static String square_wall = ForemanApp.ctx.getString(R.string.square_wall);
    static String and_min_area = ForemanApp.ctx.getString(R.string.and_min_area);
    static String unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_);
    static String unit_piece = ForemanApp.ctx.getString(R.string.unit_piece);
    static String unit_2_m = ForemanApp.ctx.getString(R.string.unit_2_m);
    static String unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3);


    static String solution = "<br/>" + v_solution + ": %1$s " + unit_html_m3;
    /**
     * Ends with "\n" where the other templates use "<br/>".
     */
    static String seam = height_solution + ": %1$s " + unit_mm_ + "\n";
    static String txt1 = quantity_block + ": %1$s " + unit_piece + "<br/>" + v_brick + ": %2$s " + unit_html_m3;

    /**
     * Adds the wall area and the Converter.dop_s_ line only when Block.S is not zero, then the
     * minimum area lines only when Converter.min_S is not zero. The list can be empty.
     */
    public static ArrayList<String> TextS() {
        ArrayList<String> text = new ArrayList<>();
        if (Block.S != 0) {
            text.add(String.format("%s: %s %s", square_wall, NF.fin(Block.S), unit_2_m));
            text.add(Converter.dop_s_(BlockList.arr_block));
        }
        if (Converter.min_S(BlockList.arr_block) != 0) {
            // The area is wrapped in brackets, for example "(label: 4 unit)".
            text.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.min_S(BlockList.arr_block)), unit_2_m));
            text.add(Converter.min_s_(BlockList.arr_block));
        }
        return text;
    }
}
