/*
 * Turns the THEME value in default shared preferences into style resource ids for the app,
 * preference screens and dialogs, and can reopen the main menu activity.
 */
package ru.obvador.foreman.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;

public class ThemeVar {
    /**
     * INDIGO is both the default and the first match; any unknown stored value returns 0, which is
     * no style.
     */
    public static int themeApp(Context context) { //get current theme app
        int theme = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getString("THEME", "INDIGO").equals("INDIGO")) theme = R.style.AppTheme; else
            if (prefs.getString("THEME", "INDIGO").equals("DARK")) theme = R.style.AppThemeDark; else
                if (prefs.getString("THEME", "INDIGO").equals("LIGHT")) theme = R.style.AppThemeLight; else theme = 0;
        return theme;
    }
    public static int themePrefs(Context context) { //get current theme prefs
        int theme = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only DARK has its own preference style; LIGHT and every other value use the indigo one.
        if (prefs.getString("THEME", "INDIGO").equals("DARK")) theme = R.style.PrefsThemeDark; else theme = R.style.PrefsThemeIndigo;
        return theme;
    }
    public static int list_bg() { //get color bg of list
        return R.color.colorBG;
    }
    /**
     * The context is not read; the indigo dialog style is always returned.
     */
    public static int themeDialog(Context context) { //get current theme dialog
        int theme = 0;
        theme = R.style.DialogThemeIndigo;
        return theme;
    }
    /**
     * CLEAR_TOP removes activities above an existing MenuMain in the task; the calling activity
     * itself is not finished here.
     */
    public static void restart(Activity activity){ // restart from the main menu
        Intent intent = new Intent(activity.getApplicationContext(), MenuMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
