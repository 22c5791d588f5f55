/*
 * Shows a rewarded video through the app's RewardedVideoManager. initialize sets it up and starts
 * the first load; show plays a loaded ad, reports a failed load and retries it, or says the ad is
 * still loading.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.RewardedVideoManager;

public class ControlOffer implements Offer {
    private Activity activity;
    private String placement;

    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
        RewardedVideoManager.getInstance(activity).init();
        // The first load starts at initialization so show can usually show at once.
        RewardedVideoManager.getInstance(activity).loadAd();
    }

    @Override
    public void show() {
        RewardedVideoManager manager = RewardedVideoManager.getInstance(activity);
        // Failure is checked before loaded, so a failed state always gets the error toast and a
        // fresh load.
        if (manager.hasFailed()) {
            Toast.makeText(activity, R.string.admob_reward_ad_load_error, Toast.LENGTH_SHORT).show();
            RewardedVideoManager.getInstance(activity).loadAd();
        } else if (manager.isLoaded()) {
            RewardedVideoManager.getInstance(activity).showAd();
        } else {
            Toast.makeText(activity, R.string.admob_reward_ad_still_load, Toast.LENGTH_SHORT).show();
        }
    }
}
