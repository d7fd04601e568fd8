package tv.danmaku.bili.view.danmaku.comment;

public class CommentItemFactory {
    /**
     * A comment of the type; see CommentItem.isValid for the types that can be shown.
     */
    public static CommentItem createComment(int commentType) {
        return new CommentItem(commentType);
    }

    /**
     * The type as the document gives it; a non-numeric type throws NumberFormatException.
     */
    public static CommentItem createComment(String commentType) {
        return createComment(Integer.parseInt(commentType.trim()));
    }
}
