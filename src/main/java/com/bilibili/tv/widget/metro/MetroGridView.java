/*
 * Places adapter views in a grid on a RelativeLayout by chaining RIGHT_OF and BELOW rules worked
 * out from each child's index. setAdapter and setColumnsNum both rebuild all children through
 * fillViews. Each child gets an id from getId, so later children can point their rules at earlier
 * ones. Focusable children get this view as their focus listener, which scales them up while they
 * are focused.
 */
package com.bilibili.tv.widget.metro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.bilibili.tv.widget.CustomDrawingOrderRelativeLayout;

/**
 * Metro style grid view implemented by {@link android.widget.RelativeLayout}.
 * <p>
 * Default column num is 4.
 */
public class MetroGridView extends CustomDrawingOrderRelativeLayout
        implements View.OnFocusChangeListener {

    private static final int DEFAULT_COLUMNS_NUM = 4;

    /**
     * Stays 0 in the layout editor, because init skips the default there.
     */
    private int mColumnsNum;
    private ListAdapter mAdapter;

    public MetroGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MetroGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MetroGridView(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            mColumnsNum = DEFAULT_COLUMNS_NUM;
        }
    }

    /**
     * Rebuilds only when an adapter has already been set.
     */
    public void setColumnsNum(final int num) {
        mColumnsNum = num;
        if (mAdapter != null) fillViews(mAdapter);
    }

    /**
     * The adapter must be non-null, since fillViews calls it. Views are rebuilt even when the same
     * adapter is passed again.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != adapter) {
            mAdapter = adapter;
        }
        fillViews(adapter);
    }

    private void fillViews(ListAdapter adapter) {
        removeAllViewsInLayout();
        for (int index = 0; index < adapter.getCount(); index ++) {
            final View child = adapter.getView(index, null, MetroGridView.this);
            // Any id the adapter set on the view is overwritten, so the rules below can find each
            // child by its index.
            child.setId(getId(index));
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (!checkLayoutParams(params)) {
                params = (LayoutParams) generateDefaultLayoutParams();
            }
            // With 4 columns, items 1, 2 and 3 sit right of the one before. Item 4 gets no
            // RIGHT_OF rule, so it starts again at the left edge.
            if (index > 0 && index != mColumnsNum) {
                params.addRule(RelativeLayout.RIGHT_OF, getId(index - 1));
            }
            if (index >= mColumnsNum) {
                // Every item from mColumnsNum on is placed below item 0. So there are two rows,
                // and items after the second row's start keep chaining rightward on that row; for
                // example, item 5 is right of item 4 and below item 0.
                params.addRule(RelativeLayout.BELOW, getId(0));
            }
            if (child.isFocusable()) child.setOnFocusChangeListener(MetroGridView.this);
            addViewInLayout(child, index, params, true);
        }
        // Adding views in layout does not request layout, so the redraw and relayout are asked for
        // once here.
        invalidate();
        requestLayout();
    }

    private int getId(int index) {
        // Addition binds tighter than the shift, so this is (index + 1) << 5: index 0 gives 32,
        // index 1 gives 64, and index 3 gives 128. Each index gets a distinct positive id.
        return index + 1 << 5;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.v("View", "onFocusChange: " + v);
        if (hasFocus) {
            v.setScaleX(1.2f);
            v.setScaleY(1.2f);
        } else {
            v.setScaleX(1.0f);
            v.setScaleY(1.0f);
        }
        //noinspection ConstantConditions
        ((ViewGroup)v.getParent()).invalidate();
    }
}
