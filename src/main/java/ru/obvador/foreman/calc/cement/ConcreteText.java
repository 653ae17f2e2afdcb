/*
 * Builds the text pieces for a concrete result. Every label is read from string resources once,
 * when the class initializes, so ForemanApp.ctx must be set by then. The labels are joined into
 * two positional format templates that use HTML line breaks. TextS returns the volume lines for
 * the result. It reads the static volume Concrete.V and the shared CementList.arr_cem list, so
 * both must be filled before it is called.
 */
package ru.obvador.foreman.calc.cement;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class ConcreteText {

    /**
     * All labels and unit strings are resolved once from resources; later changes to the context
     * do not update them.
     */
    static String volume = ForemanApp.ctx.getString(R.string.volume),
            and_min_area = ForemanApp.ctx.getString(R.string.and_min_area),
            cement = ForemanApp.ctx.getString(R.string.cement),
            sand = ForemanApp.ctx.getString(R.string.sand),
            gravel = ForemanApp.ctx.getString(R.string.gravel),
            water = ForemanApp.ctx.getString(R.string.water),
            old_cem = ForemanApp.ctx.getString(R.string.old_cem),
            fluidity_concrete = ForemanApp.ctx.getString(R.string.fluidity_concrete),
            size_gravel = ForemanApp.ctx.getString(R.string.size_gravel),
            humidity_gravel = ForemanApp.ctx.getString(R.string.humidity_gravel),
            size_sand = ForemanApp.ctx.getString(R.string.size_sand),
            humidity_sand = ForemanApp.ctx.getString(R.string.humidity_sand),
            v_armature = ForemanApp.ctx.getString(R.string.v_armature),
            all_mass = ForemanApp.ctx.getString(R.string.all_mass),
            prop_mass = ForemanApp.ctx.getString(R.string.prop_mass_conc),
            prop_volume = ForemanApp.ctx.getString(R.string.prop_volume_conc),
            unit_month = ForemanApp.ctx.getString(R.string.unit_month),
            unit_kg = ForemanApp.ctx.getString(R.string.unit_kg),
            unit_litre = ForemanApp.ctx.getString(R.string.unit_litre),
            unit_mm_ = ForemanApp.ctx.getString(R.string.unit_mm_),
            unit_cub_m = ForemanApp.ctx.getString(R.string.unit_cub_m),
            unit_html_m3 = ForemanApp.ctx.getString(R.string.unit_html_m3);

    /**
     * txt1 takes seven positional values: cement age, fluidity, gravel size and humidity, sand
     * size and humidity, and reinforcement volume. txt2 takes thirteen: the mass and volume of
     * cement, sand, gravel and water in that order, then the total mass, the two mass-ratio terms
     * after the leading 1, and the two volume-ratio terms after the leading 10.
     */
    static String txt1=old_cem + ": %1$s " + unit_month + "<br/>"
            + fluidity_concrete + ": %2$s <br/>" + size_gravel + ": %3$s " + unit_mm_ + "<br/>"
            + humidity_gravel + ": %4$s <br/>" + size_sand + ": %5$s " + unit_mm_ + "<br/>"
            + humidity_sand + ": %6$s <br/>" + v_armature + ": %7$s " + unit_html_m3,
            txt2=cement + ": %1$s " + unit_kg + " (%2$s " + unit_html_m3 + ")<br/>"
            + sand + ": %3$s " + unit_kg + " (%4$s " + unit_html_m3 + ")<br/>"
            + gravel + ": %5$s " + unit_kg + " (%6$s " + unit_html_m3 + ")<br/>"
            + water + ": %7$s " + unit_litre + " (%8$s " + unit_html_m3 + ")<br/><br/>"
            + all_mass + ": %9$s " + unit_kg + "<br/>" + prop_mass + "<br/>1 : %10$s : %11$s<br/>"
            + prop_volume + "<br/>10 : %12$s : %13$s";

    /**
     * Returns zero, two or four lines. The total volume and its breakdown from Converter.dop_V
     * appear only when Concrete.V is non-zero. The min-area volume and its breakdown appear only
     * when Converter.minV of the list is non-zero. The two tests are independent, so either pair
     * may appear alone.
     */
    public static ArrayList<String> TextS() {
        ArrayList<String> t = new ArrayList<>();

        if (Concrete.V != 0) {
            t.add(String.format("%s: %s %s", volume, NF.fin(Concrete.V), unit_cub_m));
            t.add(Converter.dop_V(CementList.arr_cem));
        }
        if (Converter.minV(CementList.arr_cem) != 0) {
            t.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Converter.minV(CementList.arr_cem)), unit_cub_m));
            t.add(Converter.min_V(CementList.arr_cem));
        }

        return t;
    }

}
