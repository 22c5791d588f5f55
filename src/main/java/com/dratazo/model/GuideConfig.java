package com.dratazo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Lock screen guide state and its tasks.
 */
public class GuideConfig
{
    @SerializedName("finished")
    public boolean finished;

    @SerializedName("tasks")
    public List<TaskItem> tasks;

    /**
     * Task number n counts from 1; null when there is no such task.
     */
    public TaskItem getTask(int n)
    {
        // A missing list or an out-of-range n gives null instead of throwing.
        if (tasks == null || n < 1 || n > tasks.size())
        {
            return null;
        }
        return tasks.get(n - 1);
    }
}
