package com.bilibili.tv.widget.metro;

import android.widget.BaseAdapter;

/**
 * The items of a MetroGridLayout: each with its view, its size type, and the number of columns
 * that the given number of rows needs.
 */
public abstract class MetroAdapter extends BaseAdapter {
    public abstract MetroItem.MetroItemType getItemType(int position);

    public abstract int getColumnsPerRow(int rowCount);
}
