/*
 * Formats numbers as text with '.' as the decimal separator whatever the default locale, and
 * without grouping. Each call builds its symbols and pattern afresh in the static fields before
 * using them, so no setting carries over between calls. fin shows whole numbers with no decimals
 * and others with exactly two; num allows up to two and v up to three, dropping trailing zeros.
 */
package ru.obvador.foreman.tools.filters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DF {
    private static DecimalFormat decimalFormat;
    private static DecimalFormatSymbols symbols;

    public static String fin(Float number) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');

        // True only for whole values: 5.0 gives "5", while 5.004 gives "5.00".
        boolean zero = ((number - Math.ceil(number)) == 0.0d);
        if (zero) decimalFormat = new DecimalFormat("0", symbols);
        else decimalFormat = new DecimalFormat("0.00",symbols);
        return decimalFormat.format(number);
    }

    public static String fin(Double number) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        boolean zero = ((number - Math.ceil(number)) == 0.0d);
        if (zero) decimalFormat = new DecimalFormat("0", symbols);
        else decimalFormat = new DecimalFormat("0.00",symbols);
        return decimalFormat.format(number);
    }

    public static String num(Float number) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        // Trailing zeros are dropped: 2.50 gives "2.5" and 3.0 gives "3".
        decimalFormat = new DecimalFormat("0.##",symbols);
        return decimalFormat.format(number);
    }

    public static String num(Double number) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##",symbols);
        return decimalFormat.format(number);
    }

    public static String num(int number) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##",symbols);
        return decimalFormat.format(number);
    }

    public static String v(double v) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        // Up to three decimals: 1.2 gives "1.2" and 0.12345 gives "0.123".
        decimalFormat = new DecimalFormat("0.###",symbols);
        return decimalFormat.format(v);
    }

    public static String v(Double v) {
        symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.###",symbols);
        return decimalFormat.format(v);
    }
}
