package com.eldevik.library.sdk.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats and numbers as Chinese words for speech.
 */
public class NumberUtils {

    /** Two decimals, e.g. 5.28 */
    public static final DecimalFormat doubleDigitFormat =
            new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /** One decimal, e.g. 12.0 */
    public static final DecimalFormat singleDigitFormat =
            new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] SMALL_UNITS = {"", "十", "百", "千"};

    /**
     * The number (0 or more, below 100000000) in Chinese words as a reader says it: 0 "零", 10
     * "十", 15 "十五", 105 "一百零五", 110 "一百一十", 1005 "一千零五", 20000 "二万".
     */
    public static String intToString(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        StringBuilder words = new StringBuilder();
        int ones = number % 10000;
        if (number >= 10000) {
            words.append(groupToString(number / 10000)).append("万");
            if (ones > 0 && ones < 1000) {
                words.append(DIGITS[0]);
            }
        }
        if (ones > 0) {
            words.append(groupToString(ones));
        }

        String text = words.toString();
        // 10..19 at the start are read "十", "十五", not "一十", "一十五"
        if (text.startsWith("一十")) {
            text = text.substring(1);
        }
        return text;
    }

    /**
     * 1..9999 in words, with a single "零" for inner gaps and none at the end.
     */
    private static String groupToString(int group) {
        StringBuilder builder = new StringBuilder();
        boolean zeroPending = false;
        for (int position = 3; position >= 0; position--) {
            int divisor = (int) Math.pow(10, position);
            int digit = (group / divisor) % 10;
            if (digit == 0) {
                if (builder.length() > 0) {
                    zeroPending = true;
                }
            } else {
                if (zeroPending) {
                    builder.append(DIGITS[0]);
                    zeroPending = false;
                }
                builder.append(DIGITS[digit]).append(SMALL_UNITS[position]);
            }
        }
        return builder.toString();
    }
}
