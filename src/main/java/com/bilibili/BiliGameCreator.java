/*
 * Rebuilds BiliGameCenterInfo.BiliGame objects from a Parcel through its Parcel constructor, and
 * makes typed arrays of them for Android unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.game.BiliGameCenterInfo;

public class BiliGameCreator implements Parcelable.Creator<BiliGameCenterInfo.BiliGame> {
    @Override
    public BiliGameCenterInfo.BiliGame createFromParcel(Parcel source) {
        return new BiliGameCenterInfo.BiliGame(source);
    }

    @Override
    public BiliGameCenterInfo.BiliGame[] newArray(int size) {
        return new BiliGameCenterInfo.BiliGame[size];
    }
}
