/*
 * An IOException subtype, so handlers catching IOException also receive it; it is built from a
 * message or a wrapped cause.
 */
package tv.danmaku.bili.view.danmaku.socket;

import java.io.IOException;

public class DanmakuIOException extends IOException {

    private static final long serialVersionUID = -6317244995653119791L;

    public DanmakuIOException(String detailMessage) {
        super(detailMessage);
    }

    public DanmakuIOException(Throwable cause) {
        super(cause);
    }

}
