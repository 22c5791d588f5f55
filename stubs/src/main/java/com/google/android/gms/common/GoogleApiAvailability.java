// Stand-in for Google Play services' GoogleApiAvailability: the services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * Always reports Play services available and never shows an error dialog, unlike the real class,
 * which checks the device.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
