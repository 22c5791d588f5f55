// Stand-in for the Adxmi SDK's AdManager: initialising needs nothing on this host.
package net.adxmi.android;

import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance(Context context) {
        return instance;
    }

    public void init(String appId, String appSecret) {
    }

    public void setEnableDebugLog(boolean enabled) {
    }
}
