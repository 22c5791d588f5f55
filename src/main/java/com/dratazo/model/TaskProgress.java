/*
 * Gson model of a finished count alongside the list of TaskItem entries.
 */
package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskProgress
{
    @SerializedName("finished")
    public int finished;

    @SerializedName("list")
    public List<TaskItem> list;
}
