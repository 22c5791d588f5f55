// Stand-in for the NativeX SDK's redeemed reward data (the stand-in never redeems).
package com.nativex.monetization.communication;

public class RedeemRewardData {
}
