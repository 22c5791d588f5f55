/*
 * Shows one notification passed as JSON in the extra_message extra, uses its title as the screen
 * title and marks it read in BadgeCounter. Both onCreate and onNewIntent go through bindMessage.
 * The activity finishes when the intent has no message or the JSON does not yield a Notification2.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratazo.cashreward.view.TextMessageView;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.model.Notification2;
import com.dratazo.reward.BadgeCounter;

public class MessageDetailActivity extends BaseActivity
{
    private TextMessageView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        if (!bindMessage(getIntent()))
        {
            finish();
        }
    }
    
    private void initView()
    {
        // The detail view must exist before bindMessage runs, because bindMessage writes the
        // message into it.
        detailView = new TextMessageView(this);
        setContentBody(detailView);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (!bindMessage(intent))
        {
            finish();
        }
    }

    private boolean bindMessage(Intent intent)
    {
        if (intent == null)
        {
            return false;
        }

        String message = intent.getStringExtra("extra_message");

        if (TextUtils.isEmpty(message))
        {
            return false;
        }

        // A string that does not parse into a Notification2 is handled like a missing message, and
        // the caller then finishes.
        Object notification = JsonUtils.fromJson(Notification2.class, message);
        if (notification instanceof Notification2)
        {
            Notification2 msg = (Notification2) notification;
            detailView.bindMessage(msg);
            titleView.setText(msg.title);
            // Marks the message read by its id only after it has been bound and shown.
            BadgeCounter.getInstance().markRead(msg.id);
            return true;
        }
        else
        {
            return false;
        }
    }
}
