/*
 * Rebuilds the nested BiliLiveVipInit.YearVip objects from a Parcel through its Parcel
 * constructor, and makes typed arrays of them for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.live.BiliLiveVipInit;

public class BiliLiveYearVipCreator implements Parcelable.Creator<BiliLiveVipInit.YearVip> {
    @Override
    public BiliLiveVipInit.YearVip createFromParcel(Parcel source) {
        return new BiliLiveVipInit.YearVip(source);
    }

    @Override
    public BiliLiveVipInit.YearVip[] newArray(int size) {
        return new BiliLiveVipInit.YearVip[size];
    }
}
