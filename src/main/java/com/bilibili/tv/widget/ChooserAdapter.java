package com.bilibili.tv.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter which shows the items for the {@link ChooserLayout}.
 */
public abstract class ChooserAdapter <E> extends BaseAdapter {
    /**
     * The list is kept as passed, not copied, so later changes show in getCount and getItem.
     */
    protected ArrayList<E> mItems;
    protected Context mContext;

    /**
     * current selected grid index
     */
    protected int mCurrentIndex = 0;

    public ChooserAdapter(Context context, ArrayList<E> items) {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public E getItem(int arg0) {
        return mItems.get(arg0);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Get the current tab selected grid index.
     */
    public int getCurrentGridIndex() {
        return mCurrentIndex;
    }

    /**
     * Get the number of total grids.
     */
    public abstract int getGridsNum();

    /**
     * Get the last item position of the specific grid index.
     */
    public abstract int getGridEndPosition(int position);

    /**
     * Get the first item position of the specific grid index.
     */
    public abstract int getGridStartPosition(int position);

    /**
     * pos is the absolute item position, not the cell index within a grid.
     */
    public abstract CharSequence getItemTitle(int pos);

    /**
     * @param gridId current tab position, it starts with 0.
     */
    public abstract int getCountAt(int gridId);

    /**
     * Must return the absolute position the given cell currently shows; ChooserLayout compares it
     * with the selected position.
     */
    public abstract int getItemPosition(View v);

    /**
     * Must be positive; it maps a position to a cell by modulus and to a tab by division, e.g.
     * with 20, position 45 is cell 5 on tab 2.
     */
    public abstract int getCountPerGrid();

    public abstract CharSequence getDialogTitle();

    /**
     * Only stores the index; the grid is not rebuilt.
     */
    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }


}
