/*
 * Static helpers that read this app's own package info, check a permission and the usage-stats
 * app-op, and start activities without throwing.
 */
package com.dratazo.common.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Facts about this app: version, permissions, usage access.
 */
public class AppInfoUtils {

    /**
     * Returns null when the package is not found; getVersionCode then gives 0 and getVersionName
     * gives null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        // Checks the permission as held by the calling process or by this app itself.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * API 21 and above only.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as access, so a default or ignored mode returns false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no activity matching the intent, is logged and reported as
            // false instead of being thrown.
            LogUtils.error("AppInfoUtils", "startActivitySafely", e);
            return false;
        }
    }
}
