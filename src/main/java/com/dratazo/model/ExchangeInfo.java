/*
 * Gson model of one exchange option: its type code, description, icon and image links, and the SKU
 * prices read from the "rewards" key.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExchangeInfo
{
    @SerializedName("exchange_type")
    public int exchangeType;

    @SerializedName("desc")
    public String desc;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("rewards")
    public List<SkuPrice> prices;
}
