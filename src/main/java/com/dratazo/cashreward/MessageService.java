/*
 * An unbound service that, when started with a positive extra_delay, sets a wakeup alarm. After
 * that delay the alarm broadcasts REFRESH_MESSAGE to RewardReceiver, carrying the same delay. It
 * also listens to BadgeCounter and stops itself once a badge refresh finishes.
 */
package com.dratazo.cashreward;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.reward.BadgeCounter;

public class MessageService extends Service implements BadgeCounter.Listener
{

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        BadgeCounter.getInstance().addListener(this);
        long delay = 0;

        if (intent != null)
        {
            // With no intent or no extra the delay stays 0, and no alarm is set.
            delay = intent.getLongExtra("extra_delay", 0);
        }

        if (delay > 0)
        {
            scheduleRefresh(delay);
        }
        // If the service is killed, START_REDELIVER_INTENT has the system restart it with the same
        // intent, so the alarm gets scheduled again.
        return START_REDELIVER_INTENT;
    }

    private void scheduleRefresh(long delay)
    {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Example: a delay of 300000 ms fires five minutes from now on the elapsedRealtime clock,
        // which keeps counting while the device sleeps.
        long triggerAtTime = SystemClock.elapsedRealtime() + delay;
        Intent intent = new Intent(this, RewardReceiver.class);
        intent.setAction("com.dratazo.cashreward.REFRESH_MESSAGE");
        intent.putExtra("extra_delay", delay);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new schedule
        // replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        LogUtils.info("MessageService", "refresh delay:" + delay);
    }

    @Override
    public void onRefreshStart()
    {
        LogUtils.info("MessageService", "message refresh start");
    }

    @Override
    public void onRefreshFinish()
    {
        LogUtils.info("MessageService", "message refresh finish");
        // stopSelf is posted through ThreadUtil rather than called directly from the listener
        // callback.
        ThreadUtil.post(new Runnable()
        {

            @Override
            public void run()
            {
                stopSelf();
            }
        });
    }
}
