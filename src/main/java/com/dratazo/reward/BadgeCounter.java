/*
 * Keeps the unread count in a volatile field, which background tasks write and any thread reads.
 * Changes are published to java.util.Observable observers from onPostExecute on the main thread.
 * Refreshes and read marks run as AsyncTasks against the messages table from DatabaseHelper, and
 * each one recounts the rows with status 0 before notifying. init must supply a context before any
 * task contacts the server or UserManager. reset swaps in a fresh instance that has no context and
 * none of the old observers.
 */
package com.dratazo.reward;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.ActivityTracker;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.common.database.DatabaseHelper;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.CursorUtils;
import com.dratazo.model.Notification2;
import com.dratazo.model.PagedList;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Unread message count. A refresh fetches the notifications newer than the newest stored one,
 * stores them in the messages table, counts the unread rows, hands the new ones to DialogHelper
 * while an activity is resumed, fetches the balance after a new reward and notifies the
 * observers. addListener starts a refresh that tells the listener when it starts and ends
 * (MessageActivity's pull-down, MessageService's runs).
 */
public class BadgeCounter extends Observable {
    private static final String TABLE = "messages";
    // Enough for the badge's "99+".
    private static final int FETCH_COUNT = 100;

    /**
     * reset replaces this instance. A reference taken before the reset still points to the old
     * object, along with its context and observers.
     */
    private static BadgeCounter instance = new BadgeCounter();

    private Context context;
    /**
     * volatile, so a count written on an AsyncTask worker thread is seen by the main thread in
     * getCount.
     */
    private volatile int count;

    public static void reset() {
        instance = new BadgeCounter();
    }

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static BadgeCounter getInstance() {
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void addListener(Listener listener) {
        new RefreshTask(listener).execute();
    }

    public void refresh() {
        new RefreshTask(null).execute();
    }

    /**
     * Refreshes the messages and, separately, fetches the balance. The refresh may fetch the
     * balance again if it brings a reward notification.
     */
    public void increment() {
        refresh();
        UserManager.getInstance().fetchBalance(context, null);
    }

    /**
     * The points value is not used, so this call is the same as increment.
     */
    public void addReward(long points) {
        increment();
    }

    public void markRead(long id) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        new MarkReadTask(ids).execute();
    }

    public void markAllRead() {
        new MarkReadTask(null).execute();
    }

    private int countUnread(SQLiteDatabase db) {
        // Status 0 marks a row as unread, and MarkReadTask sets it to 1.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "status=?", new String[]{"0"});
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    private class RefreshTask extends AsyncTask<Void, Void, List<Notification2>> {
        private final Listener listener;

        RefreshTask(Listener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onRefreshStart();
            }
        }

        @Override
        protected List<Notification2> doInBackground(Void... params) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // IFNULL gives 0 on an empty table, so the first refresh asks for notifications newer
            // than id 0.
            long newestId = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) FROM " + TABLE, null);
            HttpResult result = ApiService.getNewestNotifications(context, 0, newestId, FETCH_COUNT);
            List<Notification2> fresh = new ArrayList<Notification2>();
            Object data = ResponseHelper.isSuccess(result) ? ResponseHelper.getData(result) : null;
            // A failed request, or data that is not a PagedList, stores nothing, but the count is
            // still recomputed from the table.
            if (data instanceof PagedList) {
                for (Object item : ((PagedList<?>) data).items) {
                    Notification2 notification = (Notification2) item;
                    // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced
                    // instead of making the insert fail.
                    db.insertWithOnConflict(TABLE, null, notification.toContentValues(null),
                            SQLiteDatabase.CONFLICT_REPLACE);
                    fresh.add(notification);
                }
            }
            // Counted after the inserts, so new unread rows are included. The field is written
            // here on the worker thread.
            count = countUnread(db);
            return fresh;
        }

        @Override
        protected void onPostExecute(List<Notification2> fresh) {
            // Dialogs appear only while some activity is resumed. Otherwise the new items are
            // stored but not shown.
            if (ActivityTracker.getInstance().hasResumedActivity()) {
                for (Notification2 notification : fresh) {
                    DialogHelper.getInstance().showMessage(context, notification);
                }
            }
            // A new reward notification means the balance has changed.
            for (Notification2 notification : fresh) {
                // notifyType 2 is treated as a reward. The break means the balance is fetched
                // once, however many reward notifications arrived.
                if (notification.notifyType == 2) {
                    UserManager.getInstance().fetchBalance(context, null);
                    break;
                }
            }
            // Observers are notified even when nothing new arrived, and before the listener's
            // finish callback.
            notifyChanged();
            if (listener != null) {
                listener.onRefreshFinish();
            }
        }
    }

    /**
     * Marks the given rows read, or every unread row when ids is null, then tells the server.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Not final, because doInBackground replaces a null list with the gathered unread ids.
         */
        private List<Long> ids;

        MarkReadTask(List<Long> ids) {
            this.ids = ids;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Null means every unread row. Their ids are collected first, so the same list is both
            // updated locally and sent to the server.
            if (ids == null) {
                ids = new ArrayList<Long>();
                Cursor cursor = null;
                try {
                    cursor = db.query(TABLE, new String[]{"_id"}, "status=?", new String[]{"0"},
                            null, null, null);
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                } finally {
                    CursorUtils.close(cursor);
                }
            }
            ContentValues values = new ContentValues();
            values.put("status", 1);
            for (Long id : ids) {
                // One update per id. An id with no matching row changes nothing.
                db.update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
            }
            count = countUnread(db);
            // The server call is skipped when there was nothing to mark, for example when
            // markAllRead runs on an inbox with no unread rows.
            if (ids.size() > 0) {
                ApiService.markNotificationsRead(context, ids);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the count has been updated.
            notifyChanged();
        }
    }

    /**
     * RefreshTask calls these on the main thread: onRefreshStart in onPreExecute, and
     * onRefreshFinish at the end of onPostExecute.
     */
    public interface Listener {
        void onRefreshStart();

        void onRefreshFinish();
    }
}
