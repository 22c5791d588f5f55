// Stand-in for the Adxmi SDK's OffersManager: the offer wall is always configured; showing it opens nothing and never credits.
package net.adxmi.android.os;

import android.content.Context;

public class OffersManager {
    private static final OffersManager instance = new OffersManager();

    public static OffersManager getInstance(Context context) {
        return instance;
    }

    public static void setUsingServerCallBack(boolean enabled) {
    }

    public void onAppLaunch() {
    }

    public void setCustomUserId(String userId) {
    }

    public boolean checkOffersAdConfig(boolean showTip) {
        return true;
    }

    public void showOffersWall() {
    }

    public void onAppExit() {
    }
}
