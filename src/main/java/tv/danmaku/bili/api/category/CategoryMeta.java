/*
 * A node of the category tree: fixed identity and display fields set at construction, plus child
 * collections created lazily. Visible children are kept in a SparseArray by tid and in an id list
 * and a node list, both in insertion order; hidden children go only into a separate list. addChild
 * fills these while the tree is built, and registerTo then copies the node and all its descendants
 * into one flat tid table.
 */
package tv.danmaku.bili.api.category;

import android.util.SparseArray;

import java.util.ArrayList;

import tv.danmaku.android.util.Assure;

public class CategoryMeta {

    public final int mTid;
    public final int mParentTid;

    /**
     * Depth in the tree: 0 for the root, and the parent's level plus one when created through
     * addChild.
     */
    public final int mLevel;
    public final int mNameResId;
    /**
     * Decides where addChild files this node: the visible child table and lists, or only the
     * hidden list.
     */
    public final boolean mVisible;
    public final int mHomePageDrawableResId;
    public final boolean mNeedNavigation;

    public CategoryMeta(int tid, int parentTid, int level, int titleRes, boolean visible, int homeDrawable,
            boolean needNavigation) {
        mTid = tid;
        mParentTid = parentTid;

        mLevel = level;
        mNameResId = titleRes;
        mVisible = visible;
        mHomePageDrawableResId = homeDrawable;
        mNeedNavigation = needNavigation;
    }

    /**
     * Adds this node, then its visible children in id-list order, then its hidden children,
     * recursing into each. The getter calls also create empty collections on leaves.
     */
    public final void registerTo(SparseArray<CategoryMeta> registery) {
        // Requires that no node with this tid is already in the table, so tids must be unique
        // across the whole tree, not just among siblings.
        Assure.checkTrue(registery.get(mTid) == null);
        registery.put(mTid, this);
        SparseArray<CategoryMeta> children = getChildren();
        ArrayList<Integer> ids = getChildrenIdArray();
        for (Integer tid : ids) {
            CategoryMeta meta = children.get(tid);
            if (meta != null) {
                meta.registerTo(registery);
            }
        }
        // Read directly rather than through the getter, so nodes without hidden children never get
        // that list.
        if (mHiddenChildrenArray != null) {
            for (CategoryMeta meta : mHiddenChildrenArray) {
                meta.registerTo(registery);
            }
        }
    }

    private SparseArray<CategoryMeta> mChildren;
    private ArrayList<Integer> mChildrenIdArray;
    private ArrayList<CategoryMeta> mChildrenArray;
    private ArrayList<CategoryMeta> mHiddenChildrenArray;

    public final void addChild(CategoryMeta child) {
        // The child must have been built with this node as its parent; the tid-based overloads
        // below ensure that.
        Assure.checkTrue(child.mParentTid == mTid);
        if (child.mVisible) {
            SparseArray<CategoryMeta> children = getChildren();
            ArrayList<Integer> childrenIdArray = getChildrenIdArray();
            ArrayList<CategoryMeta> childrenArray = getChildrenArray();
            // This duplicate check covers visible siblings only. Hidden children are appended
            // without one, leaving repeats to registerTo's check.
            Assure.checkTrue(children.get(child.mTid) == null);
            children.put(child.mTid, child);
            childrenIdArray.add(child.mTid);
            childrenArray.add(child);
        } else {
            ArrayList<CategoryMeta> hidden = getHiddenChildrenArray();
            hidden.add(child);
        }
    }

    /**
     * Defaults are visible, no drawable (0) and needNavigation false. Each overload creates the
     * node one level deeper, attaches it and returns it so callers can add grandchildren.
     */
    public final CategoryMeta addChild(int tid, int titleRes) {
        return addChild(tid, titleRes, true, 0);
    }

    public final CategoryMeta addChild(int tid, int titleRes, boolean visible) {
        return addChild(tid, titleRes, visible, 0);
    }

    public final CategoryMeta addChild(int tid, int titleRes, boolean visible, int homeDrawable) {
        return addChild(tid, titleRes, visible, homeDrawable, false);
    }

    public final CategoryMeta addChild(int tid, int titleRes, boolean visible, int homeDrawable, boolean needNavigation) {
        CategoryMeta child = new CategoryMeta(tid, mTid, mLevel + 1, titleRes, visible, homeDrawable, needNavigation);
        addChild(child);
        return child;
    }

    /**
     * Creates the collection on first call under this node's lock and returns the live collection,
     * not a copy.
     */
    public final synchronized SparseArray<CategoryMeta> getChildren() {
        if (mChildren == null) {
            mChildren = new SparseArray<CategoryMeta>();
        }
        return mChildren;
    }

    public final synchronized ArrayList<Integer> getChildrenIdArray() {
        if (mChildrenIdArray == null) {
            mChildrenIdArray = new ArrayList<Integer>();
        }
        return mChildrenIdArray;
    }

    public final synchronized ArrayList<CategoryMeta> getChildrenArray() {
        if (mChildrenArray == null) {
            mChildrenArray = new ArrayList<CategoryMeta>();
        }
        return mChildrenArray;
    }

    public final synchronized ArrayList<CategoryMeta> getHiddenChildrenArray() {
        if (mHiddenChildrenArray == null) {
            mHiddenChildrenArray = new ArrayList<CategoryMeta>();
        }
        return mHiddenChildrenArray;
    }
}
