/*
 * Rebuilds BiliVideo.BangumiInfo objects from a Parcel through its Parcel constructor, and makes
 * typed arrays of them for Android unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.BiliVideo;

public class BangumiInfoCreator implements Parcelable.Creator<BiliVideo.BangumiInfo> {
    @Override
    public BiliVideo.BangumiInfo createFromParcel(Parcel source) {
        return new BiliVideo.BangumiInfo(source);
    }

    @Override
    public BiliVideo.BangumiInfo[] newArray(int size) {
        return new BiliVideo.BangumiInfo[size];
    }
}
