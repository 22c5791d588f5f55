/*
 * Turns four broadcast actions into service starts and copies only the extras each service needs.
 * A check gets none; the others get the added package name, the refresh delay or the referrer
 * string. Other actions are ignored.
 */
package com.dratazo.cashreward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratazo.googlereferrer.ReferrerService;

/**
 * Alarms and system broadcasts: CHECK_OFFER and PACKAGE_ADDED run CheckerService, REFRESH_MESSAGE
 * runs MessageService again with its delay, and Play's INSTALL_REFERRER goes to ReferrerService.
 */
public class RewardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dratazo.cashreward.CHECK_OFFER".equals(action)) {
            context.startService(new Intent(context, CheckerService.class));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Intent service = new Intent(context, CheckerService.class);
            service.setAction(Intent.ACTION_PACKAGE_ADDED);
            // The package name is the scheme-specific part of the package: data URI, e.g.
            // "package:com.example.app" gives "com.example.app".
            service.putExtra("extra_package_name", intent.getData().getSchemeSpecificPart());
            context.startService(service);
        } else if ("com.dratazo.cashreward.REFRESH_MESSAGE".equals(action)) {
            Intent service = new Intent(context, MessageService.class);
            // A missing delay is forwarded as 0.
            service.putExtra("extra_delay", intent.getLongExtra("extra_delay", 0));
            context.startService(service);
        } else if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            Intent service = new Intent(context, ReferrerService.class);
            service.setAction("com.dratazo.cashreward.REFERRER");
            service.putExtra("referrer", intent.getStringExtra("referrer"));
            context.startService(service);
        }
    }
}
