// Stand-in for the AdColony SDK's main class (obfuscated name f, as the callers use it): every zone is active; nothing is tracked.
package com.jirbo.adcolony;

import android.app.Activity;

public class f {
    public static void a(Activity activity, String options, String appId, String... zoneIds) {
    }

    public static void a(h listener) {
    }

    public static void a(q listener) {
    }

    public static void a(String customId) {
    }

    public static String d(String zoneId) {
        return "active";
    }

    public static void a(Activity activity) {
    }

    public static void c() {
    }
}
