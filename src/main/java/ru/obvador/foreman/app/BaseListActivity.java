/*
 * Base list screen with the same theme handling as the other base screens: it applies the app
 * theme before super.onCreate, reapplies the screen-on setting on each resume, and listens for the
 * local theme-refresh broadcast from onCreate until onDestroy.
 */
package ru.obvador.foreman.app;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mThemeReceiver, new IntentFilter(
                        "ru.obvador.foreman_free.REFRESH_THEME"));
        ThemeWrapper.applyTheme(this);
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

            // The check compares the exact runtime class, so only an instance of
            // MyPreferenceActivity itself is restarted with a fade. Any other class, including a
            // subclass of that one, is recreated in place.
            if (MyPreferenceActivity.class.equals(BaseListActivity.this.getClass())) {
                BaseListActivity.this.finish();
                BaseListActivity.this.startActivity(BaseListActivity.this.getIntent());
                BaseListActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                BaseListActivity.this.recreate();
            }
        }
    };

}
