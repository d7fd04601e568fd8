/*
 * Rebuilds BiliFeed.BangumiSource objects from a Parcel through its Parcel constructor, and makes
 * typed arrays of them for Android unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class BangumiSourceCreator implements Parcelable.Creator<BiliFeed.BangumiSource> {
    @Override
    public BiliFeed.BangumiSource createFromParcel(Parcel source) {
        return new BiliFeed.BangumiSource(source);
    }

    @Override
    public BiliFeed.BangumiSource[] newArray(int size) {
        return new BiliFeed.BangumiSource[size];
    }
}
