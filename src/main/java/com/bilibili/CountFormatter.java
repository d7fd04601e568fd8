package com.bilibili;

import java.util.Locale;

/** Counts as the screens show them: 10000 and more in 万 with one decimal. */
public class CountFormatter {
    public static String format(int count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1f万", count / 10000f);
    }
}
