package com.bilibili;

import android.content.Context;

import com.bilibili.api.category.CategoryMeta;

import tv.danmaku.bili.api.category.CategoryManager;

/**
 * The newer screens' category tree, built from the categories that CategoryManager holds (same
 * ids and names), visible ones only.
 */
public class CategoryProvider {
    /** The root, whose children are the top categories. */
    public static CategoryMeta getCategoryMeta(Context context) {
        return convert(context, CategoryManager.getRootCategoryMeta());
    }

    /** The category with its sub-categories, or null for an unknown id or the root. */
    public static CategoryMeta getCategory(Context context, int tid) {
        tv.danmaku.bili.api.category.CategoryMeta meta = CategoryManager.getCategoryMeta(tid);
        return meta == null || tid == CategoryManager.T_ROOT ? null : convert(context, meta);
    }

    private static CategoryMeta convert(Context context, tv.danmaku.bili.api.category.CategoryMeta meta) {
        String name = meta.mNameResId != 0 ? context.getString(meta.mNameResId) : "";
        CategoryMeta result = new CategoryMeta(meta.mTid, name, meta.mParentTid);
        for (tv.danmaku.bili.api.category.CategoryMeta child : meta.getChildrenArray()) {
            if (child.mVisible)
                result.addItem(convert(context, child), result.getChildren().size());
        }
        return result;
    }
}
