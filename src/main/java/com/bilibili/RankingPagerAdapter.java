/*
 * Feeds the side pager one page more than there are top categories. Position 0 is the whole-site
 * ranking, with rid 0 and the ranking_all title, and each later position p shows category p - 1,
 * using that category's tid and type name.
 */
package com.bilibili;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bilibili.api.category.CategoryMeta;

import java.util.List;

/** The whole site's ranking, then a ranking per top category. */
public class RankingPagerAdapter extends SidePagerAdapter {
    private final List<CategoryMeta> mCategories;
    private final String mAll;

    public RankingPagerAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
        mCategories = CategoryProvider.getCategoryMeta(activity).getChildren();
        mAll = activity.getString(com.bilibili.tv.R.string.ranking_all);
    }

    @Override
    public Fragment getItem(int position) {
        // With 12 categories, getCount gives 13, and position 5 builds a page for the tid of
        // category 4.
        return RankingPages.Page.newInstance(position == 0 ? 0 : mCategories.get(position - 1).mTid);
    }

    @Override
    public int getCount() {
        return mCategories.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? mAll : mCategories.get(position - 1).mTypeName;
    }
}
