package com.dratazo.common.util;

import java.util.Locale;

public class FormatUtils {

    /**
     * A whole number gets thousands separators ("12345" -> "12,345"); other text is returned as
     * it is, null as "0".
     */
    public static String format(String number) {
        if (number == null) {
            return "0";
        }
        try {
            // Locale.US keeps the comma on any device locale, and spaces are trimmed, so " -1234"
            // gives "-1,234".
            return String.format(Locale.US, "%,d", Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            // Decimals like "1.5" and values beyond the long range come back untrimmed, as given.
            return number;
        }
    }
}
