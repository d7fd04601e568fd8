/*
 * Click handler for the side browser's search row: it keeps the screen and the category id given
 * at construction and, on a click, starts the search screen for that category from that screen.
 */
package com.bilibili;

import android.view.View;

import com.bilibili.tv.ui.search.SearchActivity;
import com.bilibili.tv.ui.side.SideActivity;

/** The search row opens the newer search in the category. */
public class SideSearchClickListener implements View.OnClickListener {
    private final SideActivity mActivity;
    private final int mCategoryId;

    public SideSearchClickListener(SideActivity activity, int categoryId) {
        mActivity = activity;
        mCategoryId = categoryId;
    }

    @Override
    public void onClick(View v) {
        SearchActivity.start(mActivity, mCategoryId);
    }
}
