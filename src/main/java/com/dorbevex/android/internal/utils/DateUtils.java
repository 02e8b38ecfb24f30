/*
 * Formats a Date as an ISO 8601 string in UTC with milliseconds and a trailing Z; the zone is
 * fixed in the constructor, and Locale.US keeps the digits ASCII.
 */
package com.dorbevex.android.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public DateUtils() {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String convertDateTimeToString(Date date) {
        return format.format(date);
    }
}
