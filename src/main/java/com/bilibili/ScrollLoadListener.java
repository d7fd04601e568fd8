/*
 * On every scroll, checks whether the folder activity is idle and still has more. If the last
 * visible item is also within two rows of the grid's end, it moves the activity to the next page
 * and starts loading videos.
 */
package com.bilibili;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.tv.ui.usercenter.favorite.BoxListInfoActivity;

/** Near the end of the folder's grid, the next page is asked for. */
public class ScrollLoadListener extends RecyclerView.OnScrollListener {
    private final BoxListInfoActivity mActivity;
    private final GridLayoutManager mLayoutManager;

    public ScrollLoadListener(BoxListInfoActivity activity, GridLayoutManager layoutManager) {
        mActivity = activity;
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!BoxListInfoActivity.isLoading(mActivity) && BoxListInfoActivity.hasMore(mActivity)
                && mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - mLayoutManager.getSpanCount() * 2) {
            // The page is advanced before loadVideos is called, so the load that follows belongs
            // to the next page.
            BoxListInfoActivity.getAndIncrementPage(mActivity);
            BoxListInfoActivity.loadVideos(mActivity);
        }
    }
}
