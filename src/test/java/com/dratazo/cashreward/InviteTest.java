/*
 * Follows the invite path from the home head to InviteActivity and on to IncomeActivity's ranking
 * tab. It uses an account whose invite rewards and two invited friends are set on the shared
 * server object. It checks the counts, the invite link, the copy of that link to the clipboard,
 * and that the details open the ranking with its table head shown.
 */
package com.dratazo.cashreward;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.stub.Account;
import com.moneyreward.fun.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InviteTest extends AppTestBase {

    /** From the home head: counts and link from the server, a tap on the code copies the link, details open the ranking. */
    @Test
    public void inviteShowsStatsCopiesLinkAndOpensRanking() throws Exception {
        Account account = server.createAccount("", DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        synchronized (server) {
            account.inviteRewards = 30;
            account.newbieDone.add("view_income"); // its reward would change the totals
            for (int i = 0; i < 2; i++) {
                // nanoTime keeps each friend's device id unique. The first friend is invited now
                // and the second at a long-past time, so the total shows 2 and the addition shows
                // 1.
                Account friend = server.createAccount("", "friend" + i + System.nanoTime());
                friend.inviterId = account.userId;
                friend.invitedAt = i == 0 ? System.currentTimeMillis() : 1000;
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.invite_friends_layout).performClick();
        InviteActivity invite = next(InviteActivity.class);
        TextView code = (TextView) invite.findViewById(R.id.invitation_code);
        // The link is read only once the code view is shown, because the server's answer fills it.
        waitFor(() -> code.isShown());
        String url = code.getText().toString();
        // The URL is passed as the failure message, so a wrong link is printed in full.
        assertTrue(url, url.contains("invite_id=" + account.userId));
        assertEquals("2", ((TextView) invite.findViewById(R.id.cumulative_invite_view)).getText().toString());
        assertEquals("1", ((TextView) invite.findViewById(R.id.addition_view)).getText().toString());
        assertEquals("30", ((TextView) invite.findViewById(R.id.revenue_view)).getText().toString());
        synchronized (server) {
            // Revenue is raised after InviteActivity read the profile, so the income screen must
            // fetch it again: task income is 100 - 30 = 70.
            account.totalRevenue = 100; // earned since home read the profile
        }

        invite.findViewById(R.id.code_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.findViewById(R.id.detail_view).performClick();
        IncomeActivity income = next(IncomeActivity.class);
        ListView list = ((PullToRefreshListView) income.findViewById(R.id.income_list)).getRefreshableView();
        waitFor(() -> list.getCount() == 5 && "70".contentEquals(((TextView) income.findViewById(R.id.task_income)).getText()));
        // Opened from details, the income screen starts on the invite ranking tab.
        assertEquals(View.VISIBLE, income.findViewById(R.id.invite_table_head).getVisibility());
    }
}
