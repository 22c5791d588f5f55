// Stand-in for the support library's MultiDex (not in support-v4 r7): there are no secondary dex files to install on this host.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    /**
     * Empty here; the support library's install loads secondary dex files below API 21.
     */
    public static void install(Context context) {
    }
}
