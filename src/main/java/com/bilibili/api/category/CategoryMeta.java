package com.bilibili.api.category;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the newer screens: its id, name and parent, and its sub-categories in order.
 */
public class CategoryMeta {
    public final int mTid;
    public final String mTypeName;
    public final int mParentTid;
    private final List<CategoryMeta> mChildren = new ArrayList<CategoryMeta>();

    public CategoryMeta(int tid, String typeName, int parentTid) {
        mTid = tid;
        mTypeName = typeName;
        mParentTid = parentTid;
    }

    public List<CategoryMeta> getChildren() {
        return mChildren;
    }

    public void addItem(CategoryMeta child, int index) {
        mChildren.add(index, child);
    }
}
