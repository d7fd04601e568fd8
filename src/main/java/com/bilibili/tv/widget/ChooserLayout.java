/*
 * Shows an adapter's items as a paged chooser: a row of tabs, one per grid page and labelled with
 * its 1-based range, above a GridLayout whose cells are reused across pages. Focusing a tab
 * rebuilds the grid for that page and records it in the adapter, and focusing an item shows its
 * title above the grid. The selected item index is kept here while the current page index lives in
 * the adapter, and setCurrentSelectedItem updates both marks. setAdapter must run before the
 * methods that read mAdapter.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.tv.R;

public class ChooserLayout extends LinearLayout {

    private TextView mItemTitle;
    private TextView mTitle;
    private GridLayout mItemsGroup;
    private LinearLayout mTabGroup;
    private LayoutInflater mInflater;
    private ChooserAdapter<?> mAdapter;
    /**
     * Absolute item position across all pages, not a cell index; it is zero until
     * setCurrentSelectedItem is called.
     */
    private int mCurrentItemSelectedIndex;

    OnFocusChangeListener mTabViewFocusChange = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // addTab sets each tab's id to its page index, so the view id is the page to show.
            int index = v.getId();
            // don't set grid layout if it has been set.
            if (hasFocus && mAdapter.getCurrentGridIndex() != index) {
                setUpGrid(index);
                mAdapter.setCurrentIndex(index);
            }
        }
    };

    OnFocusChangeListener mItemFocused = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int position = mAdapter.getItemPosition(v);
                mItemTitle.setText(mAdapter.getItemTitle(position));
            }
        }
    };

    public ChooserLayout(Context context) {
        this(context, null);
    }

    public ChooserLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_chooser, this);

        mTitle = (TextView) findViewById(R.id.chooser_title);
        mItemTitle = (TextView) findViewById(R.id.chooser_item_title);
        mItemsGroup = (GridLayout) findViewById(R.id.chooser_grid);
        mTabGroup = (LinearLayout) findViewById(R.id.tab);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setAdapter(ChooserAdapter<?> adapter) {
        // Passing the same adapter again does nothing, so a changed item list needs a new adapter
        // object to rebuild the tabs.
        if (mAdapter != adapter) {
            mAdapter = adapter;
            setTitle(mAdapter.getDialogTitle());
            // Only the tabs are cleared; grid cells stay and are rebound by setUpGrid.
            mTabGroup.removeAllViewsInLayout();
            setUpTabGroup();
            setUpGrid(mAdapter.getCurrentGridIndex());
        }
    }

    private void setUpTabGroup() {
        int tabsNum = mAdapter.getGridsNum();
        for (int i = 0; i < tabsNum; i++) {
            // Labels are 1-based, so a page covering positions 0 to 9 reads "1 - 10".
            addTab(i,  (mAdapter.getGridStartPosition(i) + 1) + " - "
                    + (mAdapter.getGridEndPosition(i) + 1));
        }

        // Requires at least one page and a current index within range, since getChildAt returns
        // null otherwise.
        mTabGroup.getChildAt(mAdapter.getCurrentGridIndex()).setSelected(true);
    }

    /**
     * Add a tab dynamically.
     */
    void addTab(int index, String text) {
        TextView tabView = (TextView) mInflater.inflate(R.layout.item_chooser_tab, mTabGroup, false);
        tabView.setText(text);
        tabView.setOnFocusChangeListener(mTabViewFocusChange);
        tabView.setId(index);
        mTabGroup.addView(tabView);
    }

    /**
     * Set up the grid with the items of the given grid index.
     */
    void setUpGrid(int index) {
        // Binds positions from the page's start to its end, inclusive. With 10 per page, page 2
        // binds positions 20 to 29 into cells 0 to 9.
        int i = mAdapter.getGridStartPosition(index);

        while (i <= mAdapter.getGridEndPosition(index)) {
            addGridItem(i);
            i++;
        }

        // hide child layout which doesn't have any data.
        i = mAdapter.getCountAt(index);
        while (i < mItemsGroup.getChildCount()) {
            View child = mItemsGroup.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.INVISIBLE);
            }
            i++;
        }
    }

    private void addGridItem(int position) {
        View child = mItemsGroup.getChildAt(position
                % mAdapter.getCountPerGrid());
        View itemView = mAdapter.getView(position, child, mItemsGroup);
        // Only a missing cell is added, at its index. For an existing cell, the following lines
        // configure the child already in the grid.
        if (child == null) {
            mItemsGroup.addView(itemView, position % mAdapter.getCountPerGrid());
            child = itemView;
        }

        // Compares absolute positions, so only the cell on the page holding the selected item is
        // marked.
        child.setSelected(mCurrentItemSelectedIndex == position);
        // make sure we updated the items title.
        if (child.isSelected()) {
            mItemTitle.setText(mAdapter.getItemTitle(position));
        }

        child.setOnFocusChangeListener(mItemFocused);
        if (child.getVisibility() != View.VISIBLE) {
            child.setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentSelectedItem(int position) {
        // need to mark the current selected item
        mCurrentItemSelectedIndex = position;
        setGridItemSelected(position);
        setTabSelected(position);
    }

    private void setTabSelected(int position) {
        // mark the current tab selected also, the position starts with 0
        if (mAdapter != null) {
            // The page is the integer quotient, e.g. position 23 with 10 per page selects page 2,
            // and every other tab is unmarked. Only the marks and the adapter's index change here;
            // the grid is not rebuilt.
            int gridId = position / mAdapter.getCountPerGrid();
            mAdapter.setCurrentIndex(gridId);

            int i = 0;
            while (i < mTabGroup.getChildCount()) {
                View child = mTabGroup.getChildAt(i);
                if (child != null) {
                    child.setSelected(i == gridId);
                }
                i++;
            }
        }
    }

    private void setGridItemSelected(int position) {
        // start mark selected item on grid
        if (mItemsGroup != null && mItemsGroup.getChildCount() != 0) {
            for (int i = 0; i < mItemsGroup.getChildCount(); i++) {
                View child = mItemsGroup.getChildAt(i);
                if (child != null) {
                    // Relies on the adapter mapping a cell view back to its absolute position, so
                    // only cells of the displayed page can match.
                    boolean isSelected = mAdapter.getItemPosition(child) == position;
                    child.setSelected(isSelected);

                    // make sure we update the item title
                    if (isSelected) {
                        mItemTitle.setText(mAdapter.getItemTitle(position));
                    }
                }
            }
        }
    }

    public void setNumColumns(int numColumns) {
        mItemsGroup.setColumnCount(numColumns);
    }

    public void setNumRows(int numRows) {
        mItemsGroup.setRowCount(numRows);
    }

    public void requestTabFocus(int index) {
        mTabGroup.getChildAt(index).requestFocus();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Restores the heading to the selected item's title, which item focus may have replaced
        // while the chooser was visible.
        mItemTitle.setText(mAdapter.getItemTitle(mCurrentItemSelectedIndex));
    }

    public void hide() {
        // Focus is cleared first so it does not stay on a child of the hidden view.
        clearFocus();
        setVisibility(View.GONE);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Moving down into the chooser lands on the tab row instead of the default focus search.
        if (direction == View.FOCUS_DOWN) {
            return mTabGroup.requestFocus(direction);
        }

        return super.requestFocus(direction, previouslyFocusedRect);
    }

}
