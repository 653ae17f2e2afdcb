/*
 * Base for screens that may show an interstitial when they close and that follow the app's theme.
 * finish() asks LoadAd1 for the shared interstitial, and shows it only if AdUtils.last() allows it
 * and the ad has finished loading. A local theme receiver stays registered from onCreate to
 * onDestroy.
 */
package ru.obvador.foreman_free.ad;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.InterstitialAd;

import ru.obvador.foreman_free.app.ThemeWrapper;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.AdBaseThemeReceiver;

public class BaseActivityAd extends AppCompatActivity {
    public final BroadcastReceiver mThemeReceiver = new AdBaseThemeReceiver(this);

    @Override
    public void finish() {
        super.finish();
        // This runs before the pacing check, so a finish with no loaded ad starts a fresh load
        // even when no ad is due.
        InterstitialAd ad = LoadAd1.getAd();
        if (AdUtils.last()) {
            if (ad.isLoaded()) {
                ad.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver, new IntentFilter("ru.obvador.foreman_free.REFRESH_THEME"));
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
