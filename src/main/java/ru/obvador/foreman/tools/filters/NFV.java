/*
 * Formats numbers with the default locale's digit grouping and decimal mark, up to three decimals,
 * building a fresh formatter into the static field on each call. num drops trailing zeros; fin
 * shows no decimals when the value rounded to three places equals the value rounded to none, and
 * otherwise exactly three.
 */
package ru.obvador.foreman.tools.filters;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NFV {
    private static NumberFormat numberFormat;

    public static String num(Float number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        return numberFormat.format(number);
    }
    public static String num(Double number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        return numberFormat.format(number);
    }
    /**
     * An int has no fractional part, so the three-digit limit changes nothing and only grouping
     * applies.
     */
    public static String num(int number) {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        return numberFormat.format(number);
    }

    public static String fin(Float number) {
        numberFormat = NumberFormat.getNumberInstance();
        // 7.0004 rounds to 7.000 and to 7, so the text is "7"; 7.25 rounds to 7.250 against 7, so
        // it shows "7.250".
        boolean zero = ((new BigDecimal(number).setScale(3, BigDecimal.ROUND_HALF_UP)
                .doubleValue()) -
                (new BigDecimal(number).setScale(0,BigDecimal.ROUND_HALF_UP)
                        .doubleValue())) == 0.0d;
        if (zero) numberFormat.setMaximumFractionDigits(0);
        else {
            numberFormat.setMaximumFractionDigits(3);
            numberFormat.setMinimumFractionDigits(3);
        }
        return numberFormat.format(number);
    }

    public static String fin(Double number) {
        numberFormat = NumberFormat.getNumberInstance();
        boolean zero = ((new BigDecimal(number).setScale(3, BigDecimal.ROUND_HALF_UP)
                .doubleValue()) -
                (new BigDecimal(number).setScale(0, BigDecimal.ROUND_HALF_UP)
                        .doubleValue())) == 0.0d;
        if (zero) {
            numberFormat.setMaximumFractionDigits(0);
        } else {
            numberFormat.setMaximumFractionDigits(3);
            numberFormat.setMinimumFractionDigits(3);
        }
        return numberFormat.format(number);
    }
}
