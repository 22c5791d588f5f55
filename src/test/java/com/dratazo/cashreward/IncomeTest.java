package com.dratazo.cashreward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.stub.Account;
import com.google.gson.JsonObject;
import com.moneyreward.fun.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Income screen: task records, invite ranking and paging against the test server.
 */
public class IncomeTest extends AppTestBase {

    /** The coin view opens income: task income newest first, then the invite ranking; task income = fresh revenue - invite rewards. */
    @Test
    public void coinViewOpensIncomeWithBothTabs() throws Exception {
        Account account = account(3, "Ann", "Bob");
        synchronized (server) {
            account.points = 500;
            account.totalRevenue = 700;
            account.inviteRewards = 30;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "500".contentEquals(((TextView) main.findViewById(R.id.coin_view)).getText()));
        synchronized (server) {
            // Income must read the profile again: task income is 900 - 30 = 870, where the stale
            // 700 would give 670.
            account.totalRevenue = 900; // earned since home read the profile
        }
        main.findViewById(R.id.coin_view).performClick();
        IncomeActivity income = next(IncomeActivity.class);
        ListView list = ((PullToRefreshListView) income.findViewById(R.id.income_list)).getRefreshableView();
        waitFor(() -> list.getCount() == 6 && "870".contentEquals(((TextView) income.findViewById(R.id.task_income)).getText()));
        // Rows 0 and 1 are not records. The newest record, Task 2 with the highest created_at,
        // comes first.
        assertEquals("Task 2", row(list, 2, R.id.title));
        assertEquals("30", ((TextView) income.findViewById(R.id.invite_income)).getText().toString());

        ((ViewGroup) income.findViewById(R.id.table_view)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, income.findViewById(R.id.invite_table_head).getVisibility());
        // Two friends give five rows on the invite tab.
        assertEquals(5, list.getCount());
        assertEquals("Ann", row(list, 2, R.id.username));
        // Ann is friend 0: 200 / (0 + 1) = 200 revenue. Bob at 100 ranks second.
        assertEquals("200", row(list, 2, R.id.income));
        assertEquals("2", row(list, 3, R.id.order));
    }

    /** The task tab loads its next page when the last item shows, with no row twice; when that load fails, a pull-up loads it. */
    @Test
    public void taskTabPagesOnLastItemAndPullUp() throws Exception {
        // The reward row plus 25 records make 26 items, loaded 10, 10 and 6 at a time. That gives
        // 13, 23 and 29 rows, three of which are not items.
        Account account = account(25);
        synchronized (server) {
            account.newbieDone.remove("view_income"); // its reward becomes the newest row
        }
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) income.findViewById(R.id.income_list);
        ListView list = refresh.getRefreshableView();
        waitFor(() -> list.getCount() == 13);
        offline(() -> {
            // Row 11 is the last item of page one (rows 2 to 11), which starts the next page;
            // offline it fails and the task ends.
            scrollTo(refresh, 11);
            waitFor(() -> income.incomeListTask == null);
            return null;
        });
        assertEquals(13, list.getCount());
        // A drag up from near the bottom is the pull-up.
        drag(refresh, refresh.getHeight() - 10, -290);
        waitFor(() -> list.getCount() == 23);
        scrollTo(refresh, 21);
        waitFor(() -> list.getCount() == 29);
        // Row 2 is the reward, so rows 3 to 27 hold Task 24 down to Task 0, and row 11 is Task 16.
        assertEquals("Task 16", row(list, 11, R.id.title));
        assertEquals("Task 0", row(list, 27, R.id.title));
    }

    /** A pull-down while the next page is still loading starts the list over from the newest records. */
    @Test
    public void pullDownDuringPageLoadStartsOver() throws Exception {
        account(25);
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) income.findViewById(R.id.income_list);
        ListView list = refresh.getRefreshableView();
        waitFor(() -> list.getCount() == 13);
        // Holding the server lock keeps the page request unanswered until the pull-down has
        // started.
        synchronized (server) { // the server answers once the pull is done
            scrollTo(refresh, 11);
            waitFor(() -> income.incomeListTask != null);
            list.setSelection(0);
            waitFor(() -> list.getFirstVisiblePosition() <= 1); // the pull's own header row is not selectable
            drag(refresh, 10, 290);
        }
        waitFor(() -> list.getCount() == 13 && income.incomeListTask == null);
        // Without the reward row the newest record, Task 24, is the first item.
        assertEquals("Task 24", row(list, 2, R.id.title));
    }

    /** This device's account with income records and invited friends. */
    private static Account account(int records, String... friends) {
        Account account = server.createAccount("", DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        synchronized (server) {
            // its reward would change the totals while the test reads them
            account.newbieDone.add("view_income");
            for (int i = 0; i < records; i++) {
                JsonObject record = new JsonObject();
                record.addProperty("kind", 3);
                record.addProperty("title", "Task " + i);
                // Increasing times make the record with the highest index the newest.
                record.addProperty("created_at", 1000000L + i);
                record.addProperty("amount", 10);
                account.records.add(record);
            }
            for (int i = 0; i < friends.length; i++) {
                // The time suffix keeps each friend's device id distinct across calls.
                Account friend = server.createAccount("", friends[i] + System.nanoTime());
                friend.fields.put("nickname", friends[i]);
                friend.inviterId = account.userId;
                // Friend i earns 200 / (i + 1) and gives 20 / (i + 1): 200 and 20, then 100 and
                // 10.
                friend.totalRevenue = 200 / (i + 1);
                friend.inviterRewards = 20 / (i + 1);
            }
        }
        return account;
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
