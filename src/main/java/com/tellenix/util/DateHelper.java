/*
 * Checks whether a date string falls within a recent period.
 */
package com.tellenix.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    /**
     * True if the "yyyy-MM-dd" date (leniently parsed, so "2016-10-1" works) lies within the last
     * given number of days; false when it cannot be parsed or lies ahead.
     */
    public static boolean isWithinDays(String date, int days) {
        try {
            // The date is parsed as local midnight. With days=7, a date 7 days back seen at noon
            // gives a diff of 7.5 days, so false, while a date 3 days back gives true.
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            long diff = System.currentTimeMillis() - d.getTime();
            return diff >= 0 && diff <= days * DateUtils.DAY_IN_MILLIS;
        } catch (ParseException e) {
            return false;
        }
    }
}
