/*
 * Returns the value unchanged when it is non-null; otherwise throws NullPointerException with the
 * message, which is null in the one-argument form.
 */
package com.bilibili;

public class Assertions {
    public static <T> T checkNotNull(T value) {
        return checkNotNull(value, null);
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
