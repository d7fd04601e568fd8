/*
 * Flattens the per-key comment collections of document.mCommentStorage into one stream, in the
 * order the storage map yields its buckets. The iterator is read-only.
 */
package tv.danmaku.bili.view.danmaku;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import tv.danmaku.bili.view.danmaku.comment.CommentItem;

/**
 * Walks the archived comments of a document in time order.
 */
public class DanmakuForwardIterator implements Iterator<CommentItem> {
    private final Iterator<Collection<CommentItem>> mBuckets;
    private Iterator<CommentItem> mBucket;

    public DanmakuForwardIterator(DanmakuDocument document) {
        mBuckets = document.mCommentStorage.values().iterator();
    }

    @Override
    public boolean hasNext() {
        // Loops so that any run of empty buckets is skipped.
        while ((mBucket == null || !mBucket.hasNext()) && mBuckets.hasNext())
            mBucket = mBuckets.next().iterator();
        return mBucket != null && mBucket.hasNext();
    }

    @Override
    public CommentItem next() {
        // hasNext is what moves mBucket to the next non-empty bucket, so next must call it before
        // reading.
        if (!hasNext())
            throw new NoSuchElementException();
        return mBucket.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
