package com.dratazo.common.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks for user input; null input is invalid.
 */
public class ValidateUtils {

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Invitation codes are user ids: digits only.
     */
    public static boolean isValidInvitationCode(String text) {
        // isDigitsOnly accepts any Unicode digit, not only 0-9.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static boolean isValidName(String text) {
        // Names made only of whitespace are rejected.
        return text != null && text.trim().length() > 0;
    }
}
