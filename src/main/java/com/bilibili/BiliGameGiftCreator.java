/*
 * Rebuilds BiliGameGift objects from a Parcel through its Parcel constructor, and makes typed
 * arrays for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.game.BiliGameGift;

public class BiliGameGiftCreator implements Parcelable.Creator<BiliGameGift> {
    @Override
    public BiliGameGift createFromParcel(Parcel source) {
        return new BiliGameGift(source);
    }

    @Override
    public BiliGameGift[] newArray(int size) {
        return new BiliGameGift[size];
    }
}
