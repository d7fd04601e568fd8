/*
 * Describes a metro tile: its type, which sets how many grid cells it spans, and how it makes its
 * view from an inflater.
 */
package com.bilibili.tv.widget.metro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MetroItem {

    /**
     * Each constant holds a type code, a column span and a row span.
     */
    enum MetroItemType {
        LargeH(1, 2, 1),
        LargeV(2, 1, 2),
        Small(3, 1, 1);

        public int mType;
        public int mColumnSpan;
        public int mRowSpan;

        MetroItemType(int type, int colSpan, int rowSpan) {
            mType = type;
            mColumnSpan = colSpan;
            mRowSpan = rowSpan;
        }

        /**
         * The match ignores case, so "largeh" gives LargeH. An unknown name or a null falls back
         * to Small.
         */
        public static MetroItemType get(String style) {
            for(MetroItemType type : values()) {
                if (type.name().equalsIgnoreCase(style)) {
                    return type;
                }
            }
            return Small;
        }
    }

    MetroItemType getType();

    View getView(LayoutInflater inflater, int index, View convertView, ViewGroup parent);
}
