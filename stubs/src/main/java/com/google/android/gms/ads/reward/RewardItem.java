// Stand-in for Google Mobile Ads' RewardItem (the stand-in never rewards, so none is made).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
