/*
 * Gson model of one page of invite records, with the page number, the total count and the total
 * invite rewards.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteList
{
    @SerializedName("list")
    public List<InviteItem> items;

    @SerializedName("page")
    public int page;

    @SerializedName("total_count")
    public int totalCount;

    @SerializedName("total_invite_rewards")
    public int totalInviteRewards;

    /**
     * One invitee row, where income is an int and rewards is a float.
     */
    public static class InviteItem
    {
        @SerializedName("username")
        public String username;

        @SerializedName("income")
        public int income;

        @SerializedName("rewards")
        public float rewards;
    }
}
