/*
 * Rebuilds BangumiSponsorRankList objects from a Parcel through its Parcel constructor, and makes
 * typed arrays of them for Android Parcelable unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bangumipay.BangumiSponsorRankList;

public class BangumiSponsorRankListCreator implements Parcelable.Creator<BangumiSponsorRankList> {
    @Override
    public BangumiSponsorRankList createFromParcel(Parcel source) {
        return new BangumiSponsorRankList(source);
    }

    @Override
    public BangumiSponsorRankList[] newArray(int size) {
        return new BangumiSponsorRankList[size];
    }
}
