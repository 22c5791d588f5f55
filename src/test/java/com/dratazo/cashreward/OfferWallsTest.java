/*
 * Sends offer-wall commands and the daily check-in through Robolectric activities, and checks the
 * outcomes against the server object from AppTestBase. The command helper delivers each command to
 * MainActivity as a COMMAND intent. The tests then look at toasts, started activities and the
 * server-side Account. The field helper uses reflection to reach private state inside
 * OfferManager's Tapjoy offer, so the test can fire SDK callbacks by hand. The last test checks
 * UrlOpener's parsing and routing on its own, and which configs startOfferFromConfig accepts.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.RewardedVideoManager;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.thirdoffer.AdcolonyOffer;
import com.dratazo.cashreward.thirdoffer.OfferManager;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferWallsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each "6|type" command shows its offer without an error toast and grants nothing, and the SDKs' failures are reported right; home's check-in credits once a day. */
    @Test
    public void offerWallsAndDailyCheckIn() throws Exception {
        // OfferManager is a singleton, so offers left over from earlier tests are cleared before
        // any command runs.
        OfferManager.getInstance().clearOffers();
        // fetchProfile registers this device. The wait below holds until the server has an account
        // for the device id, so account is never null afterwards.
        UserManager.getInstance().fetchProfile(app, null);
        waitFor(() -> server.findAccount(DeviceInfo.getDeviceId(app)) != null);
        Account account = server.findAccount(DeviceInfo.getDeviceId(app));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for home's check-in label to load before taking the starting balance.
        waitFor(() -> "Daily check-in".contentEquals(((TextView) main.findViewById(R.id.daily_check_in)).getText()));
        // Baseline for the later assertion that no offer command or SDK callback changed the
        // balance.
        int points = account.points;

        command(controller, "6|admob"); // starts loading the video ad, which the loop then shows
        // Each type is used as the assertion message, so a failure names the command that raised a
        // toast.
        for (String type : new String[] {"nativex", "video", "tapjoy", "trialpay", "superrewards", "admob", "adcolony", "persona", "whitemobi", "adxmi"}) {
            int toasts = ShadowToast.shownToastCount();
            command(controller, "6|" + type);
            assertEquals(type, toasts, ShadowToast.shownToastCount());
        }
        // The adcolony command in the loop started AdColony's V4VC screen, and that screen must
        // already be finishing.
        assertTrue(next(AdcolonyOffer.V4VCActivity.class).isFinishing());
        // The SDKs' own calls: a failed video load, then a successful one; a failed Tapjoy request during a show.
        RewardedVideoManager.getInstance(main).onRewardedVideoAdFailedToLoad(0);
        RewardedVideoManager.getInstance(main).onRewardedVideoAdLoaded();
        int toasts = ShadowToast.shownToastCount();
        command(controller, "6|admob");
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Reflection reads OfferManager's private offers map to get the Tapjoy entry, then reads
        // that entry's placement.
        Object tapjoy = field(OfferManager.getInstance(), "offers", Map.class).get("tapjoy");
        TJPlacement placement = field(tapjoy, "placement", TJPlacement.class);
        Field showRequested = tapjoy.getClass().getDeclaredField("showRequested"); // a show tap waits for the request
        showRequested.setAccessible(true);
        // showRequested is set to true so the request failure below counts as happening during a
        // show, which is the case where the error toast is expected.
        showRequested.setBoolean(tapjoy, true);
        // Calls the failure callback on the listener held by the placement, with an empty TJError.
        field(placement, "listener", TJPlacementListener.class).onRequestFailure(placement, new TJError());
        waitFor(() -> app.getString(R.string.tapjoy_offer_error).equals(ShadowToast.getTextOfLatestToast()));
        // A type with no handler gives a toast naming the type rather than failing silently.
        command(controller, "6|foo");
        assertEquals("Offer type foo is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(points, account.points);

        // The first check-in of the day sets signDay to today and adds at least 10 points. The
        // test then waits until home shows the new balance.
        main.findViewById(R.id.daily_check_in_layout).performClick();
        waitFor(() -> LocalDate.now().equals(account.signDay) && account.points >= points + 10);
        waitForBalance(main, account);
        int signed = account.points;
        // A second check-in on the same day is refused with a toast, and the balance stays where
        // it was.
        main.findViewById(R.id.daily_check_in_layout).performClick();
        waitFor(() -> "You have already checked in today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(signed, account.points);
    }

    /** AdColony opens its video only for a known user; Tapjoy's loading dialog belongs to the screen that last started it. */
    @Test
    public void offersKeepToTheirUserAndScreen() throws Exception {
        OfferManager manager = OfferManager.getInstance();
        manager.clearOffers();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // User id "7" is passed, but no profile has been fetched in this test. The show that
        // follows therefore gives the still-loading toast and starts no V4VC screen.
        manager.startOffer("adcolony", first.get(), "7"); // no profile yet
        manager.showOffer(first.get(), "adcolony");
        assertEquals(app.getString(R.string.admob_reward_ad_still_load), ShadowToast.getTextOfLatestToast());
        assertFalse(started(AdcolonyOffer.V4VCActivity.class));

        manager.startOffer("tapjoy", first.get(), "7");
        manager.showOffer(first.get(), "tapjoy");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first activity is destroyed before the second one starts Tapjoy. The wait passes
        // only once the newest dialog is built on the second activity's context.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        manager.startOffer("tapjoy", second, "7");
        manager.showOffer(second, "tapjoy");
        waitFor(() -> ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == second);
    }

    /** Command text: parsing, where open() sends each kind of link, and which configs start an offer. */
    @Test
    public void commandsParseAndRoute() throws Exception {
        // An empty string parses to null, and "6|tapjoy" splits at the bar into two parts.
        assertNull(UrlOpener.parseConfig(""));
        assertArrayEquals(new String[] {"6", "tapjoy"}, UrlOpener.parseConfig("6|tapjoy"));

        // Started from the Application context, so the intent must carry FLAG_ACTIVITY_NEW_TASK,
        // which Android needs for any activity started from outside an activity. The second part,
        // "3", becomes the offer type extra.
        UrlOpener.open(app, "2|3");
        Intent offers = shadowOf(app).getNextStartedActivity();
        assertEquals(OfferListActivity.class.getName(), offers.getComponent().getClassName());
        assertTrue("3".equals(offers.getStringExtra("extra_offer_type")) && (offers.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An http(s) link opens a screen that gets the URL as extra_url. A market: link is handed
        // off as a plain ACTION_VIEW.
        UrlOpener.open(app, "https://games.example/page/a");
        assertEquals("https://games.example/page/a", shadowOf(app).getNextStartedActivity().getStringExtra("extra_url"));
        UrlOpener.open(app, "market://details?id=com.example.wordgarden");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfferManager manager = OfferManager.getInstance();
        manager.clearOffers();
        // An empty config, an unsupported type and an empty user id are each refused. "2|1" is
        // accepted.
        assertFalse(manager.startOfferFromConfig(activity, "7", ""));
        assertFalse(manager.startOfferFromConfig(activity, "7", "6|foo"));
        assertFalse(manager.startOfferFromConfig(activity, "", "6|persona"));
        assertTrue(manager.startOfferFromConfig(activity, "7", "2|1"));
        // Persona has not been started by a 6|persona config yet, so showing it gives the
        // not-supported toast. The same config with a user id is then accepted.
        manager.showOffer(activity, "persona");
        assertEquals("Offer type persona is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.startOfferFromConfig(activity, "7", "6|persona"));
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses. type.cast throws
     * if the field holds a different type.
     */
    private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(owner));
    }

    private static void command(ActivityController<MainActivity> controller, String command) throws Exception {
        // Delivers the command to the MainActivity that already exists, as a new intent, instead
        // of building a new activity.
        controller.newIntent(new Intent("com.dratazo.cashreward.COMMAND").putExtra("extra_command", command));
        waitFor(() -> true);
    }
}
