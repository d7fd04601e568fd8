package tv.danmaku.bili.view.danmaku.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import tv.danmaku.bili.view.danmaku.DanmakuConfig;
import tv.danmaku.bili.view.danmaku.DanmakuPlayer;

/**
 * One comment of a document: its type (mode), time, text, size, colour and publisher. Types 1, 4,
 * 5 and 6 can be shown; absolute (7) and script (8) comments and unknown types are not valid.
 */
public class CommentItem {
    public int mDanmakuId;
    public long mTimeMilli;

    private final int mCommentType;
    private String mBody;
    private int mTextSize = DanmakuConfig.TEXT_SIZE_MEDIUM;
    private int mTextColor = DanmakuConfig.COLOR_DEFAULT;
    private String mPublisherId;

    CommentItem(int commentType) {
        mCommentType = commentType;
    }

    public int getCommentType() {
        return mCommentType;
    }

    public boolean isValid() {
        switch (mCommentType) {
            case DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT:
            case DanmakuConfig.COMMENT_TYPE_FLY_TO_RIGHT:
            case DanmakuConfig.COMMENT_TYPE_TOP:
            case DanmakuConfig.COMMENT_TYPE_BOTTOM:
                return true;
            default:
                return false;
        }
    }

    public String getBody() {
        return mBody;
    }

    /**
     * An empty body throws.
     */
    public void setBody(String body) throws CommentParseException {
        if (TextUtils.isEmpty(body))
            throw new CommentParseException("empty comment body");
        mBody = body;
    }

    public void setTimeInSeconds(String seconds) {
        mTimeMilli = (long) (Float.parseFloat(seconds) * 1000);
    }

    public void setTimeInMilliSeconds(long millis) {
        mTimeMilli = millis;
    }

    public int getSize() {
        return mTextSize;
    }

    public void setSize(String size) {
        setSize(Integer.parseInt(size.trim()));
    }

    public void setSize(int size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * The colour as the document gives it, a decimal RGB value; it is made opaque.
     */
    public void setTextColor(String color) {
        setTextColor((int) Long.parseLong(color.trim()));
    }

    public void setTextColor(int color) {
        mTextColor = 0xFF000000 | color;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    public boolean isColorful() {
        return mTextColor != DanmakuConfig.COLOR_DEFAULT;
    }

    /**
     * Guests have no publisher id, the guest id, or a "D" (guest) hash.
     */
    public boolean isGuestItem() {
        return TextUtils.isEmpty(mPublisherId) || mPublisherId.equals(String.valueOf(DanmakuConfig.DEFULAT_GUEST_ID))
                || mPublisherId.startsWith("D");
    }

    /**
     * How long the comment stays on screen.
     */
    public long getDuration() {
        if (mCommentType == DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT || mCommentType == DanmakuConfig.COMMENT_TYPE_FLY_TO_RIGHT)
            return DanmakuConfig.sFlyDuration > 0 ? DanmakuConfig.sFlyDuration : DanmakuConfig.DEFAULT_FLY_DURATION_MILLIS;
        return DanmakuConfig.DEFAULT_STATIC_DURATION_MILLIS;
    }

    /**
     * The view that shows this comment in engine 1, reusing the given one when there is one.
     */
    public CommentView getView(DanmakuPlayer player, ViewGroup rootView, int viewPortWidth, int viewPortHeight,
            CommentView reusable) {
        Context context = rootView.getContext();
        CommentView view = reusable != null ? reusable : new CommentView(context);
        view.bind(this, viewPortWidth, viewPortHeight);
        return view;
    }
}
