/*
 * Null-safe string tests and a helper that colours a whole text.
 */
package com.tellenix.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        // A string of spaces is not empty here.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The whole text in the given colour.
     */
    public static SpannableString getColorSpannable(String text, int color) {
        SpannableString s = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps text that is later inserted at either end of the span
        // uncoloured.
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
