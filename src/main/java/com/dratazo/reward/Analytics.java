/*
 * Turns each app event into one debug log line under the tag Analytics, written as the event name,
 * a space and a detail string. Events without data pass an empty detail, so their line ends in a
 * space. Events with several values join them with spaces, so logInstall("pkg", 1) logs "install
 * pkg 1". init and trackScreen read from the context or activity they are given.
 */
package com.dratazo.reward;

import android.app.Activity;
import android.content.Context;

import com.dratazo.common.util.LogUtils;

/**
 * App event log. No analytics service is named by the code, so every event goes to LogUtils.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context) {
        log("init", context.getPackageName());
    }

    public static void trackScreen(Activity activity) {
        // getSimpleName gives the class name without its package.
        log("screen", activity.getClass().getSimpleName());
    }

    public static void trackDrawerClosed() {
        log("drawer_closed", "");
    }

    public static void trackRewardClick() {
        log("reward_click", "");
    }

    public static void trackInviteClick() {
        log("invite_click", "");
    }

    public static void trackAdLoaded() {
        log("ad_loaded", "");
    }

    public static void trackAdOpened() {
        log("ad_opened", "");
    }

    public static void trackAdFailed() {
        log("ad_failed", "");
    }

    public static void logExchange(int type, String amount) {
        log("exchange", type + " " + amount);
    }

    public static void logResult(String network, String result) {
        log("result", network + " " + result);
    }

    public static void logEvent(String network, String event) {
        log("event", network + " " + event);
    }

    public static void logReward(String network, String detail) {
        log("reward", network + " " + detail);
    }

    public static void logUpdateClick() {
        log("update_click", "");
    }

    public static void logUpdateCancel() {
        log("update_cancel", "");
    }

    public static void logRateClick() {
        log("rate_click", "");
    }

    public static void logRateLater() {
        log("rate_later", "");
    }

    public static void logOfferClick(int offerType) {
        log("offer_click", String.valueOf(offerType));
    }

    public static void logInstall(String packageName, int action) {
        log("install", packageName + " " + action);
    }

    private static void log(String event, String detail) {
        // Goes through LogUtils.log(String, String), the overload that writes at debug level.
        LogUtils.log(TAG, event + " " + detail);
    }
}
