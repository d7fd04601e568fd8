/*
 * Item decoration for the side browser's title list: the px_6 dimension, turned into pixels once
 * at construction, becomes each row's bottom offset, and the other sides get none.
 */
package com.bilibili;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.tv.R;
import com.bilibili.tv.ui.side.SideActivity;

/** Space below each row of the side browser's title list. */
public class SideLeftItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;

    public SideLeftItemDecoration(SideActivity activity) {
        mSpacing = DimenHelper.getPixelSize(R.dimen.px_6);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSpacing);
    }
}
