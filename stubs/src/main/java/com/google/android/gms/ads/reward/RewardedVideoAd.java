// Stand-in for Google Mobile Ads' RewardedVideoAd: loads and shows without a network and never rewards; it reports on the main thread after the call returns, as an ad network does.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips onRewardedVideoStarted, which the SDK calls when the video starts.
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
