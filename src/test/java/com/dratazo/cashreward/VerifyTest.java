/*
 * Robolectric tests for account verification through SelectVerifyActivity, for each value of
 * KEY_GO_TO_ACTIVITY they use: Facebook on the second launch, Google from the reward tab, email
 * from the profile row, and refused Google and code attempts that leave a guest unverified. Each
 * test drives real screens and then checks the server account's verified flag and its linked id
 * fields. The launch screen advances on a delayed message, so `launched` runs the main looper
 * clock. Starts that come in no fixed order are gathered by `startedAll`. Both the @Before and the
 * @After steps clear the shared user cache.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.notify.NotifyService;
import com.dratazo.reward.LoginApi;
import com.dratazo.stub.Account;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.gson.JsonObject;
import com.moneyreward.fun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyTest extends AppTestBase {

    @Before
    @After
    public void freshUser() {
        // The process-wide profile cache and its observers outlive Robolectric's per-test application.
        UserManager.getInstance().deleteObservers();
        // Saving a null profile empties the cache, so every test starts as a user with no profile.
        UserManager.getInstance().saveUserInfo(app(), null);
    }

    /** Second launch of an unverified user: Facebook verifies, then the main screen and the Facebook dialog. */
    @Test
    public void verifyWithFacebookOnSecondLaunch() throws Exception {
        ScheduleStore store = new ScheduleStore(app());
        // A launch count of 1 with the splash already shown makes this launch the second, which
        // goes to the verify choice.
        store.setLaunchCount(1);
        store.setSplashShown(true);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        SelectVerifyActivity select = launched(SelectVerifyActivity.class);
        assertEquals(View.VISIBLE, select.findViewById(R.id.select_guest).getVisibility());
        select.findViewById(R.id.select_facebook).performClick();
        // Main and the Facebook dialog start in no fixed order, so both are collected;
        // `screens[0]` is MainActivity.
        Activity[] screens = startedAll(MainActivity.class, DialogHelper.DialogActivity.class);
        assertTrue(store.isFacebookPrompted());
        assertTrue(select.isFinishing());
        Account account = server.findAccount(DeviceInfo.getDeviceId(app()));
        assertTrue(account.verified && account.fields.containsKey("facebook_id"));
        assertEquals(View.GONE, screens[0].findViewById(R.id.red_point_nav).getVisibility());
    }

    /** KEY_GO_TO_ACTIVITY 2: the reward tab under verifyLimit, Google sign-in, then country selection. */
    @Test
    public void rewardTabVerifiesWithGoogleThenSelectsCountry() throws Exception {
        JsonObject preset = server.data("notify_preset").getAsJsonObject();
        // Raising data_version makes NotifyService reload the preset, so the new verify_limit
        // reaches the app.
        preset.addProperty("verify_limit", true);
        preset.addProperty("data_version", preset.get("data_version").getAsInt() + 1);
        try {
            new ScheduleStore(app()).setSplashShown(true);
            Robolectric.buildActivity(LoadingActivity.class).setup();
            // Runs the NotifyService start that LoadingActivity queued, so the limit is cached
            // before the reward tab is opened.
            Robolectric.buildIntentService(NotifyService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
            MainActivity main = launched(MainActivity.class);
            main.findViewById(R.id.reward_layout).performClick();
            SelectVerifyActivity select = next(SelectVerifyActivity.class);
            select.findViewById(R.id.select_google).performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(select).getNextStartedActivityForResult();
            // The sign-in screen is built from the requested intent, and its result code and
            // intent are handed back to the select screen as its activity result.
            Activity google = Robolectric.buildActivity(GoogleSignInActivity.class, signIn.intent).setup().get();
            shadowOf(select).receiveResult(signIn.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
            next(CountrySelectActivity.class);
            assertTrue(select.isFinishing());
            Account account = server.findAccount(DeviceInfo.getDeviceId(app()));
            assertTrue(account.verified && account.fields.containsKey("google_id"));
        } finally {
            preset.addProperty("verify_limit", false);
            // Turns the limit off and bumps the version again, and the run below reloads the
            // preset so that later tests do not see the limit.
            preset.addProperty("data_version", preset.get("data_version").getAsInt() + 1);
            Robolectric.buildIntentService(NotifyService.class, new Intent()).create().handleIntent();
        }
    }

    /** KEY_GO_TO_ACTIVITY 3: the profile's verify row, the code from the stand-in's mail, back to the profile with its hints gone. */
    @Test
    public void profileRowVerifiesByEmailAndGoesBack() throws Exception {
        register();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.red_point).getVisibility());
        profile.findViewById(R.id.verify).performClick();
        SelectVerifyActivity select = next(SelectVerifyActivity.class);
        // Opened from the profile, the select screen hides the guest option.
        assertEquals(View.GONE, select.findViewById(R.id.select_guest).getVisibility());
        select.findViewById(R.id.select_email).performClick();
        VerifyActivity verify = next(VerifyActivity.class);
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // The verification mail is written to standard output, so output is captured while the
        // code is sent and restored even if sending fails.
        System.setOut(new PrintStream(mail, true));
        Account account;
        try {
            account = sendCode(verify);
        } finally {
            System.setOut(out);
        }
        // Takes the six-digit code from the captured mail text; the assertion message shows the
        // whole capture if no code is found.
        Matcher code = Pattern.compile("Mail to user@mail.example: your verification code is (\\d{6})").matcher(mail.toString());
        assertTrue(mail.toString(), code.find());
        ((EditText) verify.findViewById(R.id.verify_code_input)).setText(code.group(1));
        verify.findViewById(R.id.verify_submit_button).performClick();
        waitFor(() -> verify.isFinishing());
        assertTrue(select.isFinishing());
        assertTrue(account.verified);
        // Nothing new is started, so the app returns to the profile that is already open, which
        // has updated its verify hints.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.GONE, profile.findViewById(R.id.red_point).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.verify_arrow).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.verify_icon).getVisibility());
    }

    /** A failed Google result shows LoginApi's message, a wrong email code is refused; the guest goes on unverified. */
    @Test
    public void failedGoogleAndWrongCodeAreRefused() throws Exception {
        register();
        SelectVerifyActivity select = Robolectric.buildActivity(SelectVerifyActivity.class, new Intent()
                .putExtra("KEY_SHOW_GUEST_BUTTON", true).putExtra("KEY_GO_TO_ACTIVITY", 1)).setup().get();
        select.findViewById(R.id.select_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(select).getNextStartedActivityForResult();
        // A cancelled sign-in result, with no data, leaves the select screen open.
        shadowOf(select).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(LoginApi.getResultMessage(false, 256), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        select.findViewById(R.id.select_email).performClick();
        VerifyActivity verify = next(VerifyActivity.class);
        Account account = sendCode(verify);
        ((EditText) verify.findViewById(R.id.verify_code_input)).setText(account.emailCode.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.verify_submit_button).performClick();
        waitFor(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        assertFalse(account.verified);

        // Back from the code screen returns to the select screen, where the guest choice goes to
        // main without verifying.
        verify.onBackPressed();
        select.findViewById(R.id.select_guest).performClick();
        next(MainActivity.class);
        assertTrue(select.isFinishing());
        assertFalse(account.verified);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launch screen moves on after a delay: run the clock until it starts the next screen. */
    private static <T extends Activity> T launched(Class<T> type) throws Exception {
        waitFor(() -> {
            // Moves the main looper's clock forward 100 ms per poll until the delayed start of the
            // next screen happens.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        return next(type);
    }

    /** Waits until the app has started each of these screens, in whatever order, and brings them up. */
    private static Activity[] startedAll(Class<?>... types) throws Exception {
        List<Intent> intents = new ArrayList<Intent>();
        Activity[] screens = new Activity[types.length];
        waitFor(() -> {
            // Moves every newly started intent into the list; intents kept from earlier polls are
            // matched again.
            for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
                intents.add(i);
            }
            for (int n = 0; n < types.length; n++) {
                for (Intent i : intents) {
                    // Each type is built once, from the first intent that names its class; the
                    // result follows the order of `types`.
                    if (screens[n] == null && types[n].getName().equals(i.getComponent().getClassName())) {
                        screens[n] = (Activity) Robolectric.buildActivity(types[n].asSubclass(Activity.class), i).setup().get();
                    }
                }
            }
            return !Arrays.asList(screens).contains(null);
        });
        return screens;
    }


    /** Sends a code to an address; the stand-in keeps it on the account. */
    private static Account sendCode(VerifyActivity verify) throws Exception {
        ((EditText) verify.findViewById(R.id.verify_email_input)).setText("user@mail.example");
        verify.findViewById(R.id.verify_send_button).performClick();
        // The account is looked up right after the send click; the caller reads its code and
        // verified flag later.
        Account account = server.findAccount(DeviceInfo.getDeviceId(app()));
        waitFor(() -> verify.getString(R.string.verify_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        return account;
    }
}
