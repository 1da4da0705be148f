package com.velvera.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /** Formats epoch milliseconds in the device's time zone, e.g. pattern "HH:mm". */
    public static String format(long millis, String pattern) {
        // A new formatter each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
