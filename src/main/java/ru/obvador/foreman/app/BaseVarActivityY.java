/*
 * Adds an optional interstitial ad to the screens that extend it. In onCreate, an ad loader is
 * built only when AdUtils.existA accepts the simple class name. Each onResume then requests an ad,
 * and the load listener keeps the latest one that arrives. When the screen finishes and
 * AdUtils.last() is true, the ad loaded so far, if there is one, is shown.
 */
package ru.obvador.foreman.app;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import ru.obvador.foreman.ad.AdUtils;
import ru.obvador.foreman.tools.utils.Logger;

public class BaseVarActivityY extends AppCompatActivity {
    /**
     * Stays null until a load succeeds, so finishing before then shows nothing.
     */
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdUtils.existA(this.getClass().getSimpleName())) {
            Logger.L("onCreate");
            if (AdUtils.existA(this.getClass().getSimpleName())) {
                Logger.L("onCreate");
                mInterstitialAdLoader = new InterstitialAdLoader(this);
                mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Logger.L("onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull final AdRequestError adRequestError) {
                        Logger.L("onAdFailedToLoad");
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInterstitialAdLoader != null) {
            // A new request is sent on every resume, so returning to the screen can replace an ad
            // that was already loaded.
            final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder("YOUR_AD_UNIT_ID").build();
            mInterstitialAdLoader.loadAd(adRequestConfiguration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
            mInterstitialAdLoader = null;
        }
    }


    @Override
    public void finish() {
        super.finish();
        // super.finish runs first; the ad is shown afterwards, still with this activity passed as
        // its host.
        if (AdUtils.last()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(BaseVarActivityY.this);
            }
        }
    }
}
