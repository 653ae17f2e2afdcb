/*
 * Base FragmentActivity that picks its own style from the THEME preference, keeps a local theme
 * receiver registered for its lifetime, and calls PrefsUtil.ScreenOn on resume.
 */
package ru.obvador.foreman_free.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman_free.app.ThemeWrapper.Theme;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.BaseFragActivityThemeReceiver;

public class BaseFragActivity extends FragmentActivity {
    public final BroadcastReceiver themeReceiver = new BaseFragActivityThemeReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
       LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter( "ru.obvador.foreman.REFRESH_THEME" ) );

        // An unset preference reads as Theme.INDIGO.name(), which is "INDIGO". Any value other
        // than "DARK", such as "LIGHT", also falls into the INDIGO branch. These two style ids are
        // the same ones ThemeWrapper.getTheme returns for INDIGO and DARK.
        String theme = ForemanFreeApp.getInstance().getPreferences().getString("THEME", Theme.INDIGO.name());
        switch (theme){
            case "INDIGO":
            default:
                setTheme(2131820755);
                break;
            case "DARK":
                setTheme(2131820754);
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
