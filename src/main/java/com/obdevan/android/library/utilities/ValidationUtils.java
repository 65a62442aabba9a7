package com.obdevan.android.library.utilities;

import android.text.TextUtils;
import android.util.Patterns;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Checks on user input and on text that is put into HTML pages.
 */
public class ValidationUtils {

    public static boolean validateEmail(String email) {
        // The address is trimmed only for the check. The caller's value may still have surrounding
        // spaces.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Keeps basic formatting markup and drops everything else (scripts, styles, event attributes),
     * so the text can be placed into a page. Null gives an empty string.
     */
    public static String cleanHtml(String html) {
        if (html == null) {
            return "";
        }
        // The basic safelist keeps simple text tags and links but no images, scripts, styles or
        // event attributes.
        return Jsoup.clean(html, Safelist.basic());
    }

    /**
     * True when the text holds a TeX expression in one of the MathJax delimiters: \( \), \[ \] or
     * $$ $$.
     */
    public static boolean containsLaTex(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only the first opening delimiter of each kind is looked at.
        if (hasPair(text, "\\(", "\\)") || hasPair(text, "\\[", "\\]")) {
            return true;
        }
        return hasPair(text, "$$", "$$");
    }

    private static boolean hasPair(String text, String open, String close) {
        int start = text.indexOf(open);
        // The closing delimiter is searched for after the opening one. So a lone "$$" does not
        // count, and neither does ")" placed before "(".
        return start >= 0 && text.indexOf(close, start + open.length()) >= 0;
    }
}
