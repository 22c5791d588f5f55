/*
 * Caches in a volatile flag whether a VPN is connected; isVpnConnected returns the value from the
 * last update, or false before any update.
 */
package com.dratazo.common.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Keeps whether a VPN is up; update refreshes it.
 */
public class VpnDetector {
    private static volatile boolean vpnConnected;

    public static void update(Context context) {
        boolean connected = false;
        // From Lollipop on, the connectivity service reports the VPN network directly; older
        // versions scan the network interfaces instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            connected = info != null && info.isConnected();
        } else {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    String name = ni.getName();
                    // An interface that is up and whose name starts with tun or ppp, such as tun0,
                    // counts as a VPN.
                    if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                        connected = true;
                    }
                }
            } catch (Exception e) {
                // Any failure during the scan is taken to mean no VPN.
                connected = false;
            }
        }
        vpnConnected = connected;
    }

    public static boolean isVpnConnected() {
        return vpnConnected;
    }
}
