/*
 * Runs an emulator check and can store a boolean result in the private device_check preferences.
 */
package com.dratazo.common.security;

import android.content.Context;

import com.device.check.EmulatorCheck;

/**
 * Emulator check; true means the device failed it.
 */
public class DeviceChecker {
    private static final String PREFS = "device_check";
    private static final String KEY_RESULT = "check_result";

    public static boolean check(Context context) {
        // Any positive value from EmulatorCheck counts as failing; zero or below passes.
        return EmulatorCheck.check(context) > 0;
    }

    public static void saveCheckResult(Context context, boolean result) {
        // commit writes synchronously before returning.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_RESULT, result).commit();
    }
}
