/*
 * Gson model of invite counters, both overall and for today, plus the total invite rewards and the
 * invite link text.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class InviteStats
{
    @SerializedName("invite_count")
    public int inviteCount;

    @SerializedName("total_invite_rewards")
    public int totalInviteRewards;

    @SerializedName("today_invite_count")
    public int todayInviteCount;

    @SerializedName("invite_url")
    public String inviteUrl;
}
