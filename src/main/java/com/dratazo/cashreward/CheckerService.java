/*
 * Runs one offer check per intent on the IntentService worker thread, and does nothing when no
 * network is available. A package-added intent first records the installed package name. After
 * each check it re-arms an alarm whenever the checker asks for a positive delay, then reports the
 * recorded installs.
 */
package com.dratazo.cashreward;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dratazo.cashreward.control.OfferChecker;
import com.dratazo.common.network.NetworkUtils;
import com.dratazo.common.util.LogUtils;
import com.dratazo.reward.InstallReporter;

public class CheckerService extends IntentService {
    private static final String TAG = "CheckerService";

    public CheckerService() {
        super("CheckerService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (!NetworkUtils.isNetworkAvailable( this)) return;
        LogUtils.log(TAG, "begin check");
        if (android.content.Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getStringExtra("extra_package_name");
            if (!TextUtils.isEmpty(packageName))
                InstallReporter.record(packageName, 1);
        }
        OfferChecker.checkOffers(this);
        // A delay of zero or less arms no new alarm, so periodic checks stop until some other
        // intent starts the service.
        long delay = OfferChecker.getNextCheckDelay(this);
        LogUtils.log(TAG, "finish check");
        if (delay > 0) {
            scheduleNextCheck(delay);
        }
        InstallReporter.report();
    }

    // Replaces any pending alarm with one that fires the next offer check after the given delay.
    private void scheduleNextCheck(long delay) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The time is on the elapsed-realtime clock, which counts since boot including sleep and
        // matches ELAPSED_REALTIME_WAKEUP; for example, a delay of 3600000 fires one hour from now
        // and wakes the device.
        long time = SystemClock.elapsedRealtime() + delay;
        Intent intent = new Intent(this, RewardReceiver.class);
        intent.setAction("com.dratazo.cashreward.CHECK_OFFER");
        // Request code, target and action are the same on every call, so FLAG_UPDATE_CURRENT
        // yields the same PendingIntent and cancel removes any alarm armed earlier.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pi);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pi);
    }
}
