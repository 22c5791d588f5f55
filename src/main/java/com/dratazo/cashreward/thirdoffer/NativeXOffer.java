/*
 * Runs the NativeX offer wall for the Main_Menu_Screen placement. initialize opens a session;
 * createSessionCompleted marks it ready and prefetches an ad, the outer onEvent fetches again
 * after each dismissal, and onRedeem credits rewards. show plays a prefetched ad at once, or
 * fetches one behind a progress dialog and shows it when ready. Each show outcome is logged to
 * Analytics as success or fail.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;

class NativeXOffer implements OnAdEventV2, RewardListener, SessionListener, Offer {
    /**
     * Set only in createSessionCompleted, and only when the session succeeded with the offer wall
     * enabled and an activity present; until then show only reports an error.
     */
    private boolean sessionReady;
    private Activity activity;

    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        // Once the session is ready, later calls just replace activity, which show and the
        // callbacks read.
        if (!sessionReady) {
            MonetizationManager.createSession(activity.getApplicationContext(), "YOUR_NATIVEX_APP_ID", placement, this);
            MonetizationManager.setRewardListener(this);
        }
    }

    @Override
    public void show() {
        // Shared by the not-ready path and the fetch-error callback; both post it through
        // ThreadUtil.
        final Runnable showError = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.nativex_offer_error, Toast.LENGTH_SHORT).show();
            }
        };
        if (sessionReady && activity != null) {
            if (MonetizationManager.isAdReady(NativeXAdPlacement.Main_Menu_Screen)) {
                MonetizationManager.showReadyAd(activity, NativeXAdPlacement.Main_Menu_Screen, null);
                Analytics.logResult("nativex", "success");
            } else {
                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getResources().getString(R.string.tapjoy_offer_loading));
                // The dialog is shown after the fetch starts, by a posted runnable that skips a
                // finishing activity.
                MonetizationManager.fetchAd(activity, NativeXAdPlacement.Main_Menu_Screen, new OnAdEventV2() {
                    @Override
                    public void onEvent(AdEvent event, AdInfo adInfo, String s) {
                        Runnable hideDialog = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        };
                        // On an error event the dialog is closed and the error toast is shown,
                        // both posted through ThreadUtil.
                        if (event.equals(AdEvent.ERROR)) {
                            ThreadUtil.post(hideDialog);
                            ThreadUtil.post(showError);
                            Analytics.logResult("nativex", "fail");
                        } else if (MonetizationManager.isAdReady(NativeXAdPlacement.Main_Menu_Screen)) {
                            // Here this is the anonymous listener, so events of an ad shown from
                            // this path come back to this onEvent, not to the outer one that
                            // fetches again on DISMISSED.
                            MonetizationManager.showReadyAd(activity, NativeXAdPlacement.Main_Menu_Screen, this);
                            ThreadUtil.post(hideDialog);
                            Analytics.logResult("nativex", "success");
                        }
                    }
                });
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                });
            }
        } else {
            ThreadUtil.post(showError);
            Analytics.logResult("nativex", "fail");
        }
    }

    @Override
    public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String message) {
        if (success && isOfferWallEnabled && activity != null) {
            sessionReady = true;
            MonetizationManager.fetchAd(activity, NativeXAdPlacement.Main_Menu_Screen, this);
        }
        LogUtils.log("NativeXManager", String.format("success %s, isOfferWallEnabled %s, message: %s", success, isOfferWallEnabled, message));
        // E.g. a successful session with the wall disabled logs "true_false"; the log runs whether
        // or not the session became ready.
        Analytics.logEvent("nativex", String.format("%s_%s", success, isOfferWallEnabled));
    }

    @Override
    public void onEvent(AdEvent adEvent, AdInfo adInfo, String s) {
        // Only DISMISSED is handled: the same placement is fetched again so the next show can play
        // at once.
        switch (adEvent) {
            case DISMISSED:
                if (activity != null) {
                    MonetizationManager.fetchAd(activity, adInfo.getPlacement(), this);
                }
                break;
        }
    }

    @Override
    public void onRedeem(RedeemRewardData data) {
        // A fixed 2000 is credited for each redeem; the contents of data are not read.
        BadgeCounter.getInstance().addReward(2000L);
        Analytics.logReward("nativex", "");
    }
}
