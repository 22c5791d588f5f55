package com.dratazo.cashreward.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page that holds one native ad. Loading starts once the callback is set; the callback gets this
 * view when the ad is in.
 */
public abstract class AdContainerView extends FrameLayout {

    public interface OnAdLoadedCallback {
        void onAdLoaded(View adView);
    }

    private OnAdLoadedCallback callback;

    public AdContainerView(Context context) {
        super(context);
    }

    public void setOnAdLoadedCallback(OnAdLoadedCallback callback) {
        this.callback = callback;
        loadAd();
    }

    /**
     * Fills this container and then calls adLoaded.
     */
    protected abstract void loadAd();

    protected void adLoaded() {
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }
}
