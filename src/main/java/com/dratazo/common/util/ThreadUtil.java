package com.dratazo.common.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Hands work to the main thread.
 */
public class ThreadUtil {

    public static void post(Runnable runnable) {
        // Always posts, even on the main thread, so the runnable runs after the current work. A
        // new Handler is made per call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * Posts to the main thread exactly as post does.
     */
    public static void execute(Runnable runnable) {
        post(runnable);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16, and older versions need the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
