/*
 * Rebuilds BangumiSponsorRankList.MyRank from a Parcel through its Parcel constructor, and makes
 * typed arrays of it for Android's Parcelable machinery.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bangumipay.BangumiSponsorRankList;

public class MyRankCreator implements Parcelable.Creator<BangumiSponsorRankList.MyRank> {
    @Override
    public BangumiSponsorRankList.MyRank createFromParcel(Parcel source) {
        return new BangumiSponsorRankList.MyRank(source);
    }

    @Override
    public BangumiSponsorRankList.MyRank[] newArray(int size) {
        return new BangumiSponsorRankList.MyRank[size];
    }
}
