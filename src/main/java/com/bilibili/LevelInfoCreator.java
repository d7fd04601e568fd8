/*
 * Rebuilds BiliLevelInfo objects from a Parcel through its Parcel constructor, and makes typed
 * arrays of them for Android's Parcelable machinery.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.BiliLevelInfo;

public class LevelInfoCreator implements Parcelable.Creator<BiliLevelInfo> {
    @Override
    public BiliLevelInfo createFromParcel(Parcel source) {
        return new BiliLevelInfo(source);
    }

    @Override
    public BiliLevelInfo[] newArray(int size) {
        return new BiliLevelInfo[size];
    }
}
