/*
 * Extends Offer with Gson-mapped screenshot strings and a numeric size.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class AppOffer extends Offer
{
    @SerializedName("screens")
    public String[] screens;

    @SerializedName("size")
    public long size;

}
