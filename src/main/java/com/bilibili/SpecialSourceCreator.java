/*
 * Parcelable creator for BiliFeed.SpecialSource: a parcel is read back through that class's parcel
 * constructor, and a new array of the requested size holds only nulls.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class SpecialSourceCreator implements Parcelable.Creator<BiliFeed.SpecialSource> {
    @Override
    public BiliFeed.SpecialSource createFromParcel(Parcel source) {
        return new BiliFeed.SpecialSource(source);
    }

    @Override
    public BiliFeed.SpecialSource[] newArray(int size) {
        return new BiliFeed.SpecialSource[size];
    }
}
