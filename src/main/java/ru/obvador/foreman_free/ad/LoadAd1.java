/*
 * Keeps one app-wide interstitial in a static field, built against the application context.
 * getAd() returns the cached ad when it is loaded. Otherwise it replaces it with a new ad that has
 * only just begun loading, so callers must still check isLoaded().
 */
package ru.obvador.foreman_free.ad;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ru.obvador.foreman_free.app.ForemanFreeApp;

import unnamed.AdsInitListener;
import unnamed.InterstitialAdListener;

public class LoadAd1 {
    public static InterstitialAd ad;

    public LoadAd1() {
        MobileAds.initialize(ForemanFreeApp.ctx, new AdsInitListener(this));
        InterstitialAd ad = new InterstitialAd(ForemanFreeApp.ctx);
        ad.setAdUnitId(ForemanFreeApp.ctx.getString(2131755043));
        ad.setAdListener(new InterstitialAdListener(this));
        LoadAd1.ad = ad;
        ad.loadAd(new AdRequest.Builder().build());
    }

    public static InterstitialAd getAd() {
        if (ad != null && ad.isLoaded()) {
            return ad;
        } else {
            updateAd();
            return ad;
        }
    }

    public static void updateAd() {
        LoadAd1 ad = new LoadAd1();
    }
}
