/*
 * Turns receipt timestamps into a Date and then into display text; parseDate passes the parsed
 * value to PrefsUtil.sdf_date_min.
 */
package ru.obvador.foreman.tools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the receipt QR codes (FinInsert, FinUpdate): "t=20240131T1530" or with seconds
 * "20240131T153045".
 */
public class DateUtil {

    /** The receipt time as a Date. */
    public static Date parseDate1(String s) throws ParseException {
        // The length picks the pattern: a 13-character value holds minutes only, and anything
        // longer is read with seconds.
        return new SimpleDateFormat(s.length() > 13 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd'T'HHmm",
                Locale.getDefault()).parse(s);
    }

    /** The receipt time as the app shows it, "dd.MM.yyyy  HH:mm". */
    public static String parseDate(String s) throws ParseException {
        return PrefsUtil.sdf_date_min().format(parseDate1(s));
    }
}
