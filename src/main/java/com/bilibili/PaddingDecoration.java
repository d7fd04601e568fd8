package com.bilibili;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The first row of a grid keeps the top padding above it; every item keeps the spacing on its
 * right and below.
 */
public class PaddingDecoration extends RecyclerView.ItemDecoration {
    private final int topPadding;
    private final int itemSpacing;

    public PaddingDecoration(Context context, int topPadding, int itemSpacing) {
        this.topPadding = topPadding;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int columns = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        outRect.set(0, parent.getChildAdapterPosition(view) < columns ? topPadding : 0, itemSpacing, itemSpacing);
    }
}
