/*
 * Forwards refresh requests to BadgeCounter unless they have been switched off; enabled starts as
 * true.
 */
package com.dratazo.cashreward.control;

import android.content.Context;

import com.dratazo.reward.BadgeCounter;

/**
 * Refreshes the messages on profile updates while enabled.
 */
public class SyncManager {
    private static final SyncManager instance = new SyncManager();

    private boolean enabled = true;

    private SyncManager() {
    }

    /**
     * Returns the one shared instance whatever context is passed.
     */
    public static SyncManager getInstance(Context context) {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void refresh() {
        // While disabled, refresh calls are dropped, not queued.
        if (enabled) {
            BadgeCounter.getInstance().refresh();
        }
    }
}
