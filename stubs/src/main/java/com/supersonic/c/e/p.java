// Stand-in for the Supersonic SDK's instance (obfuscated name p): rewarded video inits at once and is available; showing it reports opened then closed, never rewarded.
package com.supersonic.c.e;

import android.app.Activity;

public class p {
    private n listener;
    private boolean available;

    public void a(n listener) {
        this.listener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        available = true;
        if (listener != null) {
            listener.j();
            listener.a(true);
        }
    }

    public boolean isRewardedVideoAvailable() {
        return available;
    }

    public void showRewardedVideo(String placementName) {
        if (listener != null) {
            listener.k();
            listener.l();
        }
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
