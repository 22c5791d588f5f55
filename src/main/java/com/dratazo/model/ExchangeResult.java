package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of an exchange.
 */
public class ExchangeResult
{
    /**
     * 0 when the reply has no amount.
     */
    @SerializedName("amount")
    public int amount;
}
