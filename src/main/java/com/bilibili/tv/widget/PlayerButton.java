/*
 * A plain Button with the code and XML constructors, adding no behaviour of its own.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the player's pause panel.
 */
public class PlayerButton extends Button {
    public PlayerButton(Context context) {
        super(context);
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
