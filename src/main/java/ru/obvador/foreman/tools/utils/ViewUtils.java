/*
 * Small static helpers for views. It detects once whether the Espresso test library is on the
 * classpath and uses that to choose a long-click timeout resource. It also converts between
 * pixels, dp and sp through the display metrics, trims long text, shows toasts, parses HTML across
 * API levels and builds a date picker dialog. The pixel conversions return 0 for a null context
 * instead of throwing.
 */
package ru.obvador.foreman.tools.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.obvador.foreman.R;

public class ViewUtils {

    /**
     * Null until the first call to isEspressoPresent, then holds the cached result; it is public,
     * so assigning it from outside changes what later calls report.
     */
    public static AtomicBoolean espressoDetected;

    /**
     * Synchronized so two first callers cannot race on the null check; the class lookup runs only
     * while espressoDetected is still null.
     */
    public static synchronized boolean isEspressoPresent() {
        if (espressoDetected == null) {
            boolean detected;
            try {
                Class.forName("android.support.test.espresso.Espresso");
                detected = true;
            } catch (ClassNotFoundException e) {
                detected = false;
            }

            espressoDetected = new AtomicBoolean(detected);
        }

        return espressoDetected.get();
    }

    /**
     * Picks the Espresso integer resource whenever the test library class loads, and the normal
     * one otherwise.
     */
    public static int getLongClickTimeout(Context context) {
        if (isEspressoPresent()) {
            return context.getResources().getInteger(R.integer.long_click_timeout_espresso);
        } else {
            return context.getResources().getInteger(R.integer.long_click_timeout);
        }
    }

    /**
     * Rounds up, so 2.1f becomes 3 and -2.7f becomes -2; whole values pass unchanged.
     */
    public static int floatToInt(float f) {
        return (int) Math.ceil(f);
    }

    public static float pixelsToSp(Context context, float px) {
        if (context != null)
            return px / context.getResources().getDisplayMetrics().scaledDensity;
        return 0;
    }

    public static float pixelsToDp(Context context, float px) {
        if (context != null){
            return px / context.getResources().getDisplayMetrics().density;
        }
        return 0;
    }

    public static float spToPixels(Context context, float sp) {
        if (context != null)
            return sp * context.getResources().getDisplayMetrics().scaledDensity;
        return 0;
    }

    /**
     * Null and empty both give an empty string. Text of 36 characters or more keeps its first 36
     * and gets four dots appended, so a 36-character string still grows to 40; shorter text is
     * returned as is.
     */
    public static String marquee(String text){
        if (text == null || text.isEmpty()) text = "";
        else {
            int length = (text != null) && (text.length() < 36) ? text.length() : 36;
            if (length >= 36) text = String.format("%s....", text.subSequence(0, length));
        }
        return text;
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int t) {
        Toast.makeText(context, context.getText(t), Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, int t) {
        Toast.makeText(context, context.getText(t), Toast.LENGTH_LONG).show();
    }

    public static void toastCentered(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastLongCentered(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the flag-taking overload with legacy mode from API 24 on, and the single-argument form
     * below that.
     */
    public static Spanned fromHtml(String source) {
        Spanned result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(source);
        }
        return result;
    }

    /**
     * A date picker opened on the given time; the callers set its buttons and read the picked
     * date from getDatePicker().
     */
    public static DatePickerDialog dateDialog(Context context, long time) {
        // The calendar uses the default time zone; Calendar.MONTH is zero-based, which is the form
        // DatePickerDialog takes, so no adjustment is needed.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new DatePickerDialog(context, R.style.MyAlertDialogThemeIndigo, null,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
