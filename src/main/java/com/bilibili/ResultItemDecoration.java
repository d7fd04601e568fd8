/*
 * Gives every search row the same offsets: halfWidth on the left and right, so neighbouring rows
 * end up one full width apart, height below, and nothing above.
 */
package com.bilibili;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.tv.ui.search.SearchResultFragment;

/** Search rows: half the horizontal margin on each side, the vertical margin below. */
public class ResultItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfWidth;
    private final int height;

    public ResultItemDecoration(SearchResultFragment fragment, int halfWidth, int height) {
        this.halfWidth = halfWidth;
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets ignore the row's position, so the outermost rows also carry a half margin at
        // the list's edges.
        outRect.set(halfWidth, 0, halfWidth, height);
    }
}
