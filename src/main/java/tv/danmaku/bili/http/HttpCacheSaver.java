package tv.danmaku.bili.http;

/**
 * Keeps the text of the last response, so that a caller can store it as its cache.
 */
public class HttpCacheSaver {
    public StringBuilder mStringBuilder = new StringBuilder();

    public void reset(String text) {
        mStringBuilder.setLength(0);
        if (text != null)
            mStringBuilder.append(text);
    }
}
