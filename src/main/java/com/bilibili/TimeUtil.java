package com.bilibili;

import java.util.concurrent.TimeUnit;

public class TimeUtil {
    /** Whole days from one time to another, in milliseconds since the epoch. */
    public static long daysBetween(long from, long to) {
        return TimeUnit.MILLISECONDS.toDays(to - from);
    }

    public static long elapsedMillis(long from, long to) {
        return to - from;
    }

    /** Now, in milliseconds since the epoch. */
    public static String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }
}
