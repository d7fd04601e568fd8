/*
 * Unchecked, so callers need not declare it; the message is optional.
 */
package tv.danmaku.android.util;

public class AssureException extends RuntimeException {
    private static final long serialVersionUID = 874757892066603343L;

    public AssureException() {
        super();
    }

    public AssureException(String detailMessage) {
        super(detailMessage);
    }
}
