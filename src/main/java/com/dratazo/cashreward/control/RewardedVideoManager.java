/*
 * Lazily created singleton wrapping one Google Mobile Ads rewarded video ad. init fetches the
 * shared ad instance and registers this object as its listener; loadAd, showAd and isLoaded all
 * use that instance, so init must run first. The callbacks track load failure, log to Analytics,
 * and preload a new ad whenever one is closed.
 */
package com.dratazo.cashreward.control;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.moneyreward.fun.R;
import com.dratazo.reward.Analytics;

public class RewardedVideoManager implements RewardedVideoAdListener {
	static RewardedVideoManager instance;
	/**
	 * Each call replaces the stored context with the caller's, so the next loadAd looks up the ad
	 * unit id through the most recent context.
	 */
	public static RewardedVideoManager getInstance(Context context) {
		if(instance == null) {
			instance = new RewardedVideoManager(context);
		}
		instance.context = context;
		return instance;
	}
	/**
	 * True after a failed load and cleared by the next successful one; hasFailed reports it.
	 */
	private boolean adFailed = false;
	private boolean loading = false;
	private Context context;
	private RewardedVideoAd rewardedVideoAd;
	
	private RewardedVideoManager(Context context) {
		this.context = context;
	}
	
	public void init() {
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		rewardedVideoAd.setRewardedVideoAdListener(this);
	}
	
	public void loadAd() {
		// The loading flag stops overlapping requests. It is set only when the request went out,
		// and cleared by the loaded and failed-to-load callbacks.
		if(!rewardedVideoAd.isLoaded() && !loading) {
			AdRequest.Builder adBuilder = new AdRequest.Builder();
			try {
				rewardedVideoAd.loadAd(context.getString(R.string.admob_ad_reward_id), adBuilder.build());
				loading = true;
			} catch (Exception e) {}
		}
	}
	
	public void showAd() {
		if(rewardedVideoAd.isLoaded()) {
			rewardedVideoAd.show();
		}
	}
	
	public boolean isLoaded() {
		return rewardedVideoAd.isLoaded();
	}
	
	public boolean hasFailed() {
		return adFailed;
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Analytics.trackAdLoaded();
		adFailed = false;
		loading = false;
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Analytics.trackAdOpened();
	}

	@Override
	public void onRewardedVideoStarted() {}

	@Override
	public void onRewardedVideoAdClosed() {
		// Starts loading the next ad as soon as one is closed, so a later showAd has one ready.
		loadAd();
	}

	@Override
	public void onRewarded(RewardItem reward) {}

	@Override
	public void onRewardedVideoAdLeftApplication() {}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Analytics.trackAdFailed();
		// Cleared by the next successful load.
		adFailed = true;
		loading = false;
	}
}
