/*
 * Holds compile-time switches and the HTTP User-Agent strings the app can send, some built on one
 * shared app token.
 */
package tv.danmaku.pragma;

import android.os.Build;

public final class Pragma {
    public static final boolean DEBUG = false;

    public static final boolean STRICT_MODE = false;

    public static final String BILI_VERSION = "BiliDroid/2.7.1";
    /**
     * Built only from literals and BILI_VERSION, so it stays a compile-time constant.
     */
    public static final String BILI_HTTP_UA_BILIDROID = "Mozilla/5.0 " + BILI_VERSION;
    public static final String BILI_HTTP_UA_BILIAPI = "Mozilla/5.0 " + BILI_VERSION + " (developer@mail.example)";
    public static final String BILI_HTTP_UA_ITOUCH = "AppleCoreMedia/1.0.0.9A405 (iPod; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
    public static final String BILI_HTTP_UA_IPHONE = "AppleCoreMedia/1.0.0.11A501 (iPhone; U; CPU OS 7_0_2 like Mac OS X; zh_cn)";
    public static final String BILI_HTTP_UA_FIREFOX = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";
    /**
     * Filled in at class initialization from android.os.Build, so it describes the device the app
     * runs on.
     */
    public static final String SYSTEM_HTTP_UA = String.format("Dalvik/1.6.0 (Linux; U; Android %s; %s Build/%s)", Build.VERSION.RELEASE, Build.MODEL, Build.ID);
}
