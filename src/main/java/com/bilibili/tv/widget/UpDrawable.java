package com.bilibili.tv.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The "up" drawable (a frame) that the Draw* views and ScalableImageView draw over themselves.
 */
class UpDrawable {
    private final View mView;
    private Drawable mDrawable;

    UpDrawable(View view) {
        mView = view;
    }

    void setResource(int resId) {
        mDrawable = mView.getResources().getDrawable(resId, null);
        mView.invalidate();
    }

    /** Draws the frame over the view's visible area when shown. */
    void draw(Canvas canvas, boolean shown) {
        if (mDrawable != null && shown) {
            mDrawable.setBounds(mView.getScrollX(), mView.getScrollY(), mView.getScrollX() + mView.getWidth(),
                    mView.getScrollY() + mView.getHeight());
            mDrawable.draw(canvas);
        }
    }
}
