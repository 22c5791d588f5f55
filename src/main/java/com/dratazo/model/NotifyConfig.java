/*
 * Gson model of notification settings: a data version, the list of NotifyRule entries and two
 * boolean limit flags.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotifyConfig
{
    @SerializedName("data_version")
    public int dataVersion;

    @SerializedName("notify")
    public List<NotifyRule> notify;

    @SerializedName("vpn_limit")
    public boolean vpnLimit;

    @SerializedName("verify_limit")
    public boolean verifyLimit;
}
