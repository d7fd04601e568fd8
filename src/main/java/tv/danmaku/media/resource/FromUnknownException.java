/*
 * A ResolveException subtype with no-argument, message and cause constructors; the message and
 * cause are passed to the matching superclass constructor.
 */
package tv.danmaku.media.resource;

public final class FromUnknownException extends ResolveException {
    private static final long serialVersionUID = 375449622693342155L;

    public FromUnknownException() {
    }

    public FromUnknownException(String detailMessage) {
        super(detailMessage);
    }

    public FromUnknownException(Throwable throwable) {
        super(throwable);
    }

}
