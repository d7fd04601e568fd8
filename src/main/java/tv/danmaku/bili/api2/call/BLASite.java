/*
 * Holds the base URLs and host names of the remote services; the call classes here use the HTTPS
 * api and secure hosts.
 */
package tv.danmaku.bili.api2.call;

public class BLASite {

    public static final String HTTP_WWW_BILIBILI_COM = "http://www.bilibili.com";

    public static final String HTTP_API_BILIBILI_COM = "http://api.bilibili.com";

    public static final String HTTP_INTERFACE_BILIBILI_COM = "http://interface.bilibili.com";

    public static final String HTTP_APP_BILIBILI_COM = "http://app.bilibili.com";

    public static final String HTTPS_API_BILIBILI_COM = "https://api.bilibili.com";

    public static final String HTTPS_APP_BILIBILI_COM = "https://app.bilibili.com";

    public static final String HOST_SECURE_BILIBILI_COM = "secure.bilibili.com";

    /**
     * Built from the host constant, so the secure host name and its URL cannot drift apart.
     */
    public static final String HTTPS_SECURE_BILIBILI_COM = "https://" + HOST_SECURE_BILIBILI_COM;

    public static final String HTTP_COMMENT_BILIBILI_COM = "http://comment.bilibili.com";

    public static final String HOST_CHAT_BILIBILI_COM = "chat.bilibili.com";
}
