/*
 * Stand-in for the Yandex interstitial loader (an ad service, not rebuilt): there is no ad
 * network, so every load ends in onAdFailedToLoad and no ad is ever shown.
 */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {
    /** The error code of "no ad to show". */
    public static final int NO_FILL = 4;
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        // The load fails at once on the calling thread, unlike Yandex, which answers after an
        // asynchronous network load.
        if (listener != null) listener.onAdFailedToLoad(new AdRequestError(NO_FILL, "no ad for " + configuration.getAdUnitId()));
    }
}
