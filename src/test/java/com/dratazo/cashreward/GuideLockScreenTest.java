/*
 * Tests the lock screen guide under Robolectric, from the splash pages through MainActivity and
 * LockScreenActivity to a normal slide that earns points. Guide tasks are completed by sliding and
 * tapping, and after each step the test checks the account the shared server object holds.
 * LockScreenController and GuideManager are singletons shared by all tests, so @Before clears the
 * guide-finished flag first. The helpers drive the slider with synthetic touch events and read the
 * visible texts of a window, so assertions compare what a user would see.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.GuideManager;
import com.dratazo.cashreward.control.SettingPrefs;
import com.dratazo.cashreward.screenlock.LockScreenController;
import com.dratazo.cashreward.screenlock.ScreenLockService;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideLockScreenTest extends AppTestBase {

    /**
     * Context for GuideManager's saved step and config, the device ids, and the shadow queues of
     * started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a new process starts with; other tests leave the singleton behind. */
    @Before
    public void newProcess() {
        LockScreenController.getInstance().setGuideFinished(false);
    }

    /** A new user's start opens the lock screen guide: its ad, intro, three tasks done on the server, the finish; then a slide earns points. */
    @Test
    public void guideRunsThenSlideEarnsReward() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewGroup pager = (ViewGroup) loading.findViewById(R.id.view_pager);
        // Each round calls waitFor with an always-true condition and then taps the pager's last
        // attached child. Four rounds take this flow past the splash pages.
        for (int i = 0; i < 4; i++) {
            waitFor(() -> true);
            pager.getChildAt(pager.getChildCount() - 1).performClick();
        }
        // MainActivity is taken before LockScreenActivity, so the test expects the home screen to
        // start first.
        MainActivity main = next(MainActivity.class);
        LockScreenActivity lock = next(LockScreenActivity.class);
        waitFor(() -> texts(lock).contains("Word Garden"));
        assertTrue(texts(lock).contains("Unlock your phone here and earn points every day."));
        // Row i holds the two texts the lock screen shows after the i-th slide of the guide.
        String[][] tasks = {{"Task 1", "Slide right to unlock"}, {"Task 2", "Open today's featured offer"},
                {"Task 3", "Check in on the lock screen"}};
        for (int i = 0; i < 3; i++) {
            slide(lock);
            assertTrue(texts(lock).containsAll(Arrays.asList(tasks[i])));
            // A full progress bar is taken as the task's completion, and only then does the
            // account's guideDone list get checked.
            waitFor(() -> ((ProgressBar) lock.findViewById(R.id.guide_task_progress)).getProgress() == 100);
            assertEquals(i + 1, account().guideDone.size());
            waitForBalance(main, account());
            lock.findViewById(R.id.guide_task_button).performClick();
            // The tap moves the guide on. After task 1 it shows the next prompt, after task 2 the
            // finish message, and after task 3 the plain slide label.
            assertTrue(texts(lock).contains(i == 0 ? "Finish a task to earn more points."
                    : i == 1 ? "Well done! You finished the guide." : "Slide right to unlock"));
        }
        // With the guide over, exactly these two texts remain visible, in view-tree order.
        assertEquals(Arrays.asList("Word Garden", "Slide right to unlock"), texts(lock));
        // Points are read before the slide so the reward can be checked as a difference, for
        // example 10 before and 11 after.
        int points = account().points;
        slide(lock);
        waitFor(lock::isFinishing);
        assertEquals("+1 points", ShadowToast.getTextOfLatestToast());
        assertEquals(points + 1, account().points);
        waitForBalance(main, account());
    }

    /** A task step blocks the slide; the step survives a new lock screen; past the last step the left tasks are finished silently. */
    @Test
    public void stepRules() throws Exception {
        LockScreenActivity lock = openGuide();
        slide(lock);
        // A second slide while the task step shows must neither finish the activity nor count as a
        // slide on the server.
        slide(lock);
        assertTrue(texts(lock).contains("Task 1"));
        assertFalse(lock.isFinishing());
        assertEquals(0, account().slideCount);
        lock.findViewById(R.id.guide_task_button).performClick();
        // A fresh activity instance opens at the step after task 1, so the step index outlives a
        // single lock screen.
        LockScreenActivity again = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertTrue(texts(again).contains("Finish a task to earn more points."));

        // Step 6 lies past the last step. With the finished flag cleared, the next lock screen
        // completes the remaining tasks itself and shows no guide text.
        GuideManager.getInstance().saveStepIndex(app, 6);
        LockScreenController.getInstance().setGuideFinished(false);
        LockScreenActivity past = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        waitFor(() -> account().guideDone.size() == 3 && texts(past).contains("Word Garden"));
        assertEquals(Arrays.asList("Word Garden", "Slide right to unlock"), texts(past));
        slide(past);
        waitFor(past::isFinishing);
    }

    /** The started service opens the lock screen when the screen goes off, unless the settings forbid it; a finished guide opens nothing at start. */
    @Test
    public void screenOffOpensLockScreenWhileAllowed() throws Exception {
        Account account = server.createAccount("", DeviceInfo.getAndroidId(app));
        // All three guide tasks are already done, so the guide config should come back finished.
        account.guideDone.addAll(Arrays.asList(1, 2, 3));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> GuideManager.getInstance().getGuideConfig(app) != null && GuideManager.getInstance().getGuideConfig(app).finished);
        // Drains every started activity, checking that none of them is the lock screen.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertFalse(i.getComponent().getClassName().equals(LockScreenActivity.class.getName()));
        }
        List<String> services = new ArrayList<String>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(ScreenLockService.class.getName()));
        // Runs the service's onCreate, which the screen-off broadcasts that follow rely on.
        Robolectric.buildService(ScreenLockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreenActivity lock = next(LockScreenActivity.class);
        waitFor(() -> texts(lock).contains("Word Garden"));
        assertEquals(Arrays.asList("Word Garden", "Slide right to unlock"), texts(lock));

        // Once the setting forbids the lock screen, a screen-off starts no activity at all.
        SettingPrefs.setLockScreenAllowed(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private LockScreenActivity openGuide() throws Exception {
        GuideManager.getInstance().showGuide(Robolectric.buildActivity(Activity.class).setup().get());
        return next(LockScreenActivity.class);
    }

    /**
     * Looks the account up by the device id.
     */
    private Account account() {
        return server.findAccount(DeviceInfo.getDeviceId(app));
    }

    /** Drags the slider from its left end to its right end. */
    private static void slide(Activity lock) throws Exception {
        View slider = lock.findViewById(R.id.lock_slider);
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
        waitFor(() -> true);
    }

    /**
     * Gives visible, non-empty TextView texts in depth-first order of the view tree.
     */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * A TextView is added without descending further. A hidden view hides its whole subtree, and
     * empty TextViews are skipped.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
