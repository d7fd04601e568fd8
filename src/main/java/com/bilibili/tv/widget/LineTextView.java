/*
 * Text view that reads a line limit from its styleable attributes and keeps one
 * LineTextPreDrawListener registered on its view tree observer while it is in use. The listener is
 * unregistered on detach and re-registered on attach, on every text change and on a new limit, so
 * the view keeps it across detach and reattach.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bilibili.LineTextPreDrawListener;
import com.bilibili.tv.R;

public class LineTextView extends ShadowTextView {
    private int lineLimit;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineTextView);
        // Index 0 of the LineTextView styleable array; falls back to 1 when the attribute is
        // absent.
        lineLimit = ta.getInteger(0, 1);
        ta.recycle();
        installPreDrawListener();
    }

    /**
     * The null check keeps the listener from being added twice; after a detach clears the field,
     * the next call registers a fresh one.
     */
    private void installPreDrawListener() {
        if (preDrawListener == null) {
            preDrawListener = new LineTextPreDrawListener(this);
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        installPreDrawListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (preDrawListener != null) {
            ViewTreeObserver observer = getViewTreeObserver();
            // A dead observer throws IllegalStateException on removal, so removal is skipped then;
            // the field is cleared either way so a later attach re-registers.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Re-registers before the text changes so the new text still passes through the pre-draw
        // listener after an earlier detach.
        installPreDrawListener();
        super.setText(text, type);
    }

    public int getLineLimit() {
        return lineLimit;
    }

    public void setLineLimit(int lineLimit) {
        // Zero or negative limits are ignored and the old value kept; invalidate forces a redraw
        // so the pre-draw listener sees the new limit.
        if (lineLimit > 0) {
            installPreDrawListener();
            this.lineLimit = lineLimit;
            invalidate();
        }
    }
}
