package com.dratazo.common.app;

import android.content.Context;

/**
 * Keeps the application context for the common classes that need one.
 */
public class CommonLib {
    private static Context appContext;

    public static void init(Context context) {
        // Null until init runs. This always keeps the application context, never the one passed
        // in.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
