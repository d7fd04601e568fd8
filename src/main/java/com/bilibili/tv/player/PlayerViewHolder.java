/*
 * Abstract base for a view part bound to data of type T, with show/hide control.
 */
package com.bilibili.tv.player;

import android.view.View;

abstract public class PlayerViewHolder<T> {
    abstract public void initView(View view, T data);

    public abstract boolean isShowing();

    public abstract void hide();

    public abstract void show();
}
