/*
 * Turns raw bytes into a single-line Base64 string using the Android platform encoder.
 */
package com.dratazo.common.util;

import android.util.Base64;

public class EncodeUtils {

    /**
     * Base64 without line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
