/*
 * Grid layout manager for the right-hand content lists that controls how moving focus scrolls the
 * list and reports each such move. requestChildRectangleOnScreen computes the smallest offset that
 * brings the focused child inside the padded area, widened by the margin fields, scrolls at once
 * or smoothly, then hands the child, the previous child, its position and the offsets to an
 * optional FocusScrollListener. smoothScrollToPosition goes through SideRightSmoothScroller, and a
 * failed down search moves focus only to a view in the same list.
 */
package com.bilibili.tv.ui.side;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.PositionSmoothScroller;
import com.bilibili.SideRightSmoothScroller;

public class SideRightGridLayoutManger extends GridLayoutManager {

    /**
     * Read only through getScaleFactor; nothing here changes it from 1.0f.
     */
    private float scaleFactor = 1.0f;

    /**
     * The margins all start at 0 and nothing here sets them, so scrolling aligns to the padding
     * edges.
     */
    private int topMargin = 0;
    private int bottomMargin = 0;
    private int leftMargin = 0;
    private int rightMargin = 0;

    private View lastView;


    public SideRightGridLayoutManger(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SideRightGridLayoutManger(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public SideRightGridLayoutManger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int
            position) {
        PositionSmoothScroller scroller = new SideRightSmoothScroller(this, recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {

        return super.scrollVerticallyBy(delta, recycler, state);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate) {
        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();
        final int parentRight = getWidth() - getPaddingRight();
        final int parentBottom = getHeight() - getPaddingBottom();

        final int childLeft = child.getLeft() + rect.left;
        final int childTop = child.getTop() + rect.top;
        final int childRight = childLeft + rect.width();
        final int childBottom = childTop + rect.height();

        // Example, left-to-right with zero margins: padding 20 and width 1000 give parentRight
        // 980; a child spanning 900 to 1100 gives offScreenLeft 0 and offScreenRight 120, so dx =
        // min(880, 120) = 120.
        final int offScreenLeft = Math.min(0, childLeft - parentLeft - leftMargin);
        final int offScreenTop = Math.min(0, childTop - parentTop - topMargin);
        final int offScreenRight = Math.max(0, leftMargin + (childRight - parentRight));
        final int offScreenBottom = Math.max(0, bottomMargin + (childBottom - parentBottom));

        // Favor the "start" layout direction over the end when bringing one side or the other
        // of a large rect into view. If we decide to bring in end because start is already
        // visible, limit the scroll such that start won't go out of bounds.
        final int dx;
        // Layout direction 1 is right-to-left, where the right edge counts as the start.
        if (getLayoutDirection() == 1) {
            dx = offScreenRight != 0 ? offScreenRight
                    : Math.max(offScreenLeft, childRight - parentRight);
        } else {
            dx = offScreenLeft != 0 ? offScreenLeft
                    : Math.min(childLeft - parentLeft, offScreenRight);
        }

        // Favor bringing the top into view over the bottom. If top is already visible and
        // we should scroll to make bottom visible, make sure top does not go out of bounds.
        final int dy = offScreenTop != 0 ? offScreenTop
                : Math.min(childTop - parentTop, offScreenBottom);

        if (dx != 0 || dy != 0) {
            if (immediate) {
                parent.scrollBy(dx, dy);
            } else {
                parent.smoothScrollBy(dx, dy);
            }

        }

        // The listener is called even when dx and dy are both 0, so it sees every focus move, not
        // only those that scroll.
        if (scrollListener != null) {
            int pos = getPosition(child);
            scrollListener.onFocusScrolled(child, lastView, pos, dx, dy);

        }

        // Kept so the next call can pass it as prevFocus; it is null on the first call.
        lastView = child;
        return false;
    }

    public void setScrollListener(FocusScrollListener l) {
        this.scrollListener = l;
    }

    private FocusScrollListener scrollListener;

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        switch (direction) {
            case View.FOCUS_DOWN:

                if (!(focused.getParent() instanceof RecyclerView)) {

                    break;
                }

                RecyclerView parent = (RecyclerView) focused.getParent();
                View nextFocus = parent.focusSearch(direction);
                if (nextFocus == null) {
                    break;
                }

                // Focus moves only to another child of this list; a view found outside it is
                // ignored and focus stays on the current item.
                if (nextFocus.getParent() == parent) {
                    focused = nextFocus;
                }
                break;
            default:
                // Every other direction uses the default search result.
                focused = super.onFocusSearchFailed(focused, direction, recycler, state);

        }

        return focused;
    }

    public static float getScaleFactor(SideRightGridLayoutManger manger) {
        return manger.scaleFactor;
    }
    /**
     * prevFocus is the child from the previous call and can be null; dx and dy are the offsets
     * just applied.
     */
    public static interface FocusScrollListener {
        public void onFocusScrolled(View nextFocus, View prevFocus, int childPos, int dx, int dy);
    }
}
