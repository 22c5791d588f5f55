/*
 * Robolectric tests for NotifyService, which loads the notify preset from `server`, plans when
 * each rule's notifications fire, posts the notifications that are due, and sets an alarm for the
 * next planned time. `localTime` sets the default time zone so that "now" is a chosen local time,
 * and `run` calls `onHandleIntent` directly on the test thread, so the work is done when it
 * returns. The static cached config is cleared before each test, and the JVM-wide time zone is
 * restored after each one. The preset is shared data, so each change to it is undone in a finally
 * block.
 */
package com.dratazo.cashreward.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.LoadingActivity;
import com.dratazo.cashreward.MainActivity;
import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.model.NotifyRule;
import com.dratazo.stub.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotifyServiceTest extends AppTestBase {
    /**
     * The default at construction time, taken before `localTime` changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshCache() {
        // The static config would otherwise carry over from the previous test.
        NotifyService.cachedConfig = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** At 20:57 the daily bonus (19:00-21:00) and flash bonus (20:00-21:00) windows are open for three more minutes; each notification runs its own command. */
    @Test
    public void scheduledNotificationJob() throws Exception {
        // 20:57 local time is inside both evening windows, with three minutes left before they
        // close at 21:00.
        localTime(20, 57);
        // This account is keyed by an empty IMEI and this device's ANDROID_ID.
        Account account = server.createAccount("", DeviceInfo.getAndroidId(app));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Runs the service start that LoadingActivity queued.
        run(started());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1 + 4080);
        assertEquals("Your daily bonus is waiting", shadowOf(notification).getContentTitle());
        Notification flash = shadowOf(manager).getNotification(3 + 4080);
        assertEquals("9", shadowOf(flash.contentIntent).getSavedIntent().getStringExtra("extra_command"));
        // Opening main with the notification's intent runs its command, which records a sign day
        // on the account.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        waitFor(() -> account.signDay != null);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The windows close at 21:00, so the next alarm is more than five minutes away.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 5 * 60000L);
        alarm.operation.send();
        waitFor(() -> true);
        // The alarm's intent restarts the service with extra_force set.
        assertTrue(started().getBooleanExtra("extra_force", false));
    }

    /** At 12:00: a window later today, a single time after a past window, a window already past (next period), an ended rule. */
    @Test
    public void plannedTimesFollowTheWindows() throws Exception {
        // At 12:00: rule 11 falls later today, rule 12 has one window already past and a fixed
        // 13:30, rule 13's only window has passed with a two-day period, and rule 14 ended in
        // 2024.
        long midnight = localTime(12, 0);
        JsonObject preset = server.data("notify_preset").getAsJsonObject();
        JsonElement seed = preset.get("notify");
        // Gson's parser accepts the unquoted keys and single-quoted strings.
        preset.add("notify", JsonParser.parseString("["
                + "{type:11, period:1, times:['13:00-14:00'], start_date:'2024-01-01', end_date:'2099-12-31'},"
                + "{type:12, period:1, times:['09:00-10:00', '13:30'], start_date:'2024-01-01', end_date:'2099-12-31'},"
                + "{type:13, period:2, times:['08:00-09:00'], start_date:'2024-01-01', end_date:'2099-12-31'},"
                + "{type:14, period:1, times:['13:00'], start_date:'2024-01-01', end_date:'2024-06-30'}]"));
        try {
            run(new Intent(app, NotifyService.class));
        } finally {
            preset.add("notify", seed);
        }
        long hour = 3600000L;
        List<NotifyRule> rules = NotifyService.loadConfig(app).notify;
        long a = rules.get(0).notifyTimes[0];
        // The time is somewhere inside the 13:00–14:00 window, not at a fixed point.
        assertTrue(a >= midnight + 13 * hour && a < midnight + 14 * hour);
        // A single time plans exactly 13:30, that is midnight + 13.5 h.
        assertEquals(midnight + 13 * hour + hour / 2, (long) rules.get(1).notifyTimes[1]);
        assertArrayEquals(new int[] {0, 1}, rules.get(1).notifyStatus);
        long c = rules.get(2).notifyTimes[0];
        // The 08:00 window has passed, so the next period is two days on: 48 h + 8 h = 56 h.
        assertTrue(c >= midnight + 56 * hour && c < midnight + 57 * hour);
        // A rule past its end_date gets no planned times.
        assertNull(rules.get(3).notifyTimes);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long alarm = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        // The alarm is set for the earliest planned time, within 2 s.
        assertEquals(Math.min(a, midnight + 13 * hour + hour / 2), alarm, 2000);
    }

    /** A launch plans once a day unless the preset changed; the receiver's runs always plan. */
    @Test
    public void runsOnceADayUnlessThePresetChanged() throws Exception {
        ScheduleStore store = new ScheduleStore(app);
        Intent launch = new Intent(app, NotifyService.class);
        run(launch);
        long first = store.getLastExecuteTime();
        // The 5 ms pause lets a second planning run record a different time; the unchanged value
        // shows that the run was skipped.
        Thread.sleep(5);
        run(launch);
        assertEquals(first, store.getLastExecuteTime());

        // Moving the last run back one day makes the next launch plan again.
        store.setLastExecuteTime(first - 86400000L);
        run(launch);
        long second = store.getLastExecuteTime();
        assertTrue(second > first);

        JsonObject preset = server.data("notify_preset").getAsJsonObject();
        Thread.sleep(5);
        // A new data_version plans again on the same day; 3 is put back afterwards.
        preset.addProperty("data_version", 4);
        try {
            run(launch);
        } finally {
            preset.addProperty("data_version", 3);
        }
        assertEquals(4, NotifyService.loadConfig(app).dataVersion);
        long third = store.getLastExecuteTime();
        assertTrue(third > second);

        Thread.sleep(5);
        new NotifyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot completion queues a service start, and that run plans even though the last run is
        // recent.
        run(started());
        assertTrue(store.getLastExecuteTime() > third);
    }

    private Intent started() {
        Intent intent;
        // Skips other started services; returns null when none is left.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !NotifyService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static void run(Intent intent) {
        Robolectric.buildIntentService(NotifyService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Sets the device's time zone so that the local time now is hour:minute; returns today's midnight. */
    private static long localTime(int hour, int minute) {
        // Minutes since the epoch; `now % 1440` is the current UTC minute of the day.
        long now = System.currentTimeMillis() / 60000;
        long offset = hour * 60 + minute - now % 1440;
        // Keeps the offset between −12:00 and +14:00. Example: at UTC 02:00 with a target of
        // 20:57, 1257 − 120 = 1137 > 840, so the offset becomes −303, giving GMT-05:03.
        offset += offset > 14 * 60 ? -1440 : offset < -12 * 60 ? 1440 : 0;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // Takes the elapsed local minutes of today off `now`, which gives local midnight, cut to
        // the whole minute, in epoch milliseconds.
        return (now - hour * 60 - minute) * 60000;
    }
}
