package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Home banner: an image and the url or command it opens.
 */
public class BannerItem
{
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * Either a url or a command.
     */
    @SerializedName("action_url")
    public String actionUrl;
}
