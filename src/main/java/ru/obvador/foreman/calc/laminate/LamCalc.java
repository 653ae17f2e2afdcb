/*
 * Maps a row-end remainder to a stagger pattern number by checking thresholds in ascending order.
 */
package ru.obvador.foreman.calc.laminate;

/**
 * Chooses the staggering pattern (1 to 9) that Laminate.Quantity counts panels for. The offcut
 * that ends one row starts the next, so a pattern of N rows needs N whole-panel runs plus m panels
 * for the row ends, which is enough while N * (1 + residue) <= m; the cheapest fitting pattern is
 * taken. A zero residue means each row ends in two whole panels (pattern 9).
 */
public class LamCalc {

    /**
     * @param residue the fraction of a panel left at the end of a row (0 to 1)
     * @param ost_pan the same remainder in mm
     */
    public int var(float residue, float ost_pan) {
        // Thresholds rise but pattern numbers do not; e.g. residue 0.3 passes 1/4, stops at 1/2
        // and gives 5, since 2·1.3 = 2.6 ≤ 3. A residue above 3/4 falls through to 9.
        if (residue == 0 || ost_pan == 0) return 9;
        if (residue <= 1f / 6) return 1;   // 6 rows, 7 panels for the ends
        if (residue <= 1f / 5) return 2;   // 5 rows, 6
        if (residue <= 1f / 4) return 3;   // 4 rows, 5
        if (residue <= 1f / 2) return 5;   // 2 rows, 3
        if (residue <= 3f / 5) return 6;   // 5 rows, 8
        if (residue <= 2f / 3) return 4;   // 3 rows, 5
        if (residue <= 3f / 4) return 8;   // 4 rows, 7
        return 9;                          // 2 rows, 4
    }
}
