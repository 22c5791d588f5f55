// Stand-in for the device-check library's SystemCheck: whether the app is installed as a system app, from its ApplicationInfo flags.
package com.device.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class SystemCheck {
    public static boolean isSystem(Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }
}
