/*
 * Per-screen ad holder. The constructor initializes MobileAds, starts loading an interstitial with
 * an AdLoadListener attached, and looks up the banner in the hosting screen's layout. After that,
 * init() loads the banner, showInterstetial() shows the interstitial if it is ready, and destroy()
 * releases the banner.
 */
package ru.obvador.foreman_free.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ru.obvador.foreman_free.R;

import unnamed.AdLoadListener;

public class LoadAd {
    public final AdView adView;
    public boolean adDisabled = false;
    public InterstitialAd interstitial;

    public LoadAd(Context context) {
        MobileAds.initialize(context, context.getString(2131755042));
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(2131755043));
        interstitial.loadAd(new AdRequest.Builder()
                .addTestDevice(context.getString(2131755665))
                .build());
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdLoadListener(this));

        // The context must be an Activity or this cast throws. adView is null when the layout has
        // no adView, which is why init and destroy check for it.
        adView = ((Activity) context).findViewById(R.id.adView);

    }

    public void destroy() {
        if (adView != null)
            adView.destroy();
    }

    public void init() {
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public void showInterstetial() {
        if (adDisabled)
            return;

        if (interstitial != null) {
            if (interstitial.isLoaded())
                interstitial.show();
        }
    }

}
