package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;

import com.trialpay.android.e_2;

/**
 * Trialpay offer wall; the placement is used as the user id when opening the wall.
 */
class TrialpayOfferWall implements Offer {
    private Activity activity;
    private String userId;

    /**
     * show() before initialize passes a null activity and user id.
     */
    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        userId = placement;
    }

    @Override
    public void show() {
        e_2.openOfferwall(activity, "YOUR_TRIALPAY_TOUCHPOINT", userId);
    }
}
