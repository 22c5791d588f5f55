// Stand-in for the NativeX SDK's MonetizationManager: the session opens with the offer wall enabled; a fetch makes an ad ready, showing it reports it dismissed, and nothing is redeemed.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class MonetizationManager {
    private static boolean adReady;

    public static void createSession(Context context, String appId, String publisherUserId, SessionListener listener) {
        // Answers before returning, whereas NativeX completes the session asynchronously.
        listener.createSessionCompleted(true, true, "");
    }

    public static void setRewardListener(RewardListener listener) {
    }

    public static boolean isAdReady(NativeXAdPlacement placement) {
        return adReady;
    }

    public static void fetchAd(Activity activity, NativeXAdPlacement placement, OnAdEventV2 listener) {
        adReady = true;
        listener.onEvent(AdEvent.FETCHED, new AdInfo(placement), "");
    }

    public static void showReadyAd(Activity activity, NativeXAdPlacement placement, OnAdEventV2 listener) {
        adReady = false;
        if (listener != null) {
            listener.onEvent(AdEvent.DISMISSED, new AdInfo(placement), "");
        }
    }
}
