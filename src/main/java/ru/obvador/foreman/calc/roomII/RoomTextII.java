/*
 * Builds the lines of a text summary from the static totals in RoomII, in a fixed order: walls,
 * roof, floor, roof perimeter, floor perimeter, then slopes. For each part, the total is added
 * only when nonzero, followed by a Converter line listing the "+" entries when the added value is
 * nonzero, and by a bracketed deducted total plus a Converter list when the deducted value is
 * nonzero. Area lines use the square-metre unit string and perimeter and slope-length lines use
 * the metre one. If every value is zero the returned list is empty.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class RoomTextII {
	/**
	 * The Context is used only to read labels and units from resources; numbers are formatted by
	 * NF.num.
	 */
	public static ArrayList<String> TextS (Context context) {

		ArrayList <String>text = new ArrayList<>();
/*Стены*/
		if (RoomII.s_wall != 0)
			text.add(String.format("%s: %s %s", context.getString(R.string.square_wall), NF.num(RoomII.s_wall), context.getString(R.string.unit_2_m)));
		// The entry detail is taken from the list the matching screen holds, here arr_wall, so
		// RoomII's values and those lists must agree for the text to match.
		if (RoomII.dop_wall != 0)
			text.add(Converter.dop_s_(RoomListWallII.arr_wall));
		// The deducted total is written in brackets after the and_min_area label, and its detail
		// line follows directly below it.
		if (RoomII.min_wall != 0) {
			text.add(String.format("(%s: %s %s)", context.getString(R.string.and_min_area), NF.num(RoomII.min_wall), context.getString(R.string.unit_2_m)));
			text.add(Converter.min_s_(RoomListWallII.arr_wall));
		}
/*Потолок*/
		if (RoomII.s_roof != 0)
			text.add(String.format("%s: %s %s", context.getString(R.string.square_roof), NF.num(RoomII.s_roof), context.getString(R.string.unit_2_m)));
		if (RoomII.dop_roof != 0)
			text.add(Converter.dop_s_(RoomListRoofII.arr_roof));
		if (RoomII.min_roof != 0) {
			text.add(String.format("(%s: %s %s)", context.getString(R.string.and_min_area), NF.num(RoomII.min_roof), context.getString(R.string.unit_2_m)));
			text.add(Converter.min_s_(RoomListRoofII.arr_roof));
		}
/*Пол*/
		if (RoomII.s_floor != 0)
			text.add(String.format("%s: %s %s", context.getString(R.string.square_floor), NF.num(RoomII.s_floor), context.getString(R.string.unit_2_m)));
		if (RoomII.dop_floor != 0)
			text.add(Converter.dop_s_(RoomListFloorII.arr_floor));
		if (RoomII.min_floor != 0) {
			text.add(String.format("(%s: %s %s)", context.getString(R.string.and_min_area), NF.num(RoomII.min_floor), context.getString(R.string.unit_2_m)));
			text.add(Converter.min_s_(RoomListFloorII.arr_floor));
		}
/*Периметр потолка*/
		if (RoomII.per_roof != 0)
			text.add(String.format("%s: %s %s", context.getString(R.string.perimeter_roof), NF.num(RoomII.per_roof), context.getString(R.string.unit_m_)));
		// Perimeter entries are TypP lists, so the per-variant Converter methods are used instead
		// of the area ones.
		if (RoomII.dop_per_roof != 0)
			text.add(Converter.dop_per_(RoomListPerRoofII.arr_per_roof));
		if (RoomII.min_per_roof != 0) {
			text.add(String.format("(%s: %s %s)", context.getString(R.string.and_min_area), NF.num(RoomII.min_per_roof), context.getString(R.string.unit_m_)));
			text.add(Converter.min_per_(RoomListPerRoofII.arr_per_roof));
		}
/*Периметр пола*/
		if (RoomII.per_floor != 0)
			text.add(String.format("%s: %s %s", context.getString(R.string.perimeter_floor), NF.num(RoomII.per_floor), context.getString(R.string.unit_m_)));
		if (RoomII.dop_per_floor != 0)
			text.add(Converter.dop_per_(RoomListPerFloorII.arr_per_floor));
		if (RoomII.min_per_floor != 0) {
			text.add(String.format("(%s: %s %s)", context.getString(R.string.and_min_area), NF.num(RoomII.min_per_floor), context.getString(R.string.unit_m_)));
			text.add(Converter.min_per_(RoomListPerFloorII.arr_per_floor));
		}
/*Откосы и отливы*/
		if (RoomII.dop_slope != 0) {
			text.add(String.format("%s: %s %s", context.getString(R.string.slope_p_m), NF.num(RoomII.dop_slope), context.getString(R.string.unit_m_)));
			text.add(Converter.dop_per_(RoomListSlopeII.arr_slope));
		}
		// The square-metre slope entries come from a separate list, arr_slope_m2, not from
		// arr_slope.
		if (RoomII.s_slope != 0) {
			text.add(String.format("%s: %s %s", context.getString(R.string.slope_m2), NF.num(RoomII.s_slope), context.getString(R.string.unit_2_m)));
			text.add(Converter.dop_s_(RoomListSlopeM2II.arr_slope_m2));
		}
		return text;
	}
}
