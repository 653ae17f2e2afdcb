/*
 * Builds the room summary as a list of text lines, taken from the static totals in RoomII and the
 * row lists of the list screens. Sections follow a fixed order: walls, ceilings, floors, ceiling
 * perimeter, floor perimeter, slopes. Each line is added only when the value that guards it is
 * non-zero, so a room where all of them are zero yields an empty list. A non-zero minus total adds
 * a heading line followed by the Converter text for the matching list.
 */
package ru.obvador.foreman_free.calc.roomII;

import android.content.Context;

import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.calc.room.Converter;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

/**
 * Класс текста выбранных помещений*/
public class  RoomTextII {
    /**
     * All values are read at call time, so the RoomII totals should already be recomputed for the
     * lines to agree with the lists. The list mixes formatted strings with whatever the Converter
     * helpers return.
     */
    public static ArrayList TextS(Context c) {
        ArrayList arr_text = new ArrayList<>();
        //Стены
        float s_wall = RoomII.s_wall;
        if (s_wall != 0) {
            // The HTML from the string resource is rendered, flattened to plain text, and has "м2"
            // replaced by "кв.м.". The perimeter and slope lines below skip that replacement.
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_wall,
                            NF.num(s_wall))).toString().replace("м2", "кв.м."));
        }
        // Extra wall area is not printed as a number here. Instead, Converter.dop_s_wall describes
        // the rows of RoomListWallII.arr_wall.
        if (RoomII.dop_wall != 0) {
            arr_text.add(Converter.dop_s_wall(RoomListWallII.arr_wall));

        }
        float min_wall = RoomII.min_wall;
        // This is an exact float comparison, so any non-zero minus total, however small, adds both
        // the heading and the row text.
        if (min_wall != 0) {
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_min,
                            NF.num(min_wall))).toString().replace("м2", "кв.м."));
            arr_text.add(Converter.min_s_wall(RoomListWallII.arr_wall));
        }
        //Потолки
        float s_roof = RoomII.s_roof;
        if (s_roof != 0) {
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_roof,
                            NF.num(s_roof))).toString().replace("м2", "кв.м."));
        }
        if (RoomII.dop_roof != 0) {
            // Ceilings and floors reuse the wall helpers dop_s_wall and min_s_wall, each on its
            // own list.
            arr_text.add(Converter.dop_s_wall(RoomListRoofII.arr_roof));
        }
        float min_roof = RoomII.min_roof;
        if (min_roof != 0) {
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_min,
                            NF.num(min_roof))).toString().replace("м2", "кв.м."));
            arr_text.add(Converter.min_s_wall(RoomListRoofII.arr_roof));
        }
        //Полы
        float s_floor = RoomII.s_floor;
        if (s_floor != 0) {
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_floor,
                            NF.num(s_floor))).toString().replace("м2", "кв.м."));
        }
        if (RoomII.dop_floor != 0) {
            arr_text.add(Converter.dop_s_wall(RoomListFloorII.arr_floor));
        }
        float min_floor = RoomII.min_floor;
        if (min_floor != 0) {
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_min,
                            NF.num(min_floor))).toString().replace("м2", "кв.м."));
            arr_text.add(Converter.min_s_wall(RoomListFloorII.arr_floor));
        }
        //Периметр потолка
        float per_roof = RoomII.per_roof;
        // Perimeter sections use dop_per and min_per on the perimeter lists, which RoomListWallII
        // also extends from its dialog.
        if(per_roof !=0){
            arr_text.add(
            ViewUtils.fromHtml(c.getString(R.string.text_room_per_roof,
                            NF.num(per_roof))).toString());
        }
        if(RoomII.dop_per_roof !=0){
            arr_text.add(Converter.dop_per(RoomListPerRoofII.arr_per_roof));
        }
        float min_per_roof = RoomII.min_per_roof;
        if(min_per_roof !=0){
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_per_minus,
                            NF.num(min_per_roof))).toString());

            //Добавляем текст массива
            arr_text.add(Converter.min_per(RoomListPerRoofII.arr_per_roof));
        }
        //Периметр пола
        float per_floor = RoomII.per_floor;
        if(per_floor !=0){
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_per_floor,
                            NF.num(per_floor))).toString());
        }
        if(RoomII.dop_per_floor !=0){
            arr_text.add(Converter.dop_per(RoomListPerFloorII.arr_per_floor));
        }
        float min_per_floor = RoomII.min_per_floor;
        if(min_per_floor !=0){
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_per_minus,
                            NF.num(min_per_floor))).toString());

            //Добавляем текст массива
            arr_text.add(Converter.min_per(RoomListPerFloorII.arr_per_floor));
        }
        //Скосы
        float dop_slope = RoomII.dop_slope;
        // Slopes have no separate total line: a non-zero dop_slope adds its value and then the
        // dop_per text of the slope list.
        if(dop_slope !=0){
            arr_text.add(
                    ViewUtils.fromHtml(c.getString(R.string.text_room_slope,
                            NF.num(dop_slope))).toString());
            arr_text.add(Converter.dop_per(RoomListSlopeII.arr_slope));
        }
        // The list is empty when every checked value is zero.
        return arr_text;
    }
}
