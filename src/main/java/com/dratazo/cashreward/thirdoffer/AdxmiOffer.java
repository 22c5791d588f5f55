/*
 * Opens an Adxmi offer wall. initialize sets up AdManager with the app credentials, uses the
 * placement string as the custom user id and enables server callbacks; show opens the wall only
 * when the activity is alive and the offers config check passes.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;

import net.adxmi.android.AdManager;
import net.adxmi.android.os.OffersManager;

public class AdxmiOffer implements Offer {
    private Activity activity;

    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        AdManager.getInstance(activity).init("YOUR_ADXMI_APP_ID", "YOUR_ADXMI_APP_SECRET");
        AdManager.getInstance(activity).setEnableDebugLog(false);
        OffersManager.getInstance(activity).onAppLaunch();
        OffersManager.getInstance(activity).setCustomUserId(placement);
        OffersManager.setUsingServerCallBack(true);
    }

    @Override
    public void show() {
        // activity is set only by initialize, so show must be called after it.
        if (!activity.isFinishing() && OffersManager.getInstance(activity).checkOffersAdConfig(false)) {
            OffersManager.getInstance(activity).showOffersWall();
        }
    }
}
