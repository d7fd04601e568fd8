/*
 * Rebuilds BiliLiveVipInit objects from a Parcel through its Parcel constructor, and makes typed
 * arrays of them for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.live.BiliLiveVipInit;

public class BiliLiveVipInitCreator implements Parcelable.Creator<BiliLiveVipInit> {
    @Override
    public BiliLiveVipInit createFromParcel(Parcel source) {
        return new BiliLiveVipInit(source);
    }

    @Override
    public BiliLiveVipInit[] newArray(int size) {
        return new BiliLiveVipInit[size];
    }
}
