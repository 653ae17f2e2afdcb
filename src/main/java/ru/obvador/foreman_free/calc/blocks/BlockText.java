/*
 * Builds summary lines for the block calculation from Block.blockSquare and BlockList.arr_block,
 * formatting numbers with at most two fraction digits in the default locale. The total-area pair
 * is added only when blockSquare is non-zero, and the minimum-area pair only when
 * Converter.min_sum is non-zero, so the list can be empty.
 */
package ru.obvador.foreman_free.calc.blocks;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.converter.Converter;
import ru.obvador.foreman_free.other.utils.ViewUtils;

public class BlockText {
    public static NumberFormat numberFormat;

    public static ArrayList TextS(Context context) {
        ArrayList<String> arr = new ArrayList();
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        if (Block.blockSquare != 0) {
            // The formatted resource text goes through ViewUtils.fromHtml and becomes a plain
            // string, and then м2 is replaced with кв.м.
            arr.add(ViewUtils.fromHtml(context.getString(R.string.total_s, numberFormat.format(Block.blockSquare))).toString().replace("м2","кв.м."));
            arr.add(Converter.dop_s(BlockList.arr_block));
        }
        if (Converter.min_sum(BlockList.arr_block) != 0) {
            arr.add(ViewUtils.fromHtml(context.getString(R.string.min_s_recomend, numberFormat.format(Converter.min_sum(BlockList.arr_block)))).toString().replace("м2","кв.м."));
            arr.add(Converter.min_s(BlockList.arr_block));
        }
        return arr;
    }

}
