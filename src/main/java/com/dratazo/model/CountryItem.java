/*
 * Gson-mapped pair of a country code and its display name.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One supported country.
 */
public class CountryItem
{
    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;
}
