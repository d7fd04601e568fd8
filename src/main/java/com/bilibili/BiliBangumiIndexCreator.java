/*
 * Rebuilds BiliBangumiIndex objects from a Parcel through its Parcel constructor, and makes typed
 * arrays of them for Android unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bangumi.BiliBangumiIndex;

public class BiliBangumiIndexCreator implements Parcelable.Creator<BiliBangumiIndex> {
    @Override
    public BiliBangumiIndex createFromParcel(Parcel source) {
        return new BiliBangumiIndex(source);
    }

    @Override
    public BiliBangumiIndex[] newArray(int size) {
        return new BiliBangumiIndex[size];
    }
}
