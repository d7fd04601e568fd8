/*
 * Removes any SortableListFragment pages the fragment manager still holds; the class also keeps an
 * API host string.
 */
package com.bilibili;

import android.support.v4.app.FragmentManager;

/** The side browser's category pages (SortableListFragment). */
public class CategoryPages {
    static final String API_HOST = "http://api.bilibili.com";

    public static void prepare(FragmentManager fm) {
        SidePageFragment.removeAll(fm, SortableListFragment.class);
    }
}
