/*
 * Covers offers from the home screen to the reward: the list, the details, accepting, spotting the
 * install, and the recheck alarm. All of it runs against the server object from AppTestBase. An
 * install is faked by adding a PackageInfo to Robolectric's package manager and passing
 * RewardReceiver the broadcast. The test then finds the CheckerService start it caused and runs it
 * with runChecker. nextStarted takes entries off Robolectric's queue of started activities or
 * services until one matches, so any unmatched entry before the match is used up. Paging is tested
 * by adding copies to the server's shared offer catalog, and those copies are removed afterwards.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.ApiService;
import com.dratazo.api.DeviceInfo;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.adapter.OfferListAdapter;
import com.dratazo.cashreward.control.OfferClickHandler;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.model.Offer;
import com.dratazo.stub.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home "Install apps" -> offer list -> details -> accept and open; the app's install finishes the offer and the balance rises. */
    @Test
    public void installOfferFromHome() throws Exception {
        UserManager.getInstance().fetchProfile(app, null);
        waitFor(() -> server.findAccount(DeviceInfo.getDeviceId(app)) != null);
        Account account = server.findAccount(DeviceInfo.getDeviceId(app));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for home's label to load, because the click below needs the entry to be ready.
        waitFor(() -> text(main, R.id.high_paying_text).equals("Install apps"));
        main.findViewById(R.id.high_paying_layout).performClick();

        OfferListActivity list = next(OfferListActivity.class);
        waitFor(() -> list.findViewById(R.id.text).getVisibility() == View.VISIBLE);
        // The row count, the total and the row titles come from the server's offer catalog. The
        // third row is expected to be Word Garden.
        assertEquals("Earn up to 1000 points", text(list, R.id.total_price));
        ListView listView = find(list.getWindow().getDecorView(), ListView.class);
        assertEquals(7, listView.getCount());
        View row = listView.getChildAt(2);
        assertEquals("Word Garden", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();

        TaskDetailsActivity details = next(TaskDetailsActivity.class);
        waitFor(() -> text(details, R.id.details_price).equals("+300"));
        details.findViewById(R.id.details_button).performClick();
        // The one-slot array lets the lambda keep the intent it finds. nextStarted returns null
        // until the ACTION_VIEW start shows up, so waitFor keeps trying.
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = nextStarted(false, Intent.ACTION_VIEW)) != null);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordgarden", view[0].getDataString());
        // Accepting records offer 101 in acceptedOffers with the value 1.
        assertEquals(Integer.valueOf(1), account.acceptedOffers.get(101));

        int before = account.points;
        // The package must be installed before the broadcast, so the check started by
        // RewardReceiver can find it.
        install("com.example.wordgarden");
        new RewardReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordgarden")));
        runChecker(nextStarted(true, CheckerService.class.getName()));
        // %,d groups thousands in the default locale. For example, 1300 points must appear as
        // "1,300" in an English locale.
        waitFor(() -> text(main, R.id.coin_view).equals(String.format("%,d", account.points)));
        assertTrue(account.finishedOffers.contains(101) && account.points >= before + 300);
    }

    /** The adapter shows status 0 only and leaves the paged items whole; the list's end loads the next page until all are in. */
    @Test
    public void listShowsOpenOffersAndPagesToTheEnd() throws Exception {
        // Offers with statuses 0, 1, 0, 2 and 0. Only the three with status 0 are counted, and the
        // list given to the adapter keeps all five.
        List<Offer> offers = new ArrayList<Offer>();
        for (int status : new int[] {0, 1, 0, 2, 0}) {
            Offer offer = new Offer();
            offer.status = status;
            offers.add(offer);
        }
        OfferListAdapter adapter = new OfferListAdapter(app);
        adapter.setOffers(offers);
        assertEquals(3, adapter.getCount());
        assertEquals(5, offers.size());

        JsonArray catalog = server.data("offers").getAsJsonArray();
        List<JsonObject> added = new ArrayList<JsonObject>();
        // Twelve copies of the first catalog entry, with ids 700 to 711 and offer_type 7, so the
        // type-7 list has enough entries to need a second page.
        for (int i = 0; i < 12; i++) {
            JsonObject o = catalog.get(0).getAsJsonObject().deepCopy();
            o.addProperty("id", 700 + i);
            o.addProperty("offer_type", 7);
            added.add(o);
            catalog.add(o);
        }
        try {
            OfferListActivity list = Robolectric.buildActivity(OfferListActivity.class,
                    new Intent(app, OfferListActivity.class).putExtra("extra_offer_type", "7")).setup().get();
            ListView listView = find(list.getWindow().getDecorView(), ListView.class);
            // The first page is expected to fill 14 rows with the text view hidden. Scrolling to
            // the second-to-last row loads the rest, up to 16 rows, and the text view then shows.
            waitFor(() -> listView.getCount() == 14);
            assertEquals(View.GONE, list.findViewById(R.id.text).getVisibility());
            assertEquals("Earn up to 3600 points", text(list, R.id.total_price));
            scrollTo(find(list.getWindow().getDecorView(), PullToRefreshListView.class), listView.getCount() - 2);
            waitFor(() -> listView.getCount() == 16);
            assertEquals(View.VISIBLE, list.findViewById(R.id.text).getVisibility());
        } finally {
            // The catalog is shared data, so the copies are removed even when an assertion fails.
            // Otherwise later tests would see extra offers.
            for (JsonObject o : added) {
                catalog.remove(o);
            }
        }
    }

    /** The install check does nothing offline; an offer not yet installed stays pending and the CHECK_OFFER alarm finishes it later; accepting it again shows the server's refusal. */
    @Test
    public void installCheckWaitsForNetworkAndInstall() throws Exception {
        // Loads offer 102's details directly through ApiService instead of through the UI.
        Offer offer = (Offer) ResponseHelper.getData(ApiService.getOfferDetail(app, 102, null));
        OfferClickHandler.handleClick(app, offer, 1);
        waitFor(() -> nextStarted(false, Intent.ACTION_VIEW) != null);
        Account account = server.findAccount(DeviceInfo.getDeviceId(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored. Setting it to null makes the check
        // run offline, and then no alarm may be scheduled.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runChecker(nextStarted(true, CheckerService.class.getName()));
        assertNull(alarms.getNextScheduledAlarm());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online, with the package not yet installed, the check schedules a retry about ten
        // minutes ahead (600000 ms, with 1000 ms of tolerance). The offer stays accepted and
        // unfinished.
        runChecker(new Intent(app, CheckerService.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(10 * 60 * 1000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        assertTrue(account.acceptedOffers.containsKey(102) && !account.finishedOffers.contains(102));

        install("com.example.budgetbuddy");
        // Passes the intent saved in the alarm's PendingIntent to RewardReceiver, as if the alarm
        // had fired. Now the package is installed, so the check finishes the offer.
        new RewardReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        runChecker(nextStarted(true, CheckerService.class.getName()));
        assertTrue(account.finishedOffers.contains(102));
        // Accepting the same offer again gets the server's refusal, shown as a toast.
        OfferClickHandler.handleClick(app, offer, 1);
        waitFor(() -> "This offer is already completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A bare PackageInfo with only a name is enough for package manager lookups by that name to
     * find the package.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void runChecker(Intent intent) throws Exception {
        // create() only runs onCreate and does not deliver the intent, so onHandleIntent is called
        // directly on the test thread.
        Robolectric.buildService(CheckerService.class, intent).create().get().onHandleIntent(intent);
        waitFor(() -> true);
    }

    /**
     * Each call takes entries off the queue. An entry matches when its action or its component
     * class name equals what. Returns null once the queue is empty.
     */
    private Intent nextStarted(boolean service, String what) {
        Intent i;
        do {
            i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
        } while (i != null && !what.equals(i.getAction()) && !(i.getComponent() != null && what.equals(i.getComponent().getClassName())));
        return i;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search that returns the view itself if it matches, otherwise the first match
     * found among its children in order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}
