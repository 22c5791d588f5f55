/*
 * Gson model pairing a SKU string with an integer price.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class SkuPrice
{
    @SerializedName("sku")
    public String sku;

    @SerializedName("price")
    public int price;
}
