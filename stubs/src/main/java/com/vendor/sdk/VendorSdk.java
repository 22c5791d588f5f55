// Stand-in for the vendor SDK: initialising needs nothing on this host.
package com.vendor.sdk;

import android.content.Context;

public class VendorSdk {
    private static final VendorSdk instance = new VendorSdk();

    public static VendorSdk getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
