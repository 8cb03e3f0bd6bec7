/*
 * Stand-in for the Audience Network ad SDK, an ad service that is not rebuilt and not served here:
 * only the members the app calls, no network.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Reports as a filled ad does: loadAd reaches onAdLoaded, and show reaches onInterstitialDisplayed.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        listener.onAdLoaded(this);
    }

    public void show() {
        listener.onInterstitialDisplayed(this);
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Its own builder: withAdListener and build hand back the same config.
     */
    public static class LoadConfig {
        private InterstitialAdListener listener;

        public LoadConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
