/*
 * Builds the InputFilter arrays that fields use: a length cap plus a DigitsKeyListener, which acts
 * as a filter that drops any character outside its list. m allows digits and a point, mm only
 * digits, percent digits and a minus in at most three characters, ratio digits and a point in
 * four, and string only caps length. getNumByStr parses text by the default locale.
 */
package ru.obvador.foreman.tools.filters;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Ft {
    public static InputFilter[] m(int iMax) {
        return new InputFilter[]{
                new InputFilter.LengthFilter(iMax),
                DigitsKeyListener.getInstance("0123456789.")
        };
    }
    public static InputFilter[] mm(int iMax) {
        return new InputFilter[]{
                new InputFilter.LengthFilter(iMax),
                DigitsKeyListener.getInstance("0123456789")
        };
    }
    public static InputFilter[] percent() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(3),
                DigitsKeyListener.getInstance("0123456789-")
        };
    }

    public static InputFilter[] ratio() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(4),
                DigitsKeyListener.getInstance("0123456789.")
        };
    }


    public static InputFilter[] string(int iMax) {
        return new InputFilter[]{
                new InputFilter.LengthFilter(iMax)
        };
    }

    public static double getNumByStr(String s) throws ParseException {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        // Parsing stops at the first character that can't be part of a number, so "12abc" gives
        // 12; text with no leading number throws ParseException.
        Number number = format.parse(s);

        return number.doubleValue();
    }
}
