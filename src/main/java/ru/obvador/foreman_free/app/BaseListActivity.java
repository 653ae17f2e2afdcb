/*
 * Base ListActivity with the same theme handling as BaseActivity. It holds a local REFRESH_THEME
 * receiver from onCreate to onDestroy, applies the stored theme through ThemeWrapper, and calls
 * PrefsUtil.ScreenOn on each resume.
 */
package ru.obvador.foreman_free.app;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.BaseListActivityThemeReceiver;

public class BaseListActivity extends ListActivity {
    public final BroadcastReceiver themeReceiver = new BaseListActivityThemeReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
       LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter( "ru.obvador.foreman_free.REFRESH_THEME" ) );
        // This must run before super.onCreate so the style is set before the base class creates
        // the window.
        ThemeWrapper.applyTheme(this);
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
