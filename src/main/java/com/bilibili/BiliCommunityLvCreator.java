/*
 * Rebuilds BiliCommunityLv objects from a Parcel, passing this creator to the constructor as well,
 * and makes typed arrays for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.group.community.BiliCommunityLv;

public class BiliCommunityLvCreator implements Parcelable.Creator<BiliCommunityLv> {
    @Override
    public BiliCommunityLv createFromParcel(Parcel source) {
        return new BiliCommunityLv(source, this);
    }

    @Override
    public BiliCommunityLv[] newArray(int size) {
        return new BiliCommunityLv[size];
    }
}
