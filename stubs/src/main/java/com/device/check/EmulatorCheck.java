// Stand-in for the device-check library's EmulatorCheck: counts the signs of an emulator in android.os.Build (0 on a real device).
package com.device.check;

import android.content.Context;
import android.os.Build;

public class EmulatorCheck {
    public static int check(Context context) {
        int signs = 0;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")) {
            signs++;
        }
        if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            signs++;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            signs++;
        }
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            signs++;
        }
        if (Build.PRODUCT.contains("sdk")) {
            signs++;
        }
        if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")) {
            signs++;
        }
        return signs;
    }
}
