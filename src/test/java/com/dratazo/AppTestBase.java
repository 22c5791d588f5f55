package com.dratazo;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.cashreward.LoadingActivity;
import com.dratazo.cashreward.MainActivity;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.stub.Account;
import com.dratazo.stub.ApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moneyreward.fun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API server stand-in once and points the app's HTTP at it, as the host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = ApiServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * A fresh install on its own device: no profile or observers left in memory by the test before, its own
     * ANDROID_ID, and the battery state Android keeps as a sticky broadcast.
     */
    @Before
    public void device() {
        // The singleton outlives each test, so without this the previous test's observers and
        // profile would carry over.
        UserManager.getInstance().deleteObservers();
        UserManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        // 80 out of a scale of 100 is a battery at 80 percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Runs the main looper, its clock in step with real time, and waits for background work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall time. Each round advances the looper clock 20 ms and sleeps
        // 20 ms, so background threads get real time. The condition is first checked only after
        // one idle step.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits for the app to start an activity and brings it up as Android would. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started intents for other activities, and those without a component, are consumed
            // and lost.
            while (intent != null && !type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        // setup() takes the activity through create, start and resume; the idle then runs work it
        // posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Whether the app started one of these activities since the last look; the started list is read to its end. */
    protected static boolean started(Class<?>... types) {
        boolean found = false;
        // The list is drained even after a match, so the next call only sees newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            for (Class<?> type : types) {
                found |= i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
            }
        }
        return found;
    }

    /** A finger drags the view from y by dy, slowly at first, then lifts. */
    protected static void drag(View view, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float s = Math.signum(dy);
        // For example, dy = -300 gives offsets 0, -20, -30, -300, -300: a down, three moves and an
        // up, 10 ms apart.
        float[] offsets = {0, s * 20, s * 30, dy, dy};
        for (int i = 0; i < offsets.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == offsets.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y + offsets[i], 0));
        }
    }

    /** Scrolls the list to a row and lets it come to rest, as a user's fling does. */
    protected static void scrollTo(PullToRefreshListView pull, int position) throws Exception {
        ListView list = pull.getRefreshableView();
        list.setSelection(position);
        // setSelection takes effect only after a layout pass, hence the wait.
        waitFor(() -> list.getLastVisiblePosition() >= position);
        // The idle state is sent by hand, as the end of a real fling would send it.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A first launch as the user makes it: the launcher, a tap on each splash page, registration, the home screen. */
    protected static MainActivity launchApp() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewGroup pager = (ViewGroup) loading.findViewById(R.id.view_pager);
        // At most four taps, each after one looper step; the loop stops early once the loading
        // screen finishes.
        for (int i = 0; i < 4 && !loading.isFinishing(); i++) {
            waitFor(() -> true);
            pager.getChildAt(pager.getChildCount() - 1).performClick();
        }
        return next(MainActivity.class);
    }

    /** Runs the steps with the server unreachable, as without a network, and returns their result. */
    protected static <T> T offline(Callable<T> steps) throws Exception {
        // A port that was just bound and closed has no listener, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            return steps.call();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /** Waits until home's coin view shows the account's balance on the server. */
    protected static void waitForBalance(MainActivity main, Account account) throws Exception {
        // "%,d" groups thousands by the default locale; in English 2500 shows as "2,500".
        waitFor(() -> String.format("%,d", account.points).contentEquals(((TextView) main.findViewById(R.id.coin_view)).getText()));
    }

    /** Registers with the server the way the launch screen does when no profile is stored. */
    protected static void register() throws Exception {
        // Null callback: the test only watches for the stored profile.
        UserManager.getInstance().fetchProfile(RuntimeEnvironment.getApplication(), null);
        waitFor(() -> UserManager.getInstance().getUserInfo(RuntimeEnvironment.getApplication()) != null);
    }
}
