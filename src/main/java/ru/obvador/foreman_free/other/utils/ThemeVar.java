/*
 * Picks theme and colour resources. The app and preference themes switch on whether the stored
 * THEME value equals DARK, with INDIGO as the default when unset. restart relaunches the main menu
 * activity.
 */
package ru.obvador.foreman_free.other.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.menu.MenuMain;

public class ThemeVar {

    /**
     * Ignores ctx and returns the same fixed number on each call, whatever theme is stored.
     */
    public static int themeDialog(Context ctx) {
        return 2131820755;
    }

    public static int list_bg(){
        return R.color.bg_list;
    }

    public static int themeApp(Context ctx) {
        if(PreferenceManager.getDefaultSharedPreferences(ctx).getString("THEME", "INDIGO")
                .equals("DARK")) return R.style.AppThemeD;
        return R.style.AppTheme;
    }

    public static int themePrefs(Context ctx) {
        if(PreferenceManager.getDefaultSharedPreferences(ctx).getString("THEME", "INDIGO")
                .equals("DARK")) return R.style.myPrefsDark;
        return R.style.myPrefsLight;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing MenuMain in its task and brings that
     * instance up again instead of stacking a new one.
     */
    public static void restart(Activity ctx){
        Intent intent = new Intent(ctx.getApplicationContext(), MenuMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
