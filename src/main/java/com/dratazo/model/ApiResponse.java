/*
 * Generic Gson envelope holding a numeric status, a message text and a payload of type T.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T>
{
    @SerializedName("status")
    public int status;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;
}
