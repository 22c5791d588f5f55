// Stand-in for the Trialpay SDK's main class (obfuscated name e_2, as the callers use it): lifecycle calls need nothing; the offer wall opens nothing and never credits.
package com.trialpay.android;

import android.app.Activity;

public class e_2 {
    public static void a(Activity activity) {
    }

    public static void a() {
    }

    public static void openOfferwall(Activity activity, String touchpointName, String userId) {
    }
}
