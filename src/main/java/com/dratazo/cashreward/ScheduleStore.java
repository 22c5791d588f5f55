/*
 * Wraps one private preferences file with typed getters and setters. Each setter writes its own
 * key with commit, which writes synchronously. Absent keys return fixed defaults: 0 for the count
 * and time, false for the flags, and null for account and country, except in getCt. Two pairs
 * share a key, so their values cannot differ: getCountry and getCt both read KEY_COUNTRY, and
 * setScheduleDialogShown and setScheduled both write KEY_SCHEDULE_DIALOG_SHOWN.
 */
package com.dratazo.cashreward;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App state kept in one preferences file, a key per value.
 */
public class ScheduleStore {
    private static final String PREFS = "schedule_store";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_SPLASH_SHOWN = "splash_shown";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LAST_EXECUTE_TIME = "last_execute_time";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_USAGE_ACCESS_PROMPTED = "usage_access_prompted";
    private static final String KEY_FACEBOOK_PROMPTED = "facebook_prompted";
    private static final String KEY_SCHEDULE_DIALOG_SHOWN = "schedule_dialog_shown";

    private final SharedPreferences prefs;

    public ScheduleStore(Context context) {
        // Every instance opens the same named file, so a value written through one instance is
        // seen by the others.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long getLaunchCount() {
        return prefs.getLong(KEY_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(long count) {
        prefs.edit().putLong(KEY_LAUNCH_COUNT, count).commit();
    }

    public boolean isSplashShown() {
        return prefs.getBoolean(KEY_SPLASH_SHOWN, false);
    }

    public void setSplashShown(boolean shown) {
        prefs.edit().putBoolean(KEY_SPLASH_SHOWN, shown).commit();
    }

    public String getSavedAccount() {
        // The null default lets callers tell an unsaved account from a saved empty one.
        return prefs.getString(KEY_ACCOUNT, null);
    }

    public void saveAccount(String account) {
        // putString with null removes the key, so getSavedAccount returns null again.
        prefs.edit().putString(KEY_ACCOUNT, account).commit();
    }

    public String getCountry() {
        return prefs.getString(KEY_COUNTRY, null);
    }

    public void saveCountry(String country) {
        prefs.edit().putString(KEY_COUNTRY, country).commit();
    }

    /**
     * The saved country, "" when none is saved.
     */
    public String getCt() {
        // Reads the same key as getCountry, but with a non-null default, so callers can use the
        // result without a null check.
        return prefs.getString(KEY_COUNTRY, "");
    }

    public long getLastExecuteTime() {
        return prefs.getLong(KEY_LAST_EXECUTE_TIME, 0);
    }

    public void setLastExecuteTime(long time) {
        prefs.edit().putLong(KEY_LAST_EXECUTE_TIME, time).commit();
    }

    public void setLocale(String locale) {
        prefs.edit().putString(KEY_LOCALE, locale).commit();
    }

    /**
     * True once the usage access prompt has been shown.
     */
    public boolean isUsageAccessGranted() {
        return prefs.getBoolean(KEY_USAGE_ACCESS_PROMPTED, false);
    }

    public void setUsageAccessPrompted(boolean prompted) {
        prefs.edit().putBoolean(KEY_USAGE_ACCESS_PROMPTED, prompted).commit();
    }

    public boolean isFacebookPrompted() {
        return prefs.getBoolean(KEY_FACEBOOK_PROMPTED, false);
    }

    public void setFacebookPrompted(boolean prompted) {
        prefs.edit().putBoolean(KEY_FACEBOOK_PROMPTED, prompted).commit();
    }

    public boolean isScheduleDialogShown() {
        return prefs.getBoolean(KEY_SCHEDULE_DIALOG_SHOWN, false);
    }

    public void setScheduleDialogShown(boolean shown) {
        prefs.edit().putBoolean(KEY_SCHEDULE_DIALOG_SHOWN, shown).commit();
    }

    /**
     * Same flag as setScheduleDialogShown: false lets the schedule dialog show again.
     */
    public void setScheduled(boolean scheduled) {
        prefs.edit().putBoolean(KEY_SCHEDULE_DIALOG_SHOWN, scheduled).commit();
    }
}
