/*
 * Base PreferenceActivity that chooses a style from the THEME preference in onCreate, keeps a
 * local theme receiver registered until onDestroy, and calls PrefsUtil.ScreenOn on resume.
 */
package ru.obvador.foreman_free.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman_free.app.ThemeWrapper.Theme;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.BasePrefsActivityThemeReceiver;

public class BasePrefsActivity extends PreferenceActivity {
    public final BroadcastReceiver themeReceiver = new BasePrefsActivityThemeReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
       LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter( "ru.obvador.foreman_free.REFRESH_THEME" ) );

        // This uses the same mapping as BaseFragActivity but with its own pair of style ids.
        // "DARK" gets the second id, while an unset preference ("INDIGO" by default) or any other
        // string gets the first. setTheme has to come before super.onCreate for the style to reach
        // the window.
        String theme = ForemanFreeApp.getInstance().getPreferences().getString("THEME", Theme.INDIGO.name());
        switch (theme){
            case "INDIGO":
            default:
                setTheme(2131820774);
                break;
            case "DARK":
                setTheme(2131820773);
                break;
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
       LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsUtil.ScreenOn(this);
    }
}
