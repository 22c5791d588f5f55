package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;

import com.white.mobi.sdk.WMManager;

/**
 * WhiteMobi offer wall; the placement is used as the user id when opening the wall.
 */
class WhiteMobiOfferWall implements Offer {
    private Activity activity;
    private String userId;

    /**
     * show() before initialize passes a null activity and a null user id.
     */
    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        userId = placement;
    }

    @Override
    public void show() {
        WMManager.showOfferWall(activity, "YOUR_WHITEMOBI_APP_KEY", userId);
    }
}
