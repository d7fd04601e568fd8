/*
 * Builds a grid of tiles from a MetroAdapter on a GridLayout with two rows, where each tile spans
 * cells according to its item type and grows when it takes focus. setAdapter rebuilds every child
 * through fillGap. fillGap gets a view for each position, gives it grid params from that
 * position's MetroItemType, and makes this layout its focus listener. It then sets the column
 * count that the adapter reports for the current row count. onFocusChange scales a focused tile to
 * 1.2 and marks it selected, and undoes both when focus leaves.
 */
package com.bilibili.tv.widget.metro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.bilibili.tv.widget.CustomDrawingOrderGridLayout;

/**
 * Metro style grid view implemented by {@link android.widget.GridLayout}.<br>
 * <p>
 * Currently only support 2 rows layout.
 */
public class MetroGridLayout extends CustomDrawingOrderGridLayout
        implements View.OnFocusChangeListener {

    /**
     * Set by init from every constructor; fillGap passes getRowCount() to the adapter, so the
     * columns it asks for depend on this value unless setRowCount is called later.
     */
    private static final int DEFAULT_ROW_COUNT = 2;
    private MetroAdapter mAdapter;

    public MetroGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MetroGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MetroGridLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setRowCount(DEFAULT_ROW_COUNT);
    }

    /**
     * The adapter must be non-null, since fillGap calls it at once. Children are rebuilt even when
     * the same adapter is passed again, so calling this again refreshes the grid.
     */
    public void setAdapter(MetroAdapter adapter) {
        if (mAdapter != adapter) {
            mAdapter = adapter;
        }
        fillGap();
    }

    private void fillGap() {
        // Focus is cleared first, so no view that is about to be removed keeps focus.
        clearFocus();
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i ++) {
            // A null convertView means the adapter gets no view to reuse.
            View itemView = mAdapter.getView(i, null, this);
            //noinspection ConstantConditions
            LayoutParams params = getLayoutParams(itemView, mAdapter.getItemType(i));
            itemView.setOnFocusChangeListener(this);
            addViewInLayout(itemView, i, params, true);
        }
        // For example, with the default 2 rows the adapter is asked getColumnsPerRow(2), and its
        // answer becomes the column count.
        int columns = mAdapter.getColumnsPerRow(getRowCount());
        setColumnCount(columns);
    }

    /**
     * Keeps the view's own params if they are GridLayout params and otherwise uses defaults. The
     * UNDEFINED start lets GridLayout place each tile in the next free cell. LargeH spans 2
     * columns by 1 row and fills horizontally; LargeV spans 1 column by 2 rows and fills
     * vertically; Small takes 1 by 1 with no gravity change.
     */
    private LayoutParams getLayoutParams(View itemView, MetroItem.MetroItemType type) {
        LayoutParams params = (LayoutParams) itemView.getLayoutParams();
        if (!checkLayoutParams(params)) params = generateDefaultLayoutParams();
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, type.mColumnSpan);
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, type.mRowSpan);
        switch (type) {
            case LargeH:
                params.setGravity(Gravity.FILL_HORIZONTAL);
                break;
            case LargeV:
                params.setGravity(Gravity.FILL_VERTICAL);
                break;
            case Small:
            default:
                break;
        }
        return params;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            //noinspection ConstantConditions
            ((ViewGroup)v.getParent()).invalidate();
            // A scale of 1.2 draws the tile 20% larger around its pivot without changing its
            // layout size.
            v.setScaleX(1.2f);
            v.setScaleY(1.2f);
            v.setSelected(true);
        } else {
            v.setScaleX(1.0f);
            v.setScaleY(1.0f);
            v.setSelected(false);
        }
    }
}
