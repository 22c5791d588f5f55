package com.dratazo.cashreward;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.stub.Account;
import com.google.gson.JsonObject;
import com.moneyreward.fun.R;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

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
            account.totalRevenue = 900; // earned since home read the profile
        }
        main.findViewById(R.id.coin_view).performClick();
        IncomeActivity income = next(IncomeActivity.class);
        ListView list = ((PullToRefreshListView) income.findViewById(R.id.income_list)).getRefreshableView();
        waitFor(() -> list.getCount() == 4 && "870".contentEquals(((TextView) income.findViewById(R.id.task_income)).getText()));
        assertEquals("Task 2", row(list, 1, R.id.title));
        assertEquals("30", ((TextView) income.findViewById(R.id.invite_income)).getText().toString());

        ((ViewGroup) income.findViewById(R.id.table_view)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, income.findViewById(R.id.invite_table_head).getVisibility());
        assertEquals(3, list.getCount());
        assertEquals("Ann", row(list, 1, R.id.username));
        assertEquals("200", row(list, 1, R.id.income));
        assertEquals("2", row(list, 2, R.id.order));
    }

    /** The task tab loads its next page when the last item shows, with no row twice; when that load fails, a pull-up loads it. */
    @Test
    public void taskTabPagesOnLastItemAndPullUp() throws Exception {
        Account account = account(25);
        synchronized (server) {
            account.newbieDone.remove("view_income"); // its reward becomes the newest row
        }
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        View refresh = income.findViewById(R.id.income_list);
        ListView list = ((PullToRefreshListView) refresh).getRefreshableView();
        waitFor(() -> list.getCount() == 11);
        offline(() -> {
            list.setSelection(10);
            waitFor(() -> list.getLastVisiblePosition() == 10 && income.incomeListTask == null);
            return null;
        });
        assertEquals(11, list.getCount());
        drag(refresh, refresh.getHeight() - 10, -290);
        waitFor(() -> list.getCount() == 21);
        list.setSelection(20);
        waitFor(() -> list.getCount() == 27);
        assertEquals("Task 16", row(list, 10, R.id.title));
        assertEquals("Task 0", row(list, 26, R.id.title));
    }

    /** A pull-down while the next page is still loading starts the list over from the newest records. */
    @Test
    public void pullDownDuringPageLoadStartsOver() throws Exception {
        account(25);
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        View refresh = income.findViewById(R.id.income_list);
        ListView list = ((PullToRefreshListView) refresh).getRefreshableView();
        waitFor(() -> list.getCount() == 11);
        synchronized (server) { // the server answers once the pull is done
            list.setSelection(10);
            waitFor(() -> income.incomeListTask != null);
            list.setSelection(0);
            waitFor(() -> list.getFirstVisiblePosition() == 0);
            drag(refresh, 10, 290);
        }
        waitFor(() -> list.getCount() == 11 && income.incomeListTask == null);
        assertEquals("Task 24", row(list, 1, R.id.title));
    }

    private static void drag(View view, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Math.signum(dy) * 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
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
                record.addProperty("created_at", 1000000L + i);
                record.addProperty("amount", 10);
                account.records.add(record);
            }
            for (int i = 0; i < friends.length; i++) {
                Account friend = server.createAccount("", friends[i] + System.nanoTime());
                friend.fields.put("nickname", friends[i]);
                friend.inviterId = account.userId;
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
