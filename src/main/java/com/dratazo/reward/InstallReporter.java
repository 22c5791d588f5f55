/*
 * Stores each install as an int preference keyed by package name, so a later record for the same
 * package overwrites the earlier action. report logs every stored entry and then clears the whole
 * file.
 */
package com.dratazo.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratazo.common.app.CommonLib;

import java.util.Map;

/**
 * Installs seen by CheckerService wait in preferences (package name -> action) until report()
 * hands them to Analytics.
 */
public class InstallReporter {
    private static final String PREFS = "install_reporter";

    public static void record(String packageName, int action) {
        prefs().edit().putInt(packageName, action).commit();
    }

    public static void report() {
        SharedPreferences prefs = prefs();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The cast expects an Integer, which is the type record stores.
            Analytics.logInstall(entry.getKey(), (Integer) entry.getValue());
        }
        // Clearing after the loop means entries that were just logged are not logged again on the
        // next report.
        prefs.edit().clear().commit();
    }

    private static SharedPreferences prefs() {
        return CommonLib.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
