/*
 * Runtime precondition checks. Each method throws AssureException with a fixed message when its
 * condition fails, and otherwise returns quietly.
 */
package tv.danmaku.android.util;

import android.text.TextUtils;

public class Assure {
    public static void checkNotNull(Object object) {
        if (object == null)
            throw new AssureException("null object");
    }

    public static void checkNotEmptyString(String string) {
        // TextUtils.isEmpty counts both null and the empty string as empty.
        if (TextUtils.isEmpty(string))
            throw new AssureException("empty string");
    }

    public static void checkNotEmptyArray(Object[] array) {
        if (array == null || array.length == 0)
            throw new AssureException("empty array");
    }

    public static void checkTrue(boolean value) {
        if (!value)
            throw new AssureException("false condition");
    }
}
