package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One home entry: title, text, icon, link and the points it shows.
 */
public class OfferEntryRecord
{
    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("link_url")
    public String linkUrl;

    /**
     * Kept as text, so a non-numeric value still parses.
     */
    @SerializedName("point")
    public String point;

    @SerializedName("tag")
    public String tag;
}
