package com.bilibili;

/** A page that can load its content again. */
public interface RefreshableFragment {
    void refresh();
}
