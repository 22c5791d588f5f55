// Stand-in for the NativeX SDK's reward listener (the stand-in never redeems).
package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemRewardData;

public interface RewardListener {
    void onRedeem(RedeemRewardData data);
}
