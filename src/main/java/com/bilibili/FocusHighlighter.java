package com.bilibili;

import android.view.View;

/** Grows the focused item and sets the one that lost the focus back. */
public class FocusHighlighter {
    public void animateFocus(View focused, View previous, boolean elevate, float scale, int durationMs) {
        if (previous != null)
            previous.animate().scaleX(1f).scaleY(1f).setDuration(durationMs).start();
        if (focused != null)
            focused.animate().scaleX(scale).scaleY(scale).setDuration(durationMs).start();
    }
}
