/*
 * Holds an Activity through a WeakReference, so keeping this wrapper does not stop the Activity
 * from being collected. isAlive also treats a finishing Activity as gone.
 */
package com.dratazo.reward;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityRef<T extends Activity>
{
    WeakReference<T> activityRef;

    public ActivityRef(T activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    public boolean isAlive()
    {
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
    }

    public T get()
    {
        return activityRef != null ? activityRef.get() : null;
    }
}
