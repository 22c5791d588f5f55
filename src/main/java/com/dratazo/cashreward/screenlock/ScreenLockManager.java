/*
 * Reads two separate settings on each start call. The first starts ScreenLockService when the lock
 * screen is allowed. The second turns off the system keyguard through a KeyguardLock when the
 * system lock is disabled. The manager is one lazily created instance that holds the application
 * context.
 */
package com.dratazo.cashreward.screenlock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.dratazo.cashreward.control.SettingPrefs;

/**
 * Starts the lock screen service when the lock screen is allowed, and turns the system keyguard
 * off when the settings say so.
 */
public class ScreenLockManager {

    /**
     * Created on first use; getInstance is synchronized so that concurrent first calls create only
     * one instance.
     */
    private static ScreenLockManager instance;

    private Context context;
    private KeyguardManager.KeyguardLock keyguardLock;

    private ScreenLockManager(Context context) {
        // Keeps the application context so the long-lived instance never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenLockManager(context);
        }
        return instance;
    }

    public void start() {
        // Both checks are independent: either, both or neither may act on one call.
        if (SettingPrefs.isLockScreenAllowed(context)) {
            context.startService(new Intent(context, ScreenLockService.class));
        }
        if (SettingPrefs.isSystemLockDisabled(context)) {
            // The lock is created once and reused, so repeated start calls disable the keyguard
            // through the same KeyguardLock.
            if (keyguardLock == null) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = keyguardManager.newKeyguardLock("cashreward");
            }
            keyguardLock.disableKeyguard();
        }
    }
}
