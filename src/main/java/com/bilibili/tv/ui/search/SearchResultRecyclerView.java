/*
 * A vertical list driven entirely by the D-pad that tracks its highlighted row by index instead of
 * giving rows real Android focus. Up and down move focusIndex one step within the item range,
 * scroll so the new row nears the middle, swap the selected and activated highlight and report the
 * index to OnFocusIndexListener. Enter clicks the row at focusIndex, while left, or leaving
 * through handleFocusLeave, returns focus to the attached SearchKeyboardView. resetFocus moves
 * back to row 0 and applies the highlight after a short delay.
 */
package com.bilibili.tv.ui.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.bilibili.BaseRecyclerView;
import com.bilibili.UpDrawableView;

public class SearchResultRecyclerView extends BaseRecyclerView {
    public static final String TAG = "SearchResultRecyclerView";
    /**
     * Adapter position of the highlighted row; rows only look focused through setItemFocus.
     */
    private int focusIndex = 0;
    private LinearLayoutManager layoutManager = null;
    private SearchKeyboardView keyboardView;
    private OnFocusIndexListener listener;

    // 供外部辅助类访问
    public static int getFocusIndex(SearchResultRecyclerView view) {
        return view.focusIndex;
    }

    public static LinearLayoutManager getLinearLayoutManager(SearchResultRecyclerView view) {
        return view.layoutManager;
    }

    public static void applyItemFocus(SearchResultRecyclerView view, View itemView, boolean focus) {
        view.setItemFocus(itemView, focus);
    }

    public static void postItemFocus(SearchResultRecyclerView view, boolean animated) {
        view.scheduleFocus(animated);
    }

    public SearchResultRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // SearchResultFragment casts getLayoutManager to LinearLayoutManager, which relies on
        // this.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the list gains or loses focus, the highlight on the current row follows it,
                // provided any rows exist.
                if (getChildCount() > 0) {
                    View view = getLayoutManager().findViewByPosition(focusIndex);
                    setItemFocus(view, hasFocus);
                }
            }
        });
    }

    public SearchResultRecyclerView(Context context) {
        this(context, null);
    }

    public SearchResultRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setKeyboardView(SearchKeyboardView view) {
        this.keyboardView = view;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up, down and left are consumed here without calling super, so the default focus search
        // never moves between rows or out of the list for those keys.
        boolean handled = true;
        final View focusedView = getFocusedView();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleArrowKey(event, focusedView);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The click fires on key release, and the event still goes to super afterwards.
                if (event.getAction() == KeyEvent.ACTION_UP && focusedView != null) {
                    focusedView.performClick();
                }
                handled = super.dispatchKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Acts on the press only, and only while this list holds focus.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyboardView != null && hasFocus()) {
                    keyboardView.restoreFocus();
                }
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    @Override
    protected boolean handleFocusLeave(int direction) {
        // Relies on setKeyboardView having been called; the keyboard's return value decides
        // whether the leave counts as handled.
        return keyboardView.restoreFocus();
    }

    private void handleArrowKey(KeyEvent event, View focusView) {
        switch (event.getAction()) {
            // Releases are ignored so that each press or auto-repeat moves exactly one row.
            case KeyEvent.ACTION_UP:
                break;
            case KeyEvent.ACTION_DOWN:
            case KeyEvent.ACTION_MULTIPLE:
                boolean up = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP;
                // For example, focusIndex 3 with down pressed gives 4; at the last row the index
                // stays put, and the check below then skips the move, as it also does when the
                // next row has no laid-out view.
                int nextIndex = getNextIndex(up);
                View nextView = getLayoutManager().findViewByPosition(nextIndex);
                // 不要重复处理
                if (focusView != null && nextView != null && nextIndex != focusIndex) {
                    scrollToView(up, nextView);
                    // The new row is highlighted before the old one is cleared, then focusIndex is
                    // updated and the listener is told.
                    setItemFocus(nextView, true);
                    setItemFocus(focusView, false);
                    focusIndex = nextIndex;
                    if (listener != null) listener.onFocusIndexChanged(focusIndex);
                }
                break;
        }
    }

    private void setItemFocus(View view, boolean focus) {
        // A null view, meaning a row that is not laid out, is ignored.
        if (view != null) {
            view.setSelected(focus);
            view.setActivated(focus);
            if (view instanceof UpDrawableView) {
                ((UpDrawableView) view).setUpEnabled(focus);
            }
        }
    }

    public void resetFocus(boolean animated) {
        // At index 0 only the highlight is reapplied; otherwise the old row is cleared first,
        // because once focusIndex changes its view can no longer be looked up.
        if (focusIndex == 0) {
            scheduleFocus(animated);
        } else {
            View oldFocusView = layoutManager.findViewByPosition(focusIndex);
            setItemFocus(oldFocusView, false);
            focusIndex = 0;
            layoutManager.scrollToPosition(0);
            scheduleFocus(animated);
        }
    }

    /**
     * Both branches run 20 ms later through postDelayed, so the lookup happens after the adapter
     * change that precedes it from the fragment has had a chance to lay out. The animated branch
     * also requests real focus and highlights row focusIndex, while the other branch clears that
     * row's highlight.
     */
    private void scheduleFocus(boolean animated) {
        if (animated) {
            requestFocus();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getChildCount() > 0) {
                        View newFocusView = getLayoutManager().findViewByPosition(focusIndex);
                        setItemFocus(newFocusView, true);
                    }
                }
            }, 20);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getChildCount() > 0) {
                        View newFocusView = getLayoutManager().findViewByPosition(focusIndex);
                        setItemFocus(newFocusView, false);
                    }
                }
            }, 20);
        }
    }

    private void scrollToView(boolean up, View nextView) {
        // Both top and bot work out to the row's vertical centre. Example: a list height of 600
        // gives centerY 300, and moving down to a row with top 400 and height 100 gives 450, so
        // the list scrolls by 150 and the row centre lands mid-list. A row already on the near
        // side of the middle causes no scroll.
        int centerY = getHeight() / 2;
        int height = nextView.getHeight() / 2;
        int top = nextView.getTop() + height;
        int bot = nextView.getBottom() - height;
        if (up && top < centerY) {
            // Stopping first keeps an earlier smooth scroll from adding to this one.
            stopScroll();
            smoothScrollBy(0, top - centerY);
        } else if (!up && bot > centerY) {
            stopScroll();
            smoothScrollBy(0, bot - centerY);
        }
    }

    /**
     * Returns the row at focusIndex, or null when that row is not laid out; it is not the view
     * that holds Android focus.
     */
    public View getFocusedView() {
        return getLayoutManager().findViewByPosition(focusIndex);
    }

    /**
     * The result is clamped below at 0 and above at one less than the item count. For example, going up from
     * index 0 returns 0 again.
     */
    public int getNextIndex(boolean up) {
        // With no items, moving down from 0 clamps to -1, which matches no view, so handleArrowKey
        // does nothing.
        int next = up ? focusIndex - 1 : focusIndex + 1;
        if (next < 0) {
            next = 0;
        } else if (next > getLayoutManager().getItemCount() - 1) {
            next = getLayoutManager().getItemCount() - 1;
        }
        return next;
    }

    public void setListener(OnFocusIndexListener listener) {
        this.listener = listener;
    }

    public static interface OnFocusIndexListener {
        void onFocusIndexChanged(int focusIndex);
    }
}
