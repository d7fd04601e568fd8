/*
 * Rebuilds BiliLiveMedal objects from a Parcel through its Parcel constructor, and makes typed
 * arrays of them for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.live.BiliLiveMedal;

public class BiliLiveMedalCreator implements Parcelable.Creator<BiliLiveMedal> {
    @Override
    public BiliLiveMedal createFromParcel(Parcel source) {
        return new BiliLiveMedal(source);
    }

    @Override
    public BiliLiveMedal[] newArray(int size) {
        return new BiliLiveMedal[size];
    }
}
