/*
 * Robolectric tests for sharing and the rate prompt: the daily share credit from the home screen,
 * the Twitter and WhatsApp share intents, and when the rate dialog is shown. `rateDialog` reads
 * the queue of started activities, builds the DialogActivity whose intent asks for the rate
 * dialog, and keeps it in `host` so a test can wait for it to finish. Because `rateDialog`
 * consumes that queue, `ratePrompt` calls it, or drains the queue, at set points to separate the
 * intents each step starts.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.ShareHelper;
import com.dratazo.cashreward.control.UpdateChecker;
import com.dratazo.reward.ShareDialogLauncher;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing and the rate prompt. */
public class ShareTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each `rateDialog` call that finds the rate dialog; it stays null until the first one.
     */
    private DialogHelper.DialogActivity host;

    private Account account() {
        // Finds the server account by this device's id; each call looks it up anew.
        return server.findAccount(DeviceInfo.getDeviceId(app));
    }

    /** The rate dialog asked for since the last call, shown as Android would (in host), or null. */
    private Dialog rateDialog() {
        // Takes started intents off the queue until one asks for dialog type 5; any intent before
        // it is dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getIntExtra("DialogActivity.KEY_DIALOG_TYPE", 0) == 5) {
                // Building and setting up the host activity is what puts the dialog on screen, so
                // `getLatestDialog` can return it.
                host = Robolectric.buildActivity(DialogHelper.DialogActivity.class, i).setup().get();
                return ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }

    /** Home's daily share slot (command 4) -> ShareActivity -> Facebook share -> daily share, credited once a day. */
    @Test
    public void dailyShare() throws Exception {
        register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Share with friends".contentEquals(((TextView) main.findViewById(R.id.daily_share)).getText()));
        int before = account().points;
        // A second share on the same day still leaves the points at before + 20, so the credit is
        // given once a day.
        for (int round = 0; round < 2; round++) {
            main.findViewById(R.id.daily_share_layout).performClick();
            ShareActivity share = next(ShareActivity.class);
            waitFor(share::isFinishing);
            assertEquals(LocalDate.now(), account().shareDay);
            assertEquals(before + 20, account().points);
            waitForBalance(main, account());
        }
    }

    /** Twitter (no app: the web page) and WhatsApp carry the redirect link with the user's id. */
    @Test
    public void shareIntents() throws Exception {
        register();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both share texts end with this redirect link, and each adds its own source name after
        // `source=`.
        String link = "http://api-server.example/api/v1/share/redirect?invite_id=" + account().userId + "&source=";
        ShareHelper.shareToTwitter(activity);
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // With no Twitter app, the share opens a web page whose URL holds the link URL-encoded in
        // UTF-8.
        assertTrue(tweet.getDataString().endsWith(URLEncoder.encode(link + "twitter", "UTF-8")));
        ShareHelper.shareToWhatsApp(activity);
        Intent whatsApp = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link + "WhatsApp"));
        // From here on, Robolectric fails to start any activity that does not resolve, so the
        // WhatsApp share falls into its no-app branch.
        shadowOf(app).checkActivities(true);
        ShareHelper.shareToWhatsApp(activity);
        assertEquals(app.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
    }

    /** From the third launch until declined for good or rated; an update and a redeem's "cool" bring it back. */
    @Test
    public void ratePrompt() throws Exception {
        ShareDialogLauncher launcher = new ShareDialogLauncher(app);
        launcher.launch();
        launcher.launch();
        assertNull(rateDialog());
        // The third launch is the first to ask for the rate dialog.
        launcher.launch();
        Dialog rate = rateDialog();
        rate.findViewById(R.id.rate_remind_check).performClick();
        // Checking the box and then "next time" turns the prompt off, so the fourth launch shows
        // nothing.
        rate.findViewById(R.id.next_time_button).performClick();
        waitFor(host::isFinishing);
        launcher.launch();
        assertNull(rateDialog());

        UpdateChecker.checkUpdate(app);
        // An update check turns the prompt back on; the test polls until the launcher reports it.
        waitFor(launcher::isRemindEnabled);
        register();
        synchronized (server) {
            // 5000 points under the server lock, exactly the 5 × 1000 that the exchange below
            // costs.
            account().points = 5000;
        }
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, new Intent()
                .putExtra("ExchangeActivity.KEY_EXCHANGE_TYPE", 2).putExtra("ExchangeActivity.KEY_PRICE", 5)
                .putExtra("ExchangeActivity.KEY_UNIT", 1000).putExtra("ExchangeActivity.KEY_SKU", "amazon_us_5")).setup().get();
        ((EditText) exchange.findViewById(R.id.account_id)).setText("me@example.com");
        exchange.findViewById(R.id.redeem_button).performClick();
        waitFor(() -> exchange.findViewById(R.id.cool_button) != null);
        // Empties the queue of started activities, so the next call sees only what the "cool"
        // button starts.
        rateDialog();
        exchange.findViewById(R.id.cool_button).performClick();
        rate = rateDialog();
        // Drains what is left so that the next started activity is the one the rate button starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        rate.findViewById(R.id.rate_button).performClick();
        // Rating opens the app's store page.
        assertEquals("market://details?id=com.moneyreward.fun", shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(host::isFinishing);
        launcher.launch();
        // After rating, a launch no longer asks for the dialog.
        assertNull(rateDialog());
    }
}
