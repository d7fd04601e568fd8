/*
 * Rebuilds BiliCommunityRecommendResult objects from a Parcel, passing this creator to the
 * constructor as a second argument, and makes typed arrays of them for Android unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.group.community.BiliCommunityRecommendResult;

public class BiliCommunityRecommendResultCreator implements Parcelable.Creator<BiliCommunityRecommendResult> {
    @Override
    public BiliCommunityRecommendResult createFromParcel(Parcel source) {
        return new BiliCommunityRecommendResult(source, this);
    }

    @Override
    public BiliCommunityRecommendResult[] newArray(int size) {
        return new BiliCommunityRecommendResult[size];
    }
}
