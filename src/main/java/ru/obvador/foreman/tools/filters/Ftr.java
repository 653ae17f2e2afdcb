/*
 * Reads numbers from EditText fields, treating an empty field, "0" and "0." as zero without
 * parsing. Other text goes to Double, Float or BigDecimal parsing and throws NumberFormatException
 * if it isn't a number.
 */
package ru.obvador.foreman.tools.filters;

import android.widget.EditText;

import java.math.BigDecimal;

public class Ftr {
    public static boolean et(EditText editText) {
        return editText.length()==0 ||
                editText.getText().toString().equals("0.") ||
                editText.getText().toString().equals("0");
    }
    public static double getD(EditText editText) {
        // Any text other than the three zero forms, including a lone ".", reaches parseDouble.
        return et(editText) ? 0 : Double.parseDouble(editText.getText().toString());
    }
    public static float getF(EditText editText) {
        return et(editText) ? 0 : Float.parseFloat(editText.getText().toString());
    }
    /**
     * Whole numbers of fields that take a point too (the bag weights): "25.5" reads as 25.
     */
    public static int getI(EditText editText) {
        // The cast truncates toward zero, so "25.9" also gives 25, not 26.
        return et(editText) ? 0 : (int) Double.parseDouble(String.valueOf(editText.getText()));
    }
    public static BigDecimal getBig(EditText editText) {
        // The zero path returns scale 0 while parsed values get scale 2, so "3" gives 3.00 but "0"
        // gives 0.
        return et(editText) ? new BigDecimal(0)
                : new BigDecimal(editText.getText().toString()).setScale(2,BigDecimal.ROUND_HALF_UP);
    }
}
