/*
 * Gson model of an app version notice: a version code, a title and text, a force-update flag and a
 * download link.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo
{
    @SerializedName("version_code")
    public int versionCode;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("is_force")
    public boolean forceUpdate;

    @SerializedName("download_url")
    public String downloadUrl;
}
