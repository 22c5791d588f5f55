/*
 * Gson model of a list of CountryItem entries together with the code of the default entry.
 */
package com.dratazo.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferGroup
{
    @SerializedName("list")
    public List<CountryItem> offers;

    @SerializedName("default")
    public String defaultId;

    /**
     * Returns false for a null item or an empty defaultId. Otherwise it is true only when
     * defaultId equals item.code exactly.
     */
    public boolean isDefault(CountryItem item)
    {
        if (item == null || TextUtils.isEmpty(defaultId))
        {
            return false;
        }
        return TextUtils.equals(defaultId, item.code);
    }

}
