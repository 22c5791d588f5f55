/*
 * Stores the rated flag, the remind flag and a launch counter in a private SharedPreferences file,
 * and gates the rate dialog on them. The launch method increments the counter and then checks,
 * while show and tryShow only check. The openRatePage and openUpdate methods pass URIs to
 * IntentHelper.
 */
package com.dratazo.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratazo.cashreward.control.DialogHelper;

/**
 * The rate prompt. It counts launches and, from the third one, shows the rate dialog while the
 * app is not rated and reminders are on.
 */
public class ShareDialogLauncher {
    private static final String PREFS = "rate_store";
    private static final String KEY_RATED = "rated";
    private static final String KEY_REMIND = "remind";
    private static final String KEY_LAUNCHES = "launches";

    private Context context;
    private SharedPreferences prefs;

    public ShareDialogLauncher(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void launch() {
        // The commit writes synchronously, so tryShow reads the new count right afterwards. On the
        // third launch the count goes from 2 to 3 and the dialog can show.
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).commit();
        tryShow();
    }

    public void show() {
        tryShow();
    }

    /**
     * Returns true when the rate dialog was asked for.
     */
    public boolean tryShow() {
        if (!prefs.getBoolean(KEY_RATED, false) && isRemindEnabled()
                && prefs.getInt(KEY_LAUNCHES, 0) >= 3) {
            DialogHelper.getInstance().showRateDialog(context);
            return true;
        }
        return false;
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean(KEY_RATED, rated).commit();
    }

    public void setRemindEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_REMIND, enabled).commit();
    }

    public boolean isRemindEnabled() {
        // Reminders are on by default until setRemindEnabled(false) is stored, and onAppUpdated
        // turns them back on.
        return prefs.getBoolean(KEY_REMIND, true);
    }

    public void openRatePage() {
        IntentHelper.openExternal(context, "market://details?id=" + context.getPackageName());
    }

    public void openUpdate(String downloadUrl) {
        IntentHelper.openExternal(context, downloadUrl);
    }

    public void onAppUpdated() {
        setRemindEnabled(true);
    }
}
