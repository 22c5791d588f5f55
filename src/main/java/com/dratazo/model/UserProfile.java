/*
 * Gson model of a user account: id, nickname, email, linked account ids, avatar, balance figures,
 * a verification flag and an inviter id. balance arrives as a string, while convertible is a float
 * and totalRevenue a long. localNote has no SerializedName key.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile
{
    @SerializedName("id")
    public long userId;

    @SerializedName("nickname")
    public String nickname; // nickname

    @SerializedName("email")
    public String email;

    /**
     * RewardResolver's PayPal eligibility check passes only when this is non-empty.
     */
    @SerializedName("paypal_id")
    public String paypalId;

    @SerializedName("facebook_id")
    public String facebookId;

    @SerializedName("google_id")
    public String googleId;

    @SerializedName("avatar")
    public String avatar; // head portrait

    @SerializedName("balance")
    public String balance;

    @SerializedName("convertible")
    public float convertible;

    @SerializedName("total_revenue")
    public long totalRevenue;

    @SerializedName("is_verified")
    public boolean verified;

    @SerializedName("inviter_id")
    public String inviterId;

    // local only, not part of the server JSON
    public String localNote;


}
