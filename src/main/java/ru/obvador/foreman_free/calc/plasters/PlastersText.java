/*
 * Builds the wall and deduction lines that Plasters.TextShare puts into shared text, reading the
 * static Plasters.totalArea and PlastersListWall.arr_plasters. The wall block is added only for a
 * non-zero area and the deduction block only for a non-zero Converter.min_sum, so an empty
 * calculation gives an empty list.
 */
package ru.obvador.foreman_free.calc.plasters;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.converter.Converter;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

public class PlastersText {

    public static ArrayList TextS(Context context) {
        ArrayList<String> arr = new ArrayList<>();
        if (Plasters.totalArea != 0f) {
            arr.add(context.getString(R.string.wall) + ": " + NF.num(Plasters.totalArea) + " кв.м.\n");
            arr.add(Converter.dop_s(PlastersListWall.arr_plasters));
        }
        if (Converter.min_sum(PlastersListWall.arr_plasters) != 0f) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.min_s,
                    NF.num(Converter.min_sum(PlastersListWall.arr_plasters)))).toString().replace("м2", "кв.м."));
            arr.add(Converter.min_s(PlastersListWall.arr_plasters));
        }
        return arr;
    }
}
