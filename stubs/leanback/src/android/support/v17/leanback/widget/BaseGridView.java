/*
 * Stand-in for leanback-v17's BaseGridView: a support RecyclerView laid out by a grid layout
 * manager, which keeps the selected (focused) position and tells an OnChildSelectedListener.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseGridView extends RecyclerView {
    public static final int FOCUS_SCROLL_ALIGNED = 0;
    public static final int FOCUS_SCROLL_ITEM = 1;
    public static final int FOCUS_SCROLL_PAGE = 2;

    private final GridLayoutManager mLayoutManager;
    private int mSelectedPosition = NO_POSITION;
    private OnChildSelectedListener mChildSelectedListener;
    private int mVerticalMargin;
    private int mHorizontalMargin;

    BaseGridView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        // Uses the support library's GridLayoutManager, so nothing moves the focused item to
        // leanback's aligned position as the library's own layout manager does.
        mLayoutManager = new GridLayoutManager(context, 1, orientation, false);
        setLayoutManager(mLayoutManager);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, mHorizontalMargin, mVerticalMargin);
            }
        });
    }

    void setSpanCount(int spanCount) {
        mLayoutManager.setSpanCount(Math.max(1, spanCount));
    }

    public void setVerticalMargin(int margin) {
        mVerticalMargin = margin;
        invalidateItemDecorations();
    }

    public void setHorizontalMargin(int margin) {
        mHorizontalMargin = margin;
        invalidateItemDecorations();
    }

    public void setItemMargin(int margin) {
        mVerticalMargin = margin;
        mHorizontalMargin = margin;
        invalidateItemDecorations();
    }

    /**
     * Ignored: every strategy scrolls the same way here, while the library picks aligned, item or
     * page scrolling.
     */
    public void setFocusScrollStrategy(int scrollStrategy) {
    }

    public void setOnChildSelectedListener(OnChildSelectedListener listener) {
        mChildSelectedListener = listener;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /** Scrolls to the position and gives its view the focus when this grid has it. */
    public void setSelectedPosition(final int position) {
        mSelectedPosition = position;
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = findViewHolderForAdapterPosition(position);
                if (holder != null && hasFocus())
                    holder.itemView.requestFocus();
            }
        });
    }

    /** The grid takes the focus by giving it to its selected child, or its first. */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        ViewHolder holder = findViewHolderForAdapterPosition(mSelectedPosition);
        if (holder == null && getChildCount() > 0)
            holder = getChildViewHolder(getChildAt(0));
        if (holder != null && holder.itemView.requestFocus(direction, previouslyFocusedRect))
            return true;
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION && position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mChildSelectedListener != null)
                mChildSelectedListener.onChildSelected(this, child, position, getChildItemId(child));
        }
    }
}
