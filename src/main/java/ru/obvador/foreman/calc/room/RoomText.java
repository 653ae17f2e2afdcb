/*
 * Builds the lines of text that summarise a room's measurements from Room's static totals and from
 * the static row lists kept by the RoomList activities. The first entry always holds length, width
 * and height. After it come walls, roof, floor, roof perimeter, floor perimeter and slopes, each
 * added only when its value is non-zero. Every non-zero added or deducted total is followed by a
 * line that Converter builds from the matching list. Strings come from ForemanApp.ctx, so no
 * Context is passed in.
 */
package ru.obvador.foreman.calc.room;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class RoomText {

    public static ArrayList<String> TextS() {
        // Relies on ForemanApp.ctx being set before the first call.
        Context ctx = ForemanApp.ctx;
        ArrayList<String> Text = new ArrayList<>();
        // The three dimensions form one entry, joined with "\n" into three lines.
        Text.add(
                String.format("%s: %s %s", ctx.getString(R.string.length_room), NF.num(Room.l), ctx.getString(R.string.unit_m_))
                        + String.format("\n%s: %s %s", ctx.getString(R.string.width_room), NF.num(Room.w), ctx.getString(R.string.unit_m_))
                        + String.format("\n%s: %s %s", ctx.getString(R.string.height_walls), NF.num(Room.h), ctx.getString(R.string.unit_m_)));
        // Zero totals are skipped; a negative total is still printed.
        if (Room.s_wall != 0)
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.square_wall), NF.num(Room.s_wall), ctx.getString(R.string.unit_2_m)));
        // Each add or deduct pair gives a bracketed total and then a detail line from the same
        // list, using dop_s_ for added rows and min_s_ for deducted ones. For example, dop_wall 3
        // adds the bracketed 3 m² total followed by the wall rows it came from.
        if (Room.dop_wall != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_add_area), NF.num(Room.dop_wall), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.dop_s_(RoomListWall.arr_wall));
        }
        if (Room.min_wall != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_min_area), NF.num(Room.min_wall), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.min_s_(RoomListWall.arr_wall));
        }
        // The roof and floor blocks repeat the wall pattern with their own totals and lists.
        if (Room.s_roof != 0)
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.square_roof), NF.num(Room.s_roof), ctx.getString(R.string.unit_2_m)));
        if (Room.dop_roof != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_add_area), NF.num(Room.dop_roof), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.dop_s_(RoomListRoof.arr_roof));
        }
        if (Room.min_roof != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_min_area), NF.num(Room.min_roof), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.min_s_(RoomListRoof.arr_roof));
        }
        if (Room.s_floor != 0)
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.square_floor), NF.num(Room.s_floor), ctx.getString(R.string.unit_2_m)));
        if (Room.dop_floor != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_add_area), NF.num(Room.dop_floor), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.dop_s_(RoomListFloor.arr_floor));
        }
        if (Room.min_floor != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_min_area), NF.num(Room.min_floor), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.min_s_(RoomListFloor.arr_floor));
        }
        // Perimeters are in metres, use dop_per_ and min_per_, and reuse the and_add_area and
        // and_min_area labels.
        if (Room.per_roof != 0)
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.perimeter_roof), NF.num(Room.per_roof), ctx.getString(R.string.unit_m_)));
        if (Room.dop_per_roof != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_add_area), NF.num(Room.dop_per_roof), ctx.getString(R.string.unit_m_)));
            Text.add(Converter.dop_per_(RoomListPerRoof.arr_per_roof));
        }
        if (Room.min_per_roof != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_min_area), NF.num(Room.min_per_roof), ctx.getString(R.string.unit_m_)));
            Text.add(Converter.min_per_(RoomListPerRoof.arr_per_roof));
        }
        if (Room.per_floor != 0)
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.perimeter_floor), NF.num(Room.per_floor), ctx.getString(R.string.unit_m_)));
        if (Room.dop_per_floor != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_add_area), NF.num(Room.dop_per_floor), ctx.getString(R.string.unit_m_)));
            Text.add(Converter.dop_per_(RoomListPerFloor.arr_per_floor));
        }
        if (Room.min_per_floor != 0) {
            Text.add(String.format("(%s: %s %s)", ctx.getString(R.string.and_min_area), NF.num(Room.min_per_floor), ctx.getString(R.string.unit_m_)));
            Text.add(Converter.min_per_(RoomListPerFloor.arr_per_floor));
        }
        // Slopes have only added totals: dop_slope in metres from arr_slope, and s_slope in square
        // metres from arr_slope_m2 through dop_s_.
        if (Room.dop_slope != 0) {
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.slope_p_m), NF.num(Room.dop_slope), ctx.getString(R.string.unit_m_)));
            Text.add(Converter.dop_per_(RoomListSlope.arr_slope));
        }
        if (Room.s_slope != 0) {
            Text.add(String.format("%s: %s %s", ctx.getString(R.string.slope_m2), NF.num(Room.s_slope), ctx.getString(R.string.unit_2_m)));
            Text.add(Converter.dop_s_(RoomListSlopeM2.arr_slope_m2));
        }
        // A new list is built on each call and handed to the caller.
        return Text;
    }
}
