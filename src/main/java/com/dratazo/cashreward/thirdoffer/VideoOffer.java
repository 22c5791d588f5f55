/*
 * Plays a rewarded video through the object returned by q.a(), with this class as its n listener.
 * initialize stores the activity, passes this object to it, and starts it with the app key and
 * placement. show plays the "Videoform" placement when a video is available or posts an error
 * toast. The listener methods mostly log; a(i) credits the badge counter.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.supersonic.c.d.i;
import com.supersonic.c.e.n;
import com.supersonic.c.e.p;
import com.supersonic.c.e.q;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;

class VideoOffer implements n, Offer {
    private Activity activity;
    private p rewardedVideo;
    private i reward;

    @Override
    public void initialize(Activity activity, String placement) {
        this.activity = activity;
        // Each initialize passes this again and starts the object with the current activity and
        // placement.
        rewardedVideo = q.a();
        rewardedVideo.a(this);
        rewardedVideo.initRewardedVideo(activity, "YOUR_SUPERSONIC_APP_KEY", placement);
    }

    @Override
    public void show() {
        // rewardedVideo is null until initialize runs, which sends show down the toast path.
        if (rewardedVideo != null && rewardedVideo.isRewardedVideoAvailable()) {
            rewardedVideo.showRewardedVideo("Videoform");
            Analytics.logResult("video", "success");
        } else {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.video_invalid_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // This path logs "false", not the "fail" used by the other offers.
            Analytics.logResult("video", "false");
        }
    }

    @Override
    public void j() {
        LogUtils.log("SupersonicManager", "onRewardedVideoInitSuccess");
        Analytics.logEvent("video", "onRewardedVideoInitSuccess");
    }

    @Override
    public void g(com.supersonic.c.c.g supersonicError) {
        LogUtils.log("SupersonicManager", "onRewardedVideoInitFail " + supersonicError);
        Analytics.logEvent("video", "onRewardedVideoInitFail");
    }

    @Override
    public void k() {
        LogUtils.log("SupersonicManager", "onRewardedVideoAdOpened");
    }

    @Override
    public void l() {
        LogUtils.log("SupersonicManager", "onRewardedVideoAdClosed");
        // reward is set only by a(i) and cleared here when the ad closes.
        if (reward != null) {
            reward = null;
        }
    }

    @Override
    public void a(boolean b) {
        LogUtils.log("SupersonicManager", "onVideoAvailabilityChanged " + b);
    }

    @Override
    public void a(i reward) {
        LogUtils.log("SupersonicManager", "onRewardedVideoAdRewarded " + reward);
        this.reward = reward;
        // A fixed 2000 is credited per call, whatever the reward object holds.
        BadgeCounter.getInstance().addReward(2000L);
        Analytics.logReward("video", "" + reward);
    }

    @Override
    public void h(com.supersonic.c.c.g supersonicError) {
        LogUtils.log("SupersonicManager", "onRewardedVideoShowFail " + supersonicError);
    }
}
