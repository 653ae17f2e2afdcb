/*
 * Writes any value, null included, to the debug log under one fixed tag by way of String.valueOf.
 */
package ru.obvador.foreman_free.other.utils;

import android.util.Log;

public class Logger {
    public static void L(Object log_mess){
        Log.d("dddd", String.valueOf(log_mess));
    }
}
