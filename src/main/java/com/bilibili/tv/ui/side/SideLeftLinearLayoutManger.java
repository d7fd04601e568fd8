/*
 * Vertical layout manager for the left title list that chooses where D-pad focus goes when the
 * list finds no next row in that direction, and keeps the focused row marked selected. Left and
 * down keep focus on the current row; up from row 0 moves to the search box when it is visible;
 * right turns the row gray and sends focus to the first visible item of the right-hand list,
 * stepping past a leading item of view type 1 or 2. onRequestChildFocus selects each newly focused
 * row and deselects the previous one, tracked in lastSelectedView.
 */
package com.bilibili.tv.ui.side;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.bilibili.tv.R;

public class SideLeftLinearLayoutManger extends LinearLayoutManager {

    private View lastSelectedView;

    public SideLeftLinearLayoutManger(Context context) {
        super(context);
    }

    public SideLeftLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SideLeftLinearLayoutManger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // focused must be a child of this list for getPosition to work.
        final int pos = getPosition(focused);
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_DOWN:
                return focused;
            case View.FOCUS_UP:

                // The search box is found by position, not id: the list's parent must be a
                // LinearLayout whose child at index 1 is a SideSearchLinearLayout, so the layout
                // order matters; any other shape, or a hidden box, leaves focus on row 0.
                if (pos == 0) {
                    ViewParent parent = focused.getParent();
                    if (parent == null) {
                        return focused;
                    }

                    ViewParent root = parent.getParent();
                    if (!(root instanceof LinearLayout)) {
                        return focused;
                    }

                    View searchLayout = ((LinearLayout) root).getChildAt(1);
                    if (!(searchLayout instanceof SideSearchLinearLayout)) {
                        return focused;
                    }

                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        focused = searchLayout;
                        // Row 0 is deselected because focus is leaving the list for the search
                        // box.
                        View first = ((RecyclerView) parent).getChildAt(0);
                        first.setSelected(false);
                        return focused;
                    }
                }

                // Up from any row but 0 falls through to the default handling below.
                break;
            case View.FOCUS_RIGHT: {

                // The row keeps the gray background and loses its tag_view marker while focus is
                // in the content.
                focused.setBackgroundResource(R.drawable.select_left_item_gray);
                if (focused instanceof ViewGroup) {
                    int subCount = ((ViewGroup) focused).getChildCount();
                    for (int subPos = 0; subPos < subCount; subPos++) {
                        View child = ((ViewGroup) focused).getChildAt(subPos);
                        if (child.getId() == R.id.tag_view) {
                            child.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (!(focused.getParent() instanceof RecyclerView)) {
                    break;
                }

                View next = ((RecyclerView) focused.getParent()).focusSearch(direction);
                if (next != null) {

                    ViewParent nextParent = next.getParent();
                    if (nextParent instanceof RecyclerView) {
                        RecyclerView itemList = (RecyclerView) nextParent;
                        RecyclerView.LayoutManager manger = itemList.getLayoutManager();
                        int focusPos = 0;
                        // GridLayoutManager extends LinearLayoutManager, so either branch makes
                        // the same call; any other manager leaves focusPos at 0.
                        if (manger instanceof GridLayoutManager) {
                            focusPos = ((GridLayoutManager) manger).findFirstVisibleItemPosition();
                        } else if (manger instanceof LinearLayoutManager) {
                            focusPos = ((LinearLayoutManager) manger).findFirstVisibleItemPosition();
                        }

                        View focusView = manger.findViewByPosition(focusPos);

                        // nextParent must be a SideRecyclerView here or the cast throws.
                        RecyclerView.Adapter adapter = ((SideRecyclerView) nextParent).getAdapter();
                        if (adapter != null) {
                            // 类型为1或2的条目需要跳过
                            int itemType = adapter.getItemViewType(focusPos);
                            // Example: if the first visible item is at position 4 and has type 1,
                            // focus goes to position 5 when that row is laid out; otherwise it
                            // goes to position 4's view, or stays on the current row when that
                            // view is null.
                            if (itemType == 0x01 || itemType == 0x02) {
                                focusPos = focusPos + 1;
                                View nextFocusView = manger.findViewByPosition(focusPos);
                                if (nextFocusView != null) {
                                    return nextFocusView;
                                }
                            }
                        }

                        if (focusView != null) {
                            focused = focusView;
                        }
                        return focused;
                    }
                    // A found view that is not a list item is returned as it is.
                    focused = next;
                }

                return focused;
            }
            default:
                break;
        }

        return super.onFocusSearchFailed(focused, direction, recycler, state);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View
            focused) {
        // high light the selected state
        focused.setSelected(true);

        // Only the previous row is cleared, so at most one row focused through this manager stays
        // selected.
        if (lastSelectedView != null && lastSelectedView != focused) {
            lastSelectedView.setSelected(false);
        }

        lastSelectedView = focused;

        return super.onRequestChildFocus(parent, state, child, focused);
    }
}
