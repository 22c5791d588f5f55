// Stand-in for Google Mobile Ads' AdListener: what the interstitial stand-in reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
