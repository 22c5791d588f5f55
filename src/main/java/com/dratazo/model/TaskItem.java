/*
 * Gson model of one task: its title, status, integer reward, command string and type code.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

public class TaskItem
{
    // 任务标题
    @SerializedName("title")
    public String title;

    @SerializedName("status")
    public int status;

    @SerializedName("reward")
    public int reward;

    @SerializedName("command")
    public String command;

    @SerializedName("type")
    public int type;
}
