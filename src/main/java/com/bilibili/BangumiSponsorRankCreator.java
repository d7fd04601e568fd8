/*
 * Rebuilds BangumiSponsorRank objects from a Parcel through its Parcel constructor, and makes
 * typed arrays of them for Android unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bangumipay.BangumiSponsorRank;

public class BangumiSponsorRankCreator implements Parcelable.Creator<BangumiSponsorRank> {
    @Override
    public BangumiSponsorRank createFromParcel(Parcel source) {
        return new BangumiSponsorRank(source);
    }

    @Override
    public BangumiSponsorRank[] newArray(int size) {
        return new BangumiSponsorRank[size];
    }
}
