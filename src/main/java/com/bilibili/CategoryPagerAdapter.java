/*
 * Gives one page per child of the category, in the children's order. Each page is a
 * SortableListFragment for that child's tid, titled with the child's type name. The exception is
 * tid 65541, which gets the bangumi search page.
 */
package com.bilibili;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bilibili.api.category.CategoryMeta;

/**
 * A page per sub-category of the category; the bangumi search entry gets its search page.
 */
public class CategoryPagerAdapter extends SidePagerAdapter {
    private static final int BANGUMI_SEARCH = 65541;
    private final CategoryMeta mMeta;

    public CategoryPagerAdapter(FragmentActivity activity, CategoryMeta meta) {
        super(activity.getSupportFragmentManager());
        mMeta = meta;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to one less than the size of the children list, and the list is
        // read again on every call.
        CategoryMeta child = mMeta.getChildren().get(position);
        return child.mTid == BANGUMI_SEARCH ? new BangumiSearchPages.Page() : SortableListFragment.newInstance(child.mTid);
    }

    @Override
    public int getCount() {
        return mMeta.getChildren().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mMeta.getChildren().get(position).mTypeName;
    }
}
