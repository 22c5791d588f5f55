/*
 * Keeps a process-wide record of the app's activities from lifecycle callbacks: which are alive,
 * how many are resumed, and which was resumed last. The record covers each activity from creation
 * to destruction. Other code reads it to check whether MainActivity exists, to finish groups of
 * activities, and to route an in-app intent through MainActivity when MainActivity is not alive.
 * Each start event is also passed on to OfferManager.
 */
package com.dratazo.cashreward.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dratazo.cashreward.MainActivity;
import com.dratazo.cashreward.thirdoffer.OfferManager;

import java.util.HashSet;
import java.util.Set;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, and the constructor is private, so getInstance returns the only instance.
     */
    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Holds each activity from onActivityCreated until onActivityDestroyed; a HashSet counts an
     * instance once.
     */
    private Set<Activity> activities = new HashSet<Activity>();
    /**
     * Goes up on each resume and down on each pause, so a value above zero means some activity is
     * in the foreground.
     */
    private int resumedCount;
    private Activity currentActivity;

    private ActivityTracker() {

    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public boolean hasResumedActivity() {
        return resumedCount > 0;
    }

    /**
     * The activity resumed last, kept until it is destroyed; null when there is none.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean hasActivity(Class<?> clazz) {
        for(Activity activity : activities) {
            // Matches the exact runtime class with ==, so a subclass of clazz does not count.
            if(activity.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开启应用内的Activity, 如果Main Activity不存在, 先显示它
     */
    public void openInnerIntent(Context context, Intent intent) {
        // The target intent rides inside the MainActivity launch as the "extra_inner_intent"
        // extra. FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an
        // activity.
        if(!hasActivity(MainActivity.class)) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction("com.dratazo.cashreward.INNER_START");
            mainIntent.putExtra("extra_inner_intent", intent);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } else {
            // When MainActivity exists, the caller's intent is started as given, with no flags
            // added.
            context.startActivity(intent);
        }
    }

    public void finishActivitiesOf(Class<?> clazz) {
        for(Activity activity : activities) {
            if(activity.getClass() == clazz) {
                // finish() only requests the finish, and the set shrinks later in
                // onActivityDestroyed, so the loop does not change the set it walks.
                activity.finish();
            }
        }

    }

    public void finishAllExceptMain() {
        for(Activity activity : activities) {
            if(activity.getClass() != MainActivity.class) {
                activity.finish();
            }
        }
    }

    public void finishAllExcept(Class<?> clazz) {
        for(Activity activity : activities) {
            if(activity.getClass() != clazz) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Forwards every start, including restarts after a stop, to OfferManager.
        OfferManager.onActivityStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        // Not cleared on pause, so this can still point to a paused or stopped activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Cleared only when the destroyed activity is the one stored; destroying any other
        // activity leaves it as it is.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
