/*
 * Collects device identifiers and network details as strings for request parameters, each getter
 * asking an Android system service or Settings on every call. getDeviceId tries three sources in a
 * fixed order. getSavedUuid is the shared fallback: for each key it creates a random UUID once and
 * stores it in the device_info preferences file, so later calls and restarts return the same value
 * until the app's data is cleared.
 */
package com.dratazo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device values sent with requests; none of them is ever null.
 */
public class DeviceInfo {
    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_GAID = "gaid";

    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null device id becomes "" so that getDeviceId's emptiness check moves on to the
            // next source.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The IMEI, else ANDROID_ID, else a UUID kept in preferences.
     */
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // isEmpty treats both null and "" as missing, so an empty IMEI and an empty ANDROID_ID
        // both fall through.
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            // The last resort has its own key, so it is independent of the UUID returned by
            // getGaid.
            id = getSavedUuid(context, KEY_DEVICE_ID);
        }
        return id;
    }

    /**
     * A UUID kept in preferences.
     */
    public static String getGaid(Context context) {
        return getSavedUuid(context, KEY_GAID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getMcc(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // getNetworkOperator gives the MCC followed by the MNC, so a value like "123456" yields
        // "123". A null value, or one shorter than three characters, gives "".
        if (operator == null || operator.length() < 3) {
            return "";
        }
        return operator.substring(0, 3);
    }

    /**
     * The ConnectivityManager type of the active network as text, "-1" when there is none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is "-1". Otherwise it is the numeric
        // ConnectivityManager type, e.g. TYPE_WIFI (1) gives "1".
        return String.valueOf(info == null ? -1 : info.getType());
    }

    public static String getMac(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * synchronized so that two threads asking for the same missing key cannot each generate and
     * store a different UUID. commit writes synchronously before the value is returned.
     */
    private static synchronized String getSavedUuid(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        // A stored empty string is regenerated too, not just an absent key.
        if (TextUtils.isEmpty(value)) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
