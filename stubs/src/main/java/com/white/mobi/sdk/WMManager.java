// Stand-in for the WhiteMobi SDK's WMManager: lifecycle calls need nothing; the offer wall opens nothing and never credits.
package com.white.mobi.sdk;

import android.app.Activity;

public class WMManager {
    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void showOfferWall(Activity activity, String appKey, String userId) {
    }
}
