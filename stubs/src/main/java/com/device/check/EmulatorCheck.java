// Stand-in for the device-check library's EmulatorCheck: counts the signs of an emulator in android.os.Build (0 on a real device).
package com.device.check;

import android.content.Context;
import android.os.Build;

public class EmulatorCheck {
    public static int check(Context context) {
        int signs = 0;
        if (Build.FINGERPRINT.startsWith("generic")) {
            signs++;
        }
        if (Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator")) {
            signs++;
        }
        if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")) {
            signs++;
        }
        return signs;
    }
}
