/*
 * Rebuilds BiliFeed objects from a Parcel through BiliFeed's Parcel constructor, and makes
 * BiliFeed arrays of the asked size for Parcelable.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class FeedCreator implements Parcelable.Creator<BiliFeed> {
    @Override
    public BiliFeed createFromParcel(Parcel source) {
        return new BiliFeed(source);
    }

    @Override
    public BiliFeed[] newArray(int size) {
        return new BiliFeed[size];
    }
}
