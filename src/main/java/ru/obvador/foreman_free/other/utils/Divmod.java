/*
 * Integer quotient that steps down by one when b divides a exactly: dm(6, 3) gives 1, dm(7, 3)
 * gives 2.
 */
package ru.obvador.foreman_free.other.utils;

public class Divmod {
    public static int dm(double a, double b) {
        double q = a / b;
        int I = (int) q;
        return (q - (double) I) == 0 ? (int) (q - 1) : I;
    }

    public static int dm(float a, float b) {
        float q = a / b;
        int I = (int) q;
        return (q - I) == 0 ? (int) (q - 1) : I;
    }
}
