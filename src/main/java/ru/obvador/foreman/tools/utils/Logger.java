/*
 * Shorthand for debug logging: writes String.valueOf of any object to Logcat, optionally tagged
 * with the calling context's class name.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void L(Object o) {
        Log.d("dddd", String.valueOf(o));
    }

    public static void L(Context ctx, Object o) {
        Log.d("ddd  " + ctx.getClass().getName(), String.valueOf(o));
    }
}
