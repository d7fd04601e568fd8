/*
 * Draws the frame after the button's own content so it sits on top, and only while hasFocus() is
 * true; onFocusChanged invalidates so the frame appears or vanishes as focus moves.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that draws its "up" drawable (a frame) over itself while it has the focus.
 */
public class DrawButton extends Button {
    private final UpDrawable mUpDrawable = new UpDrawable(this);

    public DrawButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure draw() runs for this view so the frame is painted.
        setWillNotDraw(false);
    }

    public void setUpDrawable(int resId) {
        mUpDrawable.setResource(resId);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mUpDrawable.draw(canvas, hasFocus());
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }
}
