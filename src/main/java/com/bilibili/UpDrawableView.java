package com.bilibili;

/** A view that draws its "up" drawable (a frame) over itself while that is enabled. */
public interface UpDrawableView {
    void setUpEnabled(boolean enabled);
}
