/*
 * Null-tolerant helpers for testing a collection and checking the form of a phone number.
 */
package com.tellenix.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * A mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        // matches() must cover the whole string, so a leading "+", spaces or a twelfth digit make
        // the check fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
