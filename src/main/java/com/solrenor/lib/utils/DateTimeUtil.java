/*
 * Formats a time given in seconds for the conversation list, measuring it against today in the
 * device's time zone and locale.
 */
package com.solrenor.lib.utils;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /** Conversation list time for a time in seconds: today "HH:mm", yesterday, this year "MM-dd", else "yyyy-MM-dd". */
    public static String getConversationOperTime(long seconds) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        Calendar now = Calendar.getInstance();
        // The year is checked first, so this day gap only counts within one year, e.g. the last
        // day of last year, seen on New Year's Day, shows the full date, not yesterday.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (days == 0) {
            pattern = "HH:mm";
        } else if (days == 1) {
            return FUIKit.getString(R.string.time_yesterday);
        } else {
            pattern = "MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
