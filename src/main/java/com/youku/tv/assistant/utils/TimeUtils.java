package com.youku.tv.assistant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting. The day checks compare with the current local date.
 */
public class TimeUtils {

    /** e.g. "03-15 14:30", for "last updated" labels. */
    public static String formatShortDateTime(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isSameDay(long millis) {
        return millis >= startOfDay(0) && millis < startOfDay(1);
    }

    public static boolean isYesterday(long millis) {
        return millis >= startOfDay(-1) && millis < startOfDay(0);
    }

    public static boolean isBeforeYesterday(long millis) {
        return millis < startOfDay(-1);
    }

    /** A play position in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatMillisDuration(long millis) {
        return formatDuration((int) (millis / 1000));
    }

    /** e.g. 75 -> "01:15", 3725 -> "1:02:05". */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Midnight of today plus the given number of days. */
    private static long startOfDay(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTimeInMillis();
    }
}
