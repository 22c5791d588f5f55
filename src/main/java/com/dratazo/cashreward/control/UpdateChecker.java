/*
 * Runs one-time tasks after the installed version code goes up. checkUpdate compares the code
 * stored in "update_store_file", which reads 0 when never saved, with the current one. When the
 * current code is higher, a new background thread runs the update tasks and only then stores the
 * new code. If that thread dies before saving, the tasks run again on the next check. Example: on
 * a fresh install the stored 0 is below any positive version code, so the tasks run once.
 */
package com.dratazo.cashreward.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.common.util.AppInfoUtils;
import com.dratazo.reward.ShareDialogLauncher;

public class UpdateChecker {

    private static int loadSavedVersion(Context context) {
        SharedPreferences store = context.getSharedPreferences("update_store_file", Context.MODE_PRIVATE);
        return store.getInt("saved_version_code", 0);
    }

    private static void saveVersion(Context context, int versionCode) {
        SharedPreferences store = context.getSharedPreferences("update_store_file", Context.MODE_PRIVATE);
        store.edit().putInt("saved_version_code", versionCode).commit();
    }

    public static void checkUpdate(final Context context) {
        final int savedVersion = loadSavedVersion(context);
        final int currentVersion = AppInfoUtils.getVersionCode(context);
        // An equal or higher stored code, for example after a downgrade, runs nothing.
        if (savedVersion < currentVersion) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runUpdateTasks(context, savedVersion, currentVersion);
                    saveVersion(context, currentVersion);
                }
            }).start();
        }
    }

    /**
     * Notifies ShareDialogLauncher of the update and resets the ScheduleStore scheduled flag to
     * false.
     */
    private static void runUpdateTasks(Context context, int savedVersion, int currentVersion) {
        new ShareDialogLauncher(context).onAppUpdated();
        new ScheduleStore(context).setScheduled(false);
    }
}
