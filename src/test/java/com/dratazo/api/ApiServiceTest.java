/*
 * Calls ApiService directly on the test thread against the test server, then checks both the
 * parsed result and the server's account record. Each test registers the device first. It then
 * reads or sets account fields, such as points, through account(), which finds the account by
 * ANDROID_ID. The base class gives each test a new ANDROID_ID, so each test gets its own account.
 * Refusals are checked by HTTP code, result status and a message fragment through assertRefused.
 */
package com.dratazo.api;

import android.content.Context;

import com.dratazo.AppTestBase;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.ExchangeResult;
import com.dratazo.model.Notification2;
import com.dratazo.model.PagedList;
import com.dratazo.model.UserProfile;
import com.dratazo.model.Withdrawal;
import com.dratazo.stub.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ApiService as the app's background tasks call it, against the API server stand-in. */
public class ApiServiceTest extends AppTestBase {
    /**
     * The application context, passed to every ApiService call.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The account is looked up again on each call, so it reflects whatever the last request
     * changed on the server.
     */
    private Account account() {
        return server.findAccount(DeviceInfo.getAndroidId(ctx));
    }

    /**
     * The message is passed as the assertion text, so when the fragment is missing the failure
     * shows the whole message.
     */
    private static void assertRefused(HttpResult r, int code, int status, String msg) {
        assertFalse(ResponseHelper.isSuccess(r));
        assertEquals(code, ResponseHelper.getHttpCode(r));
        assertEquals(status, ResponseHelper.getResultCode(r));
        assertTrue(ResponseHelper.getMessage(r), ResponseHelper.getMessage(r).contains(msg));
    }

    /** Registration creates the device's account; account info then brings the profile with the balance. */
    @Test
    public void registerThenAccountInfo() {
        HttpResult r = ApiService.register(ctx);
        assertTrue(ResponseHelper.isSuccess(r));
        UserProfile registered = (UserProfile) ResponseHelper.getData(r);
        assertEquals(account().userId, registered.userId);
        // A new account starts at zero, and the balance comes back as a string.
        assertEquals("0", registered.balance);

        // Points set directly on the server record appear as the balance on the next account-info
        // call.
        account().points = 2500;
        UserProfile info = (UserProfile) ResponseHelper.getData(ApiService.getAccountInfo(ctx));
        assertEquals(registered.userId, info.userId);
        assertEquals("2500", info.balance);
    }

    /** A refused update keeps the profile and hands on the server's 400 message; a valid one is stored. */
    @Test
    public void accountUpdateRefusedThenAccepted() {
        ApiService.register(ctx);
        assertRefused(ApiService.updateAccountField(ctx, "paypal_id", "not an email"), 400, 1, "Invalid paypal id");
        // The refused value must not reach the server record.
        assertNull(account().fields.get("paypal_id"));

        assertTrue(ResponseHelper.isSuccess(ApiService.updateAccountField(ctx, "paypal_id", "me+pay@example.com")));
        assertEquals("me+pay@example.com", account().fields.get("paypal_id"));
    }

    /** An exchange beyond the balance is refused (403, status 201); one within it takes the points and leaves a withdrawal. */
    @Test
    public void exchangeBeyondThenWithinBalance() {
        ApiService.register(ctx);
        // With 7000 points, 10 000 is over the balance and is refused without taking points, while
        // 5 000 fits and leaves 2 000.
        account().points = 7000;
        assertRefused(ApiService.exchange(ctx, 2, 10 * 1000, "me@example.com", "amazon_us_10"), 403, 201, "balance");
        assertEquals(7000, account().points);

        HttpResult r = ApiService.exchange(ctx, 2, 5 * 1000, "me@example.com", "amazon_us_5");
        assertTrue(ResponseHelper.isSuccess(r));
        // The result's amount is 5 for 5 * 1000 points.
        assertEquals(5, ((ExchangeResult) ResponseHelper.getData(r)).amount);
        assertEquals(2000, account().points);

        // The list holds only the successful exchange, because the refused one left no record.
        PagedList<?> records = (PagedList<?>) ResponseHelper.getData(ApiService.getTransactions(ctx, 2, 1, 100));
        assertEquals(1, records.totalCount);
        Withdrawal w = (Withdrawal) records.items.get(0);
        assertEquals(5000, w.price);
        assertEquals("me@example.com", w.accountId);
        assertEquals("2000", ((UserProfile) ResponseHelper.getData(ApiService.getAccountInfo(ctx))).balance);
    }

    /** The daily check-in pays once a day; the second one the same day is a 400. */
    @Test
    public void dailySignTwice() {
        ApiService.register(ctx);
        assertTrue(ResponseHelper.isSuccess(ApiService.dailySign(ctx)));
        // Whatever the first check-in paid becomes the reference value that the refused second
        // call must not change.
        int points = account().points;
        assertTrue(points > 0);
        assertRefused(ApiService.dailySign(ctx), 400, 1, "already checked in");
        assertEquals(points, account().points);
    }

    /** Offers go over Params bytes: finishing needs an accept first, pays the price once, and not again. */
    @Test
    public void acceptThenFinishOffer() {
        ApiService.register(ctx);
        // Finishing an offer that was never accepted is refused.
        assertRefused(ApiService.finishOffer(ctx, 101, 1, null), 400, 1, "not accepted");

        assertTrue(ResponseHelper.isSuccess(ApiService.acceptOffer(ctx, 101, 1, null)));
        // The server records the accept under offer id 101 with the value 1.
        assertEquals(Integer.valueOf(1), account().acceptedOffers.get(101));
        assertTrue(ResponseHelper.isSuccess(ApiService.finishOffer(ctx, 101, 1, null)));
        assertTrue(account().finishedOffers.contains(101));
        // The test only requires offer 101 to pay at least 300 points.
        assertTrue(account().points >= 300);

        int points = account().points;
        assertRefused(ApiService.finishOffer(ctx, 101, 1, null), 400, 1, "already completed");
        assertEquals(points, account().points);
    }

    /** Newest unread notifications after an id; marked ones drop out of the unread list. */
    @Test
    public void newestNotificationsAndMarkRead() {
        ApiService.register(ctx);
        // The three notifications are added in order, and the list returns them newest first, so
        // third comes first.
        long first = server.addNotification(account(), 3, "One", "first", null);
        long second = server.addNotification(account(), 3, "Two", "second", null);
        long third = server.addNotification(account(), 3, "Three", "third", null);

        PagedList<?> all = (PagedList<?>) ResponseHelper.getData(ApiService.getNewestNotifications(ctx, 0, 0, 20));
        assertEquals(3, all.items.size());
        assertEquals(third, ((Notification2) all.items.get(0)).id);
        // Passing second's id returns only the notifications added after it, which here is just
        // third.
        PagedList<?> after = (PagedList<?>) ResponseHelper.getData(ApiService.getNewestNotifications(ctx, 0, second, 20));
        assertEquals(1, after.items.size());
        assertEquals("Three", ((Notification2) after.items.get(0)).title);

        // Marking first and third as read leaves only second unread.
        assertTrue(ResponseHelper.isSuccess(ApiService.markNotificationsRead(ctx, Arrays.asList(first, third))));
        PagedList<?> unread = (PagedList<?>) ResponseHelper.getData(ApiService.getNewestNotifications(ctx, 0, 0, 20));
        assertEquals(1, unread.items.size());
        assertEquals(second, ((Notification2) unread.items.get(0)).id);
    }
}
