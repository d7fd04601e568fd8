/*
 * Keeps parallel lists of page fragments and their titles, indexed by position, and swaps the
 * chosen page into the container view through the fragment manager.
 */
package bl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of its pages in a container, switching by position. The screens here give it none.
 */
public class FragmentPagerHelper {
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final List<Fragment> mPages = new ArrayList<Fragment>();
    private final List<CharSequence> mTitles = new ArrayList<CharSequence>();

    public FragmentPagerHelper(FragmentManager fm, int containerId) {
        mFragmentManager = fm;
        mContainerId = containerId;
    }

    public int getCount() {
        return mPages.size();
    }

    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public Fragment getFragment(int position) {
        // A position past the end gives null, which switchTo treats as nothing to show;
        // getPageTitle has no such bound and throws instead.
        return position < mPages.size() ? mPages.get(position) : null;
    }

    public void switchTo(int position) {
        Fragment page = getFragment(position);
        // Committing with state loss allowed lets a switch go through even after the activity's
        // state was saved.
        if (page != null)
            mFragmentManager.beginTransaction().replace(mContainerId, page).commitAllowingStateLoss();
    }

    public void release() {
        mPages.clear();
        mTitles.clear();
    }
}
