/*
 * A final checked exception; the JSONException constructor keeps only that exception's toString
 * text as the message, not the exception itself as a cause.
 */
package tv.danmaku.bili.view.danmaku.comment;

import org.json.JSONException;

public final class CommentParseException extends Exception {

    private static final long serialVersionUID = 7349228166377147140L;

    public CommentParseException(String detailMessage) {
        super(detailMessage);
    }

    public CommentParseException(JSONException jsonException) {
        super(jsonException.toString());
    }
}
