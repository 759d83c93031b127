/*
 * Formats run durations and paces as text, and checks whether an epoch-seconds time falls on
 * today's local date.
 */
package com.eldevik.library.sdk.utils;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds as "HH:MM:SS", e.g. 3725 -> "01:02:05", 1800 -> "00:30:00".
     */
    public static String intToTime(int seconds) {
        // Negative input prints as zero rather than with minus signs.
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not wrapped at a day, so 90000 gives "25:00:00".
        return String.format(Locale.PRC, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Seconds per kilometre as minutes'seconds'', e.g. 420 -> "7'00''".
     */
    public static String intToPace(int secondsPerKilometre) {
        if (secondsPerKilometre < 0) {
            secondsPerKilometre = 0;
        }
        // Minutes are not zero-padded: 65 gives "1'05''".
        return String.format(Locale.PRC, "%d'%02d''", secondsPerKilometre / 60, secondsPerKilometre % 60);
    }

    /**
     * Whether the time (epoch seconds) is on today's local date.
     */
    public static boolean isTimeStampToday(int epochSeconds) {
        Calendar time = Calendar.getInstance();
        // The long literal makes the product a long. An int product would overflow for any time
        // more than about 24.8 days after the epoch.
        time.setTimeInMillis(epochSeconds * 1000L);
        Calendar now = Calendar.getInstance();
        return time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
