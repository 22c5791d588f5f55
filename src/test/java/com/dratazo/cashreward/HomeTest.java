/*
 * Checks the home screen against an account set up on the shared server object: balance
 * formatting, the unread badge, index tasks, banners, drawer entries and the exception view after
 * a failed load. Account fields change only inside synchronized(server) blocks, and waitFor polls
 * the views until the app's asynchronous loads have landed. Started activities are read from the
 * application's shadow. opened() drains that queue, so each check sees only what its own tap
 * started.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** Balance, badge, index tasks, banners and drawer of the home screen, each opening what it names. */
    @Test
    public void homeShowsAccountAndOpensItsLinks() throws Exception {
        Account account = server.createAccount("", DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        // Points and three unread notifications are set while holding the server lock, so the app
        // never reads a half-set account.
        synchronized (server) {
            account.points = 1234;
            for (int i = 0; i < 3; i++) {
                server.addNotification(account, 0, "News " + i, "Hello", null);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView coin = (TextView) main.findViewById(R.id.coin_view);
        ListView list = (ListView) main.findViewById(R.id.home_list);
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.unlimit_pager)).getChildAt(0);
        // 1234 shows as "1,234", and three unread notifications show as badge "3".
        waitFor(() -> "1,234".contentEquals(coin.getText()) && list.getCount() == 4 && banners.getAdapter().getCount() == 3
                && "3".contentEquals(((TextView) main.findViewById(R.id.message_tips)).getText()));
        synchronized (server) {
            account.points = 2000;
        }
        // The server's balance was raised to 2000, and this refetch must turn the coin view into
        // "2,000".
        UserManager.getInstance().fetchBalance(main, null);
        waitFor(() -> "2,000".contentEquals(coin.getText()));

        assertEquals("Install apps", text(main.findViewById(R.id.high_paying_text)));
        assertEquals("Surveys", text(list.getAdapter().getView(2, null, list).findViewById(R.id.title)));
        // Clears the starts made while loading, so the next opened() call returns only the click's
        // activity.
        opened();
        main.findViewById(R.id.high_paying_layout).performClick();
        Intent offers = opened();
        assertEquals(OfferListActivity.class.getName(), offers.getComponent().getClassName());
        // The offer type travels as the string "1", not as an int.
        assertEquals("1", offers.getStringExtra("extra_offer_type"));
        list.performItemClick(null, 1, 1);
        assertEquals(InviteActivity.class.getName(), opened().getComponent().getClassName());
        // Jumps to banner 1 without animation. The child whose left edge equals the scroll offset
        // is the page on screen, so only that one is tapped.
        banners.setCurrentItem(1, false);
        waitFor(() -> true);
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        assertEquals(InviteActivity.class.getName(), opened().getComponent().getClassName());

        // These arrays run in parallel. A null screen means the item starts no activity, as with
        // nav_home.
        int[] items = {R.id.nav_home, R.id.nav_profile, R.id.nav_income, R.id.nav_reward, R.id.nav_invite, R.id.nav_messages, R.id.nav_about};
        Class<?>[] screens = {null, ProfileActivity.class, IncomeActivity.class, CountrySelectActivity.class,
                InviteActivity.class, MessageActivity.class, AboutActivity.class};
        View drawer = main.findViewById(R.id.navigation);
        for (int i = 0; i < items.length; i++) {
            // Each round opens the drawer, taps one item, and expects the drawer gone and the
            // matching activity started.
            main.findViewById(R.id.navigation_button).performClick();
            assertEquals(View.VISIBLE, drawer.getVisibility());
            main.findViewById(items[i]).performClick();
            assertEquals(View.GONE, drawer.getVisibility());
            Intent intent = opened();
            assertEquals(screens[i] == null ? null : screens[i].getName(), intent == null ? null : intent.getComponent().getClassName());
        }
    }

    /** More than 99 unread messages show as "99+". */
    @Test
    public void badgeShows99PlusAbove99Unread() throws Exception {
        Account account = server.createAccount("", DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        synchronized (server) {
            // 120 unread notifications go past the 99 the badge can show, so it reads "99+".
            for (int i = 0; i < 120; i++) {
                server.addNotification(account, 0, "News " + i, "Hello", null);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "99+".contentEquals(((TextView) main.findViewById(R.id.message_tips)).getText()));
    }

    /** When the index tasks cannot be loaded the head shows the exception view; tapping it loads them again. */
    @Test
    public void indexTaskFailureShowsExceptionViewThatReloads() throws Exception {
        // The activity is built and watched while offline, so its index-task load fails and the
        // exception view appears.
        MainActivity main = offline(() -> {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> offline.findViewById(R.id.exception_view).getVisibility() == View.VISIBLE);
            return offline;
        });
        assertFalse(main.findViewById(R.id.head_offer_layout).isShown());
        main.findViewById(R.id.exception_view).performClick();
        waitFor(() -> main.findViewById(R.id.head_offer_layout).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.exception_view).getVisibility());
        assertEquals("Daily check-in", text(main.findViewById(R.id.daily_check_in)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The last activity the app started since the previous call. */
    private static Intent opened() {
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }
}
