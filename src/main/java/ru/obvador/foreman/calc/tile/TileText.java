/*
 * Turns the tile calculator's stored areas for TileList.arr_tile into display lines. A total-area
 * line and its added-area breakdown appear when Tile.S is nonzero. A subtracted-area line and its
 * breakdown appear when Converter.min_S is nonzero.
 */
package ru.obvador.foreman.calc.tile;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

/**
 * Builds the tile summary lines: total area with its added-area breakdown, then the subtracted
 * area with its breakdown, each shown only when nonzero.
 */
public class TileText {
    public static ArrayList<String> TextS() {
        String sq = ForemanApp.ctx.getString(R.string.square), min = ForemanApp.ctx.getString(R.string.and_min_area),
        m2 = ForemanApp.ctx.getString(R.string.unit_2_m);
        // Ends with 0, 2 or 4 lines, because each area that is shown adds a pair: its heading line
        // first, then its breakdown.
        ArrayList<String> list = new ArrayList<>();
        if (Tile.S != 0) {
            list.add(String.format("%s: %s %s", sq, NF.num(Tile.S), m2));
            list.add(Converter.dop_s_(TileList.arr_tile));
        }
        // Checked separately from S, so subtracted-area lines can appear even when Tile.S is
        // zero.
        if (Converter.min_S(TileList.arr_tile) != 0) {
            list.add(String.format("(%s: %s %s)", min, NF.fin(Converter.min_S(TileList.arr_tile)), m2));
            list.add(Converter.min_s_(TileList.arr_tile));
        }
        return list;
    }
}
