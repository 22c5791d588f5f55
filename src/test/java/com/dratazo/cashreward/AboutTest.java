/*
 * Drives the about screen and the update dialog through the real activities against the test
 * server. The home helper registers the device and waits until the stored profile matches the
 * server's account for the device id, then starts MainActivity. The second test raises the
 * server's app_version record while it runs. It restores the record in finally, under the server's
 * lock, so later tests see version 1 again.
 */
package com.dratazo.cashreward;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.UserManager;
import com.google.gson.JsonObject;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen and the update check it rests on. */
public class AboutTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity home() throws Exception {
        UserManager.getInstance().fetchProfile(app, null);
        // Both the stored profile and the server account must exist and agree on userId before
        // home opens, so the screen loads this device's account.
        waitFor(() -> UserManager.getInstance().getUserInfo(app) != null && server.findAccount(DeviceInfo.getDeviceId(app)) != null
                && UserManager.getInstance().getUserInfo(app).userId == server.findAccount(DeviceInfo.getDeviceId(app)).userId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view and returns the intent the click started (earlier ones are dropped). */
    private Intent started(View view) {
        // Drains the queue of started activities, so the returned intent is the one this click
        // started, or null if it started none.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        view.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Drawer -> About: version texts, "check update" (up to date, then offline), email and the Facebook prompt. */
    @Test
    public void about() throws Exception {
        home().findViewById(R.id.nav_about).performClick();
        AboutActivity about = next(AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_view)).getText().toString());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        ShadowToast.reset();
        about.findViewById(R.id.check_update_layout).performClick();
        // The check runs on an AsyncTask, so the toast only appears once waitFor runs the looper.
        // With no newer version on the server, the toast is the up-to-date one.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(about.getString(R.string.update_latest_version), ShadowToast.getTextOfLatestToast());
        // Inside offline the request cannot connect, so the failure toast replaces the previous
        // one. The proxy port is restored afterwards.
        offline(() -> {
            about.findViewById(R.id.check_update_layout).performClick();
            waitFor(() -> about.getString(R.string.register_error_network).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });

        Intent mail = started(about.findViewById(R.id.email_layout));
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        about.findViewById(R.id.follow_facebook_layout).performClick();
        // The follow prompt is hosted by its own activity, which finishes once the positive button
        // has opened the page.
        DialogHelper.DialogActivity host = next(DialogHelper.DialogActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.follow_facebook_title), text(dialog, R.id.dialog_title));
        assertEquals("https://www.facebook.com/sample.page/", started(dialog.findViewById(R.id.dialog_positive)).getDataString());
        waitFor(host::isFinishing);
    }

    /** A newer version on the stand-in: optional update at start, forced update from About. */
    @Test
    public void updateConditions() throws Exception {
        JsonObject version = server.data("app_version").getAsJsonObject();
        try {
            synchronized (server) {
                // A version code of 2 is above the installed version, so the startup check on home
                // shows the optional update dialog.
                version.addProperty("version_code", 2);
            }
            home();
            DialogHelper.DialogActivity host = next(DialogHelper.DialogActivity.class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Version 1.0", text(dialog, R.id.dialog_title));
            assertEquals(app.getString(R.string.update_now), text(dialog, R.id.dialog_positive));
            assertEquals(version.get("download_url").getAsString(), started(dialog.findViewById(R.id.dialog_positive)).getDataString());
            waitFor(host::isFinishing);

            synchronized (server) {
                // With is_force also set, About's check shows update and exit buttons instead. The
                // positive button leaves the dialog open, and the negative one restarts home with
                // the EXIT action.
                version.addProperty("is_force", true);
            }
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.check_update_layout).performClick();
            DialogHelper.DialogActivity forcedHost = next(DialogHelper.DialogActivity.class);
            Dialog forced = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.update), text(forced, R.id.dialog_positive));
            assertEquals(app.getString(R.string.exit), text(forced, R.id.dialog_negative));
            forced.findViewById(R.id.dialog_positive).performClick();
            // Choosing update does not close a forced update dialog.
            assertTrue(forced.isShowing());
            forced.findViewById(R.id.dialog_negative).performClick();
            assertEquals("com.dratazo.cashreward.EXIT", next(MainActivity.class).getIntent().getAction());
            // The dialog is dismissed by hand so that its host activity can finish.
            forced.dismiss();
            waitFor(forcedHost::isFinishing);
        } finally {
            synchronized (server) {
                version.addProperty("version_code", 1);
                version.addProperty("is_force", false);
            }
        }
    }
}
