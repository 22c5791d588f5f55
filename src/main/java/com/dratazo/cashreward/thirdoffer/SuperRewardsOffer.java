/*
 * Stores the activity and keeps the placement as userId; each show builds a new e from the
 * activity's resources and package name and calls its a with the app hash and that id.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;

import com.playerize.superrewards.e;

public class SuperRewardsOffer implements Offer{
    private Activity activity;
    private String userId;
    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        userId = placement;
    }

    @Override
    public void show() {
        new e(activity.getResources(), activity.getPackageName()).a(activity, "YOUR_SUPERREWARDS_APP_HASH", userId);
    }
}
