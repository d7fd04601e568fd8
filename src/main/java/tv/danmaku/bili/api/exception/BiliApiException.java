package tv.danmaku.bili.api.exception;

/**
 * An error answered by the web API, with its code; -1 when the API gave none.
 */
public class BiliApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public int mCode = -1;

    public BiliApiException(int code) {
        super("api error " + code);
        mCode = code;
    }

    public BiliApiException(String message) {
        super(message);
    }

    public BiliApiException(Throwable cause) {
        super(cause);
    }

    public BiliApiException(int code, String message) {
        super(message);
        mCode = code;
    }
}
