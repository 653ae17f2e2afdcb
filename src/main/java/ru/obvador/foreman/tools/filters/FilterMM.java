/*
 * Narrows InputFilterM's pattern to whole numbers when no fraction digits are allowed.
 */
package ru.obvador.foreman.tools.filters;

/**
 * Input of millimetres or centimetres: InputFilterM's pattern, but with no decimal point at all
 * when no digits may follow it. FilterMM(5, 0) takes "12345", FilterMM(7, 1) takes "12.5".
 */
public class FilterMM extends InputFilterM {

    public FilterMM(int digBeforeZero, int digAfterZero) {
        super(digBeforeZero, digAfterZero);
        // Math.max keeps at least one digit, so FilterMM(0, 0) still takes "7"; when digAfterZero
        // is above 0, the pattern from InputFilterM stays.
        if (digAfterZero == 0)
            mPattern = java.util.regex.Pattern.compile("^\\d{1," + Math.max(digBeforeZero, 1) + "}$");
    }
}
