/*
 * Handles two intents on the IntentService worker thread, using the referrer_store preferences.
 * REFERRER pulls the invite_id value out of the referrer extra and stores it, replacing any
 * earlier value. INVITE reads the stored id and, when it is present and not yet flagged as sent,
 * sets the flag and asks UserManager to update the inviter_id field.
 */
package com.dratazo.googlereferrer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dratazo.cashreward.control.UserManager;

/**
 * REFERRER keeps the inviter id of an install referrer ("invite_id=N"); INVITE sends a kept id
 * that was not sent yet, once, as the user's inviter.
 */
public class ReferrerService extends IntentService {
    private static final String PREFS = "referrer_store";
    private static final String KEY_INVITER = "inviter_id";
    private static final String KEY_SENT = "inviter_sent";

    public ReferrerService() {
        super("ReferrerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if ("com.dratazo.cashreward.REFERRER".equals(intent.getAction())) {
            String inviterId = parseInviteId(intent.getStringExtra("referrer"));
            if (!TextUtils.isEmpty(inviterId)) {
                // commit writes synchronously, which this background worker thread allows.
                prefs.edit().putString(KEY_INVITER, inviterId).commit();
            }
        } else if ("com.dratazo.cashreward.INVITE".equals(intent.getAction())) {
            String inviterId = prefs.getString(KEY_INVITER, null);
            if (!TextUtils.isEmpty(inviterId) && !prefs.getBoolean(KEY_SENT, false)) {
                // The sent flag is committed before the update is requested, so later INVITE
                // intents skip the update whatever its outcome.
                prefs.edit().putBoolean(KEY_SENT, true).commit();
                UserManager.getInstance().updateUserInfoAsync(getApplicationContext(), "inviter_id", inviterId, null);
            }
        }
    }

    // The referrer is "key=value" pairs joined by "&", e.g. "utm_source=share&invite_id=12".
    private static String parseInviteId(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        for (String pair : referrer.split("&")) {
            if (pair.startsWith("invite_id=")) {
                // Returns the raw text after the key, for example "12". Only the first matching
                // pair counts, and an empty value gives "", which the caller skips.
                return pair.substring("invite_id=".length());
            }
        }
        return null;
    }
}
