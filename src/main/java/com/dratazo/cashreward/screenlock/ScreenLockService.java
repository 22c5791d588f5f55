/*
 * Listens for the screen turning off for as long as the service exists. The receiver is registered
 * in onCreate and unregistered in onDestroy. On each event it opens LockScreenActivity if the
 * setting allows it.
 */
package com.dratazo.cashreward.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dratazo.cashreward.LockScreenActivity;
import com.dratazo.cashreward.control.SettingPrefs;

/**
 * While running, opens the lock screen each time the screen turns off, if the lock screen is
 * allowed in the settings.
 */
public class ScreenLockService extends Service {

    /**
     * The setting is checked on every event, so turning it off stops new lock screens without
     * stopping the service.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SettingPrefs.isLockScreenAllowed(context)) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // A service is not an activity, so starting an activity from this context needs
                // FLAG_ACTIVITY_NEW_TASK.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime, so the service
        // must stay alive to receive it.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must be unregistered before the
        // service goes away.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service is started, not bound.
        return null;
    }
}
