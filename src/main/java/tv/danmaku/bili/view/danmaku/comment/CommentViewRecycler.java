/*
 * Keeps finished comment views in one list per comment type so they can be handed out again
 * instead of being built anew. recycleView appends without limit, reclaimView takes from the front
 * of the list, and pruneScrapViews trims each list back to MAX_SCRAP_PER_TYPE by dropping its
 * oldest entries.
 */
package tv.danmaku.bili.view.danmaku.comment;

import android.util.SparseArray;

import java.util.LinkedList;

/**
 * Finished comment views kept per comment type for reuse.
 */
public class CommentViewRecycler {
    private static final int MAX_SCRAP_PER_TYPE = 10;

    private final SparseArray<LinkedList<CommentView>> mScrapViews = new SparseArray<LinkedList<CommentView>>();

    /**
     * A finished view of the type, or null.
     */
    public CommentView reclaimView(int commentType) {
        LinkedList<CommentView> scrap = mScrapViews.get(commentType);
        return scrap == null || scrap.isEmpty() ? null : scrap.removeFirst();
    }

    public void recycleView(CommentView view) {
        view.clearAnimation();
        LinkedList<CommentView> scrap = mScrapViews.get(view.getCommentType());
        if (scrap == null) {
            scrap = new LinkedList<CommentView>();
            mScrapViews.put(view.getCommentType(), scrap);
        }
        scrap.add(view);
    }

    public void pruneScrapViews() {
        for (int i = 0; i < mScrapViews.size(); i++) {
            LinkedList<CommentView> scrap = mScrapViews.valueAt(i);
            // A list of 13 views loses its first 3, which keeps the 10 most recently recycled.
            while (scrap.size() > MAX_SCRAP_PER_TYPE)
                scrap.removeFirst();
        }
    }

    public void clear() {
        mScrapViews.clear();
    }
}
