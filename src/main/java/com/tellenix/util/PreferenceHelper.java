/*
 * Reads and writes the app's default SharedPreferences through the application context. Typed
 * access is chosen by the runtime class of the value: get picks the getter that matches its
 * default, and put picks the setter that matches the value, so a key should be read back with a
 * default of the same type it was written with.
 */
package com.tellenix.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences.
 */
public class PreferenceHelper {

    public static SharedPreferences getPreferences() {
        // AppUtil.getContext() is null before the application exists, so this may only be called
        // after that.
        return PreferenceManager.getDefaultSharedPreferences(AppUtil.getContext());
    }

    /**
     * Reads a value of the default value's type (Integer, Long, Float, Boolean or String).
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        SharedPreferences p = getPreferences();
        Object value;
        if (defValue instanceof Integer) {
            value = p.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = p.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = p.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            value = p.getBoolean(key, (Boolean) defValue);
        } else {
            value = p.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor e = getPreferences().edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            // Types outside the four are stored as their toString() text, so a Double comes back
            // only as a String. A null value is passed as a null String, which the editor treats
            // as removing the key.
            e.putString(key, value == null ? null : value.toString());
        }
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        e.apply();
    }
}
