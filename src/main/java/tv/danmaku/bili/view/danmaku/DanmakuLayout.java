package tv.danmaku.bili.view.danmaku;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.bili.view.danmaku.comment.CommentView;

/**
 * Gives each comment view of engine 1 a row: scrolling comments share rows once the one before
 * has flown in (taken off), top comments stack down from the top and bottom ones up from the
 * bottom.
 */
public class DanmakuLayout {
    private static class Slot {
        int mGroup;
        int mTop;
        int mBottom;
        long mTakeOffMilli;
    }

    private final Map<CommentView, Slot> mSlots = new LinkedHashMap<CommentView, Slot>();
    private int mViewPortWidth;
    private int mViewPortHeight;

    public void setViewPortSize(int width, int height) {
        mViewPortWidth = width;
        mViewPortHeight = height;
    }

    private static int groupOf(int commentType) {
        if (commentType == DanmakuConfig.COMMENT_TYPE_TOP)
            return DanmakuConfig.COMMENT_TYPE_TOP;
        if (commentType == DanmakuConfig.COMMENT_TYPE_BOTTOM)
            return DanmakuConfig.COMMENT_TYPE_BOTTOM;
        return DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT;
    }

    /**
     * The first free row for the view of the given height; the first row when none is free.
     */
    public int obtainTop(CommentView view, int height, long nowMilli) {
        Slot slot = new Slot();
        slot.mGroup = groupOf(view.getCommentType());
        boolean fromBottom = slot.mGroup == DanmakuConfig.COMMENT_TYPE_BOTTOM;
        long duration = view.getItem().getDuration();
        int width = Math.max(1, view.getMeasuredWidth());
        slot.mTakeOffMilli = nowMilli + Math.max(DanmakuConfig.MIN_TAKE_OFF_DURATION,
                duration * width / Math.max(1, mViewPortWidth + width));
        int rows = Math.max(1, mViewPortHeight / Math.max(1, height));
        int row = 0;
        for (int i = 0; i < rows; i++) {
            int top = fromBottom ? mViewPortHeight - (i + 1) * height : i * height;
            if (isFree(slot.mGroup, top, top + height)) {
                row = i;
                break;
            }
        }
        slot.mTop = fromBottom ? mViewPortHeight - (row + 1) * height : row * height;
        slot.mBottom = slot.mTop + height;
        mSlots.put(view, slot);
        return slot.mTop;
    }

    private boolean isFree(int group, int top, int bottom) {
        for (Slot slot : mSlots.values()) {
            if (slot.mGroup == group && top < slot.mBottom && slot.mTop < bottom)
                return false;
        }
        return true;
    }

    /**
     * Frees the rows of scrolling comments that have flown in by the time.
     */
    public void removeTakedOffComments(int timeMilli) {
        Iterator<Slot> iterator = mSlots.values().iterator();
        while (iterator.hasNext()) {
            Slot slot = iterator.next();
            if (slot.mGroup == DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT && slot.mTakeOffMilli <= timeMilli)
                iterator.remove();
        }
    }

    public void remove(CommentView view) {
        mSlots.remove(view);
    }

    public void clear() {
        mSlots.clear();
    }
}
