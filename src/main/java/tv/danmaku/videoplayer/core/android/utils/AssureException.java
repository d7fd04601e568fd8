/*
 * Unchecked exception with an optional detail message, so throwers need no throws clause.
 */
package tv.danmaku.videoplayer.core.android.utils;

public class AssureException extends RuntimeException {
    private static final long serialVersionUID = 874757892066603343L;

    public AssureException() {
        super();
    }

    public AssureException(final String detailMessage) {
        super(detailMessage);
    }
}
