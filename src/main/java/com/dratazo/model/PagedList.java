package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply plus the total count across all pages.
 */
public class PagedList<T>
{
    @SerializedName("list")
    public List<T> items = new ArrayList<T>();

    @SerializedName("page")
    public int page;

    @SerializedName("total_count")
    public int totalCount;

    /**
     * Kept as text, like the other amounts.
     */
    @SerializedName("total_price")
    public String totalPrice;
}
