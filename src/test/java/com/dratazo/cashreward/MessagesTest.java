/*
 * Tests messages: notifications added to an account on the shared server object appear as the home
 * badge, message dialogs, list rows and a detail screen, and reads are checked back on the server.
 * Before each test, DialogHelper's activity is cleared and this device's account is created. The
 * dialogs list records the title of every dialog start dialogFor sees, so a test can count
 * repeats. BadgeCounter is driven directly, and MessageService is run by hand from the intents the
 * app started, including the rerun after the scheduled alarm fires.
 */
package com.dratazo.cashreward;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.api.DeviceInfo;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.model.Notification2;
import com.dratazo.reward.BadgeCounter;
import com.dratazo.stub.Account;
import com.google.gson.JsonObject;
import com.moneyreward.fun.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created afresh for each test in user(), so notifications never carry over between tests.
     */
    private Account account;
    /** Titles of the message dialogs the app started. */
    private final List<String> dialogs = new ArrayList<String>();

    @Before
    public void user() {
        // A dialog activity an earlier test left showing would hold back the message dialogs.
        DialogHelper.getInstance().setActivity(null);
        account = server.createAccount("", DeviceInfo.getAndroidId(app));
    }

    /** Badge and message dialog on the home screen (once), the list, a gift card's detail, mark all read, a reward on pull-down. */
    @Test
    public void messagesJob() throws Exception {
        // A type-2 extend carries the gift card code. The id returned by addNotification later
        // identifies its row in the list.
        JsonObject card = new JsonObject();
        card.addProperty("type", 2);
        card.addProperty("code", "AMZ-4242");
        long cardId = server.addNotification(account, 1, "Your gift card is ready", "Enjoy", card);
        server.addNotification(account, 3, "Welcome", "Hello there", null); // the newest, without extend

        MainActivity main = launchApp();
        TextView badge = (TextView) main.findViewById(R.id.message_tips);
        // Two unread notifications give badge "2".
        waitFor(() -> "2".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
        assertEquals("Hello there", text(dialogFor("Welcome"), R.id.message));

        main.findViewById(R.id.nav_messages).performClick();
        MessageActivity messages = next(MessageActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Rows 1 and 2 hold the two notifications in an order not fixed here, so each row's tag id
        // is compared with cardId.
        for (int i = 1; i <= 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((Notification2) row.getTag()).id == cardId) {
                list.performItemClick(row, i, cardId);
            }
        }
        MessageDetailActivity detail = next(MessageDetailActivity.class);
        assertEquals("AMZ-4242", ((TextView) detail.findViewById(R.id.card_number)).getText().toString());
        detail.findViewById(R.id.card_container).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AMZ-4242", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Opening the card's detail marks it read, so one unread remains on the server and in the
        // badge.
        waitFor(() -> unread() == 1 && "1".contentEquals(badge.getText()));

        // Mark-all-read clears the server, hides the badge and hides the action itself.
        messages.findViewById(R.id.base_action).performClick();
        waitFor(() -> unread() == 0 && badge.getVisibility() == View.GONE
                && messages.findViewById(R.id.base_action).getVisibility() != View.VISIBLE);

        JsonObject reward = new JsonObject();
        reward.addProperty("amount", 500);
        // This reward notification is added after the list loaded, so only the pull-down that
        // follows can fetch it and raise its dialog.
        server.addNotification(account, 2, "Offer completed", "You earned 500 points.", reward);
        drag(pull, 10, 390);
        assertEquals("+500 points", text(dialogFor("Offer completed"), R.id.value));
        waitFor(() -> list.getAdapter().getCount() == 5 && "1".contentEquals(badge.getText()));
        // Across both dialogFor calls, Welcome was started only once, so the home screen did not
        // show it again.
        assertEquals(1, Collections.frequency(dialogs, "Welcome"));
    }

    /** The count of unread rows after refreshes; one and then all marked read, here and on the server. */
    @Test
    public void unreadCountAndMarkRead() throws Exception {
        long first = server.addNotification(account, 3, "One", "a", null);
        server.addNotification(account, 3, "Two", "b", null);
        BadgeCounter counter = BadgeCounter.getInstance();
        // Each refresh reloads the count from the server, so the third notification shows only
        // after the second refresh.
        counter.refresh();
        waitFor(() -> counter.getCount() == 2);
        server.addNotification(account, 3, "Three", "c", null);
        counter.refresh();
        waitFor(() -> counter.getCount() == 3);

        // Marking one read lowers both the counter and the server's unread count to 2.
        counter.markRead(first);
        waitFor(() -> counter.getCount() == 2 && unread() == 2);
        counter.markAllRead();
        waitFor(() -> counter.getCount() == 0 && unread() == 0);
    }

    /** MainActivity's MessageService refreshes, stops, and its REFRESH_MESSAGE alarm runs it again through RewardReceiver. */
    @Test
    public void messageServiceKeepsRefreshing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = startedService();
        // The service is started with a delay of 5 minutes, 300000 ms.
        assertEquals(5 * 60 * 1000L, start.getLongExtra("extra_delay", 0));
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        server.addNotification(account, 3, "Later", "news", null);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm's PendingIntent directly instead of advancing time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        waitFor(() -> true);
        Intent again = startedService();
        assertEquals(5 * 60 * 1000L, again.getLongExtra("extra_delay", 0));
        ServiceController<MessageService> rerun = Robolectric.buildService(MessageService.class, again).create().startCommand(0, 2);
        waitFor(() -> shadowOf(rerun.get()).isStoppedBySelf() && BadgeCounter.getInstance().getCount() == 1);
    }

    /**
     * Skips starts of other services and returns null once the queue runs out.
     */
    private Intent startedService() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !MessageService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Brings up the dialog activity the app started for the notification with this title. */
    private Dialog dialogFor(String title) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                Notification2 shown = JsonUtils.fromJson(Notification2.class, i.getStringExtra("DialogActivity.KEY_DIALOG_DATA"));
                dialogs.add(shown == null ? null : shown.title);
                if (shown != null && title.equals(shown.title)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Builds the dialog activity from the matched intent, and the dialog it shows becomes the
        // latest dialog.
        Robolectric.buildActivity(DialogHelper.DialogActivity.class, found[0]).setup();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Counts notifications whose status is 0, reading the list under the server lock.
     */
    private int unread() {
        int count = 0;
        synchronized (server) {
            for (JsonObject n : account.notifications) {
                count += n.get("status").getAsInt() == 0 ? 1 : 0;
            }
        }
        return count;
    }

}
