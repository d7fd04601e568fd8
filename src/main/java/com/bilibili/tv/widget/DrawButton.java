package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that draws its "up" drawable (a frame) over itself while it has the focus.
 */
public class DrawButton extends Button {
    private Drawable mUpDrawable;

    public DrawButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setUpDrawable(int resId) {
        mUpDrawable = getResources().getDrawable(resId, null);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mUpDrawable != null && hasFocus()) {
            mUpDrawable.setBounds(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            mUpDrawable.draw(canvas);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }
}
