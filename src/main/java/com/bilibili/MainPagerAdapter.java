/*
 * Supplies the home screen's three pages to SidePagerAdapter, building a new fragment for each
 * request by position.
 */
package com.bilibili;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bilibili.tv.fragment.CategoriesFragment;
import com.bilibili.tv.fragment.RanksFragment;
import com.bilibili.tv.fragment.UserFragment;

/** The home's pages: 热门推荐 (the hot and rank lists), 分区 (the categories), 我的 (the account). */
public class MainPagerAdapter extends SidePagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the rank lists and 1 the categories; 2, and any other position, gives the
        // account page.
        switch (position) {
            case 0:
                return new RanksFragment();
            case 1:
                return new CategoriesFragment();
            default:
                return new UserFragment();
        }
    }

    @Override
    public int getCount() {
        // This must match the switch above; a fourth position would get another UserFragment.
        return 3;
    }
}
