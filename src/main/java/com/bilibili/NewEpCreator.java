/*
 * Rebuilds BiliFeed.BangumiSource.NewEP from a Parcel through its Parcel constructor, and makes
 * typed arrays of it for Android's Parcelable machinery.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class NewEpCreator implements Parcelable.Creator<BiliFeed.BangumiSource.NewEP> {
    @Override
    public BiliFeed.BangumiSource.NewEP createFromParcel(Parcel source) {
        return new BiliFeed.BangumiSource.NewEP(source);
    }

    @Override
    public BiliFeed.BangumiSource.NewEP[] newArray(int size) {
        return new BiliFeed.BangumiSource.NewEP[size];
    }
}
