/*
 * Orders history entries by last watch time, newest first.
 */
package com.bilibili;

import com.bilibili.api.BiliVideoDetail;

import java.util.Comparator;

/** Watched last first. */
public class ViewAtComparator implements Comparator<BiliVideoDetail> {
    @Override
    public int compare(BiliVideoDetail lhs, BiliVideoDetail rhs) {
        // The arguments are swapped to give descending order, so 200 sorts before 100.
        return Long.compare(rhs.mViewAt, lhs.mViewAt);
    }
}
