/*
 * Stand-in for a Yandex interstitial ad (an ad service, not rebuilt). The loader never delivers
 * one. Only the members the app calls.
 */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void show(Activity activity);
}
