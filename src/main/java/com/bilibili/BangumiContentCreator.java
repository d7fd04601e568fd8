/*
 * Recreates BiliFeed.BangumiContent objects from a parcel through their parcel constructor;
 * newArray returns an array of the given size, filled with nulls.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class BangumiContentCreator implements Parcelable.Creator<BiliFeed.BangumiContent> {
    @Override
    public BiliFeed.BangumiContent createFromParcel(Parcel source) {
        return new BiliFeed.BangumiContent(source);
    }

    @Override
    public BiliFeed.BangumiContent[] newArray(int size) {
        return new BiliFeed.BangumiContent[size];
    }
}
