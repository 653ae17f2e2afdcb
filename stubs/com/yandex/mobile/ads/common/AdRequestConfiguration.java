/*
 * Stand-in for the Yandex Mobile Ads request configuration (an ad service, not rebuilt). Only
 * the members the app calls.
 */
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    private final String adUnitId;

    AdRequestConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration(adUnitId);
        }
    }
}
