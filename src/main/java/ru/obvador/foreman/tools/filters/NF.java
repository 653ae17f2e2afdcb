/*
 * Formats numbers with the default locale's digit grouping and decimal mark, building a fresh
 * formatter into the static field on each call. fin drops decimals when the value rounded to two
 * places equals the value rounded to none, and otherwise shows exactly two. num allows up to two
 * decimals and v up to three, dropping trailing zeros.
 */
package ru.obvador.foreman.tools.filters;

import java.math.BigDecimal;
import java.text.NumberFormat;

import ru.obvador.foreman.tools.MyCrash;

public class NF {
    private static NumberFormat numberFormat;


    public static String fin(Float number) {
        numberFormat = NumberFormat.getNumberInstance();
        // 4.998 rounds to 5.00 and to 5, so the difference is zero and the text is "5"; 2.5 gives
        // 2.50 against 3, so it shows "2.50".
        boolean zero = ((new BigDecimal(number).setScale(2,BigDecimal.ROUND_HALF_UP)
                .doubleValue()) -
                (new BigDecimal(number).setScale(0,BigDecimal.ROUND_HALF_UP)
                        .doubleValue())) == 0.0d;
        if (zero) numberFormat.setMaximumFractionDigits(0);
        else {
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
        }
        return numberFormat.format(number);
    }

    public static String fin(Double number) {
        numberFormat = NumberFormat.getNumberInstance();
        // NaN or infinite values make new BigDecimal throw; the exception goes to setCrash on a
        // new MyCrash, and the value is then formatted with the formatter's default fraction
        // settings.
        try {
            boolean zero = ((new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue()) -
                    (new BigDecimal(number).setScale(0, BigDecimal.ROUND_HALF_UP)
                            .doubleValue())) == 0.0d;
            if (zero) numberFormat.setMaximumFractionDigits(0);
            else {
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
            }
        } catch (Exception e){
            new MyCrash().setCrash(e);
        }
        return numberFormat.format(number);
    }

    /**
     * Up to two decimals, trailing zeros dropped: 2.50 gives "2.5".
     */
    public static String num(Float number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(number);
    }
    public static String num(Double number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(number);
    }
    public static String num(int number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(number);
    }
    /**
     * Up to three decimals: 0.12345 gives "0.123".
     */
    public static String v(Float number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        return numberFormat.format(number);
    }
    public static String v(Double number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        return numberFormat.format(number);
    }
}
