package com.bilibili;

import android.view.View;

import com.bilibili.tv.ui.search.CategoryRecyclerView;

/** After the category list scrolled to its selection, marks the selected row. */
public class ScrollRunnable implements Runnable {
    private final CategoryRecyclerView mView;

    public ScrollRunnable(CategoryRecyclerView view) {
        mView = view;
    }

    @Override
    public void run() {
        View selected = mView.getSelectedView();
        if (selected != null)
            selected.setSelected(true);
    }
}
