/*
 * Base fragment screen that applies the dialog variant of the app theme before super.onCreate, so
 * the window is created with it. It reapplies the screen-on setting on each resume and recreates
 * itself whenever the local theme-refresh broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives as long as the activity.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseFragActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mThemeReceiver, new IntentFilter(
                        "ru.obvador.foreman_free.REFRESH_THEME"));
        ThemeWrapper.dialogTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsUtil.ScreenOn(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseFragActivity.this.recreate();
        }
    };
}
