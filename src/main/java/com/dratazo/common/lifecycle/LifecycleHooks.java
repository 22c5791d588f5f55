package com.dratazo.common.lifecycle;

import android.app.Activity;

import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.notify.NotifyService;
import com.dratazo.common.security.VpnDetector;
import com.dratazo.model.NotifyConfig;

/**
 * Checks run whenever the main screen starts.
 */
public class LifecycleHooks {

    /**
     * Warns about a running VPN when the cached notify config limits VPN use.
     */
    public static void onStart(Activity activity) {
        // Refreshed first, so the check reads the current state and not the last one.
        VpnDetector.update(activity);
        if (VpnDetector.isVpnConnected()) {
            // With no cached config, no warning is shown.
            NotifyConfig config = NotifyService.loadConfig(activity);
            if (config != null && config.vpnLimit) {
                DialogHelper.getInstance().showVpnWarningDialog(activity);
            }
        }
    }
}
