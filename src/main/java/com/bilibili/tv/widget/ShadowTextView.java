package com.bilibili.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text casts a shadow, readable over images.
 */
public class ShadowTextView extends TextView {
    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(2, 0, 1, 0x99000000);
    }
}
