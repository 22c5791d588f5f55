/*
 * Gson model of one withdrawal record. It holds the exchange type, account id, title, icon link,
 * creation time, amount, points price and status code.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class Withdrawal
{
    @SerializedName("exchange_type") // cash withdrawal type 1 paypal 2 amazon 3 google play 4 itunes
    public int exchangeType;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("title")
    public String title;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("created_at")
    public long createdAt;

    @SerializedName("amount") // withdrawal amount
    public int amount;

    @SerializedName("price") // points
    public int price;

    @SerializedName("status")
    public int status;

}
