/*
 * Asks the follow-bangumi screen for its next page once the last visible item comes within two
 * rows of the end, unless a load is running or no more pages remain.
 */
package com.bilibili;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.tv.ui.usercenter.followbangumi.FollowBangumiActivity;

/** Near the end of the seasons' grid, the next page is asked for. */
public class BangumiScrollListener extends RecyclerView.OnScrollListener {
    private final FollowBangumiActivity mActivity;

    public BangumiScrollListener(FollowBangumiActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        GridLayoutManager manager = FollowBangumiActivity.getLayoutManager(mActivity);
        // With a span count of 4 and 40 items, loading starts once item 32 is visible.
        if (!FollowBangumiActivity.isLoading(mActivity) && FollowBangumiActivity.hasMore(mActivity)
                && manager.findLastVisibleItemPosition() >= manager.getItemCount() - manager.getSpanCount() * 2) {
            FollowBangumiActivity.getAndIncrementPage(mActivity);
            FollowBangumiActivity.loadBangumi(mActivity);
        }
    }
}
