/*
 * Lists the notifications stored in the local messages table, newest first, in a pull-to-refresh
 * list, and opens a tapped one in MessageDetailActivity. Each load runs in an AsyncTask that
 * cancels the earlier one. The same task checks for rows with status 0, which decides whether the
 * mark-as-read button is shown. The activity observes BadgeCounter, so any badge change, such as
 * marking everything read, reloads the list. The activity owns the displayed Cursor and closes it
 * when a new one replaces it or when the activity is destroyed.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.moneyreward.fun.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratazo.cashreward.adapter.MessageAdapter;
import com.dratazo.cashreward.view.ExceptionView;
import com.dratazo.common.database.DatabaseHelper;
import com.dratazo.common.util.CursorUtils;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.model.Notification2;
import com.dratazo.reward.BadgeCounter;

import java.util.Observable;
import java.util.Observer;

public class MessageActivity extends BaseActivity implements Observer
{
    private PullToRefreshListView messageList;
    /**
     * The cursor behind messageAdapter, kept so it can be closed once a newer cursor replaces it
     * or the activity ends.
     */
    private Cursor messageCursor;
    private LoadMessagesTask loadTask;
    private ExceptionView exceptionView;
    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        BadgeCounter.getInstance().addObserver(this);
        // The first load happens after the observer is registered, so later badge changes also
        // reload the list.
        loadMessages();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Every BadgeCounter notification reloads the whole list from the database, whatever the
        // data argument holds.
        loadMessages();
    }
    
    private void initViews()
    {
        // titleView, actionButton and contentLayout are inherited from BaseActivity.
        titleView.setText(R.string.my_message);
        actionButton.setText(R.string.mark_as_read);
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Marking is delegated to BadgeCounter; the visible list changes only when
                // BadgeCounter notifies this observer.
                BadgeCounter.getInstance().markAllRead();
            }
        });

        // With contentLayout as the root, the new view is attached to it and contentLayout itself
        // is returned, so the lookups below search within it.
        View contentView = View.inflate(this, R.layout.view_message_list, contentLayout);

        messageList = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (view != null)
                {
                    // Each row carries its Notification2 as the view tag, and rows whose tag is
                    // anything else do nothing when tapped.
                    Object tag = view.getTag();
                    if (tag instanceof Notification2)
                    {
                        Notification2 notification = (Notification2) tag;
                        Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                        // The notification travels as a JSON string. MessageDetailActivity parses
                        // it back and finishes if parsing fails.
                        intent.putExtra("extra_message", JsonUtils.toJson(notification));
                        startActivity(intent);
                    }
                }
            }
        });

        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull adds a BadgeCounter listener that shows the loading state when a refresh
                // starts and ends the pull animation when it finishes.
                BadgeCounter.getInstance().addListener(new BadgeCounter.Listener()
                {

                    @Override
                    public void onRefreshStart()
                    {
                        ThreadUtil.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                exceptionView.showLoading();
                            }
                        });
                    }

                    @Override
                    public void onRefreshFinish()
                    {
                        ThreadUtil.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                messageList.onRefreshComplete();
                            }
                        });
                    }
                });

            }
        });

        exceptionView = (ExceptionView) contentView.findViewById(R.id.exception_view);
        // The exception view doubles as the list's empty view, so it appears only while the
        // adapter has no rows.
        messageList.setEmptyView(exceptionView);
        exceptionView.setActionListener(new ExceptionView.ActionListener()
        {

            @Override
            public void onReload()
            {
                loadMessages();
            }

            @Override
            public void onOffline()
            {
                // Offline and online only swap the message shown in the empty view; neither
                // triggers a reload.
                exceptionView.setMessage(R.string.reward_network_exception);
            }

            @Override
            public void onOnline()
            {
                exceptionView.setMessage(R.string.message_empty_exception);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The observer is removed before the task is cancelled and the cursor closed, so no new
        // load starts during teardown.
        BadgeCounter.getInstance().deleteObserver(this);
        cancelLoading();
        CursorUtils.close(messageCursor);
        super.onDestroy();
    }

    private void loadMessages()
    {
        // Cancelling first keeps at most one load running. A cancelled task passes its cursor to
        // onCancelled, which closes it instead of showing it.
        cancelLoading();
        loadTask = new LoadMessagesTask();
        loadTask.execute();
    }

    private void cancelLoading()
    {
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
    }

    private class LoadMessagesTask extends AsyncTask<Void, Void, Cursor>
    {
    	/**
    	 * Set during doInBackground and read in showMessages on the main thread, after the task
    	 * has finished.
    	 */
    	private boolean hasUnread;

        @Override
        protected void onPreExecute()
        {
            exceptionView.showLoading();
            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(Void... params)
        {
        	SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
        	Cursor c = null;
        	try {
                // The first query only checks whether any row has status 0. Its cursor is needed
                // only for the count and is closed in finally, even on failure.
                c = database.query("messages", null, String.format("%s=?", "status"), new String[] { String.valueOf(0) }, null, null,
                        null);
                hasUnread = c != null && c.getCount() > 0;
			} catch (Exception e) {
				LogUtils.error("MessageLoadTask", "query", e);
			} finally {
				CursorUtils.close(c);
			}
        	
        	Cursor cursor = null;
			try {
				// The second query returns every message ordered by create_at descending. That
				// cursor stays open and is handed to onPostExecute, or to onCancelled. A failure
				// returns null.
				cursor = database.query("messages", null, null, null, null, null,
						String.format("%s DESC", "create_at"));
			} catch (Exception e) {
				LogUtils.error("MessageLoadTask", "query", e);
			}
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result)
        {
            showMessages(result);
        }

        @Override
        protected void onCancelled(Cursor result)
        {
            CursorUtils.close(result);
        }

        protected void showMessages(Cursor result)
        {
            // Takes the empty view out of its loading state; it stays visible only if the list has
            // no rows.
            exceptionView.showException();

            if (result != null)
            {
                // The old cursor is closed only once a new one is in hand, so a null result keeps
                // the previous adapter and rows.
                CursorUtils.close(messageCursor);
                messageCursor = result;
                messageAdapter = new MessageAdapter(MessageActivity.this, result, true);
                messageList.setAdapter(messageAdapter);
            }
            if (hasUnread)
            {
                actionButton.setVisibility(View.VISIBLE);
            }
            else
            {
                actionButton.setVisibility(View.INVISIBLE);
            }

            // Ends any pull animation, whether the load was started by a pull or by a badge
            // change.
            messageList.onRefreshComplete();
        }
    }

}
