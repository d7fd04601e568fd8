package tv.danmaku.bili.api;

/**
 * The app's key and the secret that signs its requests. These are placeholders: the real values
 * are not part of this source.
 */
public class LibBili {
    public static String getAppKey() {
        return "0000000000000000";
    }

    public static String getAppSecret() {
        return "00000000000000000000000000000000";
    }
}
