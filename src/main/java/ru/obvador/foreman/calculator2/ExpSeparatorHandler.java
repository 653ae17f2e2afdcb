/*
 * Inserts and removes space separators in expression text, so that long integer parts are grouped
 * by thousands for display while the stored expression stays free of them.
 */
package ru.obvador.foreman.calculator2;

/**
 * Thousands separators of the numbers in an expression: "12345.678+9" is shown as
 * "12 345.678+9". Only the integer part of each number is grouped.
 */
public class ExpSeparatorHandler {
    public static final char SEP = ' ';

    public static String addSep(String exp) {
        // Separators are removed first, so running this again on its own output gives the same
        // text.
        String plain = removeSep(exp);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < plain.length()) {
            if (!Character.isDigit(plain.charAt(i))) {
                out.append(plain.charAt(i++));
                continue;
            }
            int start = i;
            while (i < plain.length() && Character.isDigit(plain.charAt(i))) i++;
            String digits = plain.substring(start, i);
            // digits after a decimal point are not grouped
            boolean fraction = start > 0 && plain.charAt(start - 1) == '.';
            for (int k = 0; k < digits.length(); k++) {
                // A space goes before each digit that has a multiple of three digits after it:
                // 12345 gets one before the 3, giving 12 345.
                if (!fraction && k > 0 && (digits.length() - k) % 3 == 0) out.append(SEP);
                out.append(digits.charAt(k));
            }
        }
        return out.toString();
    }

    public static String removeSep(String exp) {
        return exp == null ? "" : exp.replace(String.valueOf(SEP), "");
    }
}
