/*
 * Base AppCompat screen that follows the stored theme and calls PrefsUtil.ScreenOn on every
 * resume. It registers a local receiver for the REFRESH_THEME broadcast in onCreate and
 * unregisters it in onDestroy, so the receiver lives exactly as long as the screen.
 */
package ru.obvador.foreman_free.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.BaseActivityThemeReceiver;

public class BaseActivity extends AppCompatActivity {
    public final BroadcastReceiver mThemeReceiver = new BaseActivityThemeReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver, new IntentFilter("ru.obvador.foreman_free.REFRESH_THEME"));
        // This is applied before super.onCreate so the chosen style is in place before the base
        // class builds the window.
        ThemeWrapper.applyTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsUtil.ScreenOn(this);
    }
}
