/*
 * Builds the text templates that the volume calculators fill with String.format and render as
 * HTML. Each template is concatenated once, when the class is first loaded, from resource strings
 * read through ForemanApp.ctx, so that context must be set before any calculator reads these
 * fields. Volumes go in as cubic metres followed by litres, and the area goes in as square metres.
 */
package ru.obvador.foreman.calc.volume;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;

public class Text {
    /**
     * Used only inside the templates below, so it stays private, while the other labels are
     * package-visible.
     */
    private static String vol_container = ForemanApp.ctx.getString(R.string.vol_container);
    static String v_barrel = ForemanApp.ctx.getString(R.string.v_barrel);
    static String v_tank = ForemanApp.ctx.getString(R.string.v_tank);
    static String unit_litre = ForemanApp.ctx.getString(R.string.unit_litre);
    static String s_barrel = ForemanApp.ctx.getString(R.string.s_barrel);
    static String v_fluid = ForemanApp.ctx.getString(R.string.v_fluid);
    static String free_volume = ForemanApp.ctx.getString(R.string.free_volume);
    static String unit_html_m2 = ForemanApp.ctx.getString(R.string.unit_html_m2);
    static String unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3);
    //Полн заполнение
    static String txt1 = vol_container + ": %s " + unit_html_m3 + " (%s " + unit_litre + ")<br/>" +s_barrel+ ": %s " + unit_html_m2;
    //Не полн заполнение
    static String txt2 = vol_container + ": %1$s " + unit_html_m3 + " (%2$s " + unit_litre + ")<br/>" +
            v_fluid + ": %3$s " + unit_html_m3 + " (%4$s " + unit_litre + ")<br/>" +
            free_volume+ ": %5$s " + unit_html_m3 + " (%6$s " + unit_litre + ")<br/>" +
            s_barrel + ": %7$s " + unit_html_m2;

    /**
     * Holds two sequential placeholders, the total volume in cubic metres and then in litres, with
     * no area line; txt4 adds fluid and free volume through positional indexes 1 to 6.
     */
    static String txt3 = vol_container + ": %s " + unit_html_m3 + " (%s " + unit_litre + ")";
     //Не полн заполнение 2
     static String txt4 = vol_container + ": %1$s " + unit_html_m3 + " (%2$s " + unit_litre + ")<br/>" +
        v_fluid + ": %3$s " + unit_html_m3 + " (%4$s " + unit_litre + ")<br/>" +
        free_volume + ": %5$s " + unit_html_m3 + " (%6$s " + unit_litre + ")";
}
