/*
 * Holds an offer's Gson-mapped creative: icon and image links, title and description. It is turned
 * into JSON text and back through JsonUtils, so Offer can keep it in one text column.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;
import com.dratazo.common.util.JsonUtils;

public class Creative
{
    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String description;

    @Override
    public String toString()
    {
        return JsonUtils.toJson(this);
    }

    /**
     * Returns null when JsonUtils gives anything other than a Creative, so Offer.readCursor can
     * end up with a null creative.
     */
    public static Creative fromJson(String json)
    {
        Object parsed = JsonUtils.fromJson(Creative.class, json);
        if (parsed instanceof Creative)
        {
            return (Creative) parsed;
        }

        return null;
    }
}
