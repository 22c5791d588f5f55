package com.dratazo.cashreward.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratazo.common.util.LogUtils;

public class NotifyReceiver extends BroadcastReceiver {

    /**
     * Every broadcast, whatever its action, just starts NotifyService to do the work, past its
     * once-a-day check.
     */
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("NotifyReceiver","onReceive: "+intent.getAction());
        Intent msgIntent = new Intent(context, NotifyService.class);
        msgIntent.putExtra("extra_force", true);
        context.startService(msgIntent);
    }
}
