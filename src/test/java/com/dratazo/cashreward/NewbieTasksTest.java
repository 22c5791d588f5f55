package com.dratazo.cashreward;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.TaskManager;
import com.dratazo.cashreward.view.GuideTargetLayout;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewbieTasksTest extends AppTestBase {

    /** What a new process starts with; other tests leave the singletons behind. */
    @Before
    public void newProcess() {
        // Clears the task singleton so a list loaded by an earlier test does not decide what this
        // one sees.
        TaskManager.getInstance().reset();
        // Drops any activity an earlier test left in the dialog helper, so dialogs here belong to
        // this test's screens.
        DialogHelper.getInstance().setActivity(null);
    }

    /** A new user's home: the task list (a row opens its screen), then the overlay leads from the balance to the rewards. */
    @Test
    public void overlayLeadsThroughNewbieTasks() throws Exception {
        MainActivity main = launchApp();
        next(DialogHelper.DialogActivity.class);
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.schedule_list);
        // A fresh account's newbie list has four rows, and the income task comes first.
        assertEquals(4, rows.getChildCount());
        assertEquals("Check your income", ((TextView) rows.getChildAt(0).findViewById(R.id.schedule_task_title)).getText().toString());
        rows.getChildAt(0).performClick();
        next(IncomeActivity.class);
        // Opening the income screen is what marks "view_income" done on the server account.
        waitFor(() -> account().newbieDone.contains("view_income"));

        // The overlay is attached to the decor view later, so this polls rather than asserts.
        waitFor(() -> overlay(main) != null);
        // Sent through the window, so the overlay's touch handling sees the tap and not only the
        // view's click listener.
        tap(main, R.id.coin_view);
        next(IncomeActivity.class);
        // The overlay has moved on: a tap on the reward tab goes straight to the reward screen.
        assertNotNull(overlay(main));
        tap(main, R.id.reward_layout);
        next(RewardActivity.class);
        waitFor(() -> account().newbieDone.contains("view_rewards"));
        // With both tasks done, the overlay is gone from the decor view.
        assertNull(overlay(main));
    }

    /** Loads that give no current task (all finished, an error reply) leave it idle to start again; the list shows once. */
    @Test
    public void stateFollowsTheLoadedList() throws Exception {
        TaskManager manager = TaskManager.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array because a lambda may only capture effectively final locals.
        final int[] started = new int[1];
        TaskManager.TaskListener listener = () -> started[0]++;
        // Every newbie task is already done, so the first load has no current task.
        Account account = server.createAccount("", DeviceInfo.getAndroidId(activity));
        account.newbieDone.addAll(Arrays.asList("view_income", "view_rewards", "offer", "daily_sign"));
        manager.start(activity, listener);
        // State 1 holds while the load is still running.
        assertEquals(1, manager.getState());
        waitFor(() -> manager.getState() == 0);

        // An all-done list neither calls the listener nor opens the dialog.
        assertEquals(0, started[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        account.newbieDone.clear();
        manager.start(activity, listener);
        waitFor(() -> manager.getState() == 2);
        assertEquals(1, started[0]);
        assertEquals(1, manager.getCurrentTask());
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogHelper.DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // reset() keeps the record that the list was shown: the reload reaches state 2 again but
        // starts no second dialog.
        manager.reset();
        manager.start(activity, listener);
        waitFor(() -> manager.getState() == 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clearing walks the loaded list: income, rewards, offers, check-in, then idle.
        for (int type : new int[] {4, 2, 3, 0}) {
            manager.clearCurrentTask();
            assertEquals(type, manager.getCurrentTask());
        }
        assertEquals(0, manager.getState());

        // With the device blocked the server replies with an error, and the load still ends idle
        // so a later start() can begin again.
        server.block(DeviceInfo.getDeviceId(activity));
        manager.start(activity, listener);
        waitFor(() -> manager.getState() == 0);
        // This counts listener calls over every start in the test, not just this one.
        assertEquals(2, started[0]);
    }

    private static Account account() {
        return server.findAccount(DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
    }


    private static GuideTargetLayout overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Checks only the decor view's direct children and returns the first overlay, or null when
        // none is attached.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideTargetLayout) {
                return (GuideTargetLayout) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger down and up on the middle of a view, through the window as the user touches it. */
    private static void tap(Activity activity, int id) throws Exception {
        View target = activity.findViewById(id);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Centre in window coordinates; a view at (40, 100) sized 200x60 is hit at (140, 130).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same down time and 50 ms later, so the pair reads as one tap.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }
}
