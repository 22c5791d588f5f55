/*
 * Wraps a URI in a VIEW intent marked as a new task, so a context that is not an activity can
 * start it, and passes it to AppInfoUtils.startActivitySafely.
 */
package com.dratazo.reward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratazo.common.util.AppInfoUtils;

public class IntentHelper {

    /**
     * Opens the uri in another app (browser, market, mail).
     */
    public static void openExternal(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppInfoUtils.startActivitySafely(context, intent);
    }
}
