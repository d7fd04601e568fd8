/*
 * Listener for a category page's sort dialog; it keeps only the fragment it is given, which must
 * be a SortableListFragment because it is cast on each choice.
 */
package com.bilibili;

import android.support.v4.app.Fragment;

import com.bilibili.api.BiliApiService;
import com.bilibili.tv.ui.side.SideActivity;

import java.util.LinkedHashMap;

/** The sort dialog's choice: the category page shows its videos again in that order. */
public class SideFilterSelectListener implements OptionDialog.OnOptionSelectedListener {
    private final Fragment mFragment;

    public SideFilterSelectListener(SideActivity activity, LinkedHashMap<String, Object> orders, Fragment fragment, int position) {
        mFragment = fragment;
    }

    @Override
    public void onOptionSelected(String label, Object value) {
        SortableListFragment fragment = (SortableListFragment) mFragment;
        // The orders are enum constants, so comparing references is enough; picking the order
        // already in use reloads nothing.
        if (fragment.currentOrder != value) {
            fragment.currentOrder = (BiliApiService.ListOrder) value;
            fragment.reload();
        }
    }
}
