/*
 * Thin wrappers over android.util.Log. The log and d methods write at debug level, info writes at
 * info level, and error writes at error level with a throwable.
 */
package com.dratazo.common.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    /**
     * String.format throws if the format and the arguments disagree, and it does so before
     * anything is logged.
     */
    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
