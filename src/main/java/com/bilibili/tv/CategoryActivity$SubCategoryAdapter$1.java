package com.bilibili.tv;

import android.view.View;

class CategoryActivity$SubCategoryAdapter$1 implements View.OnClickListener {
    final CategoryActivity.SubCategoryAdapter mAdapter;

    CategoryActivity$SubCategoryAdapter$1(CategoryActivity.SubCategoryAdapter subCategoryAdapter) {
        mAdapter = subCategoryAdapter;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set during binding, so it matches this view's last bind.
        int pos = ((Integer) v.getTag()).intValue();
        // Clicks are ignored until a listener is set.
        if (mAdapter.mClick != null) {
            mAdapter.mClick.onItemClicked(Integer.valueOf(pos), mAdapter.getItem(pos));
        }
    }
}
