/*
 * Runs once per start as an IntentService. It loads the cached notification config from memory or
 * a file, then asks the server for a newer one by dataVersion. When forced, given a new config, or
 * a day after the last run, it works out each rule's next notification time and shows any
 * notification that is due. It then sets a single wake-up alarm to NotifyReceiver for the smallest
 * delay and saves the config. Per-rule state lives in notifyStatus (0 unset, 1 pending, 2 shown)
 * and notifyTimes (absolute times), and it is saved with the config so it carries over between
 * runs. All time arithmetic compares against currentTime.
 */
package com.dratazo.cashreward.notify;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.MainActivity;
import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.FileUtils;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.common.util.LogUtils;
import com.dratazo.model.NotifyConfig;
import com.dratazo.model.NotifyRule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class NotifyService extends IntentService {

    /**
     * The clock reading for the whole run, read by every scheduling helper.
     */
    private Long currentTime;

    public NotifyService() {
        super("NotifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtils.log("NotifyService","onHandleIntent");
        currentTime = System.currentTimeMillis();
        NotifyConfig config = loadConfig(this);
        NotifyConfig newConfig = fetchConfig(this, config);
        if(newConfig != null){
            config = newConfig;
        }
        // Taken again after the network call, since the request may take a long time.
        currentTime = System.currentTimeMillis();

        ScheduleStore scheduleStore = new ScheduleStore(this);
        long lastExecuteTime = scheduleStore.getLastExecuteTime();
        // Run at most once a day unless the server delivered a new config or NotifyReceiver (the
        // alarm, a reboot) started this run.
        if((newConfig != null || intent.getBooleanExtra("extra_force", false) || currentTime - lastExecuteTime  >= DateUtils.DAY_IN_MILLIS) && config != null){
            cancelAlarm();
            // 172800000 ms is 48 hours, the delay used when no rule gives a sooner one.
            long delay = 172800000L;
            List<NotifyRule> notify = config.notify;
            if (notify != null && notify.size() > 0) {
                delay = minDelay(notify);
            }

            scheduleNextExecution(delay);
            // The saved config includes the notifyStatus and notifyTimes that minDelay just
            // changed.
            saveConfig(this, config);
            scheduleStore.setLastExecuteTime(currentTime);

        }

    }

    /**
     * Sends the cached dataVersion, or 0 with no cache. It returns null on failure, so the caller
     * keeps the old config.
     */
    private NotifyConfig fetchConfig(Context context, NotifyConfig config) {
        HttpResult response = ApiService.getPreset(context, config != null ? config.dataVersion : 0);
        if (ResponseHelper.isSuccess(response)) {
            return (NotifyConfig)ResponseHelper.getData(response);
        }
        return null;
    }

    /**
     * Visits every rule with no early exit, because each visit also updates that rule's state and
     * may show its notification.
     */
    private long minDelay(List<NotifyRule> notifyRules) {
        long delay = 172800000L;

        for (NotifyRule rule : notifyRules) {
            Long itemDelay = computeItemDelay(rule);
            delay = Math.min(delay, itemDelay);
        }

        return delay;
    }

    /**
     * Returns 48 hours for a rule with no times, a rule whose end date has passed, or dates that
     * fail to parse.
     */
    private Long computeItemDelay(NotifyRule notifyRule) {
        long delay = 172800000L;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if(notifyRule.times.length < 1){
            return delay;
        }else{

            try {
                Date startDay = sdf.parse(notifyRule.startDate);
                Date endDay = sdf.parse(notifyRule.endDate);
                long start = startDay.getTime();
                // The end date is the rule's last day, so it ends at the next midnight.
                if(endDay.getTime() + DateUtils.DAY_IN_MILLIS <= currentTime){
                    return delay;
                }else{

                    // Fills in state only where none is saved, so slots chosen on an earlier run
                    // stay. The delay comes from computeNextTrigger, not from this call.
                    scheduleItem(notifyRule, start);
                    delay = computeNextTrigger(notifyRule);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return delay;
    }

    /**
     * If any slot was shown, the rule is done for this period and restarts one period later.
     * Otherwise it uses the last slot marked 1, or slot 0 if none is. For example, a pending time
     * 3 minutes away is shown now, one 2 hours ahead gives a 2-hour delay, and one an hour ago is
     * missed and rescheduled without showing.
     */
    private long computeNextTrigger(NotifyRule notifyRule) {
        boolean anyShown = false;
        int len = notifyRule.times.length;
        int pendingIndex = 0;

        for (int i = 0; i < len; i++) {

            if (notifyRule.notifyStatus[i] == 2) {
                anyShown = true;
            } else if(notifyRule.notifyStatus[i] == 1){
                pendingIndex = i;
            }

        }

        long delay = 172800000L;
        if(anyShown == false){
            // Show the notification when the planned time is within five minutes.
            if (Math.abs(notifyRule.notifyTimes[pendingIndex] - currentTime) < 5 * 60 * 1000) {
                showNotification(notifyRule);
                notifyRule.notifyStatus[pendingIndex] = 2;
                delay = rescheduleItem(notifyRule);
            } else if (notifyRule.notifyTimes[pendingIndex] > currentTime) {
                delay = notifyRule.notifyTimes[pendingIndex] - currentTime;
            } else{
                delay = rescheduleItem(notifyRule);
            }
        }else{
            delay = rescheduleItem(notifyRule);
        }

        return delay;
    }

    /**
     * The request code and the notification id both come from the rule type, so a later
     * notification of the same type replaces the earlier one. Tapping it opens MainActivity with
     * the rule's command.
     */
    private void showNotification(NotifyRule notifyRule) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            BitmapDrawable largeIcon = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("com.dratazo.cashreward.COMMAND");
            intent.putExtra("extra_command", notifyRule.command);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyRule.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder  builder = new Notification.Builder( this);
            builder.setLargeIcon(largeIcon.getBitmap()).setSmallIcon(R.mipmap.ic_infobar).setTicker(notifyRule.title).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(notifyRule.title).setContentText(notifyRule.description).setContentIntent(pendingIntent);
            Notification notification = builder.getNotification();
            notification.defaults = Notification.DEFAULT_SOUND;
            notificationManager.notify(notifyRule.type + 4080, notification);

        } catch (Exception e) {
            LogUtils.log("NotifyService","showNotification",e);
        }

    }

    /**
     * Clearing both arrays makes scheduleItem rebuild them from scratch.
     */
    private long rescheduleItem(NotifyRule notifyRule) {
        notifyRule.notifyStatus = null;
        notifyRule.notifyTimes = null;

        // Start over from the day that lies one period after today.
        long todayStart = startOfDay(currentTime);
        // For example, period 1 gives tomorrow's midnight and period 7 gives a week from today.
        long nextStart = todayStart + DateUtils.DAY_IN_MILLIS * notifyRule.period;
        return scheduleItem(notifyRule, nextStart);
    }

    /**
     * Empty state is filled with zeros. A start in the past is moved to today's midnight. A slot
     * is picked only when the status array is new: from a random slot it scans forward to the
     * first future time and marks it 1. If none is found, it moves to the next period. With
     * existing state it returns 48 hours.
     */
    private long scheduleItem(NotifyRule notifyRule, long timeStampStart) {
        int len = notifyRule.times.length;
        boolean needReschedule = false;
        if (notifyRule.notifyStatus == null) {
            notifyRule.notifyStatus = new int[len];
            needReschedule = true;
            for (int i = 0; i < len; i++) {
                notifyRule.notifyStatus[i] = 0;
            }
        }
        if (notifyRule.notifyTimes == null) {
            long start = timeStampStart;
            if (start < currentTime) {
                start = startOfDay(currentTime);
            }
            notifyRule.notifyTimes = new Long[len];
            for (int i = 0; i < len; i++) {
                String timeRange = notifyRule.times[i];
                notifyRule.notifyTimes[i] = nextTimeInWindow(start, timeRange);
            }

        }
        long delay = 172800000L;
        if(needReschedule){
            // Look for the first future time, starting at a random slot.
            int j = new Random().nextInt(len);
            if (j < len) {
                int idx = 0;
                for(idx = j; idx < len; idx++){
                    if (notifyRule.notifyTimes[idx] > currentTime){
                        break;
                    }
                }
                if (idx < len) {
                    notifyRule.notifyStatus[idx] = 1;
                    scheduleAt(notifyRule.notifyTimes[idx], notifyRule, idx);
                    delay = notifyRule.notifyTimes[idx] - currentTime;
                }else{
                    delay = rescheduleItem(notifyRule);
                }

            }
        }

        return delay;
    }

    private void scheduleAt(long firstMs, NotifyRule rule, int i) {
        //DO NOTHING
        return;
    }



    /**
     * Takes "HH:mm-HH:mm" or a single "HH:mm" and returns a random time inside that window on
     * dayStart. For example, with "10:00-12:00" at 11:00 the window starts now, giving a time in
     * the next hour. An empty or reversed window gives its start, and a parse error gives
     * dayStart. The span is at most a day in ms, so it fits the int cast.
     */
    public long nextTimeInWindow(long dayStart, String range) {
        // '10:00-12:00'
        String startText = null;
        String stopText = null;
        long time = dayStart;
        try {
            String[] parts = range.split("-");
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            if (parts.length == 1) {
                startText = parts[0];
                stopText = parts[0];
            } else if (parts.length == 2) {
                startText = parts[0];
                stopText = parts[1];
            }
            Date start = format.parse(startText);
            Date stop = format.parse(stopText);
            long windowStart = dayStart + toMillisOfDay(start);
            long windowEnd = dayStart + toMillisOfDay(stop);

            // A window that is already open starts now.
            if(windowStart < currentTime && windowEnd > currentTime){
                windowStart = currentTime;
            }

            long span = windowEnd - windowStart;
            long offsetSpan = (span <= 0 ? 0 : new Random().nextInt((int) span));
            time = windowStart + offsetSpan;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Only hour and minute count, for example "10:30" gives 37,800,000 ms.
     */
    private long toMillisOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long hour = calendar.get(Calendar.HOUR_OF_DAY);
        long min = calendar.get(Calendar.MINUTE);
        return hour * 3600 * 1000L + min * 60 * 1000L;
    }

    /**
     * Subtracts the time elapsed since local midnight, for example 14:05:30.250 subtracts
     * 50,730,250 ms.
     */
    public long startOfDay(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        long hour = calendar.get(Calendar.HOUR_OF_DAY);
        long min = calendar.get(Calendar.MINUTE);
        long secondMillis = calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND);
        long ms = (60 * 60 * 1000L) * hour + min * 60 * 1000L + secondMillis;
        return calendar.getTimeInMillis() - ms;
    }



    /**
     * Shared by loadConfig and saveConfig and kept across service starts while the process lives.
     */
    static NotifyConfig cachedConfig = null;

    public static String readConfigText(Context context) {
        File file = getConfigFile(context);
        return FileUtils.readText(file);
    }

    /**
     * If serialising fails, the file is emptied and the cache dropped, so the next load starts
     * with no config.
     */
    private static void saveConfig(Context context, NotifyConfig config) {
        try {
            String val = JsonUtils.toJson(config);
            writeConfigText(context, val);
            cachedConfig = config;
        } catch (Exception e) {
            writeConfigText(context, "");
            cachedConfig = null;
        }
    }


    private static void writeConfigText(Context context, String val) {
        File file =  getConfigFile(context);
        FileUtils.writeText(file, val);
    }

    /**
     * The file is filesDir/message/notify.
     */
    private static File getConfigFile(Context context) {
        File dir = new File(context.getFilesDir(),"message");
        File file = new File(dir, "notify");
        FileUtils.ensureExists(file);
        return file;
    }

    /**
     * Returns null when the file is empty. A parse exception empties the file so bad text is not
     * read again.
     */
    public static NotifyConfig loadConfig(Context context) {
        if (cachedConfig != null) {
            return cachedConfig;
        } else {
            String val = readConfigText(context);
            if (val != null && !val.isEmpty()) {
                try {
                    cachedConfig = JsonUtils.fromJson(NotifyConfig.class,val);
                } catch (Exception e) {
                    writeConfigText(context, "");
                    cachedConfig = null;
                }
            }

            return cachedConfig;
        }
    }


    /**
     * Cancelling before setting keeps one pending one-shot alarm. When it fires, NotifyReceiver
     * starts this service with extra_force.
     */
    private void scheduleNextExecution(long expectedDelay) {
        LogUtils.log("NotifyService","setNextExecuteDelay: %s milliseconds, (%s minutes)",Long.valueOf(expectedDelay),Long.valueOf(expectedDelay / 60000L));
        scheduleAt(System.currentTimeMillis() + expectedDelay, null, 0);
        PendingIntent alarmPendingIntent = buildAlarmIntent();

        AlarmManager alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(alarmPendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + expectedDelay, alarmPendingIntent);

    }

    private void cancelAlarm() {
        PendingIntent intent = buildAlarmIntent();
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(intent);
    }

    /**
     * The same intent and request code 0 each time, so cancel and set always refer to the same
     * alarm.
     */
    private PendingIntent buildAlarmIntent() {
        Intent intent = new Intent(this, NotifyReceiver.class);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
