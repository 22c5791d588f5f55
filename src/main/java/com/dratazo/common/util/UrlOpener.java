/*
 * Dispatches a link string by its form. http or https goes to BrowserActivity with the url in
 * extra_url, any other URI scheme goes to an ACTION_VIEW intent, and everything else is split on
 * "|" and matched by code in handleCommand. Every launch goes through the private startActivity,
 * which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity and then calls
 * AppInfoUtils.startActivitySafely. Codes that need an Activity fall back to the one
 * ActivityTracker reports as current. An unknown code does nothing.
 */
package com.dratazo.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dratazo.cashreward.BrowserActivity;
import com.dratazo.cashreward.CountrySelectActivity;
import com.dratazo.cashreward.IncomeActivity;
import com.dratazo.cashreward.InviteActivity;
import com.dratazo.cashreward.MessageActivity;
import com.dratazo.cashreward.OfferListActivity;
import com.dratazo.cashreward.control.ActivityTracker;
import com.dratazo.cashreward.control.ShareHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.thirdoffer.OfferManager;
import com.dratazo.model.UserProfile;

/**
 * Opens links and runs in-app commands. A command is a numeric code, optionally followed by "|"
 * and an argument, e.g. "2|3" or "6|tapjoy".
 */
public class UrlOpener {

    /**
     * The parts of a "|"-separated config; null for empty text.
     */
    public static String[] parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        // split takes a regex, so "|" must be escaped. For example, "6|tapjoy" gives ["6",
        // "tapjoy"]. Trailing empty parts are dropped, so "2|" gives ["2"].
        return config.split("\\|");
    }

    /**
     * http(s) opens the in-app browser, another scheme goes to the system, and anything else is a
     * command.
     */
    public static void open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            openBrowser(context, url);
        } else if (url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            handleCommand(context, url);
        }
    }

    public static void handleCommand(Context context, String command) {
        String[] parts = parseConfig(command);
        if (parts == null) {
            return;
        }
        String code = parts[0];
        // arg is null when there is no "|". Only the second part is used, and any further parts
        // are ignored.
        String arg = parts.length > 1 ? parts[1] : null;
        if ("1".equals(code)) {
            openBrowser(context, arg);
        } else if ("2".equals(code)) {
            Intent intent = new Intent(context, OfferListActivity.class);
            intent.putExtra("extra_offer_type", arg);
            startActivity(context, intent);
        } else if ("3".equals(code)) {
            Activity activity = getActivity(context);
            // startDailySign gets the Activity when one is found, and the plain context otherwise.
            OfferManager.getInstance().startDailySign(activity != null ? activity : context);
        } else if ("4".equals(code)) {
            ShareHelper.startShare(getActivity(context));
        } else if ("5".equals(code)) {
            startActivity(context, new Intent(context, CountrySelectActivity.class));
        } else if ("6".equals(code)) {
            // showOffer toasts "not supported" when the offer could not be started.
            UserProfile user = UserManager.getInstance().getUserInfo(context);
            // startOffer and showOffer both receive the same arg. The user id is passed as text,
            // or as null when getUserInfo has no profile.
            OfferManager.getInstance().startOffer(arg, getActivity(context), user != null ? String.valueOf(user.userId) : null);
            OfferManager.getInstance().showOffer(context, arg);
        } else if ("7".equals(code)) {
            startActivity(context, new Intent(context, InviteActivity.class));
        } else if ("8".equals(code)) {
            startActivity(context, new Intent(context, MessageActivity.class));
        } else if ("9".equals(code)) {
            startActivity(context, new Intent(context, IncomeActivity.class));
        }
    }

    private static void openBrowser(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_url", url);
        startActivity(context, intent);
    }

    private static Activity getActivity(Context context) {
        // An Activity context is used directly. Otherwise the tracked current activity is
        // returned, and it may be null.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    private static void startActivity(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AppInfoUtils.startActivitySafely(context, intent);
    }
}
