package com.dratazo.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Colours the status bar (API 21 and above) with the colour darkened by alpha (0 keeps it, 255
     * makes it black).
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: alpha 128 keeps about 0.498 of each channel, so 0xFF8040 becomes 0x7F3F1F.
            float keep = 1 - alpha / 255f;
            // The colour's own alpha is dropped and the result is opaque.
            int darker = Color.rgb((int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                    (int) (Color.blue(color) * keep));
            Window window = activity.getWindow();
            // Without this flag, setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darker);
        }
    }
}
