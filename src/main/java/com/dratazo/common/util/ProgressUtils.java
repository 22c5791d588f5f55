/*
 * Guards calls that show and dismiss dialogs. show only runs for a non-null dialog whose activity
 * is not finishing, and dismiss only runs for a dialog that is showing. Exceptions from either
 * call are logged instead of thrown.
 */
package com.dratazo.common.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows and dismisses dialogs without failing on a finished activity.
 */
public class ProgressUtils {

    public static void show(Dialog dialog, Activity activity) {
        if (dialog != null && activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                LogUtils.error("ProgressUtils", "show", e);
            }
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtils.error("ProgressUtils", "dismiss", e);
            }
        }
    }
}
