/*
 * Divides two numbers and returns the truncated quotient, minus one when the division is exact.
 * For example, 10/4 = 2.5 gives 2, but 10/5 = 2.0 gives 1.
 */
package ru.obvador.foreman.tools.utils;

public class Divmod {
    public static int dm(double numerator, double denominator) {
        double d = numerator / denominator;
        int i = (int)d;
        // An exact quotient includes 0, so 0/5 returns -1.
        if ((d - (double)i) == 0.0d) {
            return (int)(d - 1.0d);
        } else return i;
    }

    public static int dm(float numerator, float denominator) {
        float f = numerator / denominator;
        int i = (int)f;
        if ((f - (float)i) == 0.0f) {
            return (int)(f - 1.0f);
        } else return i;
    }
}
