package com.bilibili;

import java.util.Locale;

/** Counts as the screens show them: 10000 and more in 万 with one decimal. */
public class CountFormatter {
    public static String format(int count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /** A count given as text; text that is not a number is shown as it is. */
    public static String format(String count) {
        try {
            return format(Integer.parseInt(count));
        } catch (NumberFormatException e) {
            return count;
        }
    }
}
