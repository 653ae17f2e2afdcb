/*
 * Rounds numbers half-up with BigDecimal, to two decimal places or, in v and getV, three, and
 * returns them as Double, Float, BigDecimal or String. The getD and getV methods first strip
 * whitespace from an EditText's text. new BigDecimal(double) takes the exact binary value, so
 * results can differ from the decimal text a user sees.
 */
package ru.obvador.foreman.tools.filters;

import android.widget.EditText;

import java.math.BigDecimal;

public class BigD {
    public static Double d(Float f) {
        // The double 2.675 is stored just below 2.675, so it rounds to 2.67, not 2.68.
        BigDecimal b = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b.doubleValue();
    }
    public static Double d(Double d) {
        BigDecimal b = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b.doubleValue();
    }

    public static Float df(Float f) {
        BigDecimal b = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b.floatValue();
    }
    public static Float df(Double d) {
        BigDecimal b = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);
        return b.floatValue();
    }

    public static Double v(Float f) {
        BigDecimal b = new BigDecimal(f).setScale(3, BigDecimal.ROUND_HALF_UP);
        return b.doubleValue();
    }
    public static Double v(Double d) {
        BigDecimal b = new BigDecimal(d).setScale(3, BigDecimal.ROUND_HALF_UP);
        return b.doubleValue();
    }

    public static Double getD(EditText editText) {
        // The regex removes whitespace, non-breaking spaces and '|' characters; text such as a
        // decimal comma still makes new BigDecimal throw NumberFormatException.
        String strET = editText.getText().toString().replaceAll("[\\s|\\u00A0]+", "");
        double res =
                editText.length() > 0 ? new BigDecimal(strET)
                        .setScale(2,BigDecimal.ROUND_HALF_UP)
                        .doubleValue() : 0;
        return res;}

    public static Double getV(EditText editText) {
        // Parsing from a string is exact, so "1.2345" becomes 1.235.
        String strET = editText.getText().toString().replaceAll("[\\s|\\u00A0]+", "");
        double res =
                editText.length() > 0 ? new BigDecimal(strET)
                        .setScale(3,BigDecimal.ROUND_HALF_UP)
                        .doubleValue() : 0;
        return res;}

    public static BigDecimal big(Double d) {
        return new BigDecimal(d)
                .setScale(2,BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal big(Float d) {
        return new BigDecimal(d)
                .setScale(2,BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Unlike the Double version, "2.675" here gives exactly 2.68.
     */
    public static BigDecimal big(String d) {
        return new BigDecimal(d)
                .setScale(2,BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The scale is always two, so 3.0 gives "3.00".
     */
    public static String ds(Double d) {
        return String.valueOf(new BigDecimal(d)
                .setScale(2,BigDecimal.ROUND_HALF_UP));
    }
}
