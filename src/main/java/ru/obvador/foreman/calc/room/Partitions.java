/*
 * Partitions sums the entries of one sign, "+" or "-", in lists of rectangles (TypS) or lengths
 * (TypP). The list screens use these sums to check whether removing or changing an entry is
 * allowed against the room totals.
 */
package ru.obvador.foreman.calc.room;

import java.util.ArrayList;

import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.converter.TypS;

public class Partitions
{
    /**
     * Each "+" rectangle adds a * b * quantity; for example, 3 by 2 with quantity 2 adds 12. An
     * empty list gives 0.
     */
    public static float Dop(ArrayList<TypS> arr) {
        float dop = 0;
        for (TypS aSArr : arr)
            if (aSArr.getPos().equals("+"))
                dop += aSArr.getA()*aSArr.getB()*aSArr.getQuantity();
        return dop;
    }
    public static float Min(ArrayList<TypS> arr) {
        float min = 0;
        for (TypS aSArr : arr)
            if (aSArr.getPos().equals("-"))
                min += aSArr.getA()*aSArr.getB()*aSArr.getQuantity();
        return min;
    }
    /**
     * Works like Dop but for lengths, adding a * quantity for each "+" entry.
     */
    public static float DopPer(ArrayList<TypP> arr_per) {
        float dop = 0;
        for (TypP aSArr : arr_per)
            if (aSArr.getPos().equals("+"))
                dop += aSArr.getA()*aSArr.getQuantity();
        return dop;
    }
    public static float MinPer(ArrayList<TypP> arr_per) {
        float min = 0;
        for (TypP aSArr : arr_per)
            if (aSArr.getPos().equals("-"))
                min += aSArr.getA()*aSArr.getQuantity();
        return min;
    }
}
