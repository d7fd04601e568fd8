/*
 * Page-change listener for the side browser's pager, built with the category id and, for the
 * ranking screen, an arrow view. On each selection it fetches the activity's current adapter and
 * reports the page title to analytics under an event chosen by the category.
 */
package com.bilibili;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bilibili.tv.ui.side.SideActivity;

/**
 * Reports the page chosen; the arrow, where the screen shows one, stays while pages follow.
 */
public class SidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final SideActivity mActivity;
    private final int mCategoryId;
    private final ImageView mArrow;

    public SidePageChangeListener(SideActivity activity, int categoryId, ImageView arrow) {
        mActivity = activity;
        mCategoryId = categoryId;
        mArrow = arrow;
    }

    @Override
    public void onPageSelected(int position) {
        SidePagerAdapter adapter = SideActivity.getPagerAdapter(mActivity);
        // A selection made before the activity has an adapter is ignored.
        if (adapter == null)
            return;
        String title = String.valueOf(adapter.getPageTitle(position));
        if (mCategoryId == SideActivity.TYPE_RANKING) {
            Analytics.reportEventWithParams("tv_ranking_click", new String[] {"name", title});
            // The arrow shows while a later page exists: with 5 pages, positions 0 to 3 show it
            // and position 4 hides it.
            mArrow.setVisibility(position < adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        } else if (mCategoryId > 0) {
            Analytics.reportEventWithParams("tv_channel_secondary_click", new String[] {"name", title});
        }
    }
}
