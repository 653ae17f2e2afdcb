package ru.obvador.foreman_free.ad;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import ru.obvador.foreman_free.app.ForemanFreeApp;

public class AdUtils {
    /**
     * Returns true at most once per 20 seconds and, when it does, records the time and bumps the
     * show counter. With no stored time the default of 0 makes the first call true.
     */
    public static boolean last() {
        String KEY_LAST_TIME_AD = "last_time_ad";
        String QUANTITY_START_AD = "q_ad_show";
        int MIN_INTERVAL = 20_000;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ForemanFreeApp.getInstance());
        long timeRemc = new Date(System.currentTimeMillis()).getTime();
        long timeLast = preferences.getLong(KEY_LAST_TIME_AD, 0L);
        int q_show = preferences.getInt(QUANTITY_START_AD, 0);
        // Strictly greater: exactly 20000 ms after the last show still returns false.
        boolean show = timeRemc - timeLast > MIN_INTERVAL;
        if (show) {
            preferences.edit().putLong(KEY_LAST_TIME_AD, new Date(System.currentTimeMillis()).getTime()).apply();
            preferences.edit().putInt(QUANTITY_START_AD, ++q_show).apply();
            return true;
        }
        return false;
    }
}
