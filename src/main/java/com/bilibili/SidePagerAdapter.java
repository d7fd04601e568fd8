/*
 * Fragment pager base that keeps the fragment the pager last made primary, so the screen can send
 * key handling to the page in front; release drops that reference.
 */
package com.bilibili;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The side browser's pages: it keeps the page in front for the screen's keys.
 */
public abstract class SidePagerAdapter extends FragmentPagerAdapter {
    private Fragment mCurrent;

    public SidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrent = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return mCurrent;
    }

    public void release() {
        mCurrent = null;
    }
}
