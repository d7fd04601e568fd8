/*
 * RecyclerView that, when a D-pad up or down key is released, scrolls so the focused child's
 * center moves toward the vertical center of the list. The other focus overrides pass their calls
 * straight to RecyclerView.
 */
package com.bilibili.tv.ui.side;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SideRecyclerView extends RecyclerView {

    private View lastFocusedView;
    public SideRecyclerView(Context context) {
        super(context);
    }

    public SideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key release is handled; by then the key-down has normally moved focus, so the
        // scroll centers the newly focused child.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            int viewHeight = getHeight();
            int viewCenter = viewHeight / 2;


            View focusChild = getFocusedChild();
            if (focusChild == null) {
                return  super.dispatchKeyEvent(event);
            }

            int focusHeight = focusChild.getHeight();
            int focusCenter = focusHeight / 2;

            // 焦点子视图中心点的纵坐标
            int focusTop = focusChild.getTop() + focusCenter;
            int focusBottom = focusChild.getBottom() - focusCenter;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:


                    // A child above center gives a negative dy, so a center at 120 scrolls by
                    // -180; stopScroll makes the new scroll replace any one still running.
                    if (focusTop < viewCenter) {
                        int dy = focusTop - viewCenter;
                        stopScroll();
                        smoothScrollBy(0, dy);
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    if (focusBottom > viewCenter) {
                        int dy = focusBottom - viewCenter;
                        stopScroll();
                        smoothScrollBy(0, dy);
                        // Down consumes the release when it scrolls, while up still passes it on
                        // to super.
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    if (getTag() != null) {

                    }

                    break;
                default:
                    break;
            }
        }
        return  super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    @Override
    public void focusableViewAvailable(View v) {
        super.focusableViewAvailable(v);
    }

    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    @Override
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
        return super.dispatchGenericFocusedEvent(event);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public View findFocus() {
        getFocusedChild();
        return super.findFocus();
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {

        super.dispatchWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {

        super.requestChildFocus(child, focused);
    }


}
