package com.eldevik.library.sdk.utils;

import java.util.Calendar;

/**
 * Calendar comparisons in local time. Weeks run Monday to Sunday.
 */
public class CalendarUtils {

    /**
     * Whether two times (epoch milliseconds) fall in the same month of the same year.
     */
    public static boolean inSameMonth(long timeInMillis1, long timeInMillis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timeInMillis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeInMillis2);
        return inSameMonth(c1, c2);
    }

    public static boolean inSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether both fall in the same Monday-to-Sunday week (also across a year's end).
     */
    public static boolean inSameWeek(Calendar c1, Calendar c2) {
        return inSameDay(mondayOf(c1), mondayOf(c2));
    }

    public static boolean inSameMonth(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * Midnight of the Monday of the week containing c (c itself is not changed).
     */
    private static Calendar mondayOf(Calendar c) {
        Calendar monday = Calendar.getInstance(c.getTimeZone());
        monday.setTimeInMillis(c.getTimeInMillis());
        monday.set(Calendar.HOUR_OF_DAY, 12);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK: SUNDAY = 1 ... SATURDAY = 7; days since Monday is 0..6
        int daysSinceMonday = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        monday.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
        monday.set(Calendar.HOUR_OF_DAY, 0);
        return monday;
    }
}
