package tv.danmaku.android.util;

public class StringHelper {
    public static String notNullString(String string) {
        return string == null ? "" : string;
    }

    /**
     * A copy that holds no reference to the larger string it was cut from.
     */
    public static String dup(String string) {
        return string == null ? null : new String(string);
    }
}
