/*
 * Base for preference screens. It applies the preferences variant of the app theme before
 * super.onCreate and reapplies the screen-on setting on every resume. It reacts to the local
 * theme-refresh broadcast while the activity exists, registering in onCreate and unregistering in
 * onDestroy.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BasePrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mThemeReceiver, new IntentFilter(
                        "ru.obvador.foreman_free.REFRESH_THEME"));
        ThemeWrapper.prefsTheme(this);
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

            // When the broadcast reaches an instance of exactly MyPreferenceActivity, the screen
            // is finished and started again from its own intent with a fade-in and fade-out
            // transition instead of recreate. Every other screen is recreated.
            if (MyPreferenceActivity.class.equals(BasePrefsActivity.this.getClass())) {
                BasePrefsActivity.this.finish();
                BasePrefsActivity.this.startActivity(BasePrefsActivity.this.getIntent());
                BasePrefsActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                BasePrefsActivity.this.recreate();
            }
        }
    };
}
