package com.dratazo.cashreward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.DialogHelper;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch flow: splash, registration, verification and blocking.
 */
public class LaunchTest extends AppTestBase {

    /** First launch: splash pages, registration with the server, then the home screen with the balance. */
    @Test
    public void firstLaunchRegistersAndShowsHome() throws Exception {
        server.createAccount("", DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication())).points = 1234;
        MainActivity main = launchApp();
        waitFor(() -> "1,234".contentEquals(((TextView) main.findViewById(R.id.coin_view)).getText()));
    }

    /** The second launch of a user who has not verified goes to verification, with the guest way out. */
    @Test
    public void secondLaunchOfUnverifiedUserOpensVerification() throws Exception {
        // The first launch registers; the second, for a user still unverified, must go to
        // verification.
        launchApp();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        SelectVerifyActivity verify = next(SelectVerifyActivity.class);
        assertTrue(verify.getIntent().getBooleanExtra("KEY_SHOW_GUEST_BUTTON", false));
    }

    /** The splash screen opens home once however often its last page is tapped, and nothing once the user left it. */
    @Test
    public void splashOpensHomeOnceAndNotAfterBack() throws Exception {
        LoadingActivity loading;
        // While the lock is held registration cannot finish, so all six taps land first, more than
        // the splash pages.
        synchronized (server) { // registration waits while the user taps
            loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            ViewGroup pager = (ViewGroup) loading.findViewById(R.id.view_pager);
            for (int i = 0; i < 6; i++) {
                waitFor(() -> true);
                pager.getChildAt(pager.getChildCount() - 1).performClick();
            }
        }
        next(MainActivity.class);
        // One second of main looper time runs any delayed start; none may open home or
        // verification again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(started(MainActivity.class, SelectVerifyActivity.class));

        ActivityController<LoadingActivity> again = Robolectric.buildActivity(LoadingActivity.class).setup();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        // Wall-clock time, since registration answers off the main looper.
        long end = System.currentTimeMillis() + 3000; // past the splash wait, with registration done
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(started(MainActivity.class, SelectVerifyActivity.class));
    }

    /** A device the server blocks (403, status 101) gets the server's message and no home screen. */
    @Test
    public void blockedDeviceShowsErrorAndStops() throws Exception {
        server.block(DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        DialogHelper.DialogActivity dialog = next(DialogHelper.DialogActivity.class);
        assertTrue(loading.isFinishing());
        // The dialog must show the server's text, found by the word "blocked".
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Two seconds later still nothing further has been started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static boolean hasText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains("blocked")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
