package com.obdevan.android.library.utilities;

import java.util.Locale;

/**
 * Small string helpers.
 */
public class StringUtils {

    /**
     * Formats a byte count, e.g. 1536 gives "1.5 kB" (si, base 1000) or "1.5 KiB" (base 1024).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        // Values below one unit are printed as whole bytes with no prefix and no decimal.
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp counts whole units. For 1536 with base 1024, log(1536)/log(1024) is about 1.06, so
        // exp is 1 and the prefix is "K".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Trims leading and trailing whitespace, including non-breaking spaces; null gives "".
     */
    public static String trimString(String value) {
        if (value == null) {
            return "";
        }
        // trim() only strips characters up to U+0020, so non-breaking spaces are turned into plain
        // spaces first.
        return value.replace('\u00A0', ' ').trim();
    }
}
