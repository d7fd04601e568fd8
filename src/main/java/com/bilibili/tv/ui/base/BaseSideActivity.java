package com.bilibili.tv.ui.base;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bl.FragmentPagerHelper;
import bl.SideEvent;

/**
 * Base of the side screens of the newest generation: a tab list on the left, pages on the right.
 */
public abstract class BaseSideActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    @Override
    public abstract int getLayoutId();

    public abstract void onSideEvent(SideEvent event);

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /** The page in front, or null. */
    public Fragment getCurrentFragment() {
        return null;
    }

    /** The frame around the focused content, where the layout has one (id draw). */
    public void setFocusBorderVisibility(int visibility) {
        View border = findViewById(com.bilibili.tv.R.id.draw);
        if (border != null)
            border.setVisibility(visibility);
    }

    /** The pages of a screen with a second tab list; none here. */
    public FragmentPagerHelper sideFragmentPager() {
        return null;
    }

    /** The arrow under the tabs, where the layout has one (id arrow). */
    public View arrowView() {
        return findViewById(com.bilibili.tv.R.id.arrow);
    }
}
