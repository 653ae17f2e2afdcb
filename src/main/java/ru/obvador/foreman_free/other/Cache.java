/*
 * Static access to a private SharedPreferences file named "cache". Every write is applied
 * asynchronously with apply(). Missing keys read as 0, an empty string or false. Lists are stored
 * as one string, with a separator character after each element.
 */
package ru.obvador.foreman_free.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.obvador.foreman_free.app.ForemanFreeApp;

public class Cache {
    /**
     * Opened when the class first loads, so ForemanFreeApp.ctx must already be set by then.
     */
    public static SharedPreferences preferences = ForemanFreeApp.ctx.getSharedPreferences("cache", Context.MODE_PRIVATE);

    public static Long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public static void setLong(String key, Long val) {
        preferences.edit().putLong(key, val).apply();
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static void setString(String key, String val) {
        preferences.edit().putString(key, val).apply();
    }

    public static Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void setBoolean(String key, Boolean val) {
        preferences.edit().putBoolean(key, val).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void clear() {
        preferences.edit().clear().apply();
    }

    public static String[] getArray(String key) {
        // split drops trailing empty pieces, so "a⟨sep⟩b⟨sep⟩" gives ["a","b"], while a missing
        // key gives a one-element array holding an empty string.
        return preferences.getString(key, "").split("\uffeb");
    }

    public static void setArray(String key, ArrayList val) {
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i <val.size(); i++) {
            // Each element is written through its toString(). An element that itself contains the
            // separator comes back from getArray as several pieces.
            tmp.append(val.get(i));
            tmp.append("\uffeb");
        }
        preferences.edit().putString(key,tmp.toString()).apply();
    }
}
