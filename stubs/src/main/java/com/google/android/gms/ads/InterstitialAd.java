// Stand-in for Google Mobile Ads' InterstitialAd: loads at once without a network; show reports it closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports closed even when not loaded; the SDK then shows nothing.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
