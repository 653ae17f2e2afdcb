package ru.obvador.foreman.ad;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class AdUtils {
    /**
     * Returns true at most once per time_ad seconds (20 by default) and, when it does, records
     * the time and bumps the show counter. With no stored time the default of 0 makes the first call true.
     */
    public static boolean last() {
        String KEY_LAST_TIME_AD = "last_time_ad";
        String QUANTITY_START_AD = "q_ad_show";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ForemanApp.getInstance());
        // time_ad (seconds) comes from the remote config that SplashActivity fetches.
        long MIN_INTERVAL = preferences.getLong("time_ad", 20) * 1000;
        long timeRemc = new Date(System.currentTimeMillis()).getTime();
        long timeLast = preferences.getLong(KEY_LAST_TIME_AD, 0L);
        int q_show = preferences.getInt(QUANTITY_START_AD, 0);
        // Strictly greater: exactly MIN_INTERVAL ms after the last show still returns false.
        boolean show = timeRemc - timeLast > MIN_INTERVAL;
        if (show) {
            preferences.edit().putLong(KEY_LAST_TIME_AD, new Date(System.currentTimeMillis()).getTime()).apply();
            preferences.edit().putInt(QUANTITY_START_AD, ++q_show).apply();
            return true;
        }
        return false;
    }

    /**
     * Whether the screen of this simple class name loads interstitials: none for a subscriber,
     * and none on the menus, which are passed through on the way to every section.
     */
    public static boolean existA(String activity) {
        return !PrefsUtil.sub_state() && !activity.startsWith("Menu");
    }
}
