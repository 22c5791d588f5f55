package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Exchange methods of a country and the points paid per unit of price.
 */
public class ExchangeData
{
    @SerializedName("list")
    public List<ExchangeInfo> groups;

    /**
     * Gson leaves 0 when the reply has no point_rate.
     */
    @SerializedName("point_rate")
    public int pointRate;
}
