/*
 * Robolectric tests for redeeming points: choosing a country, the reward list and its price check,
 * binding a PayPal id, the exchange request, and the records list. Each device's account lives on
 * `server`, keyed by the ANDROID_ID that `device` writes into secure settings, so a test can read
 * and change that account's points and fields directly. The end-to-end test needs its steps in
 * order, because each screen is taken from the activity the one before it started, through `next`.
 * The other tests build one activity, adapter or resolver on its own, and one of them puts back
 * the shared country default it changes.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.adapter.ExchangeAdapter;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.notify.NotifyService;
import com.dratazo.model.ExchangeData;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.RewardResolver;
import com.dratazo.stub.Account;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Redeem points from the home screen's reward tab. */
public class RedeemTest extends AppTestBase {
    /**
     * Created anew for each test, because JUnit makes a fresh instance per test method.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void redeemFromHomeRewardTab() throws Exception {
        // The account is created after ANDROID_ID is set, so the app's requests from this device
        // reach this account.
        Account account = device("j7-redeem");
        account.points = 8000;
        // Returns only after the balance is shown and the notify config is cached, which the
        // reward tab needs.
        MainActivity main = startApp();

        main.findViewById(R.id.reward_layout).performClick();
        CountrySelectActivity country = next(CountrySelectActivity.class);
        ListView countries = (ListView) country.findViewById(R.id.list);
        // The country list fills in asynchronously, so the test polls until all five rows are
        // there.
        waitFor(() -> countries.getAdapter().getCount() == 5);
        // Before any tap, United States is the checked row.
        assertEquals(View.VISIBLE, row(countries, "United States").findViewById(R.id.image).getVisibility());
        countries.performItemClick(row(countries, "United Kingdom"), 1, 1);
        // `row` builds a new view on each call, so this reads the adapter's state after the tap
        // and not the view that was clicked.
        assertEquals(View.VISIBLE, row(countries, "United Kingdom").findViewById(R.id.image).getVisibility());
        country.findViewById(R.id.ok_button).performClick();

        // The UK list: PayPal 5, 10 and Amazon 5, at 1000 points per unit of price.
        RewardActivity reward = next(RewardActivity.class);
        ListView rewards = (ListView) reward.findViewById(R.id.reward_list);
        waitFor(() -> rewards.getAdapter().getCount() == 5);
        // Row 2 is PayPal 10: 10 × 1000 = 10000 points, more than the 8000 held, so the click only
        // shows the toast.
        View paypal10 = rewards.getAdapter().getView(2, null, rewards);
        assertEquals("10000", text(paypal10, R.id.reward));
        paypal10.performClick();
        assertEquals(ctx.getString(R.string.no_enough_points), ShadowToast.getTextOfLatestToast());

        // PayPal without a PayPal id: the prompt opens EditActivity on the PayPal field.
        rewards.getAdapter().getView(1, null, rewards).performClick();
        // The confirm button of the prompt about the missing PayPal id.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        EditActivity edit = next(EditActivity.class);
        ((EditText) edit.findViewById(R.id.edit_text)).setText("me@pay.example");
        edit.findViewById(R.id.ok_button).performClick();
        // EditActivity saves the id before it finishes, so the result code and the server field
        // are checked only once it is finishing.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("me@pay.example", account.fields.get("paypal_id"));

        // The same PayPal 5 row, now with an id bound, goes straight to the exchange screen.
        rewards.getAdapter().getView(1, null, rewards).performClick();
        ExchangeActivity exchange = next(ExchangeActivity.class);
        assertEquals("me@pay.example", text(exchange.getWindow().getDecorView(), R.id.account_id));
        int before = account.points;
        exchange.findViewById(R.id.redeem_button).performClick();
        waitFor(() -> exchange.findViewById(R.id.success_message) != null);
        // 8000 − 5000 = 3000: the server takes exactly the row's price.
        assertEquals(before - 5000, account.points);
        // The cached profile keeps the balance as a string, and it updates after the server does,
        // so the test waits for "3000".
        waitFor(() -> String.valueOf(before - 5000).equals(UserManager.getInstance().getUserInfo(ctx).balance));

        // Switches the list to redemption records: one month header and the single record.
        reward.findViewById(R.id.base_action).performClick();
        waitFor(() -> rewards.getAdapter().getCount() == 2);
        // SimpleDateFormat uses the default locale here, so the header is the current month's
        // short name in that locale.
        assertEquals(new SimpleDateFormat("MMM").format(new Date()),
                ((TextView) rewards.getAdapter().getView(0, null, rewards)).getText().toString());
        View record = rewards.getAdapter().getView(1, null, rewards);
        assertEquals("me@pay.example", text(record, R.id.account_id));
        assertEquals("PayPal cash (5000 points)", text(record, R.id.reward_title));
        assertEquals("5", text(record, R.id.amount));
    }

    /** With no saved country and none from the server, the confirm button turns on once the user taps a country. */
    @Test
    @Config(qualifiers = "fr-rFR") // a country the list does not hold
    public void tappedCountryCanBeConfirmedWithoutDefault() throws Exception {
        JsonObject countries = server.data("countries").getAsJsonObject();
        // Writes to `server`'s data are made under its lock, as everywhere else in these tests.
        synchronized (server) {
            countries.addProperty("default", "");
        }
        try {
            // The activity is built directly, so nothing from the home screen comes before it.
            CountrySelectActivity country = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
            ListView list = (ListView) country.findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getCount() == 5);
            View ok = country.findViewById(R.id.ok_button);
            // With no default to preselect, nothing is checked, and confirming stays off.
            assertFalse(ok.isEnabled());
            list.performItemClick(row(list, "Canada"), 2, 2);
            assertTrue(ok.isEnabled());
            ok.performClick();
            // The confirmed choice is saved as the country code.
            assertEquals("CA", new ScheduleStore(ctx).getCountry());
        } finally {
            synchronized (server) {
                // Puts back "US" so that later tests see the usual server default.
                countries.addProperty("default", "US");
            }
        }
    }

    /** A row costs points x pointRate; it opens only when the balance covers all of that. */
    @Test
    public void affordabilityRule() throws Exception {
        ExchangeAdapter adapter = new ExchangeAdapter(ctx);
        List<Integer> clicked = new ArrayList<Integer>();
        adapter.setListener(item -> clicked.add(item.points));
        // One type-2 group with a single reward of price 5 at a point_rate of 1000, so the row
        // costs 5000 points.
        adapter.setData(new Gson().fromJson("{\"point_rate\":1000,\"list\":[{\"exchange_type\":2,"
                + "\"icon_url\":\"http://api-server.example/a.png\",\"rewards\":[{\"sku\":\"a5\",\"price\":5}]}]}",
                ExchangeData.class));
        UserProfile user = new UserProfile();
        // 4999 is one point short and 5000 covers the cost exactly; the saved profile is the
        // balance the adapter checks.
        for (String balance : new String[] {"4999", "5000"}) {
            user.balance = balance;
            UserManager.getInstance().saveUserInfo(ctx, user);
            // Position 1 is the reward row. A new view is built each round, so each click reads
            // the balance saved just before it.
            adapter.getView(1, null, new ListView(ctx)).performClick();
        }
        assertEquals(ctx.getString(R.string.no_enough_points), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Only the 5000 round reaches the listener, and only the 4999 round shows a toast.
        assertEquals(1, clicked.size());
    }

    /** Only PayPal (and any unknown type, which resolves to PayPal) needs a bound account. */
    @Test
    public void eligibilityPerType() {
        UserProfile none = new UserProfile();
        UserProfile bound = new UserProfile();
        bound.paypalId = "me@pay.example";
        // Types 1 and 7 need a PayPal id; every other type from 1 to 7 is eligible without one.
        for (int type = 1; type <= 7; type++) {
            boolean paypal = type == 1 || type == 7;
            assertEquals("type " + type, !paypal, RewardResolver.isEligible(type, none));
            assertTrue("type " + type, RewardResolver.isEligible(type, bound));
        }
        // An empty PayPal id counts the same as none.
        none.paypalId = "";
        assertEquals(false, RewardResolver.isEligible(1, none));
    }

    /** A bad email sends nothing; 403/201 shows the stand-in's limit message; another refusal the generic one. */
    @Test
    public void exchangeRefused() throws Exception {
        Account account = device("j7-refused");
        account.points = 6000;
        // Fetches the profile so that the cached balance is "6000" before the reward screen reads
        // it.
        UserManager.getInstance().fetchProfile(ctx, null);
        waitFor(() -> UserManager.getInstance().getUserInfo(ctx) != null
                && "6000".equals(UserManager.getInstance().getUserInfo(ctx).balance));

        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
        ListView rewards = (ListView) reward.findViewById(R.id.reward_list);
        // With no country chosen in this test, the list has 12 rows; row 5 opens an exchange
        // screen with an email field.
        waitFor(() -> rewards.getAdapter().getCount() == 12);
        rewards.getAdapter().getView(5, null, rewards).performClick();
        ExchangeActivity exchange = next(ExchangeActivity.class);
        EditText input = (EditText) exchange.findViewById(R.id.account_id);
        View redeem = exchange.findViewById(R.id.redeem_button);

        // A malformed address is refused on the device, with its own toast.
        input.setText("not-an-email");
        redeem.performClick();
        assertEquals(ctx.getString(R.string.error_email_invalid_message), ShadowToast.getTextOfLatestToast());

        // Only the server's points drop, while the cached balance stays at 6000, so the request is
        // sent and the server refuses it.
        account.points = 4000;
        input.setText("me@gift.example");
        redeem.performClick();
        waitFor(() -> "Your balance is too low for this reward.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4000, account.points);
        // After a refusal the redeem button is enabled again and no success view appears.
        assertTrue(redeem.isEnabled());
        assertNull(exchange.findViewById(R.id.success_message));

        // Blocking the device makes the next request fail in another way, which shows the generic
        // failure toast.
        server.block("j7-refused");
        redeem.performClick();
        waitFor(() -> ctx.getString(R.string.reward_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device's ANDROID_ID, and the stand-in's account that its requests will use. */
    private Account device(String androidId) {
        // DeviceInfo reads this setting, so it has to be written before the account is created
        // under the device's ids.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return server.createAccount(DeviceInfo.getImei(ctx), androidId);
    }

    private static MainActivity startApp() throws Exception {
        MainActivity main = launchApp();
        // The coin view gets its text once the profile has loaded, which marks the app as started.
        waitFor(() -> ((TextView) main.findViewById(R.id.coin_view)).getText().length() > 0);
        // The notify service LoadingActivity started caches the NotifyConfig the reward tab reads.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other started services until the one for NotifyService.
        while (!NotifyService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the captured start intent in the service by hand, with flags 0 and start id 1, so
        // it can cache its config.
        Robolectric.buildService(NotifyService.class, service).create().startCommand(0, 1);
        waitFor(() -> NotifyService.loadConfig(main) != null);
        return main;
    }

    private static View row(ListView list, String name) {
        // Builds each row anew and compares the text of its R.id.text child with the name; a
        // missing name fails the test with that name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(text(v, R.id.text))) {
                return v;
            }
        }
        throw new AssertionError(name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
