/*
 * Builds the text lines of a result from the volume in Solution.V and the data in
 * CementList.arr_cem, using labels that are read once from app resources. TextS is the only
 * method, and it reads that shared static state directly.
 */
package ru.obvador.foreman.calc.cement;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class SolutionText {
    /**
     * Every label is read when the class is first loaded, so ForemanApp.ctx must already be set by
     * then. A later language change is not picked up, because these values are static.
     */
    static String volume = ForemanApp.ctx.getString(R.string.volume);
    static String and_min_area = ForemanApp.ctx.getString(R.string.and_min_area);
    static String cement = ForemanApp.ctx.getString(R.string.cement);
    static String sand = ForemanApp.ctx.getString(R.string.sand);
    static String water = ForemanApp.ctx.getString(R.string.water);
    static String old_cem = ForemanApp.ctx.getString(R.string.old_cem);
    static String size_sand = ForemanApp.ctx.getString(R.string.size_sand);
    static String humidity_sand = ForemanApp.ctx.getString(R.string.humidity_sand);
    static String all_mass = ForemanApp.ctx.getString(R.string.all_mass);
    static String prop_mass = ForemanApp.ctx.getString(R.string.prop_mass_sol);
    static String prop_volume = ForemanApp.ctx.getString(R.string.prop_volume_sol);
    static String unit_month = ForemanApp.ctx.getString(R.string.unit_month);
    static String unit_kg = ForemanApp.ctx.getString(R.string.unit_kg);
    static String unit_litre = ForemanApp.ctx.getString(R.string.unit_litre);
    static String unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_);
    static String unit_cub_m = ForemanApp.ctx.getString(R.string.unit_cub_m);
    static String unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3);
    /**
     * The placeholders %1$s to %3$s are positional, so String.format must be given exactly three
     * values in that order.
     */
    static String txt1 = old_cem + ": %1$s " + unit_month + "\n" + size_sand + ": %2$s " + unit_mm_ + "\n" + humidity_sand + ": %3$s";
    /**
     * This template is HTML and uses br tags for line breaks, so it has to go through an HTML
     * renderer. It takes nine positional values, and the last two are written after fixed leading
     * terms, as 1 : x and 10 : x.
     */
    static String txt2 = cement + ": %1$s " + unit_kg + " (%2$s " + unit_html_m3 + ")<br/>" + sand + ": %3$s " + unit_kg + " (%4$s " + unit_html_m3 + ")<br/>" + water + ": %5$s " + unit_litre + " (%6$s " + unit_html_m3 + ")<br/><br/>" + all_mass + ": %7$s " + unit_kg + "<br/>" + prop_mass + "<br/>1 : %8$s<br/>" + prop_volume + "<br/>10 : %9$s";
    /**
     * The list can come back with zero, two or four entries. Each of the two blocks adds a line
     * together with its matching Converter text, and each is skipped when its volume is zero.
     */
    public static ArrayList<String> TextS() {
        ArrayList<String> list = new ArrayList<>();
        if (Solution.V != 0) {
            list.add(String.format("%s: %s %s", volume, NF.fin(Solution.V), unit_cub_m));
            list.add(Converter.dop_V(CementList.arr_cem));
        }
        // This check does not depend on the first block, and Converter.minV is evaluated a second
        // time for the text.
        if (Converter.minV(CementList.arr_cem) != 0) {
            list.add((String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.minV(CementList.arr_cem)), unit_cub_m)));
            list.add(Converter.min_V(CementList.arr_cem));
        }
        return list;
    }
}
