/*
 * Gson model of one notification rule. It holds a type, a title and description, a period, time
 * strings, notify timestamps and statuses, a start and end date kept as strings, and a command
 * string.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class NotifyRule
{
    @SerializedName("type")
    public int type;

    // 通知标题
    @SerializedName("title")
    public String title;

    // 通知内容
    @SerializedName("description")
    public String description;

    @SerializedName("period")
    public int period;

    @SerializedName("times")
    public String[] times;

    @SerializedName("notify_times")
    public Long[] notifyTimes;

    @SerializedName("notify_status")
    public int[] notifyStatus;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("command")
    public String command;
}
